/*
 * Draws lock overlays over inventory slots that hold visually locked items while an inventory-type
 * screen renders. The slot list is cached per screen object, and protectedSlots holds one flag per
 * cached slot. All slots are rechecked at most every 250 ms, while the overlays are drawn on every
 * frame from the cached flags. Slot and stack access tries DirectItemBridge first, then
 * InventoryItem26, then reflection over several candidate field and method names. invalidate
 * clears the cache; the diagnostic messages are written at most once per 20 seconds.
 */
package de.selrenia.toolguard;

import de.selrenia.toolguard.integration.DirectItemBridge;
import de.selrenia.toolguard.integration.InventoryItem26;
import de.fendevan.mod.LocalDiagnostic;

import java.lang.reflect.Method;
import java.util.Collection;

public final class FastInventoryOverlay {
    private static Object currentScreen;
    private static Object[] slots = new Object[0];
    private static boolean[] protectedSlots = new boolean[0];
    private static int cursor;
    private static long refreshAt;
    private static long nextDiagnostic;

    private FastInventoryOverlay() {
    }

    public static void invalidate() {
        currentScreen = null;
        slots = new Object[0];
        protectedSlots = new boolean[0];
        cursor = 0;
        refreshAt = 0L;
    }

    /**
     * Walks up the class hierarchy until a declared field with this name is found. Returns null
     * when none exists at any level.
     */
    private static java.lang.reflect.Field field(Class<?> type, String name) {
        while (type != null) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (Throwable ignored) {
                type = type.getSuperclass();
            }
        }
        return null;
    }

    private static Object get(Object target, String name) {
        if (target == null) {
            return null;
        }
        try {
            java.lang.reflect.Field field = field(target.getClass(), name);
            return field == null ? null : field.get(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries each name in turn and walks each one up the hierarchy, calling a no-argument method.
     * The first invocation that does not throw wins, so a method that throws sends the search on
     * to the superclass.
     */
    private static Object call(Object target, String... names) {
        if (target == null) {
            return null;
        }
        for (String name : names) {
            Class<?> type = target.getClass();
            while (type != null) {
                try {
                    Method method = type.getDeclaredMethod(name);
                    method.setAccessible(true);
                    return method.invoke(target);
                } catch (Throwable ignored) {
                    type = type.getSuperclass();
                }
            }
        }
        return null;
    }

    /**
     * For each name, a field is tried before a method of the same name; the first Number found is
     * used. The fallback -1 passed by render marks the coordinate as not found.
     */
    private static int coord(Object slot, int fallback, String... names) {
        for (String name : names) {
            Object value = get(slot, name);
            if (value instanceof Number number) {
                return number.intValue();
            }
            value = call(slot, name);
            if (value instanceof Number number) {
                return number.intValue();
            }
        }
        return fallback;
    }

    private static Object[] readSlots(Object screen) {
        try {
            Object[] direct = DirectItemBridge.screenSlots(screen);
            if (direct != null && direct.length > 0) {
                return direct;
            }
        } catch (Throwable ignored) {
        }
        // Different mappings name the container either menu or handler, so both fields and both
        // getters are tried.
        Object menu = get(screen, "menu");
        if (menu == null) {
            menu = get(screen, "handler");
        }
        if (menu == null) {
            menu = call(screen, "getMenu", "getScreenHandler");
        }
        if (menu == null) {
            return new Object[0];
        }
        Object value = get(menu, "slots");
        if (value == null) {
            value = call(menu, "getSlots");
        }
        // Slot lists may come back as a collection or as an array; anything else yields no slots.
        if (value instanceof Collection<?> collection) {
            return collection.toArray();
        }
        if (value != null && value.getClass().isArray()) {
            int length = java.lang.reflect.Array.getLength(value);
            Object[] result = new Object[length];
            for (int i = 0; i < length; i++) {
                result[i] = java.lang.reflect.Array.get(value, i);
            }
            return result;
        }
        return new Object[0];
    }

    private static Object readStack(Object slot) {
        try {
            Object direct = DirectItemBridge.inventorySlotStack(slot);
            if (direct != null && !DirectItemBridge.isEmpty(direct)) {
                return direct;
            }
        } catch (Throwable ignored) {
        }
        // The first two sources are accepted only when not empty. The reflective fallbacks below
        // may return an empty stack, which isVisuallyLocked then judges.
        Object stack = InventoryItem26.fromSlot(slot);
        if (stack != null && !DirectItemBridge.isEmpty(stack)) {
            return stack;
        }
        Object value = call(slot, "getItem", "getStack", "getItemStack");
        if (value != null) {
            return value;
        }
        return get(slot, "item");
    }

    private static void diagnose(String message) {
        long now = System.currentTimeMillis();
        if (now >= nextDiagnostic) {
            nextDiagnostic = now + 20_000L;
            LocalDiagnostic.write("ToolGuard Schloss", message, 0L);
        }
    }

    public static void render(Object context, Object screen, int mouseX, int mouseY) {
        if (context == null || screen == null) {
            return;
        }
        diagnose("Render-Aufruf: " + screen.getClass().getName());
        boolean direct = false;
        try {
            direct = DirectItemBridge.isHandledScreen(screen);
        } catch (Throwable ignored) {
        }
        // Without bridge support, a screen qualifies only when its class name contains the
        // lowercase text "inventory". Leaving such a screen drops the cache so that a stale slot
        // list is not reused.
        if (!direct && !screen.getClass().getName().contains("inventory")) {
            if (currentScreen == screen) {
                invalidate();
            }
            return;
        }

        if (screen != currentScreen) {
            currentScreen = screen;
            slots = readSlots(screen);
            protectedSlots = new boolean[slots.length];
            cursor = 0;
            refreshAt = 0L;
        }
        // A screen whose slots could not be read yet is retried on every frame rather than only on
        // the first one.
        if (slots.length == 0) {
            slots = readSlots(screen);
            protectedSlots = new boolean[slots.length];
        }
        if (slots.length == 0) {
            diagnose("Inventar-Renderer aktiv, aber keine Slots gefunden: " + screen.getClass().getName());
            return;
        }

        long now = System.nanoTime();
        if (now >= refreshAt) {
            // The pass runs exactly slots.length times from cursor, modulo the length, so every
            // index is rechecked. Example: 46 slots with cursor 0 visits indices 0 to 45, leaves
            // cursor at 46, and then resets it.
            for (int count = 0; count < slots.length; count++) {
                int index = cursor++ % slots.length;
                try {
                    Object stack = readStack(slots[index]);
                    protectedSlots[index] = stack != null && ToolGuardCore.isVisuallyLocked(stack);
                } catch (Throwable ignored) {
                    protectedSlots[index] = false;
                }
            }
            if (cursor >= slots.length) {
                cursor = 0;
                refreshAt = now + 250_000_000L;
            }
        }

        int count = 0;
        for (boolean value : protectedSlots) {
            if (value) {
                count++;
            }
        }
        diagnose("Inventar-Renderer aktiv, Slots=" + slots.length + ", geschützt=" + count + ", Screen=" + screen.getClass().getSimpleName());
        int left = DirectItemBridge.screenX(screen);
        int top = DirectItemBridge.screenY(screen);
        for (int i = 0; i < slots.length; i++) {
            if (!protectedSlots[i]) {
                continue;
            }
            Object slot = slots[i];
            int x = coord(slot, -1, "x", "xPos", "getX");
            int y = coord(slot, -1, "y", "yPos", "getY");
            if (x < 0) x = DirectItemBridge.inventorySlotX(slot);
            if (y < 0) y = DirectItemBridge.inventorySlotY(slot);
            // Out-of-range or unresolved coordinates are skipped rather than drawn off-screen.
            if (x < 0 || y < 0 || x > 1000 || y > 1000) {
                continue;
            }
            try {
                // Slot coordinates are relative to the container, so the screen origin from the
                // bridge is added.
                ToolGuardUi.renderProtectedInventorySlot(context, slot, left + x, top + y, false);
            } catch (Throwable ignored) {
            }
        }
    }
}
