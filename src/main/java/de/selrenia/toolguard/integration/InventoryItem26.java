/*
 * Reads item stacks from a player's menu by reflection, trying alternative method and field names.
 * playerMenu finds the menu, menuSlot picks a slot by index and hands it to fromSlot to extract
 * the stack, and menuCursor reads the carried stack. Every helper returns null instead of throwing
 * when its input is null or nothing matches, so callers chain lookups by testing for null.
 */
package de.selrenia.toolguard.integration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public final class InventoryItem26 {
	private InventoryItem26() {}

	/**
	 * Candidates are matched by name and argument count only, not types, along the class
	 * hierarchy. The first invocation that does not throw wins. A method that returns null or is
	 * void looks the same as no match.
	 */
	public static Object call(Object target, String methodName, Object... arguments) {
		if (target == null) return null;
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				if (!method.getName().equals(methodName) || method.getParameterCount() != arguments.length) continue;
				try {
					method.setAccessible(true);
					return method.invoke(target, arguments);
				} catch (Exception ignored) {}
			}
		}
		return null;
	}

	/**
	 * Names are tried in order, each on the class and then its superclasses. A field that exists
	 * but holds null is returned as null immediately without trying the later names.
	 */
	public static Object field(Object target, String... names) {
		if (target == null) return null;
		for (String name : names) {
			for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
				try {
					Field field = type.getDeclaredField(name);
					field.setAccessible(true);
					return field.get(target);
				} catch (Exception ignored) {}
			}
		}
		return null;
	}

	public static Object fromSlot(Object slot) {
		Object stack = call(slot, "getItem");
		if (stack == null) stack = call(slot, "getStack");
		if (stack == null) stack = field(slot, "item", "stack");
		return stack;
	}

	public static Object playerMenu(Object player) {
		// If containerMenu exists but is null, inventoryMenu is never tried, and the method
		// lookups below take over.
		Object menu = field(player, "containerMenu", "inventoryMenu");
		if (menu == null) menu = call(player, "getContainerMenu");
		if (menu == null) menu = call(player, "containerMenu");
		return menu;
	}

	/**
	 * Negative indices give null. getSlot(int) is tried first, receiving the boxed index. If that
	 * yields nothing, the "slots" list is indexed with a bounds check, and fromSlot(null) then
	 * returns null.
	 */
	public static Object menuSlot(Object player, int inventorySlot) {
		if (inventorySlot < 0) return null;
		Object menu = playerMenu(player);
		Object slot = call(menu, "getSlot", inventorySlot);
		if (slot == null) {
			Object slots = field(menu, "slots");
			if (slots instanceof List<?> list && inventorySlot < list.size()) slot = list.get(inventorySlot);
		}
		return fromSlot(slot);
	}

	/**
	 * The carried stack comes from getCarried(), then a "carried" field, and finally
	 * DirectItemBridge.cursorStack.
	 */
	public static Object menuCursor(Object player) {
		Object menu = playerMenu(player);
		Object stack = call(menu, "getCarried");
		if (stack == null) stack = field(menu, "carried");
		if (stack == null) stack = DirectItemBridge.cursorStack();
		return stack;
	}
}
