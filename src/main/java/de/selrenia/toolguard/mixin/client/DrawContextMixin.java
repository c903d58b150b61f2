/*
 * Adds a frame and lock marker around an item at the end of both itemDecorations overloads
 * whenever InventoryVisualCache reports its stack as locked. Both injections funnel into one
 * painter, so the two paths draw the same shape, matching the slot overlay in InventorySlotMixin,
 * and errors go to PerfCache instead of into rendering.
 */
package de.selrenia.toolguard.mixin.client;

import de.selrenia.toolguard.InventoryVisualCache;
import de.selrenia.toolguard.PerfCache;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.client.gui.GuiGraphicsExtractor")
public abstract class DrawContextMixin {

    /**
     * require = 1 makes mixin application fail if this overload is absent; the overload without
     * text below is optional.
     */
    @Inject(
            method = "itemDecorations(Lnet/minecraft/client/gui/Font;Lnet/minecraft/world/item/ItemStack;IILjava/lang/String;)V",
            at = @At("TAIL"),
            require = 1
    )
    private void toolguard$afterStackOverlay(Font textRenderer, ItemStack stack, int x, int y, String text,
                                             CallbackInfo ci) {
        toolguard$paintIfProtected(stack, x, y);
    }

    /**
     * With require = 0 this overload may be absent, and the text overload above then covers the
     * overlay.
     */
    @Inject(
            method = "itemDecorations(Lnet/minecraft/client/gui/Font;Lnet/minecraft/world/item/ItemStack;II)V",
            at = @At("TAIL"),
            require = 0
    )
    private void toolguard$afterStackOverlayWithoutText(Font textRenderer, ItemStack stack, int x, int y,
                                                        CallbackInfo ci) {
        toolguard$paintIfProtected(stack, x, y);
    }

    private void toolguard$paintIfProtected(ItemStack stack, int x, int y) {
        if (stack == null) return;
        try {
            if (!InventoryVisualCache.isLocked(stack)) return;
            GuiGraphicsExtractor graphics = (GuiGraphicsExtractor) (Object) this;
            int s = 16;
            // These are one-pixel strips just outside the 16x16 item: with x = 8 and y = 18, the
            // top strip covers columns 7 to 24 on row 17, and the side strips cover columns 7 and
            // 24 on rows 18 to 33.
            graphics.fill(x - 1, y - 1, x + s + 1, y, 0xFFEE4848);
            graphics.fill(x - 1, y + s, x + s + 1, y + s + 1, 0xFFEE4848);
            graphics.fill(x - 1, y, x, y + s, 0xFFEE4848);
            graphics.fill(x + s, y, x + s + 1, y + s, 0xFFEE4848);

            // This is the backdrop for the lock in the top-right corner, drawn over the right
            // frame column; the last fill cuts a keyhole pixel back in the backdrop color.
            graphics.fill(x + 10, y, x + s + 1, y + 8, 0xD0201616);
            graphics.fill(x + 12, y + 1, x + 15, y + 2, 0xFFE6E8EA);
            graphics.fill(x + 11, y + 2, x + 12, y + 5, 0xFFE6E8EA);
            graphics.fill(x + 15, y + 2, x + 16, y + 5, 0xFFE6E8EA);
            graphics.fill(x + 11, y + 4, x + 16, y + 7, 0xFFE6E8EA);
            graphics.fill(x + 13, y + 5, x + 14, y + 6, 0xD0201616);
        } catch (Throwable t) {
            PerfCache.reportHookError("item-overlay", t);
        }
    }
}
