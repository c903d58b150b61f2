package de.selrenia.toolguard.mixin.client;

import de.selrenia.toolguard.ToolGuardCore;
import de.selrenia.toolguard.integration.ContainerDrop26;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.client.multiplayer.MultiPlayerGameMode")
public abstract class InventoryClickMixin {

    /**
     * Every container click passes here on its way out. A throw of a protected stack from a slot,
     * or a click outside the window with one on the cursor, is cancelled; any other click goes on
     * and may move stacks, so the cached lock state is dropped.
     */
    @Inject(
            method = "handleInventoryMouseClick(IIILnet/minecraft/world/inventory/ClickType;Lnet/minecraft/world/entity/player/Player;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void toolguard$blockContainerDrop(int containerId, int slotId, int mouseButton, ClickType clickType, Player player,
                                              CallbackInfo ci) {
        if (ContainerDrop26.block(player, slotId, clickType)) {
            ToolGuardCore.markInventoryDropHook();
            ci.cancel();
            return;
        }
        ToolGuardCore.markInventoryClickHook();
    }
}
