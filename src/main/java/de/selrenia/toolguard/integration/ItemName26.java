/*
 * Produces a display name for an item stack by reflection. display tries the CUSTOM_NAME and
 * ITEM_NAME data components through a one-argument get, then named getters, then a scan of
 * component entries, and finally the item's description id, with German fallback strings. text and
 * textPart turn a text component into a String along the way.
 */
package de.selrenia.toolguard.integration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

public final class ItemName26 {
	private ItemName26() {}

	/**
	 * Same name-and-count matching as InventoryItem26.call, so a non-throwing method returning
	 * null is treated as no result.
	 */
	private static Object call(Object target, String name, Object... args) {
		if (target == null) return null;
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				if (!method.getName().equals(name) || method.getParameterCount() != args.length) continue;
				try { method.setAccessible(true); return method.invoke(target, args); }
				catch (Exception ignored) {}
			}
		}
		return null;
	}

	private static Object field(Object target, String name) {
		if (target == null) return null;
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			try { Field field = type.getDeclaredField(name); field.setAccessible(true); return field.get(target); }
			catch (Exception ignored) {}
		}
		return null;
	}

	/**
	 * Order: a String is returned as is. Next is getString() if non-blank and not starting with
	 * "empty[siblings". Then the literal text of getContents() via text(), getText() or a "text"
	 * field. Last, the non-null parts of the siblings joined. It returns null when all of these
	 * yield nothing.
	 */
	private static String text(Object component) {
		if (component == null) return null;
		if (component instanceof String text) return text;
		Object direct = call(component, "getString");
		if (direct instanceof String text && !text.isBlank() && !text.startsWith("empty[siblings")) return text;
		Object contents = call(component, "getContents");
		Object literal = call(contents, "text");
		if (literal == null) literal = call(contents, "getText");
		if (literal == null) literal = field(contents, "text");
		if (literal instanceof String text && !text.isBlank()) return text;
		StringBuilder builder = new StringBuilder();
		Object siblings = call(component, "getSiblings");
		if (siblings instanceof Iterable<?> list) for (Object sibling : list) {
			String part = textPart(sibling);
			if (part != null) builder.append(part);
		}
		return builder.length() > 0 ? builder.toString() : null;
	}

	/**
	 * A shallower version of text for siblings: getString or the contents' text(), without the
	 * further fallbacks or recursion into its own siblings.
	 */
	private static String textPart(Object component) {
		Object direct = call(component, "getString");
		if (direct instanceof String text && !text.isBlank()) return text;
		Object contents = call(component, "getContents");
		Object literal = call(contents, "text");
		return literal instanceof String text ? text : null;
	}

	public static String display(Object item) {
		if (item == null) return "Unbekanntes Item";
		try {
			Class<?> dataComponents = Class.forName("net.minecraft.core.component.DataComponents");
			for (String componentName : new String[] { "CUSTOM_NAME", "ITEM_NAME" }) {
				try {
					Object component = dataComponents.getField(componentName).get(null);
					Object value = null;
					// The first public one-argument get that accepts the component without
					// throwing supplies the value. A null value makes text return null, so the
					// next component name is tried.
					for (Method method : item.getClass().getMethods()) {
						if (!method.getName().equals("get") || method.getParameterCount() != 1) continue;
						try { value = method.invoke(item, component); break; } catch (Exception ignored) {}
					}
					String result = text(value);
					if (result != null && !result.isBlank()) return result;
				} catch (Exception ignored) {}
			}
		} catch (Exception ignored) {}
		for (String name : new String[] { "getCustomName", "getItemName", "getHoverName", "getName" }) {
			String result = text(call(item, name));
			// Results starting with "item.minecraft." are untranslated keys and are skipped.
			if (result != null && !result.isBlank() && !result.startsWith("item.minecraft.")) return result;
		}
		Object components = call(item, "getComponents");
		if (components != null) {
			Object entrySet = call(components, "entrySet");
			if (entrySet instanceof Iterable<?> entries) for (Object entry : entries) {
				// A null key becomes the string "null" and is simply skipped by the checks below.
				String key = String.valueOf(call(entry, "getKey")).toLowerCase(Locale.ROOT);
				if (!key.contains("custom_name") && !key.contains("item_name")) continue;
				String result = text(call(entry, "getValue"));
				if (result != null && !result.isBlank()) return result;
			}
		}
		Object itemType = call(item, "getItem");
		Object descriptionId = call(itemType, "getDescriptionId");
		// substring(15) removes the 15-character "item.minecraft." prefix, so
		// "item.minecraft.diamond_sword" becomes "diamond sword"; other ids are returned
		// unchanged.
		if (descriptionId instanceof String text) return text.startsWith("item.minecraft.") ? text.substring(15).replace('_', ' ') : text;
		return "Geschütztes Item";
	}
}
