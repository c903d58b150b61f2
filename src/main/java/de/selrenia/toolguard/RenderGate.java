package de.selrenia.toolguard;

/**
 * Merkt sich, wann zuletzt ein Screen-Overlay gezeichnet wurde, damit Hooks die
 * ältere Dekoration in diesem Zeitraum überspringen können.
 */
public final class RenderGate {
    /**
     * Zero means no overlay yet. Volatile, so readers see marks made on other threads.
     */
    private static volatile long lastScreenOverlayNanos;

    private RenderGate() {
    }

    public static void markScreenOverlay() {
        lastScreenOverlayNanos = System.nanoTime();
    }

    // true, wenn das letzte Screen-Overlay weniger als 500 ms zurückliegt
    public static boolean skipLegacyDecoration() {
        long last = lastScreenOverlayNanos;
        // Subtracting the timestamps keeps the 500 ms window correct even across nanoTime
        // wraparound.
        return last != 0L && System.nanoTime() - last < 500_000_000L;
    }
}
