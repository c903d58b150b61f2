/*
 * Reads a slot's item stack and x/y position for callers that hold the slot only as an untyped
 * object.
 */
package de.selrenia.toolguard;

import net.minecraft.world.inventory.Slot;

/**
 * Minimaler Slot-Accessor ohne Zwischenprüfung oder Logik.
 */
public final class FastSlotAccess {
    private FastSlotAccess() {
    }

    /**
     * Casts without a check, so a non-Slot argument throws ClassCastException.
     */
    public static Object inventorySlotStack(Object slotObject) {
        return ((Slot) slotObject).getItem();
    }

    public static int inventorySlotX(Object slotObject) {
        return ((Slot) slotObject).x;
    }

    public static int inventorySlotY(Object slotObject) {
        return ((Slot) slotObject).y;
    }
}
