/*
 * Reads the button and coordinates from a click object of unknown type by calling no-argument
 * accessors through reflection. It returns -1 or NaN when the object is null or no accessor yields
 * a number.
 */
package de.selrenia.toolguard;

public final class Click26 {
    private Click26() {}

    private static Object call(Object target, String method) {
        try {
            return target.getClass().getMethod(method).invoke(target);
        } catch (Exception ignored) {
            return null;
        }
    }

    public static int button(Object click) {
        if (click == null) return -1;
        Object value = call(click, "button");
        if (!(value instanceof Number)) value = call(click, "getButton");
        return value instanceof Number n ? n.intValue() : -1;
    }

    public static double coord(Object click, boolean x) {
        if (click == null) return Double.NaN;
        // Names are tried in order, and the first one that returns a Number wins.
        String[] names = x ? new String[] {"x", "mouseX", "getMouseX"} : new String[] {"y", "mouseY", "getMouseY"};
        for (String name : names) {
            Object value = call(click, name);
            if (value instanceof Number n) return n.doubleValue();
        }
        return Double.NaN;
    }
}
