/*
 * Reads client-side Minecraft data purely by reflection: the local player's hotbar stacks and
 * selected slot, stack emptiness and damage, registry keys, a fingerprint that ignores wear, and
 * container screen slots with their positions. Most public methods catch every Throwable and
 * return a neutral value (null, -1, 0, an empty string or array, or a default width), so callers
 * must treat these as unknown. Field, method, Minecraft-instance, screen-type and fingerprint
 * lookups go through PerfReflect, while the toolguard$…Uncached methods do their searches
 * directly. Selected stack, display name and slot stack reading are handed to other helpers.
 */
package de.selrenia.toolguard.integration;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class DirectItemBridge {
	private DirectItemBridge() {
	}

	public static Object hotbarStack(int slot) {
		try {
			// Needs a getItem overload taking a primitive int; a missing player or inventory gives
			// null instead of an exception.
			return invokeInt(invokeNoArg(player(), "getInventory"), "getItem", slot);
		} catch (Throwable ignored) {
			return null;
		}
	}

	public static int selectedSlot() {
		try {
			Object value = invokeNoArg(invokeNoArg(player(), "getInventory"), "getSelectedSlot");
			// -1 means there is no player, no getter, or the result is not a number.
			return value instanceof Number number ? number.intValue() : -1;
		} catch (Throwable ignored) {
			return -1;
		}
	}

	public static boolean isEmpty(Object stack) {
		try {
			Object result = invokeNoArg(stack, "isEmpty");
			// A null stack makes invokeNoArg return null, and the null check still answers true; a
			// stack without isEmpty counts as non-empty.
			return stack == null || Boolean.TRUE.equals(result);
		} catch (Throwable ignored) {
			return stack == null;
		}
	}

	public static boolean isDamageable(Object stack) {
		try {
			Object result = invokeNoArg(stack, "isDamageableItem");
			// isDamageableItem wins whenever it returns a Boolean. Only a thrown exception falls
			// back to maxDamage > 0, so a stack with neither method reports false.
			if (result instanceof Boolean bool) return bool;
			result = invokeNoArg(stack, "isDamageable");
			return Boolean.TRUE.equals(result);
		} catch (Throwable ignored) {
			return maxDamage(stack) > 0;
		}
	}

	public static int damage(Object stack) {
		// Names are tried in order and the first numeric result wins; the result is 0 when none
		// answers.
		return intNoArg(stack, new String[]{"getDamageValue", "getDamage"}, 0);
	}

	public static int maxDamage(Object stack) {
		return intNoArg(stack, new String[]{"getMaxDamage"}, 0);
	}

	@SuppressWarnings("unused")
	public static String toolguard$fingerprintUncached(Object stack) {
		// All null and empty stacks share the empty fingerprint.
		if (stack == null || isEmpty(stack)) return "";
		String key = itemKey(stack);
		String patch = "";
		try {
			Object value = invokeNoArg(stack, "getComponentsPatch");
			if (value == null) value = invokeNoArg(stack, "getComponents");
			// The components patch is preferred over the full component map, and any failure
			// leaves the patch empty.
			patch = value == null ? "" : String.valueOf(value);
		} catch (Throwable ignored) {
		}
		// Strip volatile components so wear, repairs and renames keep the same fingerprint
		patch = patch
			.replaceAll("(?i)(minecraft:)?damage[=:]\\s*\\d+", "")
			.replaceAll("(?i)(minecraft:)?repair_cost[=:]\\s*\\d+", "")
			.replaceAll("(?i)(minecraft:)?custom_name[=:][^,}\\]]*", "")
			.replaceAll("\\s+", "")
			.replaceAll(",+", ",");
		// For example, a patch "{damage=12,foo=1}" becomes "{,foo=1}", and the comma collapse
		// keeps two adjacent stripped entries from leaving ",,".
		return key + "|" + patch;
	}


	public static String itemKey(Object stack) {
		try {
			Object item = invokeNoArg(stack, "getItem");
			Object registry = Class.forName("net.minecraft.core.registries.BuiltInRegistries")
				.getField("ITEM")
				.get(null);
			// getKey is chosen by a parameter type that the item instance satisfies, so an
			// overload for another argument type is passed over.
			Method getKey = findCompatible(registry.getClass(), "getKey", item);
			if (getKey != null) {
				Object key = getKey.invoke(registry, item);
				if (key != null) return key.toString();
			}
			// Falls back to the item's toString when no compatible getKey exists or the key is
			// null.
			return String.valueOf(item);
		} catch (Throwable ignored) {
			// On any failure the stack's class name is returned, so different items of one class
			// share this key.
			return stack == null ? "" : stack.getClass().getName();
		}
	}

	/**
	 * Reads the screen's "menu" field or getter, and returns null on any failure.
	 */
	public static Object slotStack(Object screen, int slotIndex) {
		try {
			Object menu = getFieldOrMethod(screen, "menu");
			if (menu == null) return null;
			// A missing getSlot(int) or a null slot becomes null through invokeInt and invokeNoArg
			// instead of throwing.
			Object slot = invokeInt(menu, "getSlot", slotIndex);
			return invokeNoArg(slot, "getItem");
		} catch (Throwable ignored) {
			return null;
		}
	}

	public static Object cursorStack() {
		try {
			Object menu = getFieldOrMethod(player(), "containerMenu");
			return invokeNoArg(menu, "getCarried");
		} catch (Throwable ignored) {
			return null;
		}
	}

	@SuppressWarnings("unused")
	public static boolean toolguard$isHandledScreenUncached(Object screen) {
		if (screen == null) return false;
		try {
			Class<?> handled = Class.forName("net.minecraft.client.gui.screens.inventory.AbstractContainerScreen");
			// Any failure, such as the class not being found, reports false.
			return handled.isInstance(screen);
		} catch (Throwable ignored) {
			return false;
		}
	}

	public static Object[] screenSlots(Object screen) {
		try {
			Object menu = getFieldOrMethod(screen, "menu");
			// getMenu is tried only when neither a menu field nor a menu() getter gave a value.
			if (menu == null) menu = invokeNoArg(screen, "getMenu");
			Object slotsObject = getFieldOrMethod(menu, "slots");
			// Collections and arrays are both copied into a new Object[]; anything else, or a
			// failure, gives an empty array.
			if (slotsObject instanceof Collection<?> collection) return collection.toArray();
			if (slotsObject != null && slotsObject.getClass().isArray()) {
				int length = Array.getLength(slotsObject);
				Object[] result = new Object[length];
				for (int index = 0; index < length; index++) result[index] = Array.get(slotsObject, index);
				return result;
			}
		} catch (Throwable ignored) {
		}
		return new Object[0];
	}

	public static int screenX(Object screen) {
		// Each name is read as a field and then tried as a no-argument getter; 0 when none yields
		// a number.
		return intFieldOrGetter(screen, new String[]{"leftPos", "getLeftPos", "getGuiLeft"}, 0);
	}

	public static int screenY(Object screen) {
		return intFieldOrGetter(screen, new String[]{"topPos", "getTopPos", "getGuiTop"}, 0);
	}

	public static int screenBackgroundWidth(Object screen) {
		// 176 is returned when none of the names yields a number.
		return intFieldOrGetter(screen, new String[]{"imageWidth", "getImageWidth", "getXSize"}, 176);
	}

	public static int inventorySlotX(Object slot) {
		return intFieldOrGetter(slot, new String[]{"x"}, 0);
	}

	public static int inventorySlotY(Object slot) {
		return intFieldOrGetter(slot, new String[]{"y"}, 0);
	}

	@SuppressWarnings("unused")
	private static Object toolguard$mcUncached() throws Exception {
		Class<?> type = Class.forName("net.minecraft.client.Minecraft");
		Method getInstance = type.getMethod("getInstance");
		return getInstance.invoke(null);
	}

	private static Object player() throws Exception {
		Object mc = mc();
		Object player = getFieldOrMethod(mc, "player");
		// getPlayer is consulted only when the player field or getter gave null.
		if (player == null) player = invokeNoArg(mc, "getPlayer");
		return player;
	}

	private static Object invokeNoArg(Object target, String name) throws Exception {
		if (target == null) return null;
		// Matching is by name and parameter count only; null when nothing matches.
		Method method = findMethod(target.getClass(), name, 0);
		if (method == null) return null;
		return method.invoke(target);
	}

	private static Object invokeInt(Object target, String name, int value) throws Exception {
		if (target == null) return null;
		Method method = null;
		for (Method candidate : methods(target.getClass())) {
			if (!candidate.getName().equals(name) || candidate.getParameterCount() != 1) continue;
			// Only a single primitive int parameter is accepted, so Integer or long overloads are
			// ignored.
			if (candidate.getParameterTypes()[0] != int.class) continue;
			method = candidate;
			break;
		}
		if (method == null) return null;
		method.setAccessible(true);
		return method.invoke(target, value);
	}

	private static int intNoArg(Object target, String[] names, int fallback) {
		for (String name : names) {
			try {
				// Exceptions are caught per name, so a later name is still tried.
				Object value = invokeNoArg(target, name);
				if (value instanceof Number number) return number.intValue();
			} catch (Throwable ignored) {
			}
		}
		return fallback;
	}

	private static int intFieldOrGetter(Object target, String[] names, int fallback) {
		for (String name : names) {
			try {
				// For each name the field is read first, and a missing field or a non-numeric
				// value moves on to the getter with the same name before the next name is tried.
				Field field = findField(target.getClass(), name);
				if (field != null) {
					field.setAccessible(true);
					Object value = field.get(target);
					if (value instanceof Number number) return number.intValue();
				}
			} catch (Throwable ignored) {
			}
			try {
				Object value = invokeNoArg(target, name);
				if (value instanceof Number number) return number.intValue();
			} catch (Throwable ignored) {
			}
		}
		return fallback;
	}

	private static Object getFieldOrMethod(Object target, String name) {
		if (target == null) return null;
		try {
			Field field = findField(target.getClass(), name);
			// A found field is returned even when its value is null; only an absent or unreadable
			// field leads to the getter.
			if (field != null) {
				field.setAccessible(true);
				return field.get(target);
			}
		} catch (Throwable ignored) {
		}
		try {
			return invokeNoArg(target, name);
		} catch (Throwable ignored) {
			return null;
		}
	}

	@SuppressWarnings("unused")
	private static Field toolguard$findFieldUncached(Class<?> type, String name) {
		Class<?> current = type;
		while (current != null) {
			try {
				// Returns the first declared field found from type up to Object, whatever its
				// visibility.
				return current.getDeclaredField(name);
			} catch (Throwable ignored) {
				current = current.getSuperclass();
			}
		}
		return null;
	}

	@SuppressWarnings("unused")
	private static Method toolguard$findMethodUncached(Class<?> type, String name, int parameters) {
		for (Method method : methods(type)) {
			if (!method.getName().equals(name) || method.getParameterCount() != parameters) continue;
			// Parameter types are not compared; the first name and arity match is made accessible
			// and returned.
			method.setAccessible(true);
			return method;
		}
		return null;
	}

	private static Method findCompatible(Class<?> type, String name, Object value) {
		for (Method method : methods(type)) {
			if (!method.getName().equals(name) || method.getParameterCount() != 1) continue;
			Class<?> parameter = method.getParameterTypes()[0];
			// A null value accepts the first one-parameter overload; otherwise the parameter type
			// must accept the value's class.
			if (value == null || parameter.isInstance(value)) {
				method.setAccessible(true);
				return method;
			}
		}
		return null;
	}

	@SuppressWarnings("unused")
	private static List<Method> toolguard$methodsUncached(Class<?> type) {
		List<Method> result = new ArrayList<>();
		// Subclass methods are added before superclass ones, so an override appears before the
		// method it overrides.
		for (Class<?> current = type; current != null; current = current.getSuperclass()) {
			for (Method method : current.getDeclaredMethods()) result.add(method);
		}
		return result;
	}

	private static Field findField(Class<?> type, String name) {
		return PerfReflect.findItemField(type, name);
	}

	private static Method findMethod(Class<?> type, String name, int parameters) {
		return PerfReflect.findItemMethod(type, name, parameters);
	}

	private static List<Method> methods(Class<?> type) {
		return PerfReflect.itemMethods(type);
	}

	private static Object mc() throws Exception {
		return PerfReflect.minecraft();
	}

	/**
	 * The screen-type check and the fingerprint go through PerfReflect and do not call the
	 * Uncached methods above directly.
	 */
	public static boolean isHandledScreen(Object screen) {
		return PerfReflect.isHandledScreen(screen);
	}

	public static String fingerprint(Object stack) {
		return PerfReflect.fingerprint(stack);
	}

	public static Object selectedStack() {
		return SelectedItem26.selectedStack();
	}

	public static String displayName(Object stack) {
		return ItemName26.display(stack);
	}

	public static Object inventorySlotStack(Object slot) {
		return InventoryItem26.fromSlot(slot);
	}
}
