/*
 * Draws simple GUI shapes and text onto a render target that is passed around only as Object, and
 * reads sizes, click data and the client font from game objects by reflection. Lookups go through
 * the PerfReflect delegates at the bottom of the class. Most methods swallow any Throwable and
 * return a fallback such as 0, -1 or a width estimate, so callers never see reflection failures.
 * pushTransform and popTransform instead cast directly to GuiGraphicsExtractor and must be called
 * in matched pairs so the pose stack stays balanced.
 */
package de.selrenia.toolguard.integration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.joml.Matrix3x2fStack;

public final class DirectRenderBridge {
	private DirectRenderBridge() {}

	/**
	 * Both sizes come from intMember, so a "width"/"height" field wins over the getter, and a null
	 * target or a failed lookup gives 0.
	 */
	public static int width(Object target) { return intMember(target, "width", "getWidth", 0); }
	public static int height(Object target) { return intMember(target, "height", "getHeight", 0); }

	/**
	 * Calls a public fill(int, int, int, int, int) on the target; a null target or any failure
	 * draws nothing.
	 */
	public static void fill(Object target, int x1, int y1, int x2, int y2, int color) {
		if (target == null) return;
		try { invokeExact(target, "fill", new Class<?>[] { int.class, int.class, int.class, int.class, int.class }, new Object[] { x1, y1, x2, y2, color }); } catch (Throwable ignored) {}
	}

	public static void drawText(Object target, String text, int x, int y, int color) { PerfReflect.drawText(target, text, x, y, color); }

	/**
	 * Both variants draw the same lock built from filled rectangles, so no texture is involved and
	 * the two differ only in the size the caller passes.
	 */
	public static void drawLockTexture(Object target, int x, int y, int w, int h) { drawLock(target, x, y, w, h); }
	public static void drawLockMiniTexture(Object target, int x, int y, int w, int h) { drawLock(target, x, y, w, h); }

	/**
	 * Icons smaller than 4 pixels in either direction are skipped. For w = h = 24 at (x, y): beam
	 * = 4, inset = 3, and barTop = y + 4, which is derived from the width, not the height.
	 */
	private static void drawLock(Object target, int x, int y, int w, int h) {
		if (w < 4 || h < 4) return;
		int beam = Math.max(1, w / 6);
		int inset = Math.max(1, h / 8);
		int barTop = y + w / 6;
		int shadowColour = 0xCC16181D;
		// Order matters because each fill paints over the previous one. For 24x24, the dark body
		// spans barTop to the bottom. The light shackle spans x+4..x+20 and y..y+12. The dark
		// cut-out at x+8..x+16, y+3..y+12 hollows it. The orange keyhole spans x+10..x+15 and
		// y+12..y+22.
		fill(target, x, barTop, x + w, y + h, shadowColour);
		fill(target, x + beam, y, x + w - beam, y + Math.max(2, h / 2), 0xFFE4E7EC);
		fill(target, x + beam * 2, y + inset, x + w - beam * 2, y + Math.max(2, h / 2), shadowColour);
		fill(target, x + w / 2 - Math.max(1, beam / 2), y + h / 2, x + w / 2 + Math.max(1, beam / 2) + 1, y + h - 2, 0xFFFFB428);
	}

	/**
	 * Asks the client font for width(String), then getWidth(String). With no font, neither method,
	 * or an exception, it estimates 6 pixels per character, so "abc" gives 18; null text gives 0.
	 */
	public static int textWidth(String text) {
		if (text == null) return 0;
		try {
			Object font = minecraftFont();
			if (font == null) return text.length() * 6;
			Method width = findMethod(font.getClass(), "width", new Class<?>[] { String.class });
			if (width != null) return ((Number) width.invoke(font, text)).intValue();
			Method getWidth = findMethod(font.getClass(), "getWidth", new Class<?>[] { String.class });
			if (getWidth != null) return ((Number) getWidth.invoke(font, text)).intValue();
		} catch (Throwable ignored) {}
		return text.length() * 6;
	}

