/*
 * Minecraft client screen titled with the literal text ToolGuard through the Screen superclass
 * constructor.
 */
package de.fendevan.mod;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class UpdateScreen extends Screen {
    public UpdateScreen(Screen parent) {
        super(Component.literal("ToolGuard"));
    }
}
