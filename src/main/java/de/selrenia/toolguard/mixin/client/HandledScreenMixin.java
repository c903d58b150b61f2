/*
 * Intercepts clicks on container screens: an Alt click with mouse button 3 toggles protection of
 * the item under the cursor through ToolGuardCore, and clicks and releases for which
 * ScreenOutsideDrop26.block answers true are swallowed. Each handler runs at the head of the
 * screen method and cancels it by setting a return value of true, so the screen never acts on a
 * consumed click.
 */
package de.selrenia.toolguard.mixin.client;

import de.selrenia.toolguard.InventorySlot26;
import de.selrenia.toolguard.ToolGuardCore;
import de.selrenia.toolguard.ToolGuardUi;
import de.selrenia.toolguard.integration.DirectItemBridge;
import de.selrenia.toolguard.integration.ScreenOutsideDrop26;

import net.minecraft.client.input.MouseButtonEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.client.gui.screens.inventory.AbstractContainerScreen")
public abstract class HandledScreenMixin {

    @Inject(
            method = "mouseClicked(Lnet/minecraft/client/input/MouseButtonEvent;Z)Z",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void toolguard$click(MouseButtonEvent click, boolean doubled, CallbackInfoReturnable<Boolean> cir) {
        try {
            if (click == null) return;
            // A click on the inventory menu link is consumed before the Alt check, whatever its
            // button or modifiers.
            if (ToolGuardUi.inventoryMenuLinkClicked(click)) {
                cir.setReturnValue(true);
                return;
            }
            // Every click that gets past this line is consumed, including failures and exceptions,
            // so an Alt click never falls through to the screen's own slot handling.
            if (click.button() != 3 || !click.hasAltDown()) return;

            // An empty or unresolved slot still consumes the click and tells the player, instead
            // of toggling anything.
            Object stack = InventorySlot26.stackAt(this, click);
            if (stack == null || DirectItemBridge.isEmpty(stack)) {
                System.err.println("[ToolGuard-26.3] ALT+Rechtsklick empfangen, aber Slot ist leer/nicht gefunden.");
                ToolGuardUi.showFendevanTitle("ToolGuard", "Inventar-Slot nicht erkannt");
                cir.setReturnValue(true);
                return;
            }

            boolean ok;
            // With Shift held, a stack that ToolGuardCore finds in the hotbar (index 0 or more)
            // toggles that whole hotbar slot and counts as success; otherwise, or without Shift,
            // the stack itself is toggled.
            if (click.hasShiftDown()) {
                int hotbar = ToolGuardCore.hotbarSlotForStack(stack);
                if (hotbar >= 0) {
                    ToolGuardCore.toggleHotbarSlot(hotbar);
                    ok = true;
                } else {
                    ok = ToolGuardCore.toggleStackFromInventory(stack);
                }
            } else {
                ok = ToolGuardCore.toggleStackFromInventory(stack);
            }
            if (ok) {
                // This is recorded only on success, after the toggle has happened.
                ToolGuardCore.markAltLockAction();
                ToolGuardUi.showFendevanTitle("ToolGuard", "Item-Schutz umgeschaltet");
                System.out.println("[ToolGuard-26.3] ALT+Rechtsklick erfolgreich; SDL button=3, alt=true");
            } else {
                ToolGuardUi.showFendevanTitle("ToolGuard", "Schutz konnte nicht umgeschaltet werden");
                System.err.println("[ToolGuard-26.3] ALT+Rechtsklick erreicht, aber Umschalten fehlgeschlagen.");
            }
            cir.setReturnValue(true);
        } catch (Throwable t) {
            // Errors are reported and the click is still consumed.
            ToolGuardCore.reportHookError("26.3-alt-mouse", t);
            cir.setReturnValue(true);
        }
    }

    @Inject(
            method = "mouseClicked(Lnet/minecraft/client/input/MouseButtonEvent;Z)Z",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void toolguard$blockOutsideClick(MouseButtonEvent click, boolean doubled,
                                             CallbackInfoReturnable<Boolean> cir) {
        // This is a separate head injector on the same method, and it cancels only when
        // ScreenOutsideDrop26.block returns true.
        if (ScreenOutsideDrop26.block(this, click)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(
            method = "mouseReleased(Lnet/minecraft/client/input/MouseButtonEvent;)Z",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void toolguard$blockOutsideRelease(MouseButtonEvent click,
                                               CallbackInfoReturnable<Boolean> cir) {
        // Releases are checked the same way as clicks.
        if (ScreenOutsideDrop26.block(this, click)) {
            cir.setReturnValue(true);
        }
    }
}
