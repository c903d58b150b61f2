/*
 * Decides, using only reflection, whether a container click should be cancelled because it would
 * drop a protected item stack. block finds the player's open menu and turns the click action into
 * an upper-case string. For clicks outside the window it checks the carried stack; for THROW, DROP
 * or OUTSIDE actions on a real slot it checks that slot's stack, and ToolGuardCore.shouldBlockDrop
 * makes the final decision. blockInput repeats the check for the primary and hover indices when
 * they differ from the clicked one and point outside the window. Each lookup tries several method
 * and field names and gives null instead of throwing.
 */
package de.selrenia.toolguard.integration;

import de.selrenia.toolguard.ToolGuardCore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public final class ContainerDrop26 {
	private ContainerDrop26() {
	}

	/**
	 * Walks declared methods up the class chain and invokes the first method with a matching name
	 * and argument count that succeeds. Argument types are not compared, so an overload that
	 * throws is skipped and the next one is tried. Returns null when none succeeds, and also for a
	 * void method.
	 */
	private static Object invoke(Object target, String name, Object... args) {
		if (target == null) return null;
		Class<?> type = target.getClass();
		while (type != null) {
			for (Method method : type.getDeclaredMethods()) {
				if (!method.getName().equals(name) || method.getParameterCount() != args.length) continue;
				try {
					method.setAccessible(true);
					return method.invoke(target, args);
				} catch (Exception ignored) {
				}
			}
			type = type.getSuperclass();
		}
		return null;
	}

	/**
	 * Tries each name in order and walks the superclasses for it. The first field found is
	 * returned immediately, even if its value is null.
	 */
	private static Object field(Object target, String... names) {
		if (target == null) return null;
		for (String name : names) {
			Class<?> type = target.getClass();
			while (type != null) {
				try {
					Field field = type.getDeclaredField(name);
					field.setAccessible(true);
					return field.get(target);
				} catch (Exception ignored) {
					type = type.getSuperclass();
				}
			}
		}
		return null;
	}

	private static Object menu(Object player) {
		// inventoryMenu is tried only when no containerMenu field exists in the chain, not when
		// that field holds null; a null result then falls to the getter.
		Object menu = field(player, "containerMenu", "inventoryMenu");
		if (menu == null) menu = invoke(player, "getContainerMenu");
		return menu;
	}

	private static Object slot(Object menu, int index) {
		if (menu == null || index < 0) return null;
		// The slots list is only a fallback and is bounds-checked, so index 45 on a 45-entry list
		// gives null.
		Object value = invoke(menu, "getSlot", index);
		if (value != null) return value;
		Object slots = field(menu, "slots");
		if (slots instanceof List<?> list && index < list.size()) return list.get(index);
		return null;
	}

	private static Object stack(Object slot) {
		Object value = invoke(slot, "getItem");
		if (value == null) value = invoke(slot, "getStack");
		if (value == null) value = field(slot, "item", "stack");
		return value;
	}

	private static Object carried(Object menu) {
		Object value = invoke(menu, "getCarried");
		if (value == null) value = field(menu, "carried");
		// The last resort reads the client player's cursor stack, whatever menu was passed in.
		if (value == null) value = DirectItemBridge.cursorStack();
		return value;
	}

	private static boolean protectedStack(Object stack) {
		return stack != null && !DirectItemBridge.isEmpty(stack) && ToolGuardCore.shouldBlockDrop(stack);
	}

	// Slot indices used for clicks outside the container window
	private static boolean outside(int slotIndex) {
		return slotIndex == -999 || slotIndex == -1;
	}

	private static String actionKind(Object clickAction) {
		if (clickAction == null) return "";
		Object value = invoke(clickAction, "type");
		if (value == null) value = invoke(clickAction, "getType");
		if (value == null) value = invoke(clickAction, "action");
		if (value == null) value = field(clickAction, "type", "action", "clickType");
		// Without a type value, the action's own toString is used, so an object printing as THROW
		// still matches in block. A null action gives "" and matches nothing.
		return String.valueOf(value == null ? clickAction : value).toUpperCase(Locale.ROOT);
	}

	public static boolean block(Object player, int slotIndex, Object clickAction) {
		if (player == null) return false;
		Object menu = menu(player);
		String action = actionKind(clickAction);
		boolean dropAction = action.contains("THROW")
			|| action.contains("DROP")
			|| action.contains("OUTSIDE");

		// Clicks outside the window are blocked whatever the action is, as long as the carried
		// stack is protected or ToolGuardCore reports a protected cursor.
		if (outside(slotIndex)) {
			return protectedStack(carried(menu)) || ToolGuardCore.hasProtectedCursor();
		}
		// Negative indices other than -999 and -1 fall through to false.
		if (dropAction && slotIndex >= 0) {
			return protectedStack(stack(slot(menu, slotIndex)));
		}
		return false;
	}

	public static boolean blockInput(Object player, int primarySlotIndex, int clickedSlotIndex, int hoverSlotIndex, Object clickAction) {
		if (block(player, clickedSlotIndex, clickAction)) return true;
		// For example, clicked 5 with primary -999 reruns the outside check. The hover index is
		// looked at only when the primary branch was not taken.
		if (primarySlotIndex != clickedSlotIndex && outside(primarySlotIndex)) return block(player, primarySlotIndex, clickAction);
		if (hoverSlotIndex != clickedSlotIndex && outside(hoverSlotIndex)) return block(player, hoverSlotIndex, clickAction);
		return false;
	}
}
