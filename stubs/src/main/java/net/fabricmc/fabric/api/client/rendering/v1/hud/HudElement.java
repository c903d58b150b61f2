// Stand-in (not part of ToolGuard): a plain copy of what the mod uses of Fabric API.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface HudElement {
    void render(GuiGraphicsExtractor graphics, DeltaTracker tickCounter);
}
