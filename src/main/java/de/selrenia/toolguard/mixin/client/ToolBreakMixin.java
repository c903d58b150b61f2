package de.selrenia.toolguard.mixin.client;

import de.selrenia.toolguard.DurabilityGuard26;
import de.selrenia.toolguard.ToolGuardCore;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stops the held tool before it breaks: mining and attacking reach the world through these
 * methods, and each is cancelled when DurabilityGuard26 says the next use goes below the threshold.
 */
@Mixin(targets = "net.minecraft.client.multiplayer.MultiPlayerGameMode")
public abstract class ToolBreakMixin {

    @Inject(
            method = "startDestroyBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/core/Direction;)Z",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void toolguard$startDestroy(BlockPos pos, Direction direction, CallbackInfoReturnable<Boolean> cir) {
        toolguard$guardBlock("startDestroyBlock", cir);
    }

    @Inject(
            method = "continueDestroyBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/core/Direction;)Z",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void toolguard$continueDestroy(BlockPos pos, Direction direction, CallbackInfoReturnable<Boolean> cir) {
        toolguard$guardBlock("continueDestroyBlock", cir);
    }

    @Inject(
            method = "attack(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void toolguard$attack(Player player, Entity target, CallbackInfo ci) {
        ToolGuardCore.markDurabilityHook();
        if (DurabilityGuard26.shouldBlockAttackUse("attack")) ci.cancel();
    }

    /**
     * Runs every client tick in game, the hooks' heartbeat.
     */
    @Inject(method = "tick()V", at = @At("HEAD"), require = 1)
    private void toolguard$heartbeat(CallbackInfo ci) {
        ToolGuardCore.markHooksActive();
    }

    private void toolguard$guardBlock(String source, CallbackInfoReturnable<Boolean> cir) {
        ToolGuardCore.markDurabilityHook();
        // A cancelled start or continuation answers false, so the block is not broken.
        if (DurabilityGuard26.shouldBlockBlockUse(source)) cir.setReturnValue(false);
    }
}
