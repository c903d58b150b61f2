package de.selrenia.toolguard;

import java.util.IdentityHashMap;

/**
 * Short-lived cache of whether a stack is locked.
 *
 * <p>Entries are keyed on the ItemStack reference. A stack counts as locked when
 * it is protected or slot-locked. The whole cache is cleared once its TTL runs
 * out or it reaches its size limit.</p>
 */
public final class StandaloneVisualCache {
    private static final long VISUAL_TTL_NS = 150_000_000L;
    private static final int MAX_ENTRIES = 768;
    /**
     * Identity keys, so two distinct but equal stacks get separate entries.
     */
    private static final IdentityHashMap<Object, Boolean> CACHE = new IdentityHashMap<>();
    private static long validUntil;

    private StandaloneVisualCache() {
    }

    public static boolean isLocked(Object stack) {
        if (stack == null) {
            return false;
        }

        long now = System.nanoTime();
        // Clearing everything at expiry or at 768 entries bounds memory. The 150 ms window
        // restarts here, so no entry outlives it.
        if (now >= validUntil || CACHE.size() >= MAX_ENTRIES) {
            CACHE.clear();
            validUntil = now + VISUAL_TTL_NS;
        }
        Boolean cached = CACHE.get(stack);
        if (cached != null) {
            return cached;
        }

        boolean locked = ToolGuardCore.isProtected(stack) || ToolGuardCore.isSlotLockedStack(stack);
        CACHE.put(stack, locked);
        return locked;
    }

    public static void invalidate() {
        CACHE.clear();
        // Zero makes the next lookup start a fresh TTL window.
        validUntil = 0L;
    }
}
