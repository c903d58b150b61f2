/*
 * Fabric HUD element that hands each render call to ToolGuardUi.renderHud, passing only the
 * graphics context and dropping the tick counter.
 */
package de.selrenia.toolguard.integration;

import de.selrenia.toolguard.ToolGuardUi;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class DirectHudElement implements HudElement {
    @Override
    public void render(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        ToolGuardUi.renderHud(graphics);
    }
}
