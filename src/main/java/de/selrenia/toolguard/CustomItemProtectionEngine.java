/*
 * Re-links an already protected item to its new fingerprint when its serialized data changed but
 * it still looks like the same custom item. tryResolve fingerprints the stack through a private
 * ToolGuardCore method. It parses that fingerprint and each stored protected fingerprint into an
 * Identity (base item, folded name, components, custom-data pairs) and scores every stored entry
 * with compare. Only a unique best score is used, and a tie between different stored fingerprints
 * aborts. migrate then swaps the map key under ToolGuardCore's lock and persists it, using handles
 * that ensureReflection resolves once.
 */
package de.selrenia.toolguard;

import de.selrenia.toolguard.integration.DirectItemBridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stabilisiert bereits geschuetzte Custom-Items gegen echte Template-Uebernahmen.
 * Wert-Schwankungen nur eines Features wie Lore, Enchant oder Attribute sind nie alleine ausreichend.
 */
public final class CustomItemProtectionEngine {
    /**
     * These are handles to private ToolGuardCore members, filled by ensureReflection. The volatile
     * flag is written last, so a reader that sees true also sees all four handles, and a failure
     * midway leaves it false so the next call retries.
     */
    private static volatile boolean reflectionReady;
    private static Method safeFingerprint, saveProtected;
    private static Field protectedField, lockField;

    /**
     * Matches a key, then ':' or '=', then a double-quoted, single-quoted or bare value, where
     * quoted values may contain backslash escapes.
     */
    private static final Pattern DATA_PAIR = Pattern.compile("(?i)([a-z0-9_.:/-]{1,96})\\s*[:=]\\s*(\\\"(?:\\\\.|[^\\\"])*\\\"|'(?:\\\\.|[^'])*'|[a-z0-9_.:/+\\-]{1,160})");
    private static final String[] CUSTOM_MARKERS = {"custom_data", "custom_model_data", "item_model", "minecraft:lore", " lore=>", "lore=>", "attribute_modifiers", "enchantments", "enchantment_glint_override"};
    private static final String[] ID_KEY_MARKERS = {"item_id", "itemid", "custom_id", "customid", "template_id", "templateid", "tool_id", "toolid", "drill_id", "drillid", "bohrer_id", "bohrerid", "model_id", "modelid", "unique_id", "uniqueid", "uuid", "uid", "identifier"};
    /**
     * These markers are matched as substrings, so any key containing one of them is treated as
     * run-time state.
     */
    private static final String[] VOLATILE_KEY_MARKERS = {"server", "shard", "world", "session", "timestamp", "updated", "last_update", "lastupdate", "runtime", "nonce", "sync", "tick", "location", "position", " pos", "slot", "cooldown", "progress", "remaining", "current", "energy", "fuel", "charge", "uses", "use_count", "usecount", "owner", "player", "holder", "damage", "repair_cost", "repaircost"};
    private static final String[] VOLATILE_COMPONENT_MARKERS = {"damage", "repair_cost", "custom_name"};

    private CustomItemProtectionEngine() {}

    /**
     * Returns true only after migrate succeeds for the single best-scoring stored entry. Any
     * exception, a blank fingerprint, a non-custom item or an unusable name gives false.
     */
    public static boolean tryResolve(Object stack) {
        try {
            if (stack == null) return false;
            ensureReflection();
            String fingerprint = stringValue(safeFingerprint.invoke(null, stack));
            if (fingerprint.isBlank()) return false;
            String bridgeFingerprint = stringValue(DirectItemBridge.fingerprint(stack));
            String label = stringValue(DirectItemBridge.displayName(stack));
            Identity candidate = Identity.of(fingerprint, bridgeFingerprint, label);
            if (!candidate.custom || !candidate.usable()) return false;
            Match best = null; boolean ambiguous = false;
            for (ToolGuardCore.ProtectedItem item : ToolGuardCore.protectedItems()) {
                if (item == null) continue;
                String oldFull = stringValue(item.fingerprint());
                // Entries equal to the current fingerprint are skipped, so only a differing stored
                // fingerprint can be migrated.
                if (oldFull.isBlank() || oldFull.equals(fingerprint)) continue;
                // Stored entries keep only a fingerprint, so it serves as both the primary and the
                // bridge input.
                Identity old = Identity.of(oldFull, oldFull, stringValue(item.label()));
                Match match = compare(candidate, old, oldFull, stringValue(item.label()));
                if (match == null) continue;
                // A strictly higher score replaces the best and clears the tie flag. An equal
                // score from another fingerprint marks a tie, which only a later higher score can
                // undo.
                if (best == null || match.score > best.score) { best = match; ambiguous = false; }
                else if (best.score == match.score && !best.oldFingerprint.equals(match.oldFingerprint)) ambiguous = true;
            }
            if (best == null || ambiguous) return false;
            return migrate(best.oldFingerprint, fingerprint, best.oldLabel, label, best.reason, candidate, best.oldIdentity);
        } catch (Throwable ignored) { return false; }
    }

