/*
 * Common mod entry point that only runs ToolGuardCore.initialize at startup.
 */
package de.selrenia.toolguard;

import net.fabricmc.api.ModInitializer;

public final class ToolGuardMain implements ModInitializer {
    @Override
    public void onInitialize() {
        ToolGuardCore.initialize();
    }
}
