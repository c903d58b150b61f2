/*
 * Finds the stack in a player's main hand by trying several accessor names by reflection, first on
 * the player and then on its inventory's selected slot. The first stack that is not empty is
 * returned. If none is found, the answer comes from DirectItemBridge.selectedStack.
 */
package de.selrenia.toolguard.integration;

import java.lang.reflect.Method;

public final class DropStack26 {
	private DropStack26() {}

	/**
	 * Walks from the runtime class up the superclass chain for a zero-argument declared method of
	 * that name. A missing method and an exception thrown by the method both move on to the
	 * superclass. The result is null once the chain is exhausted.
	 */
	private static Object call(Object target, String name) {
		if (target == null) return null;
		Class<?> type = target.getClass();
		while (type != null) {
			try {
				Method method = type.getDeclaredMethod(name);
				method.setAccessible(true);
				return method.invoke(target);
			} catch (ReflectiveOperationException | RuntimeException ignored) {
				type = type.getSuperclass();
			}
		}
		return null;
	}

	/**
	 * A stack counts as valid unless isEmpty() returns true, so a stack without an isEmpty method
	 * is accepted.
	 */
	private static boolean valid(Object stack) {
		if (stack == null) return false;
		Object empty = call(stack, "isEmpty");
		return !Boolean.TRUE.equals(empty);
	}

	public static Object fromPlayer(Object player) {
		for (String name : new String[] { "getMainHandItem", "getMainHandStack", "getMainHandItemStack" }) {
			Object stack = call(player, name);
			if (valid(stack)) return stack;
		}
		Object inventory = call(player, "getInventory");
		if (inventory != null) {
			for (String name : new String[] { "getSelectedItem", "getSelectedStack" }) {
				Object stack = call(inventory, name);
				if (valid(stack)) return stack;
			}
		}
		// Rückfall auf den ausgewählten Stack der Item-Bridge.
		return DirectItemBridge.selectedStack();
	}
}
