/*
 * Decides whether a click in a container screen should be swallowed because it would drop a
 * guarded cursor item outside the screen's panel. It reads the cursor stack, the click coordinates
 * and the panel bounds through reflection, trying several member names for each. It then asks
 * ToolGuardCore whether that stack's drop should be blocked. Any value it cannot read makes it
 * answer false and lets the click through.
 */
package de.selrenia.toolguard.integration;

import de.selrenia.toolguard.ToolGuardCore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ScreenOutsideDrop26 {
    private ScreenOutsideDrop26() {}

    /**
     * Tries each name in order, walking from the runtime class up through its superclasses for a
     * declared zero-argument method. The first call that succeeds returns its result, even null,
     * so no later name is tried after a null result.
     */
    private static Object invoke(Object target, String... names) {
        if (target == null) return null;
        for (String name : names) {
            for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
                try {
                    Method method = type.getDeclaredMethod(name);
                    method.setAccessible(true);
                    return method.invoke(target);
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
        }
        return null;
    }

    private static Object field(Object target, String... names) {
        if (target == null) return null;
        for (String name : names) {
            for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(target);
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Methods are tried before fields with the same names. A method result that is not a Number
     * falls through to the field lookup, and a field that is not a Number gives the fallback.
     */
    private static double number(Object object, double fallback, String... names) {
        Object value = invoke(object, names);
        if (value instanceof Number number) return number.doubleValue();
        value = field(object, names);
        return value instanceof Number number ? number.doubleValue() : fallback;
    }

    /**
     * If neither the menu nor its carried stack can be read, the bridge's cursorStack() supplies
     * the stack.
     */
    private static Object cursor(Object screen) {
        Object menu = invoke(screen, "getMenu");
        if (menu == null) menu = field(screen, "menu");
        Object stack = invoke(menu, "getCarried", "getCursorStack");
        if (stack == null) stack = field(menu, "carried");
        if (stack == null) stack = DirectItemBridge.cursorStack();
        return stack;
    }

    public static boolean block(Object screen, Object click) {
        if (screen == null || click == null) return false;
        Object cursor = cursor(screen);
        if (cursor == null || DirectItemBridge.isEmpty(cursor) || !ToolGuardCore.shouldBlockDrop(cursor)) return false;
        double mouseX = number(click, Double.NaN, "x", "mouseX");
        double mouseY = number(click, Double.NaN, "y", "mouseY");
        if (Double.isNaN(mouseX) || Double.isNaN(mouseY)) return false;
        double left = number(screen, Double.NaN, "leftPos", "x");
        double top = number(screen, Double.NaN, "topPos", "y");
        double width = number(screen, Double.NaN, "imageWidth", "backgroundWidth");
        double height = number(screen, Double.NaN, "imageHeight", "backgroundHeight");
        if (Double.isNaN(left) || Double.isNaN(top) || Double.isNaN(width) || Double.isNaN(height) || width <= 0.0 || height <= 0.0) return false;
        // The panel spans [left, left + width) by [top, top + height). For example, with left 100
        // and width 176, mouseX 276 counts as outside while 275 is inside.
        boolean outside = mouseX < left || mouseY < top || mouseX >= left + width || mouseY >= top + height;
        if (!outside) return false;
        // The hook is marked only when a drop is actually blocked.
        ToolGuardCore.markInventoryDropHook();
        return true;
    }
}
