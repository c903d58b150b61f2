/*
 * Finds the stack in the local player's selected slot by reflection. It tries main-hand getters
 * first, then the inventory's selected-item getters, then reads the selected slot index and
 * fetches that slot. The player comes from a private static player() method on DirectItemBridge,
 * which is loaded by name. If no non-empty stack is found, it returns null and prints a warning to
 * standard error the first time only.
 */
package de.selrenia.toolguard.integration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SelectedItem26 {
    /**
     * Flipped by the first failed lookup, so the warning is printed at most once.
     */
    private static final AtomicBoolean ONCE = new AtomicBoolean();
    private SelectedItem26() {}

    /**
     * Matches on name and parameter count only, not on types, walking declared methods up the
     * hierarchy. The first overload whose call does not throw wins, so an argument-type mismatch
     * just moves on to the next candidate.
     */
    private static Object invoke(Object target, String name, Object... args) {
        if (target == null) return null;
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != args.length) continue;
                try {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
        }
        return null;
    }

    private static Object field(Object target, String name) {
        if (target == null) return null;
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        return null;
    }

    /**
     * All arguments are evaluated before the call, so every reflective lookup passed in runs even
     * when an earlier one has already succeeded.
     */
    private static Object first(Object... candidates) {
        for (Object candidate : candidates) if (candidate != null) return candidate;
        return null;
    }

    /**
     * A stack counts as valid unless isEmpty returns true. If isEmpty cannot be called, the stack
     * is accepted.
     */
    private static boolean valid(Object stack) {
        if (stack == null) return false;
        Object empty = invoke(stack, "isEmpty");
        return !Boolean.TRUE.equals(empty);
    }

    public static Object selectedStack() {
        try {
            // Because the bridge is loaded by name, a missing class or missing player() method
            // lands in the catch and ends on the warning path.
            Class<?> bridge = Class.forName("de.selrenia.toolguard.integration.DirectItemBridge");
            Method playerMethod = bridge.getDeclaredMethod("player");
            playerMethod.setAccessible(true);
            Object player = playerMethod.invoke(null);
            if (player == null) return null;
            for (String name : new String[]{"getMainHandItem", "getMainHandStack", "getMainHandItemStack"}) {
                Object stack = invoke(player, name);
                if (valid(stack)) return stack;
            }
            Object inventory = first(invoke(player, "getInventory"), field(player, "inventory"));
            if (inventory != null) {
                for (String name : new String[]{"getSelectedItem", "getSelectedStack"}) {
                    Object stack = invoke(inventory, name);
                    if (valid(stack)) return stack;
                }
                Object slot = first(invoke(inventory, "getSelectedSlot"), field(inventory, "selected"), field(inventory, "selectedSlot"));
                if (slot instanceof Number number) {
                    int index = number.intValue();
                    // Only indexes 0 through 8 are looked up. The boxed Integer reaches
                    // getItem(int) or getStack(int) through reflection's unboxing.
                    if (index >= 0 && index < 9) {
                        for (String name : new String[]{"getItem", "getStack"}) {
                            Object stack = invoke(inventory, name, index);
                            if (valid(stack)) return stack;
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        // compareAndSet lets exactly one caller print, even when several threads fail at once.
        if (ONCE.compareAndSet(false, true)) {
            System.err.println("[ToolGuard] 26.x Item-Zugriff: kein gehaltenes Item gefunden; bitte Minecraft-API-Abgleich pr\u00fcfen.");
        }
        return null;
    }
}
