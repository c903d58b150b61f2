/*
 * Calls the static tick method of a sync client class at most once per second. The class is looked
 * up by name only once, and every failure is swallowed.
 */
package de.selrenia.toolguard;

import java.lang.reflect.Method;

public final class ToolGuardSyncFacade {
    private static volatile boolean resolved;
    private static volatile Method tickMethod;
    private static volatile long nextTickAt;

    private ToolGuardSyncFacade() {
    }

    public static void tick() {
        long now = System.currentTimeMillis();
        if (now < nextTickAt) {
            return;
        }
        // The next time is reserved before the call, so a failing or slow sync still waits a full
        // second.
        nextTickAt = now + 1000L;

        try {
            if (!resolved) {
                synchronized (ToolGuardSyncFacade.class) {
                    if (!resolved) {
                        // resolved is set before the lookup, so a missing class or method is tried
                        // only once. tickMethod then stays null, and later ticks do nothing.
                        resolved = true;
                        Class<?> syncClass = Class.forName("de.fendevan.mod.ToolGuardSyncClient");
                        tickMethod = syncClass.getMethod("tick");
                    }
                }
            }

            Method method = tickMethod;
            if (method != null) {
                method.invoke(null);
            }
        } catch (Throwable ignored) {
            // Fehler beim Sync werden bewusst ignoriert.
        }
    }
}
