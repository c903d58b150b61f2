/*
 * Re-links a saved protection entry to an item stack whose serialized fingerprint has changed, by
 * finding the one saved entry that describes the same custom item. tryResolve first rules out
 * stacks whose base item type matches no saved entry, then builds an Identity for the current
 * stack and for each saved fingerprint and scores each pair in compare. A single best match is
 * handed to migrate, which rewrites ToolGuardCore's protected map under its lock, through handles
 * that ensureReflection fills once, and then saves it. Lookups that fail print rate-limited
 * diagnostics in which names and values appear only as hash codes.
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

public final class CustomItemProtectionResolver {
    /**
     * Written last inside ensureReflection's synchronized block, so a thread that reads it as true
     * also sees the four handles below assigned.
     */
    private static volatile boolean reflectionReady;
    private static Method safeFingerprint;
    private static Method saveProtected;
    private static Field lockField;
    private static Field protectedField;
    /**
     * Matches "key=value" or "key:value" pairs in custom data text; the value is a double-quoted
     * or single-quoted string with backslash escapes, or a bare token of up to 160 characters.
     */
    private static final Pattern DATA_PAIR = Pattern.compile(
            "(?i)([a-z0-9_.:/-]{1,96})\\s*[:=]\\s*(\\\"(?:\\\\.|[^\\\"])*\\\"|'(?:\\\\.|[^'])*'|[a-z0-9_.:/+\\-]{1,160})");
    /**
     * A lowercased fingerprint containing any of these substrings is treated as a custom item by
     * looksCustom.
     */
    private static final String[] CUSTOM_MARKERS = { "custom_data", "custom_model_data", "item_model", "minecraft:lore", " lore=>", "lore=>", "attribute_modifiers", "enchantments", "enchantment_glint_override" };
    private static final String[] ID_KEY_MARKERS = { "item_id", "itemid", "custom_id", "customid", "template_id", "templateid", "tool_id", "toolid", "drill_id", "drillid", "bohrer_id", "bohrerid", "model_id", "modelid", "unique_id", "uniqueid", "uuid", "uid", "identifier" };
    /**
     * volatileDataKey prefixes keys with a space, so " pos" matches only keys that begin with
     * "pos" rather than every key containing those letters.
     */
    private static final String[] VOLATILE_KEY_MARKERS = { "server", "shard", "world", "session", "timestamp", "updated", "last_update", "lastupdate", "runtime", "nonce", "sync", "tick", "location", "position", " pos", "slot", "cooldown", "progress", "remaining", "current", "energy", "fuel", "charge", "uses", "use_count", "usecount", "owner", "player", "holder", "damage", "repair_cost", "repaircost" };
    private static final String[] VOLATILE_COMPONENT_MARKERS = { "damage", "repair_cost", "custom_name" };
    /**
     * Diagnostic rate limit shared by all calls: at most 12 reports in total, at least 15 seconds
     * apart.
     */
    private static long nextDiagnosticAt;
    private static int diagnosticCount;

    private CustomItemProtectionResolver() { }

    /**
     * Returns true once the stack's current fingerprint is protected, either by a fresh migration
     * or because migrate finds it already present; every other path, including any thrown
     * exception or error, returns false.
     */
    public static boolean tryResolve(Object stack) {
        if (stack == null) return false;
        try {
            // canonicalBase yields "" unless the key has the form namespace:path, and a blank key
            // skips this prefilter so the full comparison still runs.
            String currentItem = canonicalBase(stringValue(DirectItemBridge.itemKey(stack)));
            if (!currentItem.isBlank()) {
                boolean protectedListHasSameItem = false;
                boolean protectedListHasUnknownItem = false;
                // Example: a current item "minecraft:diamond_pickaxe" against saved entries that
                // are all "minecraft:iron_sword" returns false before any reflection; one saved
                // fingerprint with no parseable base keeps the search going.
                for (ToolGuardCore.ProtectedItem protectedItem : ToolGuardCore.protectedItems()) {
                    if (protectedItem == null) continue;
                    String protectedItemId = canonicalBase(baseItem(protectedItem.fingerprint()));
                    if (protectedItemId.isBlank()) {
                        protectedListHasUnknownItem = true;
                        continue;
                    }
                    if (currentItem.equals(protectedItemId)) { protectedListHasSameItem = true; break; }
                }
                // Kein geschuetztes Item mit demselben (oder unbekanntem) Itemtyp:
                // dann gibt es nichts zu migrieren.
                if (!protectedListHasSameItem && !protectedListHasUnknownItem) return false;
            }
            // The reflective handles are needed only from here on, so stacks rejected by the
            // prefilter never trigger the lookup.
            ensureReflection();
            String currentFingerprint = stringValue(safeFingerprint.invoke(null, stack));
            if (currentFingerprint.isBlank()) return false;
            String currentDirectFingerprint = stringValue(DirectItemBridge.fingerprint(stack));
            String currentLabel = stringValue(DirectItemBridge.displayName(stack));
            // Identity.of reads components from the first fingerprint, falling back to the bridge
            // fingerprint when the first is blank or yields no components.
            Identity current = Identity.of(currentFingerprint, currentDirectFingerprint, currentLabel);
            // usable() requires a base item and a normalized label of at least three characters
            // other than "item", because compare relies on a matching visible name.
            if (!current.custom || !current.usable()) return false;

            List<ToolGuardCore.ProtectedItem> protectedItems = ToolGuardCore.protectedItems();
            Match best = null; boolean ambiguous = false;
            for (ToolGuardCore.ProtectedItem item : protectedItems) {
                if (item == null) continue;
                // A saved entry identical to the current fingerprint needs no migration; saved
                // entries keep only one fingerprint, so it serves as both primary and direct form.
                String oldFingerprint = stringValue(item.fingerprint()); if (oldFingerprint.isBlank() || oldFingerprint.equals(currentFingerprint)) continue;
                Match candidate = compare(current, Identity.of(oldFingerprint,oldFingerprint,stringValue(item.label())), oldFingerprint, stringValue(item.label()));
                if (candidate == null) continue;
                // Example: scores 1000, 145, 1000 from three different fingerprints: the first
                // becomes best, 145 is ignored, and the third tie sets ambiguous unless the two
                // are equivalent.
                if (best == null || candidate.score > best.score) { best=candidate; ambiguous=false; }
                else if (best.score == candidate.score && !best.oldFingerprint.equals(candidate.oldFingerprint)) {
                    // Equal scores from different saved fingerprints count as ambiguous unless
                    // EnchantmentProtectionRecovery treats them as equivalent; a later equivalent
                    // tie keeps the flag. Only a strictly higher score clears it, on the line above.
                    ambiguous = ambiguous || !EnchantmentProtectionRecovery.equivalentMatches(best, candidate);
                }
            }
            // Refusing on ambiguity avoids moving protection onto the wrong saved entry when two
            // are equally plausible.
            if (best == null || ambiguous) { diagnosticFailure(current, protectedItems, ambiguous); return false; }
            return migrate(best.oldFingerprint, currentFingerprint, best.oldLabel, currentLabel, best.reason, current, best.oldIdentity);
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Prints at most two saved entries that share the current base item, with labels, IDs and
     * component values masked, so the log shows which components differed.
     */
    private static void diagnosticFailure(Identity current, List<ToolGuardCore.ProtectedItem> protectedItems, boolean ambiguous) {
        long now = System.currentTimeMillis();
        // Leaves the report out once 12 have been printed, or while the 15-second gap since the
        // last one is still running.
        if (diagnosticCount >= 12 || now < nextDiagnosticAt) return;
        nextDiagnosticAt = now + 15_000L; diagnosticCount++;
        try {
            int lines = 0;
            for (ToolGuardCore.ProtectedItem item : protectedItems) {
                if (item == null || item.fingerprint() == null) continue;
                Identity old = Identity.of(item.fingerprint(), item.fingerprint(), item.label());
                if (!current.baseItem.equals(old.baseItem)) continue;
                System.out.println("[ToolGuard-DIAG] unmatched-custom base=" + current.baseItem
                        + " currentName=" + mask(current.normalizedLabel) + " protectedName=" + mask(old.normalizedLabel)
                        + " ambiguous=" + ambiguous + " currentIDs=" + summary(current.identityPairs)
                        + " savedIDs=" + summary(old.identityPairs) + " changed=" + changedComponentKeys(old, current)
                        + " currentComponents=" + summary(current.components) + " savedComponents=" + summary(old.components));
                lines++; if (lines >= 2) break;
            }
        } catch (Throwable ignored) {}
    }
    /**
     * Replaces text with its hexadecimal hash code, so equal values can be compared in the log
     * without revealing them; null prints as "none".
     */
    private static String mask(String value) { return value == null ? "none" : Integer.toHexString(value.hashCode()); }
    /**
     * Renders at most 16 entries as "shortkey#hash" joined by ';'; a 17th entry adds "...(more)"
     * instead, because the check runs before the counter increments.
     */
    private static String summary(Map<String,String> map) {
        StringBuilder b=new StringBuilder(); int count=0;
        for (Map.Entry<String,String> e : map.entrySet()) { if (count++ >= 16) { b.append("...(more)"); break; } if (b.length()>0) b.append(';'); b.append(shortKey(e.getKey())).append('#').append(mask(e.getValue())); }
        return b.toString();
    }

    /**
     * Rules run in order: a different base item or a non-custom saved entry gives no match; a
     * shared identity key scores 1000, above the 485 maximum of all feature scores; a conflicting
     * identity or differing non-empty custom data rejects. Every result, including null, passes
     * through EnchantmentProtectionRecovery.orOriginal with both identities.
     */
    private static Match compare(Identity current, Identity old, String oldFp, String oldLabel) {
        if (!old.custom || !current.baseItem.equals(old.baseItem)) return (Match) EnchantmentProtectionRecovery.orOriginal(null, current, old, oldFp, oldLabel);
        boolean sameVisibleName = current.normalizedLabel.equals(old.normalizedLabel) && usableLabel(current.normalizedLabel);
        String identity = firstSharedIdentity(current.identityPairs, old.identityPairs);
        if (identity != null) return (Match) EnchantmentProtectionRecovery.orOriginal(new Match(oldFp, oldLabel, old, 1000, "stable-id:" + identity), current, old, oldFp, oldLabel);
        // Conflict means a key present in both identity maps with different values; keys found on
        // only one side do not count.
        if (hasConflictingIdentity(current.identityPairs, old.identityPairs)) return (Match) EnchantmentProtectionRecovery.orOriginal(null, current, old, oldFp, oldLabel);
        if (!current.stableCustomDataPairs.isEmpty() && !old.stableCustomDataPairs.isEmpty() && !current.stableCustomDataPairs.equals(old.stableCustomDataPairs)) return (Match) EnchantmentProtectionRecovery.orOriginal(null, current, old, oldFp, oldLabel);

        int score = 0; int hard = 0; List<String> reasons = new ArrayList<>();
        if (sameVisibleName) { score += 20; reasons.add("name"); }
        boolean appearance = false;
        if (sameFeature(current, old, "item_model")) { score += 90; hard++; appearance = true; reasons.add("item_model"); }
        if (sameFeature(current, old, "custom_model_data")) { score += 90; hard++; appearance = true; reasons.add("custom_model_data"); }
        if (sameFeature(current, old, "lore")) { score += 45; hard++; reasons.add("lore"); }
        if (sameFeature(current, old, "attribute_modifiers")) { score += 35; hard++; reasons.add("attributes"); }
        if (sameFeature(current, old, "enchantments")) { score += 30; hard++; reasons.add("enchantments"); }
        // Identical stable custom data counts as two hard features, so together with the name it
        // is enough for acceptance.
        if (!current.stableCustomDataPairs.isEmpty() && current.stableCustomDataPairs.equals(old.stableCustomDataPairs)) { score += 140; hard += 2; reasons.add("stable_custom_data"); }
        if (!current.otherStableComponents.isEmpty() && current.otherStableComponents.equals(old.otherStableComponents)) { score += 35; hard++; reasons.add("stable_components"); }

        // A matching visible name and at least one hard feature are both required before the score
        // is considered.
        if (!sameVisibleName || hard == 0) return (Match) EnchantmentProtectionRecovery.orOriginal(null, current, old, oldFp, oldLabel);
        // Since && binds tighter than ||: name+item_model+lore = 155 with appearance is accepted;
        // name+lore+attributes = 100 with two hard features is accepted; name+custom_model_data =
        // 110 with one hard feature is rejected.
        boolean accepted = appearance && score >= 145 || hard >= 2 && score >= 100;
        return accepted ? (Match) EnchantmentProtectionRecovery.orOriginal(new Match(oldFp, oldLabel, old, score, String.join("+", reasons)), current, old, oldFp, oldLabel) : (Match) EnchantmentProtectionRecovery.orOriginal(null, current, old, oldFp, oldLabel);
    }

    /**
     * If another call has already stored newFp, nothing changes and true is returned. Otherwise
     * the old entry's stored label moves to the new key, falling back to the saved label and then
     * the current one. The protected field must hold a LinkedHashMap, or the cast throws and
     * tryResolve returns false. Saving and logging happen after the lock is released.
     */
    private static boolean migrate(String oldFp,String newFp,String oldLabel,String currentLabel,String reason,Identity current,Identity old) throws Exception { Object lock=lockField.get(null); LinkedHashMap<String,String> map=(LinkedHashMap<String,String>) protectedField.get(null); synchronized(lock) { if(map.containsKey(newFp)) return true; String label=map.remove(oldFp); if(label==null||label.isBlank()) label=oldLabel; if(label==null||label.isBlank()) label=currentLabel; map.put(newFp,label);} saveProtected.invoke(null); System.out.println("[ToolGuard] Custom-Item-Schutz stabil wiedererkannt: "+safeLogLabel(currentLabel)+" ("+reason+"; geaendert="+changedComponentKeys(old,current)+")"); return true; }
    /**
     * Lists the short keys of components that were added, removed or changed, sorted;
     * "serialisierung" means the parsed components are equal and only the raw text differed.
     */
    private static String changedComponentKeys(Identity old,Identity current){Set<String> keys=new LinkedHashSet<>();keys.addAll(old.components.keySet());keys.addAll(current.components.keySet());List<String> changed=new ArrayList<>();for(String key:keys)if(!Objects.equals(old.components.get(key),current.components.get(key)))changed.add(shortKey(key));if(changed.isEmpty())return "serialisierung";Collections.sort(changed);return String.join(",",changed);}
    /**
     * Removes line breaks and cuts the label to 80 characters so it stays on a single log line;
     * null logs as "Item".
     */
    private static String safeLogLabel(String label){String text=label==null?"Item":label.replace('\n',' ').replace('\r',' ').trim();return text.length()>80?text.substring(0,80):text;}

    /**
     * Returns the short form of the first key, in the current map's order, whose non-blank value
     * is equal on both sides, or null if there is none.
     */
    private static String firstSharedIdentity(Map<String,String> current,Map<String,String> old){for(Map.Entry<String,String> e:current.entrySet()){String value=old.get(e.getKey());if(value!=null&&value.equals(e.getValue())&&!value.isBlank())return shortKey(e.getKey());}return null;}
    private static boolean hasConflictingIdentity(Map<String,String> current,Map<String,String> old){for(Map.Entry<String,String> e:current.entrySet()){String value=old.get(e.getKey());if(value!=null&&!value.equals(e.getValue()))return true;}return false;}
    /**
     * A feature matches only when the current side has a non-blank value; featureFrom returns null
     * for an absent feature, so two missing features never count as equal.
     */
    private static boolean sameFeature(Identity current,Identity old,String feature){String value=current.feature(feature),other=old.feature(feature);return value!=null&&!value.isBlank()&&value.equals(other);}
    /**
     * Double-checked locking: the handles are looked up and made accessible once, and the flag is
     * set only after all four succeed, so a failed lookup is retried on the next call.
     */
    private static void ensureReflection() throws Exception { if(reflectionReady)return; synchronized(CustomItemProtectionResolver.class){if(reflectionReady)return;Class<?>core=ToolGuardCore.class;safeFingerprint=core.getDeclaredMethod("safeFingerprint",Object.class);saveProtected=core.getDeclaredMethod("saveProtected");lockField=core.getDeclaredField("LOCK");protectedField=core.getDeclaredField("PROTECTED");safeFingerprint.setAccessible(true);saveProtected.setAccessible(true);lockField.setAccessible(true);protectedField.setAccessible(true);reflectionReady=true;}}
    private static String stringValue(Object value){return value==null?"":String.valueOf(value);}
    private static String normalizeLabel(String value){if(value==null)return"";return Normalizer.normalize(value,Normalizer.Form.NFKC).replace('\u00a0',' ').replaceAll("[\\u200B-\\u200D\\uFEFF]","").trim().replaceAll("\\s+","").toLowerCase(Locale.ROOT);}
    private static boolean usableLabel(String value){return value!=null&&!value.isBlank()&&!"item".equals(value)&&value.length()>=3;}
    private static boolean looksCustom(String value){if(value==null||value.isBlank())return false;String c=value.toLowerCase(Locale.ROOT);for(String marker:CUSTOM_MARKERS)if(c.contains(marker))return true;return false;}
    /**
     * Same normalization as labels without the non-breaking-space step; used for keys, values and
     * component text so that formatting differences do not break equality.
     */
    private static String normalizeValue(String value){if(value==null)return"";return Normalizer.normalize(value,Normalizer.Form.NFKC).replaceAll("[\\u200B-\\u200D\\uFEFF]","").replaceAll("\\s+","").toLowerCase(Locale.ROOT);}
    /**
     * Keeps the text after the last ':' or ']' and drops other characters, so
     * "minecraft:custom_data" becomes "custom_data"; a trailing ':' keeps the whole key.
     */
    private static String shortKey(String key){if(key==null)return"?";String k=key.toLowerCase(Locale.ROOT);int s=Math.max(k.lastIndexOf(':'),k.lastIndexOf(']'));if(s>=0&&s+1<k.length())k=k.substring(s+1);return k.replaceAll("[^a-z0-9_.-]","");}
    private static boolean containsMarker(String key,String[]markers){String k=key==null?"":key.toLowerCase(Locale.ROOT);for(String marker:markers)if(k.contains(marker))return true;return false;}
    /**
     * Volatile markers veto first, so "owner_uuid" and "slot_id" are rejected while "tool_id" is
     * accepted; the contains test already covers the equals and suffix forms, and plain "id" or
     * "key" suffixes are the fallback.
     */
    private static boolean identityKey(String key){String k=key.toLowerCase(Locale.ROOT);if(containsMarker(k,VOLATILE_KEY_MARKERS))return false;for(String marker:ID_KEY_MARKERS)if(k.equals(marker)||k.endsWith(":"+marker)||k.endsWith("."+marker)||k.endsWith("_"+marker)||k.contains(marker))return true;return k.equals("id")||k.endsWith(":id")||k.endsWith(".id")||k.endsWith("_id")||k.equals("key")||k.endsWith(":key")||k.endsWith(".key");}
    private static boolean volatileDataKey(String key){return containsMarker(" "+key.toLowerCase(Locale.ROOT),VOLATILE_KEY_MARKERS);}
    /**
     * Volatile and blank keys or values are dropped; a repeated key overwrites the earlier value
     * but keeps its first position in insertion order.
     */
    private static Map<String,String> parseCustomDataPairs(String source){Map<String,String>pairs=new LinkedHashMap<>();if(source==null||source.isBlank())return pairs;Matcher matcher=DATA_PAIR.matcher(source);while(matcher.find()){String key=normalizeValue(matcher.group(1));String value=normalizeValue(unquote(matcher.group(2)));if(!key.isBlank()&&!value.isBlank()&&!volatileDataKey(key))pairs.put(key,value);}return pairs;}
    private static Map<String,String> identityPairs(Map<String,String> dataPairs){Map<String,String>ids=new LinkedHashMap<>();for(Map.Entry<String,String>entry:dataPairs.entrySet())if(identityKey(entry.getKey()))ids.put(entry.getKey(),entry.getValue());return ids;}
    /**
     * Strips one matching pair of outer quotes; escape sequences inside are left as they are.
     */
    private static String unquote(String value){if(value==null||value.length()<2)return value==null?"":value;char first=value.charAt(0),last=value.charAt(value.length()-1);if(first=='"'&&last=='"'||first=='\''&&last=='\'')return value.substring(1,value.length()-1);return value;}
    /**
     * Takes the text between the first '{' and the last '}' of the component section, splits it at
     * top-level commas, and stores each whole normalized entry under its key, so values include
     * the key text.
     */
    private static Map<String,String> parseComponents(String fingerprint){Map<String,String>components=new LinkedHashMap<>();String body=componentSection(fingerprint);if(body.isBlank())return components;int open=body.indexOf('{'),close=body.lastIndexOf('}');String inner=open>=0&&close>open?body.substring(open+1,close):body;for(String entry:splitTopLevel(inner)){String trimmed=entry.trim();if(trimmed.isEmpty())continue;components.put(componentKey(trimmed),normalizeValue(trimmed));}return components;}
    /**
     * For "v2|minecraft:stick|{a=1}" this returns "{a=1}"; without a '|' after the optional prefix
     * there are no components.
     */
    private static String componentSection(String fingerprint){if(fingerprint==null)return"";String value=fingerprint;if(value.startsWith("v2|"))value=value.substring(3);int pipe=value.indexOf('|');return pipe<0?"":value.substring(pipe+1);}
    /**
     * For the same example this returns "minecraft:stick", taking the text before the first '|'
     * after the optional "v2|" prefix.
     */
    private static String baseItem(String fingerprint){if(fingerprint==null)return"";String value=fingerprint;if(value.startsWith("v2|"))value=value.substring(3);int pipe=value.indexOf('|');return canonicalBase(pipe<0?value:value.substring(0,pipe));}
    /**
     * Also unwraps "item{...}"; "Minecraft:Stick" becomes "minecraft:stick", while "stick" without
     * a namespace becomes "".
     */
    private static String canonicalBase(String value){String base=normalizeValue(value);if(base.startsWith("v2|"))base=base.substring(3);if(base.startsWith("item{")&&base.endsWith("}"))base=base.substring(5,base.length()-1);return base.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")?base:"";}
    /**
     * The key is the text before "=>" or, failing that, before '=', so "minecraft:lore=>[...]" has
     * the key "minecraft:lore".
     */
    private static String componentKey(String entry){String lower=entry.toLowerCase(Locale.ROOT);int sep=lower.indexOf("=>");if(sep<0)sep=lower.indexOf('=');return normalizeValue(sep<0?lower:lower.substring(0,sep));}
    /**
     * Splits at commas outside quotes and outside every kind of bracket: "a={x,y},b=[1,2]" gives
     * "a={x,y}" and "b=[1,2]". A closer with nothing open, such as the '>' of "=>", leaves the
     * depth at zero instead of going negative.
     */
    private static List<String> splitTopLevel(String value){List<String>parts=new ArrayList<>();StringBuilder current=new StringBuilder();int curly=0,square=0,round=0,angle=0;boolean quoted=false,escaped=false;char quote=0;for(int i=0;i<value.length();i++){char c=value.charAt(i);if(quoted){current.append(c);if(escaped)escaped=false;else if(c=='\\')escaped=true;else if(c==quote)quoted=false;continue;}if(c=='"'||c=='\''){quoted=true;quote=c;current.append(c);continue;}switch(c){case '{':curly++;break;case '}':if(curly>0)curly--;break;case '[':square++;break;case ']':if(square>0)square--;break;case '(':round++;break;case ')':if(round>0)round--;break;case '<':angle++;break;case '>':if(angle>0)angle--;break;case ',':if(curly==0&&square==0&&round==0&&angle==0){parts.add(current.toString());current.setLength(0);continue;}break;default:break;}current.append(c);}if(!current.isEmpty())parts.add(current.toString());return parts;}
    /**
     * Parsed view of one fingerprint and label. Stable components are those whose keys name
     * appearance, lore, attributes, enchantments, glint, rarity or unbreakability, excluding
     * custom data, damage, repair cost and custom name. An item counts as custom if a marker
     * appears or its custom data yields pairs.
     */
    private static final class Identity{final String baseItem,normalizedLabel;final boolean custom;final Map<String,String>components,stableCustomDataPairs,identityPairs,otherStableComponents;private Identity(String baseItem,String normalizedLabel,boolean custom,Map<String,String>components,Map<String,String>stableCustomDataPairs,Map<String,String>identityPairs,Map<String,String>otherStableComponents){this.baseItem=baseItem;this.normalizedLabel=normalizedLabel;this.custom=custom;this.components=components;this.stableCustomDataPairs=stableCustomDataPairs;this.identityPairs=identityPairs;this.otherStableComponents=otherStableComponents;}static Identity of(String primaryFingerprint,String directFingerprint,String rawLabel){String primary=primaryFingerprint!=null&&!primaryFingerprint.isBlank()?primaryFingerprint:directFingerprint;Map<String,String>components=parseComponents(primary);if(components.isEmpty()&&directFingerprint!=null&&!directFingerprint.equals(primary))components=parseComponents(directFingerprint);Map<String,String>customData=parseCustomDataPairs(featureFrom(components,"custom_data"));Map<String,String>ids=identityPairs(customData);Map<String,String>other=new LinkedHashMap<>();for(Map.Entry<String,String>entry:components.entrySet()){String key=entry.getKey();if(key.contains("custom_data")||containsMarker(key,VOLATILE_COMPONENT_MARKERS))continue;if(key.contains("item_model")||key.contains("custom_model_data")||key.contains("lore")||key.contains("attribute_modifiers")||key.contains("enchantments")||key.contains("glint")||key.contains("rarity")||key.contains("unbreakable"))other.put(key,entry.getValue());}boolean custom=looksCustom(primary)||looksCustom(directFingerprint)||!customData.isEmpty();return new Identity(baseItem(primary),normalizeLabel(rawLabel),custom,components,customData,ids,other);}
        boolean usable(){return!baseItem.isBlank()&&usableLabel(normalizedLabel);}String feature(String marker){return featureFrom(components,marker);}}
    /**
     * Joins the values of every component whose key contains the marker, sorted, so the order of
     * components does not affect comparisons; returns null when none match.
     */
    private static String featureFrom(Map<String,String>components,String marker){List<String>values=new ArrayList<>();String wanted=marker.toLowerCase(Locale.ROOT);for(Map.Entry<String,String>entry:components.entrySet())if(entry.getKey().contains(wanted))values.add(entry.getValue());if(values.isEmpty())return null;Collections.sort(values);return String.join("|",values);}
    /**
     * Candidate pairing carrying the saved fingerprint, its label and identity, the score that
     * tryResolve ranks by, and the reason text written to the log.
     */
    private record Match(String oldFingerprint,String oldLabel,Identity oldIdentity,int score,String reason){}
}