	/**
	 * Looks for a public "text" method whose first parameter accepts the font and second is a
	 * String. Five parameters are called directly; six ending in boolean get true. Otherwise it
	 * tries drawString or drawText. The first successful call ends the search, and nothing is
	 * drawn without a font. Parameters 2 to 4 are not type-checked, so an exception from invoke
	 * aborts the whole search.
	 */
	public static void toolguard$drawTextUncached(Object target, String text, int x, int y, int color) {
		if (target == null || text == null) return;
		try {
			Object font = minecraftFont();
			if (font == null) return;
			// getMethods returns methods in no defined order, so if several overloads match,
			// whichever comes first is used.
			for (Method method : target.getClass().getMethods()) {
				if (!method.getName().equals("text")) continue;
				Class<?>[] types = method.getParameterTypes();
				if (types.length == 5 && types[0].isInstance(font) && types[1] == String.class) {
					method.invoke(target, font, text, x, y, color);
					return;
				}
				if (types.length == 6 && types[0].isInstance(font) && types[1] == String.class && types[5] == boolean.class) {
					method.invoke(target, font, text, x, y, color, true);
					return;
				}
			}
			for (Method method : target.getClass().getMethods()) {
				if (!method.getName().equals("drawString") && !method.getName().equals("drawText")) continue;
				Class<?>[] types = method.getParameterTypes();
				if (types.length >= 5 && types[0].isInstance(font) && types[1] == String.class) {
					Object[] arguments = new Object[types.length];
					arguments[0] = font; arguments[1] = text; arguments[2] = x; arguments[3] = y; arguments[4] = color;
					// Parameters past the fifth are filled with true when boolean and null
					// otherwise.
					for (int index = 5; index < types.length; index++) arguments[index] = types[index] == boolean.class ? Boolean.TRUE : null;
					method.invoke(target, arguments);
					return;
				}
			}
		} catch (Throwable ignored) {}
	}

	/**
	 * Prefers the target's own guiWidth(). Without it, it falls back to the current screen's
	 * width, and width(null) yields 0 when no screen is open.
	 */
	public static int contextWidth(Object target) {
		if (target == null) return 0;
		try { Method method = findMethod(target.getClass(), "guiWidth", new Class<?>[0]); if (method != null) return ((Number) method.invoke(target)).intValue(); } catch (Throwable ignored) {}
		try { return width(currentScreen()); } catch (Throwable ignored) { return 0; }
	}

	public static int contextHeight(Object target) {
		if (target == null) return 0;
		try { Method method = findMethod(target.getClass(), "guiHeight", new Class<?>[0]); if (method != null) return ((Number) method.invoke(target)).intValue(); } catch (Throwable ignored) {}
		try { return height(currentScreen()); } catch (Throwable ignored) { return 0; }
	}

	/**
	 * Both coordinates come from the event's no-arg x()/y() accessors as doubles, defaulting to
	 * 0.0.
	 */
	public static double clickX(Object event) { return doubleMethod(event, "x", 0.0D); }
	public static double clickY(Object event) { return doubleMethod(event, "y", 0.0D); }
	/**
	 * Reads button() (default -1, truncated to int) and maps it to 0, 1 or 2 by comparing against
	 * the InputConstants left/right/middle constants. If that class is not loadable or nothing
	 * matches, the raw value is returned unchanged.
	 */
	public static int clickButton(Object event) {
		int raw = (int) doubleMethod(event, "button", -1.0D);
		try {
			Class<?> input = Class.forName("com.mojang.blaze3d.platform.InputConstants");
			int left = input.getField("MOUSE_BUTTON_LEFT").getInt(null);
			int right = input.getField("MOUSE_BUTTON_RIGHT").getInt(null);
			int middle = input.getField("MOUSE_BUTTON_MIDDLE").getInt(null);
			if (raw == left) return 0;
			if (raw == right) return 1;
			if (raw == middle) return 2;
		} catch (Throwable ignored) {}
		return raw;
	}

	/**
	 * Pushes a copy of the pose matrix, then translates before scaling, so drawing happens
	 * relative to (x, y). With translate (100, 50) and scale 2, a point at (10, 0) lands at (120,
	 * 50). A target that is not a GuiGraphicsExtractor throws ClassCastException here.
	 */
	public static void pushTransform(Object target, float x, float y, float scale) { GuiGraphicsExtractor graphics = (GuiGraphicsExtractor) target; Matrix3x2fStack stack = graphics.pose(); stack.pushMatrix(); stack.translate(x, y); stack.scale(scale, scale); }
	public static void popTransform(Object target) { ((GuiGraphicsExtractor) target).pose().popMatrix(); }

	/**
	 * A field is tried before the no-arg method and is made accessible so private fields can be
	 * read. A non-numeric field throws inside the first try and falls through to the method.
	 */
	private static int intMember(Object target, String field, String method, int fallback) {
		if (target == null) return fallback;
		try { Field declared = findField(target.getClass(), field); if (declared != null) { declared.setAccessible(true); return ((Number) declared.get(target)).intValue(); } } catch (Throwable ignored) {}
		try { Method declared = findMethod(target.getClass(), method, new Class<?>[0]); return declared == null ? fallback : ((Number) declared.invoke(target)).intValue(); } catch (Throwable ignored) { return fallback; }
	}

