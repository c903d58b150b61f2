/*
 * Replaces the Q-key call to MultiPlayerGameMode.dropItem inside Minecraft.handleKeybinds with a
 * guarded call. When drop protection is on, the held stack is checked against four protection
 * sources and the drop is skipped if any matches. A pass-through drop then also runs
 * WorldDropMixin's head check on dropItem, so both guards see the same press.
 */
package de.selrenia.toolguard.mixin.client;

import de.selrenia.toolguard.ToolGuardCore;
import de.selrenia.toolguard.integration.DirectItemBridge;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "net.minecraft.client.Minecraft")
public abstract class MinecraftQDropMixin {

    /**
     * The counter keeps incrementing after the cap, so trace lines stop after the first four
     * traced uses.
     */
    private static int toolguard$qTrace;

    @Redirect(
            method = "handleKeybinds()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/multiplayer/MultiPlayerGameMode;dropItem(Lnet/minecraft/client/player/LocalPlayer;Z)V"
            ),
            require = 1
    )
    private void toolguard$guardQ(MultiPlayerGameMode interaction, LocalPlayer player, boolean ctrl) {
        // This is marked before the protection check, so it is recorded even when protection is
        // off.
        ToolGuardCore.markWorldDropHook();
        if (!ToolGuardCore.dropProtection()) {
            interaction.dropItem(player, ctrl);
            return;
        }
        Object stack = null;
        try {
            if (player != null) stack = player.getMainHandItem();
            if (stack == null || DirectItemBridge.isEmpty(stack)) stack = DirectItemBridge.selectedStack();
            // If no stack can be read, the drop is skipped rather than passed through, so
            // protection errs toward keeping the item.
            if (stack == null) {
                // This counter is shared with the trace below, so at most four trace lines are
                // printed across both.
                if (toolguard$qTrace++ < 4) {
                    System.err.println("[ToolGuard-26.3] Q: Item-Zugriff fehlgeschlagen, Drop vorsorglich blockiert.");
                }
                return;
            }
            // The checks short-circuit left to right, so the uncached and slot checks run only
            // when the earlier ones are false.
            boolean protectedStack = ToolGuardCore.shouldBlockDrop(stack)
                    || ToolGuardCore.toolguard$isProtectedUncached(stack)
                    || ToolGuardCore.isSlotLockedStack(stack)
                    || ToolGuardCore.isVisuallyLocked(stack);
            if (toolguard$qTrace++ < 4) {
                System.out.println("[ToolGuard-26.3] Q-Keybind-Schutz: dropProtection=true, protected="
                        + protectedStack);
            }
            if (protectedStack) {
                ToolGuardCore.markInventoryDropHook();
                return;
            }
            interaction.dropItem(player, ctrl);
        } catch (Throwable t) {
            // An exception skips the drop unless dropItem itself threw; the error is reported, not
            // rethrown.
            ToolGuardCore.reportHookError("26.3-Q-keybind", t);
        }
    }
}
