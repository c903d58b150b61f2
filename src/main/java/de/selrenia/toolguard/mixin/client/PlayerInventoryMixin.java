/*
 * Mixin into the player Inventory that blocks dropping the held item when ToolGuardCore flags it
 * as protected; the selected stack comes from DirectItemBridge rather than from the inventory
 * itself.
 */
package de.selrenia.toolguard.mixin.client;

import de.selrenia.toolguard.ToolGuardCore;
import de.selrenia.toolguard.integration.DirectItemBridge;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Inventory.class)
public abstract class PlayerInventoryMixin {
    // Cancels dropping the selected stack by returning an empty stack when it is protected.
    @Inject(method = "removeFromSelected", at = @At("HEAD"), cancellable = true)
    private void toolguard$dropSelected(boolean entireStack, CallbackInfoReturnable<ItemStack> returnable) {
        // entireStack is never checked, so single-item and whole-stack drops are blocked alike.
        if (ToolGuardCore.shouldBlockDrop(DirectItemBridge.selectedStack())) {
            returnable.setReturnValue(ItemStack.EMPTY);
        }
    }
}
