/*
 * Supplies Mod Menu with the settings screen. The parent passed in is not used, and every call
 * builds a new ToolGuardScreen.
 */
package de.selrenia.toolguard;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;

import de.selrenia.toolguard.client.ToolGuardScreen;

import net.minecraft.client.gui.screens.Screen;

public final class ToolGuardConfigFactory implements ConfigScreenFactory<Screen> {
    @Override
    public Screen create(Screen parent) {
        return new ToolGuardScreen();
    }
}
