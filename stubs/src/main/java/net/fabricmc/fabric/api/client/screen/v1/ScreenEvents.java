// Stand-in (not part of ToolGuard): a plain copy of what the mod uses of Fabric API.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    private static final Map<Screen, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();

    private ScreenEvents() {}

    public static Event<AfterRender> afterRender(Screen screen) {
        // A null screen gets an event here too, unlike Fabric, which rejects null.
        return AFTER_RENDER.computeIfAbsent(screen, key -> new Event<>());
    }

    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    public interface AfterRender {
        void afterRender(Screen screen, GuiGraphicsExtractor drawContext, int mouseX, int mouseY, float tickDelta);
    }
}
