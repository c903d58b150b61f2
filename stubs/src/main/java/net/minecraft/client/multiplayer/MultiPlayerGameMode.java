// Stand-in (not part of ToolGuard): a plain copy of what the mod uses of Minecraft 26.x.
// The player's actions reach the world through it; here the world answers at once.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.Weapon;

public class MultiPlayerGameMode {
    public void tick() {}

    public boolean startDestroyBlock(BlockPos pos, Direction direction) {
        return true;
    }

    /** The block breaks and the held tool pays its Tool cost. */
    public boolean continueDestroyBlock(BlockPos pos, Direction direction) {
        System.out.println("[game] block broken at " + pos.x() + " " + pos.y() + " " + pos.z());
        Tool tool = held().get(DataComponents.TOOL);
        if (tool != null) hurtHeld(tool.damagePerBlock());
        return true;
    }

    /** The target is hit and the held weapon pays its Weapon cost. */
    public void attack(Player player, Entity target) {
        System.out.println("[game] entity hit");
        Weapon weapon = held().get(DataComponents.WEAPON);
        if (weapon != null) hurtHeld(weapon.itemDamagePerAttack());
    }

    public void dropItem(LocalPlayer player, boolean entireStack) {
        player.drop(player.getInventory().removeFromSelected(entireStack));
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        player.containerMenu.clicked(slotId, mouseButton, clickType, player);
    }

    private static ItemStack held() {
        return Minecraft.getInstance().player.getMainHandItem();
    }

    private static void hurtHeld(int amount) {
        ItemStack stack = held();
        int max = stack.getMaxDamage();
        if (max <= 0) return;
        int damage = stack.getDamageValue() + amount;
        stack.set(DataComponents.DAMAGE, damage);
        System.out.println("[game] " + stack.getItem() + " damage " + damage + "/" + max);
        if (damage >= max) {
            Inventory inventory = Minecraft.getInstance().player.getInventory();
            inventory.setItem(inventory.getSelectedSlot(), ItemStack.EMPTY);
            System.out.println("[game] " + stack.getItem() + " broke");
        }
    }
}