	private static double doubleMethod(Object target, String name, double fallback) {
		if (target == null) return fallback;
		try { Method method = findMethod(target.getClass(), name, new Class<?>[0]); return method == null ? fallback : ((Number) method.invoke(target)).doubleValue(); } catch (Throwable ignored) { return fallback; }
	}

	/**
	 * Same field-then-method order as intMember, but it returns the raw value and null on any
	 * failure.
	 */
	private static Object getFieldOrMethod(Object target, String name) {
		if (target == null) return null;
		try { Field field = findField(target.getClass(), name); if (field != null) { field.setAccessible(true); return field.get(target); } } catch (Throwable ignored) {}
		try { Method method = findMethod(target.getClass(), name, new Class<?>[0]); return method == null ? null : method.invoke(target); } catch (Throwable ignored) { return null; }
	}

	/**
	 * Only public methods with exactly these parameter types are found, and unlike the wrappers
	 * above, exceptions propagate to the caller.
	 */
	private static void toolguard$invokeExactUncached(Object target, String name, Class<?>[] types, Object... args) throws Exception {
		target.getClass().getMethod(name, types).invoke(target, args);
	}

	/**
	 * Does nothing when no zero-argument method of that name is found.
	 */
	private static void invokeAny(Object target, String name) throws Exception {
		Method method = findMethod(target.getClass(), name, new Class<?>[0]);
		if (method != null) method.invoke(target);
	}

	/**
	 * Resolution has three tiers. First comes a public method including inherited ones. Next is a
	 * method declared on the class itself with the exact types. Last is any declared method along
	 * the superclass chain with the same name and parameter count regardless of types, so this
	 * tier can return an overload with different parameter types.
	 */
	private static Method toolguard$findMethodUncached(Class<?> type, String name, Class<?>... args) {
		try { return type.getMethod(name, args); } catch (Throwable ignored) {}
		try { Method method = type.getDeclaredMethod(name, args); method.setAccessible(true); return method; } catch (Throwable ignored) {}
		for (Class<?> current = type; current != null; current = current.getSuperclass()) {
			for (Method method : current.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == args.length) { method.setAccessible(true); return method; }
			}
		}
		return null;
	}

	/**
	 * Only public methods are considered, matched by name and parameter count; the first one
	 * getMethods yields is returned.
	 */
	private static Method findNumericMethod(Class<?> type, String name, int count) {
		for (Method method : type.getMethods()) if (method.getName().equals(name) && method.getParameterCount() == count) return method;
		return null;
	}

	/**
	 * A field declared in a subclass shadows a same-named superclass field. The result is not made
	 * accessible here.
	 */
	private static Field toolguard$findFieldUncached(Class<?> type, String name) {
		for (Class<?> current = type; current != null; current = current.getSuperclass()) {
			try { return current.getDeclaredField(name); } catch (Throwable ignored) {}
		}
		return null;
	}

	/**
	 * The Minecraft client's font, read from its "font" field or getter.
	 */
	private static Object toolguard$minecraftFontUncached() throws Exception { return getFieldOrMethod(PerfReflect.minecraft(), "font"); }

	/**
	 * Collects declared fields of the class and every superclass, subclass fields first.
	 */
	private static Field[] toolguard$allFieldsUncached(Class<?> type) {
		ArrayList<Field> fields = new ArrayList<>();
		for (Class<?> current = type; current != null; current = current.getSuperclass()) for (Field field : current.getDeclaredFields()) fields.add(field);
		return fields.toArray(new Field[0]);
	}

	private static Object coerce(Class<?> type, float valueAsFloat) { return NumericCoerce.coerce(type, valueAsFloat); }

	/**
	 * These private delegates route every lookup in this class through PerfReflect.
	 */
	private static Method findMethod(Class<?> type, String name, Class<?>[] parameters) { return PerfReflect.findRenderMethod(type, name, parameters); }
	private static Field findField(Class<?> type, String name) { return PerfReflect.findRenderField(type, name); }
	private static Field[] allFields(Class<?> type) { return PerfReflect.allRenderFields(type); }
	private static Object minecraftFont() throws Exception { return PerfReflect.minecraftFont(); }
	private static Object currentScreen() throws Exception { return PerfReflect.currentScreen(); }
	private static void invokeExact(Object target, String name, Class<?>[] types, Object[] args) throws Exception { PerfReflect.invokeExact(target, name, types, args); }

}