    private static Match compare(Identity now, Identity old, String oldFingerprint, String oldLabel) {
        if (!old.custom || !now.baseItem.equals(old.baseItem)) return null;
        boolean label = now.normalizedLabel.equals(old.normalizedLabel) && usableLabel(now.normalizedLabel);
        String stableId = firstSharedIdentity(now.identityPairs, old.identityPairs);
        // A shared non-blank identity value is decisive and scores 1000, even without a matching
        // name.
        if (stableId != null) return new Match(oldFingerprint, oldLabel, old, 1000, "stable-id:" + stableId);
        // The same identity key with a different value means a different item, whatever else
        // matches.
        if (hasConflictingIdentity(now.identityPairs, old.identityPairs)) return null;

        // When both sides carry stable custom-data pairs, they must be identical or the candidate
        // is rejected.
        if (!now.stableCustomDataPairs.isEmpty() && !old.stableCustomDataPairs.isEmpty() && !now.stableCustomDataPairs.equals(old.stableCustomDataPairs)) return null;
        int score = 0, groups = 0; List<String> reasons = new ArrayList<>();
        // The name adds 20 points but no group, because groups count independent custom signals.
        if (label) { score += 20; reasons.add("name"); }
        boolean visual = sameFeature(now, old, "item_model"); if (visual) { score += 90; groups++; reasons.add("item_model"); }
        if (sameFeature(now, old, "custom_model_data")) { score += 90; groups++; reasons.add("custom_model_data"); }
        if (sameFeature(now, old, "lore")) { score += 45; groups++; reasons.add("lore"); }
        if (sameFeature(now, old, "attribute_modifiers")) { score += 35; groups++; reasons.add("attributes"); }
        if (sameFeature(now, old, "enchantments")) { score += 30; groups++; reasons.add("enchantments"); }
        if (!now.stableCustomDataPairs.isEmpty() && now.stableCustomDataPairs.equals(old.stableCustomDataPairs)) { score += 140; groups += 2; reasons.add("stable_custom_data"); }
        if (!now.otherStableComponents.isEmpty() && now.otherStableComponents.equals(old.otherStableComponents)) { score += 35; groups++; reasons.add("stable_components"); }
        // Der Name muss passen und mindestens ein weiteres Custom-Signal uebereinstimmen.
        if (!label || groups == 0) return null;
        // && binds tighter than ||, so a match needs either a model signal with at least 145
        // points or two groups with at least 100. For example, name 20 plus item_model 90 gives
        // 110 with one group and fails, while name 20 plus lore 45 plus attributes 35 gives 100
        // with two groups and passes.
        if (!((visual || sameFeature(now, old, "custom_model_data")) && score >= 145 || groups >= 2 && score >= 100)) return null;
        return new Match(oldFingerprint, oldLabel, old, score, String.join("+", reasons));
    }

    /**
     * The label kept is the stored map value, else the protected record's label, else the current
     * name. If the new fingerprint is already stored, the method returns true without touching the
     * map. Persisting happens after the lock is released.
     */
    private static boolean migrate(String oldFingerprint, String newFingerprint, String oldLabel, String currentLabel, String reason, Identity now, Identity old) throws Exception {
        Object lock = lockField.get(null); LinkedHashMap<String, String> map = (LinkedHashMap<String, String>) protectedField.get(null);
        synchronized (lock) {
            if (map.containsKey(newFingerprint)) return true;
            String label = map.remove(oldFingerprint); if (label == null || label.isBlank()) label = oldLabel; if (label == null || label.isBlank()) label = currentLabel; map.put(newFingerprint, label);
        }
        saveProtected.invoke(null);
        System.out.println("[ToolGuard] Custom-Item-Schutz stabil wiedererkannt: " + safeLogLabel(currentLabel) + " (" + reason + "; geaendert=" + changedComponentKeys(old, now) + ")"); return true;
    }

