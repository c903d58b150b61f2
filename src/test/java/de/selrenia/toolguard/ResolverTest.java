/*
 * Twelve v2 rules, all labelled "Bohrer", are written. Eight changed items are each given,
 * selected and dropped in turn, and the items that fall are the ones CustomItemProtectionResolver
 * did not match to a rule.
 */
package de.selrenia.toolguard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A protected custom item whose components changed is recognised again, or not, by CustomItemProtectionResolver. */
class ResolverTest {
    @TempDir
    Path game;

    @Test
    void changedCustomItemsAreRecognisedByStableIdOrEnoughSharedFeatures() throws Exception {
        Play.writeRules(game,
                "v2|minecraft:diamond_pickaxe|{minecraft:custom_data={item_id:\"drill\",lvl:1}}", "Bohrer",
                "v2|minecraft:iron_pickaxe|{minecraft:custom_data={item_id:\"drill\"}, minecraft:item_model=x:d}", "Bohrer",
                "v2|minecraft:golden_pickaxe|{minecraft:foo=1, minecraft:item_model=x:d, minecraft:lore=[a]}", "Bohrer",
                "v2|minecraft:stone_pickaxe|{minecraft:item_model=x:d, minecraft:lore=[a]}", "Bohrer",
                "v2|minecraft:wooden_pickaxe|{minecraft:foo=1, minecraft:item_model=x:d, minecraft:lore=[a]}", "Bohrer",
                "v2|minecraft:diamond_axe|{minecraft:enchantments={s:1}, minecraft:item_model=x:d, minecraft:lore=[a]}", "Bohrer",
                "v2|minecraft:diamond_axe|{minecraft:enchantments={s:2}, minecraft:item_model=x:d, minecraft:lore=[a]}", "Bohrer",
                "v2|minecraft:iron_axe|{minecraft:foo=1, minecraft:item_model=x:d, minecraft:lore=[a]}", "Bohrer",
                "v2|minecraft:iron_axe|{minecraft:foo=2, minecraft:item_model=x:d, minecraft:lore=[a]}", "Bohrer",
                "v2|minecraft:golden_axe|{minecraft:enchantments={s:1}, minecraft:foo=1, minecraft:item_model=x:d, minecraft:lore=[a]}", "Bohrer",
                "v2|minecraft:golden_axe|{minecraft:enchantments={s:1}, minecraft:foo=2, minecraft:item_model=x:d, minecraft:lore=[a]}", "Bohrer",
                "v2|minecraft:golden_axe|{minecraft:enchantments={s:2}, minecraft:foo=1, minecraft:item_model=x:d, minecraft:lore=[a]}", "Bohrer");
        String[] items = {
                "minecraft:diamond_pickaxe minecraft:custom_data={item_id:\"drill\",lvl:2} name=Bohrer", // shared id
                "minecraft:iron_pickaxe minecraft:custom_data={item_id:\"saw\"} minecraft:item_model=x:d name=Bohrer", // conflicting id
                "minecraft:golden_pickaxe minecraft:foo=2 minecraft:item_model=x:d minecraft:lore=[a] name=Bohrer", // model, lore, name
                "minecraft:stone_pickaxe minecraft:item_model=x:d minecraft:lore=[b] name=Bohrer", // model and name only
                "minecraft:wooden_pickaxe minecraft:foo=2 minecraft:item_model=x:d minecraft:lore=[a] name=Säge", // another name
                "minecraft:diamond_axe minecraft:enchantments={s:3} minecraft:item_model=x:d minecraft:lore=[a] name=Bohrer", // tie, only enchanted apart
                "minecraft:iron_axe minecraft:foo=3 minecraft:item_model=x:d minecraft:lore=[a] name=Bohrer", // tie
                "minecraft:golden_axe minecraft:enchantments={s:3} minecraft:foo=3 minecraft:item_model=x:d minecraft:lore=[a] name=Bohrer"}; // tie, the third like the first
        // Three commands per item: give i, select i, drop. For 8 items that makes 24 lines.
        String[] lines = new String[items.length * 3];
        for (int i = 0; i < items.length; i++) {
            lines[i * 3] = "give " + i + " " + items[i];
            lines[i * 3 + 1] = "select " + i;
            lines[i * 3 + 2] = "drop";
        }
        String out = Play.play(game, lines);
        // The group takes the word characters after "minecraft:", in the order the items fell.
        Matcher fell = Pattern.compile("fell into the world: minecraft:(\\w+)").matcher(out);
        List<String> dropped = fell.results().map(result -> result.group(1)).toList();
        // Kept: the diamond pickaxe, by its shared item_id. The golden pickaxe, by its model, lore
        // and name. The diamond axe, whose two tied rules differ only in enchantments. Dropped:
        // the iron pickaxe, whose id "saw" conflicts. The stone pickaxe, sharing only model and
        // name. The wooden pickaxe, under another name. The iron and golden axes, whose tied rules
        // differ in foo.
        assertEquals(List.of("iron_pickaxe", "stone_pickaxe", "wooden_pickaxe", "iron_axe", "golden_axe"), dropped, out);
    }
}
