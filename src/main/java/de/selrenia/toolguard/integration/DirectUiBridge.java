/*
 * Opens game screens. The main ToolGuard screen is opened through a tick countdown rather than
 * immediately. requestOpenScreen sets the counter to 2, and tick, called once per client tick,
 * lowers it to 1 and then to 0, opening a new ToolGuardScreen on the second tick. A repeated
 * request before then restarts the countdown and still opens one screen. The notification and
 * update screens open at once and receive the parent only when it is a Screen, otherwise null.
 */
package de.selrenia.toolguard.integration;

import de.selrenia.toolguard.client.ToolGuardScreen;
import de.fendevan.mod.NotificationSettingsScreen;
import de.fendevan.mod.UpdateScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class DirectUiBridge {
	/**
	 * Volatile so that a request written from one thread is seen by the thread running tick.
	 */
	private static volatile int pendingOpenTicks = 0;

	private DirectUiBridge() {}

	public static void openScreen() { requestOpenScreen(); }

	public static void requestOpenScreen() { pendingOpenTicks = 2; }

	public static void tick() {
		if (pendingOpenTicks <= 0) return;
		if (--pendingOpenTicks == 0) setScreen(new ToolGuardScreen());
	}

	public static void openNotificationSettings(Object parent) {
		setScreen(new NotificationSettingsScreen(parent instanceof Screen screen ? screen : null));
	}

	public static void openUpdateSettings(Object parent) {
		setScreen(new UpdateScreen(parent instanceof Screen screen ? screen : null));
	}

	public static void setScreen(Screen screen) { Minecraft.getInstance().gui.setScreen(screen); }
}