    // Zeigt nur technische Schluessel, damit niemals Lore, Name, UUID oder sonstige Spielwerte geloggt werden.
    private static String changedComponentKeys(Identity old, Identity now) {
        // Takes the union of both key sets, so a component present on only one side also counts as
        // changed.
        Set<String> keys = new LinkedHashSet<>(); keys.addAll(old.components.keySet()); keys.addAll(now.components.keySet());
        List<String> changed = new ArrayList<>();
        for (String key : keys) {
            if (!Objects.equals(old.components.get(key), now.components.get(key))) changed.add(shortKey(key));
        }
        // No component differs, so the fingerprints differ only in their serialized text.
        if (changed.isEmpty()) return "serialisierung";
        Collections.sort(changed);
        return String.join(",", changed);
    }

    private static String safeLogLabel(String label) {
        // Line breaks are flattened and the label is capped at 80 characters so each log entry
        // stays on one line.
        String clean = label == null ? "Item" : label.replace('\n', ' ').replace('\r', ' ').trim();
        return clean.length() > 80 ? clean.substring(0, 80) : clean;
    }

    private static String firstSharedIdentity(Map<String, String> now, Map<String, String> old) {
        // Walks the current pairs in insertion order and returns the shortened key of the first
        // value that is equal on both sides.
        for (Map.Entry<String, String> e : now.entrySet()) { String value = old.get(e.getKey()); if (value != null && value.equals(e.getValue()) && !value.isBlank()) return shortKey(e.getKey()); }
        return null;
    }
    private static boolean hasConflictingIdentity(Map<String, String> now, Map<String, String> old) {
        // Only keys present on both sides can conflict, and a key on one side alone is ignored.
        for (Map.Entry<String, String> e : now.entrySet()) { String value = old.get(e.getKey()); if (value != null && !value.equals(e.getValue())) return true; }
        return false;
    }
    /**
     * Keeps the text after the last ':' or ']' unless that character is last, then strips
     * everything outside a-z, 0-9, '_', '.' and '-'. For example, "minecraft:custom_data" becomes
     * "custom_data".
     */
    private static String shortKey(String key) { if (key == null) return "?"; String k = key.toLowerCase(Locale.ROOT); int colon = Math.max(k.lastIndexOf(':'), k.lastIndexOf(']')); if (colon >= 0 && colon + 1 < k.length()) k = k.substring(colon + 1); return k.replaceAll("[^a-z0-9_.-]", ""); }
    /**
     * A feature that is missing or blank on the current item never counts as a match.
     */
    private static boolean sameFeature(Identity n, Identity o, String feature) { String a = n.feature(feature), b = o.feature(feature); return a != null && !a.isBlank() && a.equals(b); }

    private static void ensureReflection() throws Exception {
        if (reflectionReady) return; synchronized (CustomItemProtectionEngine.class) { if (reflectionReady) return;
            Class<?> core = ToolGuardCore.class; safeFingerprint = core.getDeclaredMethod("safeFingerprint", Object.class); saveProtected = core.getDeclaredMethod("saveProtected"); lockField = core.getDeclaredField("LOCK"); protectedField = core.getDeclaredField("PROTECTED"); safeFingerprint.setAccessible(true); saveProtected.setAccessible(true); lockField.setAccessible(true); protectedField.setAccessible(true); reflectionReady = true; }
    }

