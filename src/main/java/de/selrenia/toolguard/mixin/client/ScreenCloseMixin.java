/*
 * Keeps a screen open while drop protection is on and ToolGuardCore reports a protected cursor, by
 * cancelling onClose at its head and recording an inventory drop hook; with require = 0, a missing
 * onClose is skipped.
 */
package de.selrenia.toolguard.mixin.client;

import de.selrenia.toolguard.ToolGuardCore;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.client.gui.screens.Screen")
public abstract class ScreenCloseMixin {
    @Inject(method = "onClose", at = @At("HEAD"), cancellable = true, require = 0)
    private void toolguard$close(CallbackInfo ci) {
        if (ToolGuardCore.dropProtection() && ToolGuardCore.hasProtectedCursor()) {
            ToolGuardCore.markInventoryDropHook();
            ci.cancel();
        }
    }
}
