package de.selrenia.toolguard.integration;

import de.selrenia.toolguard.ToolGuardUi;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public class DirectHudElement implements HudElement {
    @Override
    public void render(class_332 graphics, class_9779 tickCounter) {
        // tickCounter is unused; all drawing is left to ToolGuardUi.renderHud.
        ToolGuardUi.renderHud(graphics);
    }
}