    private static String stringValue(Object v) { return v == null ? "" : String.valueOf(v); }
    /**
     * Names are compared after NFKC folding, with zero-width characters and all whitespace removed
     * and the text lowercased, so "Ulti Bohrer" becomes "ultibohrer".
     */
    private static String normalizeLabel(String v) { if (v == null) return ""; return Normalizer.normalize(v, Normalizer.Form.NFKC).replace('\u00A0', ' ').replaceAll("[\\u200B-\\u200D\\uFEFF]", "").trim().replaceAll("\\s+", "").toLowerCase(Locale.ROOT); }
    /**
     * A name under three characters, or the bare word item, is too weak to identify anything.
     */
    private static boolean usableLabel(String v) { return v != null && !v.isBlank() && !"item".equals(v) && v.length() >= 3; }
    private static boolean looksCustom(String v) { if (v == null || v.isBlank()) return false; String l = v.toLowerCase(Locale.ROOT); for (String m : CUSTOM_MARKERS) if (l.contains(m)) return true; return false; }
    /**
     * Applies the same folding to keys, values and base items, so differences in whitespace and
     * case never matter.
     */
    private static String normalizeValue(String v) { return v == null ? "" : Normalizer.normalize(v, Normalizer.Form.NFKC).replaceAll("[\\u200B-\\u200D\\uFEFF]", "").replaceAll("\\s+", "").toLowerCase(Locale.ROOT); }
    private static boolean containsMarker(String key, String[] markers) { String s = key == null ? "" : key.toLowerCase(Locale.ROOT); for (String m : markers) if (s.contains(m)) return true; return false; }
    /**
     * Volatile keys are excluded before any id check. Otherwise a key containing an id marker, or
     * equal to id or key or ending in :id, .id, _id, :key or .key, counts as identity. For
     * example, tool_id qualifies, while any key containing player does not.
     */
    private static boolean identityKey(String key) { String k = key.toLowerCase(Locale.ROOT); if (containsMarker(k, VOLATILE_KEY_MARKERS)) return false; for (String m : ID_KEY_MARKERS) if (k.equals(m) || k.endsWith(":" + m) || k.endsWith("." + m) || k.endsWith("_" + m) || k.contains(m)) return true; return k.equals("id") || k.endsWith(":id") || k.endsWith(".id") || k.endsWith("_id") || k.equals("key") || k.endsWith(":key") || k.endsWith(".key"); }
    /**
     * The leading space lets the " pos" marker match only at the start of a key, so pos is
     * volatile and compose is not.
     */
    private static boolean volatileDataKey(String key) { return containsMarker(" " + key.toLowerCase(Locale.ROOT), VOLATILE_KEY_MARKERS); }

    private static Map<String, String> parseCustomDataPairs(String value) {
        // Pairs come from regex matches anywhere in the text, nested or not. Blank entries and
        // volatile keys are dropped, and a repeated key keeps its first position but takes its
        // last value. For example, text containing drill_id:"A1",energy:50 yields drill_id=a1, and
        // energy is dropped.
        LinkedHashMap<String,String> out = new LinkedHashMap<>(); if (value == null || value.isBlank()) return out; Matcher m = DATA_PAIR.matcher(value);
        while (m.find()) { String key = normalizeValue(m.group(1)), val = normalizeValue(unquote(m.group(2))); if (!key.isBlank() && !val.isBlank() && !volatileDataKey(key)) out.put(key, val); }
        return out;
    }
    private static Map<String, String> identityPairs(Map<String, String> pairs) { LinkedHashMap<String,String> out = new LinkedHashMap<>(); for (Map.Entry<String,String> e : pairs.entrySet()) if (identityKey(e.getKey())) out.put(e.getKey(), e.getValue()); return out; }
    /**
     * Strips one matching pair of outer quotes and leaves escape sequences inside unchanged.
     */
    private static String unquote(String v) { if (v == null || v.length() < 2) return v == null ? "" : v; char a = v.charAt(0), b = v.charAt(v.length()-1); if ((a == '"' && b == '"') || (a == '\'' && b == '\'')) return v.substring(1, v.length() - 1); return v; }
    private static Map<String, String> parseComponents(String fingerprint) {
        // Only the text between the first '{' and the last '}' is split, and the whole section is
        // split when either brace is missing. Each value is the full normalized component text,
        // key included.
        LinkedHashMap<String, String> out = new LinkedHashMap<>(); String section = componentSection(fingerprint); if (section.isBlank()) return out;
        int start = section.indexOf('{'), end = section.lastIndexOf('}'); if (start >= 0 && end > start) section = section.substring(start + 1, end);
        for (String part : splitTopLevel(section)) { String p = part.trim(); if (p.isEmpty()) continue; out.put(componentKey(p), normalizeValue(p)); }
        return out;
    }
    /**
     * Expects an optional v2| prefix, then the base item, then '|', then the components. Without a
     * '|' there is no component section.
     */
    private static String componentSection(String fingerprint) { if (fingerprint == null) return ""; String v = fingerprint; if (v.startsWith("v2|")) v = v.substring(3); int i = v.indexOf('|'); return i < 0 ? "" : v.substring(i + 1); }
    /**
     * For example, "v2|minecraft:stone|{...}" gives the base "minecraft:stone", and without a '|'
     * the whole text is the base.
     */
    private static String baseItem(String fingerprint) { if (fingerprint == null) return ""; String v = fingerprint; if (v.startsWith("v2|")) v = v.substring(3); int i = v.indexOf('|'); return normalizeValue(i < 0 ? v : v.substring(0, i)); }
    /**
     * Prefers "=>" over '=', so "minecraft:damage=>3" gives the key "minecraft:damage".
     */
    private static String componentKey(String component) { String lower = component.toLowerCase(Locale.ROOT); int idx = lower.indexOf("=>"); if (idx < 0) idx = lower.indexOf('='); return normalizeValue(idx < 0 ? lower : lower.substring(0, idx)); }
    private static List<String> splitTopLevel(String source) {
        // Splits only at commas outside quotes and outside all four bracket kinds, and a closing
        // bracket never drives a depth below zero. For example, a=>[1,2],b=>'x,y' gives a=>[1,2]
        // and b=>'x,y'.
        List<String> result = new ArrayList<>(); StringBuilder current = new StringBuilder(); int curly = 0, square = 0, round = 0, angle = 0; boolean quoted = false, escaped = false; char quote = 0;
        for (int i = 0; i < source.length(); i++) { char ch = source.charAt(i); if (quoted) { current.append(ch); if (escaped) escaped = false; else if (ch == '\\') escaped = true; else if (ch == quote) quoted = false; continue; }
            if (ch == '"' || ch == '\'') { quoted = true; quote = ch; current.append(ch); continue; }
            switch (ch) { case '{' -> curly++; case '}' -> { if (curly>0) curly--; } case '[' -> square++; case ']' -> { if (square>0) square--; } case '(' -> round++; case ')' -> { if (round>0) round--; } case '<' -> angle++; case '>' -> { if (angle>0) angle--; } case ',' -> { if (curly==0&&square==0&&round==0&&angle==0) { result.add(current.toString()); current.setLength(0); continue; } } default -> { } }
            current.append(ch); }
        if (!current.isEmpty()) result.add(current.toString()); return result;
    }

