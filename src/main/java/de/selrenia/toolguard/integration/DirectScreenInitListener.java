/*
 * Fabric after-init hook that attaches a new DirectScreenAfterRender to each screen whose init
 * fires it, so ToolGuardUi draws over that screen.
 */
package de.selrenia.toolguard.integration;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class DirectScreenInitListener implements ScreenEvents.AfterInit {
    @Override
    public void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight) {
        ScreenEvents.afterRender(screen).register(new DirectScreenAfterRender());
    }
}
