/*
 * Holds short-lived identity caches in front of the protection and visual-lock checks, a one-entry
 * cache of the current screen's slots, and throttled error reporting. Protection results live 75
 * ms and visual results 150 ms. Each map is cleared as a whole when its epoch ends, not entry by
 * entry. isVisuallyLocked combines isProtected with a set of stacks in locked hotbar slots, which
 * is rebuilt each visual epoch. All state sits in plain static fields with no locking.
 */
package de.selrenia.toolguard;

import de.selrenia.toolguard.integration.DirectItemBridge;

import java.util.IdentityHashMap;

/** Zeitepochen-Cache für Schutz- und Sperrstatus sowie Screen-Slots. */
public final class PerfCache {
    private static final long PROTECTED_CACHE_NS = 75_000_000L;
    private static final long VISUAL_CACHE_NS = 150_000_000L;
    private static final IdentityHashMap<Object, Boolean> PROTECTED = new IdentityHashMap<>();
    private static final IdentityHashMap<Object, Boolean> VISUAL = new IdentityHashMap<>();
    private static final IdentityHashMap<Object, Boolean> LOCKED_HOTBAR_STACKS = new IdentityHashMap<>();

    private static long protectedCacheUntil;
    private static long visualCacheUntil;
    private static Object lastScreen;
    private static Object[] lastScreenSlots;
    private static String lastErrorKey = "";
    private static long lastErrorAt;

    private PerfCache() {
    }

    public static boolean isProtected(Object stack) {
        if (stack == null) {
            return false;
        }

        long now = System.nanoTime();
        if (now >= protectedCacheUntil) {
            PROTECTED.clear();
            protectedCacheUntil = now + PROTECTED_CACHE_NS;
        }

        Boolean value = PROTECTED.get(stack);
        if (value != null) {
            return value;
        }

        // A stack is protected if the core check says so or, failing that,
        // CustomItemProtectionResolver does. The combined result is what gets cached.
        boolean locked = ToolGuardCore.toolguard$isProtectedUncached(stack);
        if (!locked) {
            locked = CustomItemProtectionResolver.tryResolve(stack);
        }

        PROTECTED.put(stack, locked);
        return locked;
    }

    private static void refreshVisualEpoch(long now) {
        if (now < visualCacheUntil) {
            return;
        }

        VISUAL.clear();
        LOCKED_HOTBAR_STACKS.clear();
        // Covers hotbar slots 0 to 8. A stack is recorded only if its slot is locked and the stack
        // is non-null and non-empty. A failure while reading one slot skips only that slot.
        for (int slot = 0; slot < 9; slot++) {
            if (!ToolGuardCore.isHotbarSlotLocked(slot)) {
                continue;
            }

            try {
                Object stack = ToolGuardCore.hotbarStack(slot);
                if (stack != null && !DirectItemBridge.isEmpty(stack)) {
                    LOCKED_HOTBAR_STACKS.put(stack, true);
                }
            } catch (Throwable ignored) {
            }
        }
        // The epoch end is set after the rebuild and is based on the now that was passed in.
        visualCacheUntil = now + VISUAL_CACHE_NS;
    }

    public static boolean isVisuallyLocked(Object stack) {
        if (stack == null) {
            return false;
        }

        refreshVisualEpoch(System.nanoTime());
        Boolean value = VISUAL.get(stack);
        if (value != null) {
            return value;
        }

        // Hotbar membership is checked by identity. A stack moved out of a locked slot therefore
        // still counts as locked until the next visual epoch.
        boolean locked = isProtected(stack) || LOCKED_HOTBAR_STACKS.containsKey(stack);
        VISUAL.put(stack, locked);
        return locked;
    }

    public static void invalidateProtectionState() {
        PROTECTED.clear();
        VISUAL.clear();
        LOCKED_HOTBAR_STACKS.clear();
        protectedCacheUntil = 0L;
        visualCacheUntil = 0L;
    }

    public static Object[] screenSlots(Object screen) {
        if (screen == null) {
            return null;
        }

        // Only the last screen is remembered. A different screen, or a null result from the
        // previous fetch, triggers a new fetch. A failed fetch stores null and is retried on the
        // next call.
        if (screen != lastScreen || lastScreenSlots == null) {
            lastScreen = screen;
            try {
                lastScreenSlots = DirectItemBridge.screenSlots(screen);
            } catch (Throwable error) {
                lastScreenSlots = null;
                reportHookError("screen-slots-cache", error);
            }
        }

        return lastScreenSlots;
    }

    public static void clearScreenCache(Object screen) {
        // A null argument always clears the cache; otherwise it is cleared only when the screen
        // matches the cached one.
        if (screen == null || screen == lastScreen) {
            lastScreen = null;
            lastScreenSlots = null;
        }
    }

    public static void reportHookError(String key, Throwable error) {
        // An error is identified by key, class name and message. The same identity within 10
        // seconds of the last report is dropped. Any different identity is reported and becomes
        // the new last one, so two alternating errors are both reported every time.
        String identity = key + ":" + (error == null ? "null" : error.getClass().getName() + ":" + error.getMessage());
        long now = System.nanoTime();
        if (identity.equals(lastErrorKey) && now - lastErrorAt < 10_000_000_000L) {
            return;
        }

        lastErrorKey = identity;
        lastErrorAt = now;
        ToolGuardCore.toolguard$reportHookErrorUncached(key, error);
    }
}
