package de.selrenia.toolguard;

import de.selrenia.toolguard.integration.DirectItemBridge;

/**
 * Short TTL cache for open screen slot references.
 *
 * <p>The cache is keyed on the identity of the screen object only, and the slot
 * list is fetched through the existing reflection bridge.
 */
public final class ScreenSlotsCache {
    private static Object lastScreen;
    private static Object[] lastSlots;
    private static long untilNanos;

    private ScreenSlotsCache() {
    }

    public static Object[] screenSlots(Object screen) {
        // A null screen never hits the cache, and a null slot array is fetched again on every
        // call.
        if (screen != null && screen == lastScreen && lastSlots != null && System.nanoTime() < untilNanos) {
            return lastSlots;
        }

        lastScreen = screen;
        lastSlots = DirectItemBridge.screenSlots(screen);
        // 200_000_000 ns is 200 ms.
        untilNanos = System.nanoTime() + 200_000_000L;
        return lastSlots;
    }
}
