// Stand-in (not part of ToolGuard): a plain copy of what the mod uses of Fabric API.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final List<HudElement> ELEMENTS = new ArrayList<>();

    private HudElementRegistry() {}

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.add(element);
    }

    /** What the game draws on the HUD, first to last. */
    public static List<HudElement> elements() {
        return ELEMENTS;
    }
}
