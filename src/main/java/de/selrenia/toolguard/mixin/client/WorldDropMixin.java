/*
 * Guards every call to MultiPlayerGameMode.dropItem at its head, whichever path triggered it,
 * including the redirected Q key in MinecraftQDropMixin. The dropped stack is looked up from three
 * sources in turn and tested against ToolGuardCore's protection checks. The call is cancelled only
 * when drop protection is on and the stack is protected.
 */
package de.selrenia.toolguard.mixin.client;

import de.selrenia.toolguard.ToolGuardCore;
import de.selrenia.toolguard.integration.DirectItemBridge;
import de.selrenia.toolguard.integration.DropStack26;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.client.multiplayer.MultiPlayerGameMode")
public abstract class WorldDropMixin {

    /**
     * Caps trace output at four lines, and also limits the player-access error message to before
     * the first trace.
     */
    private static int toolguard$dropTraces;

    @Inject(
            method = "dropItem(Lnet/minecraft/client/player/LocalPlayer;Z)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void toolguard$blockProtectedWorldDrop(LocalPlayer player, boolean dropStack, CallbackInfo ci) {
        ToolGuardCore.markWorldDropHook();
        Object stack = null;
        try {
            // A failure here is not fatal, because the fallbacks below still run.
            if (player != null) stack = player.getMainHandItem();
        } catch (Throwable t) {
            if (toolguard$dropTraces == 0) {
                System.err.println("[ToolGuard-26.3] Direkter Spieler-Itemzugriff fehlgeschlagen: " + t);
            }
        }
        // The fallbacks run only while nothing usable has been found: the player helper first,
        // then the selected stack.
        if (stack == null || DirectItemBridge.isEmpty(stack)) stack = DropStack26.fromPlayer(player);
        if (stack == null || DirectItemBridge.isEmpty(stack)) stack = DirectItemBridge.selectedStack();

        boolean active = ToolGuardCore.dropProtection();
        // && binds tighter than ||, so shouldBlockDrop alone marks the stack protected even with
        // protection off, while the other three checks count only when active is true. Example:
        // active false and shouldBlockDrop true give protected true, but no block below.
        boolean protectedStack = stack != null && !DirectItemBridge.isEmpty(stack)
                && (ToolGuardCore.shouldBlockDrop(stack) || active
                    && (ToolGuardCore.toolguard$isProtectedUncached(stack) || ToolGuardCore.isSlotLockedStack(stack)
                        || ToolGuardCore.isVisuallyLocked(stack)));
        if (toolguard$dropTraces < 4) {
            toolguard$dropTraces++;
            System.out.println("[ToolGuard-26.3] Q/Drop-Hook aufgerufen: itemVorhanden="
                    + (stack != null && !DirectItemBridge.isEmpty(stack))
                    + ", dropschutzAktiv=" + active
                    + ", geschuetzt=" + protectedStack
                    + ", blockiert=" + (active && protectedStack));
        }
        // Both conditions are needed, and cancelling stops the game's own drop entirely.
        if (active && protectedStack) {
            ci.cancel();
            ToolGuardCore.markInventoryDropHook();
            System.out.println("[ToolGuard-26.3] Geschuetztes Item: Drop verhindert.");
        }
    }
}
