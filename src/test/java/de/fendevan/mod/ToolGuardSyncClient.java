package de.fendevan.mod;

import de.selrenia.toolguard.ToolGuardCore;

/**
 * Test stand-in for the Fendevan mod's sync client, which ToolGuardSyncFacade calls by name once a
 * second: it applies the Fendevan requirement whose minimum a test puts in "fendevan.minimum".
 */
public final class ToolGuardSyncClient {
    private ToolGuardSyncClient() {}

    public static void tick() {
        String minimum = System.getProperty("fendevan.minimum");
        if (minimum != null) ToolGuardCore.applyFendevanRequirement(true, Integer.parseInt(minimum), "");
    }
}
