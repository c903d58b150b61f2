// Stand-in (not part of ToolGuard): a plain copy of what the mod uses of Minecraft 26.x.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected void addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    /** PICKUP swaps the cursor with the slot, or throws the cursor stack when outside (-999); THROW throws the slot's stack. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (slotId == -999) {
            if (type == ClickType.PICKUP) {
                player.drop(carried);
                carried = ItemStack.EMPTY;
            }
            return;
        }
        Slot slot = getSlot(slotId);
        if (type == ClickType.THROW) {
            if (!carried.isEmpty()) return;
            player.drop(slot.getItem());
            slot.set(ItemStack.EMPTY);
        } else {
            ItemStack picked = slot.getItem();
            slot.set(carried);
            carried = picked;
        }
    }

    /** Closing the menu throws what the cursor still holds. */
    public void removed(Player player) {
        player.drop(carried);
        carried = ItemStack.EMPTY;
    }
}
