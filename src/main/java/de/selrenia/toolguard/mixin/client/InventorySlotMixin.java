/*
 * Draws the protected-item frame and lock marker on container slots at the end of extractSlot,
 * using the slot's own position, when the slot's stack is non-empty and InventoryVisualCache
 * reports it locked. The shape is pixel for pixel the one DrawContextMixin paints after item
 * decorations.
 */
package de.selrenia.toolguard.mixin.client;

import de.selrenia.toolguard.InventoryVisualCache;
import de.selrenia.toolguard.PerfCache;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.client.gui.screens.inventory.AbstractContainerScreen")
public abstract class InventorySlotMixin {

    @Inject(
            method = "extractSlot(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/world/inventory/Slot;II)V",
            at = @At("TAIL"),
            require = 1
    )
    private void toolguard$renderProtectedSlot(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY,
                                               CallbackInfo ci) {
        // Null arguments or an empty slot draw nothing.
        if (graphics == null || slot == null) return;
        try {
            ItemStack stack = slot.getItem();
            if (stack == null || stack.isEmpty() || !InventoryVisualCache.isLocked(stack)) return;
            int x = slot.x;
            int y = slot.y;
            // The 16x16 item texture is drawn at slot.x/slot.y; frame it and
            // draw the lock marker in its top-right corner.
            int s = 16;
            // The frame strips sit one pixel outside the item: top row y - 1, bottom row y + 16,
            // left column x - 1, right column x + 16.
            graphics.fill(x - 1, y - 1, x + s + 1, y, 0xFFEE4848);
            graphics.fill(x - 1, y + s, x + s + 1, y + s + 1, 0xFFEE4848);
            graphics.fill(x - 1, y, x, y + s, 0xFFEE4848);
            graphics.fill(x + s, y, x + s + 1, y + s, 0xFFEE4848);

            // The backdrop spans x + 10 to x + 16 over rows y to y + 7, then the lock shape is
            // drawn in the second color, then one backdrop-colored pixel at x + 13, y + 5 forms
            // the keyhole.
            graphics.fill(x + 10, y, x + s + 1, y + 8, 0xD0201616);
            graphics.fill(x + 12, y + 1, x + 15, y + 2, 0xFFE6E8EA);
            graphics.fill(x + 11, y + 2, x + 12, y + 5, 0xFFE6E8EA);
            graphics.fill(x + 15, y + 2, x + 16, y + 5, 0xFFE6E8EA);
            graphics.fill(x + 11, y + 4, x + 16, y + 7, 0xFFE6E8EA);
            graphics.fill(x + 13, y + 5, x + 14, y + 6, 0xD0201616);
        } catch (Throwable t) {
            // A failure is reported instead of breaking the slot's rendering.
            PerfCache.reportHookError("inventory-slot-visual", t);
        }
    }
}
