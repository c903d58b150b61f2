/*
 * Checks whether a modifier key is held by reaching the game client's window and GLFW only through
 * reflection. pressed resolves the native window handle and then asks key about two key codes for
 * each supported method name. A reflective or linkage failure, a zero handle or any other name
 * gives false.
 */
package de.selrenia.toolguard;

import java.lang.reflect.Method;

public final class AltKey26 {
    private AltKey26() {}

    private static boolean key(long window, int code) throws ReflectiveOperationException {
        Method m = Class.forName("org.lwjgl.glfw.GLFW").getMethod("glfwGetKey", long.class, int.class);
        // glfwGetKey returns an int state, and only 1 counts as pressed.
        return ((Number) m.invoke(null, window, code)).intValue() == 1;
    }

    public static boolean pressed(String method) {
        try {
            Class<?> minecraft = Class.forName("net.minecraft.client.Minecraft");
            Object mc = minecraft.getMethod("getInstance").invoke(null);
            Object window = minecraft.getMethod("getWindow").invoke(mc);
            Method handle = null;
            try {
                // Window classes differ in the accessor name, so getWindow is tried first and
                // getWindowHandle is the fallback.
                handle = window.getClass().getMethod("getWindow");
            } catch (NoSuchMethodException ignored) {
                handle = window.getClass().getMethod("getWindowHandle");
            }
            long raw = ((Number) handle.invoke(window)).longValue();
            if (raw == 0L) return false;
            if ("hasAltDown".equals(method)) return key(raw, 342) || key(raw, 346);
            if ("hasShiftDown".equals(method)) return key(raw, 340) || key(raw, 344);
            return false;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }
}
