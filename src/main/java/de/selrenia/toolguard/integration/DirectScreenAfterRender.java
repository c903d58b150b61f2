/*
 * Per-screen after-render callback that draws ToolGuardUi's overlay on top of a screen that has
 * already rendered, forwarding the screen and mouse position but not the tick delta.
 */
package de.selrenia.toolguard.integration;

import de.selrenia.toolguard.ToolGuardUi;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public class DirectScreenAfterRender implements ScreenEvents.AfterRender {
    @Override
    public void afterRender(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        ToolGuardUi.renderAfterScreen(graphics, screen, mouseX, mouseY);
    }
}
