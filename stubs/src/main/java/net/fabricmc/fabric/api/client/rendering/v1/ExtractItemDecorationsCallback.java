// Stand-in (not part of ToolGuard): a plain copy of what the mod uses of Fabric API.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

public interface ExtractItemDecorationsCallback {
    Event<ExtractItemDecorationsCallback> EVENT = new Event<>();

    void onExtractItemDecorations(GuiGraphicsExtractor graphics, Font font, ItemStack stack, int x, int y);
}
