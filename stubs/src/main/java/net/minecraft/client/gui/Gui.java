// Stand-in (not part of ToolGuard): a plain copy of what the mod uses of Minecraft 26.x.
// It holds the open screen and draws a frame: the hotbar, the HUD elements, then the screen.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Inventory;

public class Gui {
    private final int width;
    private final int height;
    private Screen screen;

    public Gui(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Screen screen() {
        return screen;
    }

    /**
     * This stub keeps the open screen on Gui and only calls removed on the old screen and init on
     * the new one, whereas Minecraft keeps the screen on the Minecraft class, whose setScreen does
     * more.
     */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(width, height);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Minecraft minecraft = Minecraft.getInstance();
        Inventory inventory = minecraft.player.getInventory();
        int left = width / 2 - 91;
        graphics.fill(left, height - 22, left + 182, height, 0xFF3A3A3A);
        graphics.fill(left + inventory.getSelectedSlot() * 20, height - 22, left + inventory.getSelectedSlot() * 20 + 22, height, 0xFFDDDDDD);
        for (int i = 0; i < 9; i++) {
            graphics.fill(left + i * 20 + 2, height - 20, left + i * 20 + 20, height - 2, 0xFF6F6F6F);
            graphics.item(inventory.getItem(i), left + i * 20 + 3, height - 19);
            graphics.itemDecorations(minecraft.font, inventory.getItem(i), left + i * 20 + 3, height - 19, null);
        }
        HudElementRegistry.elements().forEach(element -> element.render(graphics, DeltaTracker.ZERO));
        if (screen != null) screen.extractRenderState(graphics, mouseX, mouseY, 0.0F);
    }
}
