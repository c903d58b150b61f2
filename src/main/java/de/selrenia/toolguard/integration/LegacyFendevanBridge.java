/*
 * Exposes notification and update settings that live in classes outside this package, resolving
 * static no-argument methods by name on every call. Label getters return the method's value as
 * text, or a fallback ending in "?" when the class or method is missing, throws, or returns null.
 * The toggle and cycle methods invoke silently and do nothing on failure. The two screen openers
 * delegate to DirectUiBridge.
 */
package de.selrenia.toolguard.integration;

public final class LegacyFendevanBridge {
	private LegacyFendevanBridge() {}

	/**
	 * The class is looked up by name on each call, so a missing class surfaces as an exception
	 * that the callers below catch.
	 */
	private static Class<?> modCore() throws Exception { return Class.forName("de.fendevan.mod.ModCore"); }

	private static String label(String method, String fallback) {
		try {
			Object value = modCore().getMethod(method).invoke(null);
			return value == null ? fallback : String.valueOf(value);
		} catch (Throwable ignored) { return fallback; }
	}

	private static void call(String method) {
		try { modCore().getMethod(method).invoke(null); } catch (Throwable ignored) {}
	}

	public static String toastLabel() { return label("toastButtonLabel", "Popup: ?"); }
	public static String titleLabel() { return label("titleButtonLabel", "Titel: ?"); }
	public static String titleColorLabel() { return label("titleColorButtonLabel", "Titelfarbe: ?"); }
	public static String chatLabel() { return label("chatButtonLabel", "Chat: ?"); }
	public static String soundLabel() { return label("soundButtonLabel", "Sound: ?"); }
	public static String soundChoiceLabel() { return label("soundChoiceButtonLabel", "Soundauswahl: ?"); }
	public static String volumeLabel() { return label("volumeButtonLabel", "Lautstärke: ?"); }
	/**
	 * Returns 6 when the method is missing, throws, or returns something that is not a Number.
	 */
	public static int titleColorIndex() {
		try {
			Object value = modCore().getMethod("settingTitleColorIndex").invoke(null);
			return value instanceof Number n ? n.intValue() : 6;
		} catch (Throwable ignored) { return 6; }
	}
	/**
	 * Read from UpdateManager.settingsLabel rather than ModCore, falling back to "Updates".
	 */
	public static String updateLabel() {
		try {
			Object value = Class.forName("de.fendevan.mod.UpdateManager").getMethod("settingsLabel").invoke(null);
			return value == null ? "Updates" : String.valueOf(value);
		} catch (Throwable ignored) { return "Updates"; }
	}

	/**
	 * Each action calls the ModCore method of the given name, and a missing class or method is
	 * ignored.
	 */
	public static void toggleToast() { call("toggleToastSetting"); }
	public static void toggleTitle() { call("toggleTitleSetting"); }
	public static void cycleTitleColor() { call("cycleTitleColorSetting"); }
	public static void toggleChat() { call("toggleChatSetting"); }
	public static void toggleSound() { call("toggleSoundSetting"); }
	public static void cycleSound() { call("cycleSoundSetting"); }
	public static void cycleVolume() { call("cycleVolumeSetting"); }
	public static void testNotification() { call("testNotification"); }
	public static void openNotificationSettings(Object parent) { DirectUiBridge.openNotificationSettings(parent); }
	public static void openUpdateSettings(Object parent) { DirectUiBridge.openUpdateSettings(parent); }
}
