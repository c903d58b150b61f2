// Stand-in (not part of ToolGuard): a plain copy of what the mod uses of the Mod Menu API.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
