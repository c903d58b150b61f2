// Stand-in (not part of ToolGuard): a plain copy of what the mod uses of the Mod Menu API.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {
    S create(Screen parent);
}