    private record Match(String oldFingerprint, String oldLabel, Identity oldIdentity, int score, String reason) {}
    private static final class Identity {
        final String baseItem, normalizedLabel; final boolean custom; final Map<String,String> components, stableCustomDataPairs, identityPairs, otherStableComponents;
        private Identity(String baseItem, String normalizedLabel, boolean custom, Map<String,String> components, Map<String,String> stableCustomDataPairs, Map<String,String> identityPairs, Map<String,String> otherStableComponents) { this.baseItem = baseItem; this.normalizedLabel = normalizedLabel; this.custom = custom; this.components = components; this.stableCustomDataPairs = stableCustomDataPairs; this.identityPairs = identityPairs; this.otherStableComponents = otherStableComponents; }
        /**
         * Parses the primary fingerprint and falls back to the bridge fingerprint when the primary
         * is blank or yields no components. The item counts as custom when either text contains a
         * custom marker or the custom data parsed into pairs. Non-volatile, non-custom-data
         * components of the listed visual or feature kinds go into otherStableComponents.
         */
        static Identity of(String fingerprint, String bridgeFingerprint, String label) { String base = fingerprint == null || fingerprint.isBlank() ? bridgeFingerprint : fingerprint; Map<String,String> comps = parseComponents(base); if (comps.isEmpty() && bridgeFingerprint != null && !bridgeFingerprint.equals(base)) comps = parseComponents(bridgeFingerprint); String customData = featureFrom(comps, "custom_data"); Map<String,String> data = parseCustomDataPairs(customData), ids = identityPairs(data); LinkedHashMap<String,String> others = new LinkedHashMap<>(); for (Map.Entry<String,String> e : comps.entrySet()) { String k = e.getKey(); if (!k.contains("custom_data") && !containsMarker(k, VOLATILE_COMPONENT_MARKERS) && (k.contains("item_model") || k.contains("custom_model_data") || k.contains("lore") || k.contains("attribute_modifiers") || k.contains("enchantments") || k.contains("glint") || k.contains("rarity") || k.contains("unbreakable"))) others.put(k, e.getValue()); } return new Identity(baseItem(base), normalizeLabel(label), looksCustom(base) || looksCustom(bridgeFingerprint) || !data.isEmpty(), comps, data, ids, others); }
        boolean usable() { return !baseItem.isBlank() && usableLabel(normalizedLabel); } String feature(String name) { return featureFrom(components, name); }
    }
    /**
     * Joins the values of every component whose key contains the name, sorted and '|'-separated,
     * so fingerprint order doesn't matter. Returns null when no key matches.
     */
    private static String featureFrom(Map<String,String> comps, String key) { ArrayList<String> values = new ArrayList<>(); String lower = key.toLowerCase(Locale.ROOT); for (Map.Entry<String,String> e : comps.entrySet()) if (e.getKey().contains(lower)) values.add(e.getValue()); if (values.isEmpty()) return null; Collections.sort(values); return String.join("|", values); }
}
