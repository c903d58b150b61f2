/*
 * Converts a float into a boxed value of the requested numeric type, rounding for integral targets
 * and returning the float unchanged for any type it does not recognise.
 */
package de.selrenia.toolguard.integration;

public final class NumericCoerce {
    private NumericCoerce(){}
    public static Object coerce(Class<?> type, float v){
        if (type == float.class || type == Float.class) return v;
        if (type == double.class || type == Double.class) return (double) v;
        // Math.round rounds half up, so 2.5f gives 3 and -2.5f gives -2.
        if (type == int.class || type == Integer.class) return Math.round(v);
        if (type == long.class || type == Long.class) return (long) Math.round(v);
        if (type == short.class || type == Short.class) return (short) Math.round(v);
        if (type == byte.class || type == Byte.class) return (byte) Math.round(v);
        return v;
    }
}
