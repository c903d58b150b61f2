package de.selrenia.toolguard.integration;

import de.selrenia.toolguard.ToolGuardUi;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class DirectScreenAfterRender implements ScreenEvents.AfterRender {
    @Override
    public void afterRender(class_437 screen, class_332 graphics, int mouseX, int mouseY, float tickDelta) {
        // After-render runs once the screen has drawn, so this output lies over it; tickDelta is
        // unused.
        ToolGuardUi.renderAfterScreen(graphics, screen, mouseX, mouseY);
    }
}
