/*
 * Caches ToolGuardCore.isVisuallyLocked per stack instance in one-second epochs. The whole map is
 * cleared when an epoch ends, so a changed lock state shows up to about a second late unless
 * invalidate is called.
 */
package de.selrenia.toolguard;

import java.util.IdentityHashMap;

/** Kleiner Zeitepochen-Cache für die visuelle Sperranzeige im Inventar. */
public final class InventoryVisualCache {
    private static final long CACHE_NS = 1_000_000_000L;
    /**
     * Keys are compared by identity, so equal but distinct stack objects get separate entries.
     */
    private static final IdentityHashMap<Object, Boolean> CACHE = new IdentityHashMap<>();
    private static long cacheUntil;

    private InventoryVisualCache() {
    }

    public static boolean isLocked(Object stack) {
        if (stack == null) {
            return false;
        }

        long now = System.nanoTime();
        if (now >= cacheUntil) {
            CACHE.clear();
            cacheUntil = now + CACHE_NS;
        }

        Boolean value = CACHE.get(stack);
        if (value != null) {
            return value;
        }

        boolean locked = ToolGuardCore.isVisuallyLocked(stack);
        CACHE.put(stack, locked);
        return locked;
    }

    public static void invalidate() {
        CACHE.clear();
        // Setting the end to 0 makes the next isLocked call start a fresh epoch.
        cacheUntil = 0L;
    }
}
