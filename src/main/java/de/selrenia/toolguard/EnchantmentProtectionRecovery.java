/*
 * Recovers a custom-item protection match when an item's identity data changed only in its
 * enchantments. Private fields of the identity objects are read by name through reflection:
 * custom, baseItem, normalizedLabel, identityPairs, stableCustomDataPairs, otherStableComponents
 * and components. reason compares them in a fixed order and returns the first mismatch label, or
 * null when they are equivalent. orOriginal uses that result to build a
 * CustomItemProtectionResolver.Match reflectively, and equivalentMatches applies the same
 * comparison, without the enchantment requirement, to the oldIdentity of two matches. Diagnostic
 * output is capped at five lines in total.
 */
package de.selrenia.toolguard;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public final class EnchantmentProtectionRecovery {
    private EnchantmentProtectionRecovery() {
    }

    /**
     * An existing improved match always wins. Recovery is only attempted when both identities are
     * present and reason finds them equal apart from a changed enchantment set.
     */
    public static Object orOriginal(Object improved, Object oldIdentity, Object newIdentity, String cacheStableKey, String itemSignature) {
        if (improved != null) {
            return improved;
        }
        if (oldIdentity == null || newIdentity == null) {
            return null;
        }

        try {
            String reason = reason(oldIdentity, newIdentity, true);
            if (reason != null) {
                // Only these three mismatch reasons are logged. The others, such as not-custom,
                // different-base, different-label, different-components and
                // no-enchantment-difference, return null silently.
                if ("different-identity".equals(reason)
                        || "different-custom-data".equals(reason)
                        || "different-stable-components".equals(reason)) {
                    diagnose(reason);
                }
                return null;
            }

            Class<?> matchClass = Class.forName("de.selrenia.toolguard.CustomItemProtectionResolver$Match");
            Constructor<?> constructor = matchClass.getDeclaredConstructor(
                    String.class,
                    String.class,
                    Class.forName("de.selrenia.toolguard.CustomItemProtectionResolver$Identity"),
                    int.class,
                    String.class);
            constructor.setAccessible(true);
            // Arguments follow the constructor signature looked up above: cache key, item
            // signature, the new identity, the int 115 and the source tag
            // "server-enchant-recovery".
            return constructor.newInstance(
                    cacheStableKey,
                    itemSignature,
                    newIdentity,
                    115,
                    "server-enchant-recovery");
        } catch (ReflectiveOperationException | SecurityException | IllegalArgumentException exception) {
            diagnose("recovery-reflection-error:" + exception.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * Two matches count as equivalent when their stored oldIdentity objects pass reason without
     * the enchantment check. Any reflection or runtime failure counts as not equivalent.
     */
    public static boolean equivalentMatches(Object left, Object right) {
        if (left == null || right == null) {
            return false;
        }
        try {
            Object leftIdentity = field(left, "oldIdentity");
            Object rightIdentity = field(right, "oldIdentity");
            return leftIdentity != null
                    && rightIdentity != null
                    && reason(leftIdentity, rightIdentity, false) == null;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            diagnose("duplicate-check-error:" + exception.getClass().getSimpleName());
            return false;
        }
    }

    /**
     * Checks run from coarse to fine, and the first failure decides the label. For example, equal
     * labels of only three characters still yield different-label, because labels need at least
     * four.
     */
    private static String reason(Object oldIdentity, Object newIdentity, boolean requireEnchantmentDifference)
            throws ReflectiveOperationException {
        if (!flag(oldIdentity, "custom") || !flag(newIdentity, "custom")) {
            return "not-custom";
        }
        String oldBase = str(oldIdentity, "baseItem");
        String newBase = str(newIdentity, "baseItem");
        // str turns a missing or null baseItem into an empty string, so an identity without a base
        // item never matches.
        if (oldBase.isBlank() || !oldBase.equals(newBase)) {
            return "different-base";
        }
        String oldLabel = str(oldIdentity, "normalizedLabel");
        String newLabel = str(newIdentity, "normalizedLabel");
        if (oldLabel.length() < 4 || !oldLabel.equals(newLabel)) {
            return "different-label";
        }
        Map<?, ?> oldIdentityValues = map(oldIdentity, "identityPairs");
        Map<?, ?> newIdentityValues = map(newIdentity, "identityPairs");
        if (!oldIdentityValues.equals(newIdentityValues)) {
            return "different-identity";
        }

        Map<?, ?> oldCustom = map(oldIdentity, "stableCustomDataPairs");
        Map<?, ?> newCustom = map(newIdentity, "stableCustomDataPairs");
        if (!oldCustom.equals(newCustom)) {
            return "different-custom-data";
        }
        Map<?, ?> oldOther = map(oldIdentity, "otherStableComponents");
        Map<?, ?> newOther = map(newIdentity, "otherStableComponents");
        Map<Object, Object> oldCompare = stable(oldOther, true);
        Map<Object, Object> newCompare = stable(newOther, true);
        if (!oldCompare.equals(newCompare)) {
            return "different-stable-components";
        }

        Map<?, ?> oldComponents = map(oldIdentity, "components");
        Map<?, ?> newComponents = map(newIdentity, "components");
        // Enchantments are excluded here so that the check below can require them to differ.
        // Example: {damage:5, enchantments:A} versus {damage:12, enchantments:B} are both
        // stable-empty and therefore equal, A differs from B, and reason returns null.
        if (!stable(oldComponents, true).equals(stable(newComponents, true))) {
            return "different-components";
        }

        if (requireEnchantmentDifference) {
            Object oldEnchantments = enchant(oldComponents);
            Object newEnchantments = enchant(newComponents);
            // A missing enchantment entry on either side counts the same as an unchanged one.
            if (oldEnchantments == null || newEnchantments == null || Objects.equals(oldEnchantments, newEnchantments)) {
                return "no-enchantment-difference";
            }
        }
        return null;
    }

    /**
     * Returns the value of the first key named enchantments, with or without the minecraft:
     * prefix, or null if neither is present.
     */
    private static Object enchant(Map<?, ?> components) {
        for (Map.Entry<?, ?> entry : components.entrySet()) {
            if (isEnchant(String.valueOf(entry.getKey()))) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static boolean isEnchant(String key) {
        return "enchantments".equals(key) || "minecraft:enchantments".equals(key);
    }

    /**
     * Keys that change through normal use or renaming. They are dropped before comparison, in both
     * their plain and minecraft:-prefixed forms.
     */
    private static boolean volatileKey(String key) {
        return "damage".equals(key) || "minecraft:damage".equals(key)
                || "repair_cost".equals(key) || "minecraft:repair_cost".equals(key)
                || "custom_name".equals(key) || "minecraft:custom_name".equals(key);
    }

    /**
     * Builds a filtered copy; the source map is left untouched. Insertion order is kept, but
     * Map.equals ignores order anyway.
     */
    private static Map<Object, Object> stable(Map<?, ?> source, boolean ignoreEnchantments) {
        Map<Object, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : source.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (volatileKey(key)) {
                continue;
            }
            if (ignoreEnchantments && isEnchant(key)) {
                continue;
            }
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    private static final AtomicInteger diagnosticBudget = new AtomicInteger(5);

    private static void diagnose(String reason) {
        // getAndUpdate returns the previous value, so messages print while it was 5, 4, 3, 2 or 1.
        // After that the budget stays at 0.
        if (diagnosticBudget.getAndUpdate(value -> Math.max(0, value - 1)) > 0) {
            System.out.println("[ToolGuard-Serverwechsel] Schutzwiedererkennung: " + reason);
        }
    }

    private static Object field(Object instance, String name) throws ReflectiveOperationException {
        // Only fields declared directly on the runtime class are found. A field from a superclass
        // throws NoSuchFieldException, which the callers catch.
        Field field = instance.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(instance);
    }

    private static boolean flag(Object instance, String name) throws ReflectiveOperationException {
        // Only a Boolean TRUE value counts; null or any other object reads as false.
        return Boolean.TRUE.equals(field(instance, name));
    }

    private static String str(Object instance, String name) throws ReflectiveOperationException {
        Object value = field(instance, name);
        return value == null ? "" : value.toString();
    }

    private static Map<?, ?> map(Object instance, String name) throws ReflectiveOperationException {
        Object value = field(instance, name);
        // A null or non-Map value becomes an empty immutable map, so two identities both lacking
        // the field compare as equal.
        return value instanceof Map<?, ?> map ? map : Map.of();
    }
}
