// Stand-in (not part of ToolGuard): a plain copy of what the mod uses of Minecraft 26.x.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /** The window, its slots relative to it, then the stack on the cursor. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        hoveredSlot = getHoveredSlot(mouseX, mouseY);
        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().translate(leftPos, topPos);
        for (Slot slot : menu.slots) extractSlot(guiGraphics, slot, mouseX, mouseY);
        guiGraphics.pose().popMatrix();
        guiGraphics.item(menu.getCarried(), mouseX - 8, mouseY - 8);
        guiGraphics.itemDecorations(font, menu.getCarried(), mouseX - 8, mouseY - 8, null);
    }

    protected void extractSlot(GuiGraphicsExtractor guiGraphics, Slot slot, int mouseX, int mouseY) {
        guiGraphics.fill(slot.x - 1, slot.y - 1, slot.x + 17, slot.y + 17, 0xFF373737);
        guiGraphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, slot == hoveredSlot ? 0xFFB0B0B0 : 0xFF8B8B8B);
        guiGraphics.item(slot.getItem(), slot.x, slot.y);
        guiGraphics.itemDecorations(font, slot.getItem(), slot.x, slot.y, null);
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        hoveredSlot = getHoveredSlot(mouseX, mouseY);
    }

    /** A slot click picks up or puts down; a click outside the window throws the cursor stack. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        Slot slot = getHoveredSlot(event.x(), event.y());
        boolean outside = event.x() < leftPos || event.y() < topPos || event.x() >= leftPos + imageWidth || event.y() >= topPos + imageHeight;
        // Every slot click becomes PICKUP whatever the button or modifiers, unlike Minecraft's
        // container screen, which turns a shift-click into QUICK_MOVE and also handles dragging
        // and double clicks.
        if (slot != null) slotClicked(slot, slot.index, event.button(), ClickType.PICKUP);
        else if (outside) slotClicked(null, -999, event.button(), ClickType.PICKUP);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Release does nothing here beyond Screen's false, while Minecraft's container screen
        // finishes drags and some clicks on release.
        return super.mouseReleased(event);
    }

    public void slotClicked(Slot slot, int slotId, int mouseButton, ClickType type) {
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, mouseButton, type, minecraft.player);
    }

    @Override
    public void removed() {
        menu.removed(minecraft.player);
    }

    private Slot getHoveredSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos - slot.x;
            double y = mouseY - topPos - slot.y;
            if (x >= -1 && x < 17 && y >= -1 && y < 17) return slot;
        }
        return null;
    }
}
