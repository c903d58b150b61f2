package de.selrenia.toolguard.integration;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_310;
import net.minecraft.class_437;

public class DirectScreenInitListener implements ScreenEvents.AfterInit {
    @Override
    public void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight) {
        // Render hooks are registered per screen, so every initialised screen gets its own.
        ScreenEvents.afterRender(screen).register(new DirectScreenAfterRender());
    }
}
