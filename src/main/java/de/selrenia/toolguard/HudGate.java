package de.selrenia.toolguard;

import de.selrenia.toolguard.integration.PerfReflect;

/**
 * Liefert, ob gerade ein Screen offen ist, über {@link PerfReflect}.
 */
public final class HudGate {
    private HudGate() {
    }

    /**
     * true, wenn gerade ein Screen offen ist; bei Fehlern false.
     */
    public static boolean screenOpen() {
        try {
            // Any failure reports no open screen, which makes InventoryDecorationClient skip
            // drawing.
            return PerfReflect.currentScreen() != null;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
