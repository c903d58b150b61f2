/*
 * Finds the item stack under the mouse in an inventory screen and reads Alt or Shift state from an
 * input event. It does this by reflection, so it works across differing screen and event classes.
 * stackAt first tries the screen's hovered-slot fields, then slot lookup methods called with
 * Click26 coordinates, then the fields again, and finally a hit test over every slot from
 * DirectItemBridge. Empty stacks are treated as no stack everywhere through stackFrom.
 */
package de.selrenia.toolguard;

import de.selrenia.toolguard.integration.DirectItemBridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class InventorySlot26 {
    private InventorySlot26() {
    }

    /**
     * Walks from the runtime class up through its superclasses and calls the first declared method
     * with this name and these parameter types. Any reflective or runtime failure, including one
     * thrown by the method itself, moves on to the superclass. The result is null when nothing
     * succeeds, and also when the method itself returned null.
     */
    private static Object invoke(Object owner, String name, Class<?>[] parameterTypes, Object... args) {
        Class<?> type = owner.getClass();
        while (type != null) {
            try {
                Method method = type.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method.invoke(owner, args);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                type = type.getSuperclass();
            }
        }
        return null;
    }

    public static boolean modifier(String name, Object event) {
        if (event == null) {
            return false;
        }
        // Only these two names map to mask bits, Shift to 1 and Alt to 4. Any other name gives 0
        // and returns false before any lookup.
        int mask = "hasAltDown".equals(name) ? 4 : "hasShiftDown".equals(name) ? 1 : 0;
        if (mask == 0) {
            return false;
        }

        // The fallbacks run in order: a numeric modifiers() accessor wins, then a boolean method
        // named exactly as the name, and last AltKey26.
        Object modifiers = invoke(event, "modifiers", new Class<?>[0]);
        if (modifiers instanceof Number number) {
            return (number.intValue() & mask) != 0;
        }

        Object direct = invoke(event, name, new Class<?>[0]);
        if (direct instanceof Boolean value) {
            return value;
        }

        return AltKey26.pressed(name);
    }

    /**
     * Folds a null slot, a null stack and an empty stack into null, so callers test a single
     * value.
     */
    private static Object stackFrom(Object slot) {
        if (slot == null) {
            return null;
        }
        Object stack = DirectItemBridge.inventorySlotStack(slot);
        return stack == null || DirectItemBridge.isEmpty(stack) ? null : stack;
    }

    private static Object selectedSlot(Object screen) {
        for (Class<?> type = screen.getClass(); type != null; type = type.getSuperclass()) {
            // Returns the first of these fields, searched from the most derived class upward,
            // whose slot holds a non-empty stack. A field whose slot is empty is skipped and does
            // not end the search.
            for (String name : new String[]{"hoveredSlot", "focusedSlot", "slotUnderMouse"}) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    Object slot = field.get(screen);
                    if (stackFrom(slot) != null) {
                        return slot;
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
        }
        return null;
    }

    public static Object stackAt(Object screen, Object event) {
        if (screen == null || event == null) {
            return null;
        }

        Object selectedStack = stackFrom(selectedSlot(screen));
        if (selectedStack != null) {
            return selectedStack;
        }

        // Non-finite coordinates such as NaN skip the lookup methods and, further down, the hit
        // test.
        double x = Click26.coord(event, true), y = Click26.coord(event, false);
        if (Double.isFinite(x) && Double.isFinite(y)) {
            for (String name : new String[]{"getHoveredSlot", "getSlotAt", "findSlot"}) {
                Object stack = stackFrom(invoke(screen, name, new Class<?>[]{double.class, double.class}, x, y));
                if (stack != null) {
                    return stack;
                }
            }
        }

        // Reads the hover fields again, now after the slot lookup methods have been invoked on the
        // screen.
        selectedStack = stackFrom(selectedSlot(screen));
        if (selectedStack != null) {
            return selectedStack;
        }

        if (!Double.isFinite(x) || !Double.isFinite(y)) {
            return null;
        }

        int screenX = DirectItemBridge.screenX(screen), screenY = DirectItemBridge.screenY(screen);
        for (Object slot : DirectItemBridge.screenSlots(screen)) {
            int slotX = screenX + DirectItemBridge.inventorySlotX(slot), slotY = screenY + DirectItemBridge.inventorySlotY(slot);
            // The hit box is 18 pixels wide and starts one pixel left of and above the slot
            // origin. For example, with screenX 100 and slot x 8, any x in [107, 125) matches. The
            // first slot that matches ends the loop and returns its stack, or null if that slot is
            // empty.
            if (x >= slotX - 1 && x < slotX + 17 && y >= slotY - 1 && y < slotY + 17) {
                return stackFrom(slot);
            }
        }

        return null;
    }
}
