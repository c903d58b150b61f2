/*
 * Minecraft client screen whose title is the literal text ToolGuard, passed to the Screen
 * superclass constructor.
 */
package de.fendevan.mod;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class NotificationSettingsScreen extends Screen {
    public NotificationSettingsScreen(Screen parent) {
        super(Component.literal("ToolGuard"));
    }
}
