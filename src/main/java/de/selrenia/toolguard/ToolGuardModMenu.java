/*
 * Registers with Mod Menu and returns a new ToolGuardConfigFactory whenever the config screen
 * factory is requested.
 */
package de.selrenia.toolguard;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class ToolGuardModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return new ToolGuardConfigFactory();
    }
}
