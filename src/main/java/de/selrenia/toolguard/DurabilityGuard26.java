/*
 * Decides on the client whether the held item's next block-breaking or attack use should be
 * cancelled so that its durability stays above a configured percentage of its maximum. All four
 * public entry points funnel into shouldBlock; the boolean picks the tool or weapon cost per use,
 * and the source label only tags log lines. When blocking, it shows a notice through a
 * ToolGuardCore method found once by reflection, and it writes a rate-limited log line. Any
 * throwable during a check is reported and treated as allow, so the action goes ahead.
 */
package de.selrenia.toolguard;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.Weapon;

public final class DurabilityGuard26 {
    /**
     * Set by the first check of the process; afterwards FIRST_CHECK lines are never printed again.
     */
    private static final AtomicBoolean FIRST_CHECK_LOGGED = new AtomicBoolean(false);
    /**
     * nanoTime of the last printed BLOCK line, used by logBlock to space BLOCK lines at least 750
     * ms apart.
     */
    private static long lastBlockLogNanos;
    /**
     * Cached handle to ToolGuardCore.blockNotice. It stays null if the one-time lookup guarded by
     * noticeLookupDone failed.
     */
    private static Method blockNoticeMethod;
    private static boolean noticeLookupDone;

    private DurabilityGuard26() {
    }

    public static boolean shouldBlockBlockUse() {
        return shouldBlock(true, "block");
    }

    public static boolean shouldBlockAttackUse() {
        return shouldBlock(false, "attack");
    }

    public static boolean shouldBlockBlockUse(String source) {
        return shouldBlock(true, source);
    }

    public static boolean shouldBlockAttackUse(String source) {
        return shouldBlock(false, source);
    }

    private static boolean shouldBlock(boolean blockModification, String source) {
        try {
            Minecraft client = Minecraft.getInstance();
            // The order of the early exits decides which single reason logFirst records if this is
            // the first check.
            if (!ToolGuardCore.durabilityProtection()) {
                logFirst(source, "protection=OFF");
                return false;
            }
            if (client == null || client.player == null) {
                logFirst(source, "player=NONE");
                return false;
            }

            ItemStack stack = client.player.getInventory().getSelectedItem();
            if (stack == null || stack.isEmpty()) {
                logFirst(source, "stack=EMPTY");
                return false;
            }

            String category = ToolGuardCore.toolCategory(stack);
            if (!ToolGuardCore.toolbreakCategoryEnabled(stack)) {
                logFirst(source, "category=" + category + " enabled=false");
                return false;
            }

            // Items without durability report a maximum of 0 or less and can never break, so they
            // are always allowed.
            int max = stack.getMaxDamage();
            if (max <= 0) {
                logFirst(source, "category=" + category + " max=0");
                return false;
            }

            // Both values are clamped at 0, so an over-damaged stack counts as 0 remaining rather
            // than a negative amount.
            int damage = Math.max(0, stack.getDamageValue());
            int remaining = Math.max(0, max - damage);
            int cost = blockModification ? blockCost(stack) : attackCost(stack);
            // blockCost and attackCost already return at least 1; this keeps a minimum cost of 1
            // in the comparison below.
            if (cost <= 0) {
                cost = 1;
            }

            int threshold = ToolGuardCore.durabilityThreshold();
            // The division by 100.0 keeps the share fractional. Example: max=250, damage=240,
            // cost=1, threshold=5 gives 10-1=9 < 12.5, so BLOCK. With threshold 0, remaining=1 and
            // cost=1 gives 0 < 0, so ALLOW.
            boolean block = remaining - cost < max * (threshold / 100.0D);

            logFirst(source,
                    "item=" + safeItem(stack)
                            + " category=" + category
                            + " enabled=true"
                            + " max=" + max
                            + " damage=" + damage
                            + " remaining=" + remaining
                            + " cost=" + cost
                            + " threshold=" + threshold
                            + " result=" + (block ? "BLOCK" : "ALLOW"));

            if (block) {
                // Percentage of durability left. For example, 10*100.0/250 shows "4.0% Rest".
                // Division by zero is impossible because max > 0 was checked above.
                showNotice(remaining * 100.0D / max);
                logBlock(source, stack, category, max, damage, remaining, cost, threshold);
            }

            return block;
        } catch (Throwable throwable) {
            ToolGuardCore.reportHookError("durability-direct-26x:" + source, throwable);
            System.err.println("[ToolGuard-ToolBreak] ERROR source=" + source + " " + throwable);
            return false;
        }
    }

    /**
     * Reads damagePerBlock from the item's TOOL data component. A missing component, a
     * non-positive value or any exception falls back to 1. attackCost does the same with the
     * WEAPON component's damage per attack.
     */
    private static int blockCost(ItemStack stack) {
        try {
            Tool tool = stack.get(DataComponents.TOOL);
            return tool == null || tool.damagePerBlock() <= 0 ? 1 : tool.damagePerBlock();
        } catch (Throwable ignored) {
            return 1;
        }
    }

    private static int attackCost(ItemStack stack) {
        try {
            Weapon weapon = stack.get(DataComponents.WEAPON);
            return weapon == null || weapon.itemDamagePerAttack() <= 0 ? 1 : weapon.itemDamagePerAttack();
        } catch (Throwable ignored) {
            return 1;
        }
    }

    private static String safeItem(ItemStack stack) {
        try {
            Item item = stack.getItem();
            return item == null ? "null" : String.valueOf(item);
        } catch (Throwable ignored) {
            return "?";
        }
    }

    /**
     * compareAndSet lets exactly one caller, from whichever branch it exits, print the FIRST_CHECK
     * line.
     */
    private static void logFirst(String source, String details) {
        if (FIRST_CHECK_LOGGED.compareAndSet(false, true)) {
            System.out.println("[ToolGuard-ToolBreak] FIRST_CHECK source=" + source + " " + details);
        }
    }

    private static void logBlock(String source, ItemStack stack, String category, int max, int damage, int remaining, int cost, int threshold) {
        long now = System.nanoTime();
        // Suppressed calls do not update the timestamp, so the window runs from the last line
        // actually printed.
        if (now - lastBlockLogNanos < 750_000_000L) {
            return;
        }
        lastBlockLogNanos = now;

        System.out.println("[ToolGuard-ToolBreak] BLOCK"
                + " source=" + source
                + " item=" + safeItem(stack)
                + " category=" + category
                + " max=" + max
                + " damage=" + damage
                + " remaining=" + remaining
                + " cost=" + cost
                + " threshold=" + threshold);
    }

    private static void showNotice(double remainingPercent) {
        try {
            // The flag is set before the lookup, so a failing lookup is not retried and notices
            // are silently skipped from then on.
            if (!noticeLookupDone) {
                noticeLookupDone = true;
                Method method = ToolGuardCore.class.getDeclaredMethod("blockNotice", String.class);
                method.setAccessible(true);
                blockNoticeMethod = method;
            }
            if (blockNoticeMethod != null) {
                blockNoticeMethod.invoke(null, String.format(Locale.ROOT, "Werkzeug geschützt  •  %.1f%% Rest", remainingPercent));
            }
        } catch (Throwable ignored) {
        }
    }
}
