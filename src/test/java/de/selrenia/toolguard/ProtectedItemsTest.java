/*
 * The tests load rule files written by hand, lock items by their component fingerprint and check
 * which drops are refused. They show how fingerprints are built, how bad or repeated lines are
 * treated, and how rules from before "v2" are moved to the new form.
 */
package de.selrenia.toolguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProtectedItemsTest {
    @TempDir
    Path game;

    @Test
    void theRuleFileSkipsCommentsBlankAndCorruptLinesAndMergesDuplicates() throws Exception {
        Files.createDirectories(game.resolve("config/toolguard"));
        // Of the seven lines, only three can be read: "!!!" is not Base64 and "no tab" has one
        // field. Two of those three are the same dirt rule.
        Files.write(game.resolve("config/toolguard/protected-items.txt"), List.of("# ToolGuard", "",
                Play.encode("v2|minecraft:dirt|{}") + "\t" + Play.encode("Erde"), "!!!\t!!!", "no tab",
                Play.encode("v2|minecraft:stone|{}") + "\t" + Play.encode("Stein"),
                Play.encode("v2|minecraft:dirt|{}") + "\t" + Play.encode("Erde 2")));
        String out = Play.play(game, "/toolguard", "tick 2", "click 300 120", "render " + game.resolve("menu.png"));
        assertTrue(out.contains("Item-Regeln: 2,"), out);
        // The later dirt line's label, "Erde 2", replaces the earlier one, leaving one dirt and
        // one stone rule.
        assertTrue(out.contains("[frame] Erde 2\n[frame] Entfernen\n[frame] Stein\n"), out);
    }

    /** Damage, repair cost and name are left out; top-level components are sorted, lists and strings kept whole. */
    @Test
    void fingerprintsIgnoreWearAndNamesAndTheOrderOfComponents() throws Exception {
        // Slot 0's pickaxe is locked. Slot 1 has the same components in another order, plus
        // damage, repair cost and a name, and must stay protected. Slot 2 reverses the list to
        // [a,z], so its fingerprint differs and it drops.
        String out = Play.play(game, "give 0 minecraft:diamond_pickaxe minecraft:b=[z,a] minecraft:c=\"x,y\" minecraft:a=1",
                "inventory", "click 408 337 right alt", "esc",
                "give 1 minecraft:diamond_pickaxe minecraft:a=1 minecraft:c=\"x,y\" damage=5 minecraft:repair_cost=3 name=Super Bohrer minecraft:b=[z,a]",
                "select 1", "drop", "give 2 minecraft:diamond_pickaxe minecraft:a=1 minecraft:b=[a,z] minecraft:c=\"x,y\"", "select 2", "drop");
        // Components are sorted a, b, c, while the list [z,a] and the string "x,y" keep their
        // order.
        assertEquals(List.of("v2|minecraft:diamond_pickaxe|{minecraft:a=1, minecraft:b=[z,a], minecraft:c=\"x,y\"}\tdiamond pickaxe"), Play.rules(game));
        assertFalse(out.contains("fell into the world: minecraft:diamond_pickaxe {minecraft:a=1, minecraft:c"), out);
        assertTrue(out.contains("fell into the world: minecraft:diamond_pickaxe {minecraft:a=1, minecraft:b=[a,z]"), out);
    }

    /** A rule from before v2 is taken over by an exact match, or by the one rule (or the one with the same label) for the item. */
    @Test
    void legacyRulesMoveToTheStableFingerprint() throws Exception {
        // Dirt matches its legacy rule exactly. Stone has a single rule. Sand has two, and only
        // the one labelled "sand" matches the item's label. Gravel has two rules, A and B, and
        // neither fits, so neither is taken over.
        Play.writeRules(game, "minecraft:dirt|{}", "Erde", "minecraft:stone|{minecraft:old=1}", "Stein",
                "minecraft:sand|{minecraft:old=1}", "sand", "minecraft:sand|{minecraft:old=2}", "B",
                "minecraft:gravel|{minecraft:old=1}", "A", "minecraft:gravel|{minecraft:old=2}", "B");
        String out = Play.play(game, "give 0 minecraft:dirt", "give 1 minecraft:stone", "give 2 minecraft:sand", "give 3 minecraft:gravel",
                "drop", "select 1", "drop", "select 2", "drop", "select 3", "drop");
        // Legacy rules that were not taken over stay first, and the moved rules follow in v2 form,
        // in the order dirt, stone, sand.
        assertEquals(List.of("minecraft:sand|{minecraft:old=2}\tB", "minecraft:gravel|{minecraft:old=1}\tA", "minecraft:gravel|{minecraft:old=2}\tB",
                "v2|minecraft:dirt|{}\tErde", "v2|minecraft:stone|{}\tStein", "v2|minecraft:sand|{}\tsand"), Play.rules(game));
        // Gravel is left unprotected, because no legacy rule could be chosen for it.
        assertTrue(out.contains("fell into the world: minecraft:gravel"), out);
        assertFalse(out.contains("fell into the world: minecraft:dirt"), out);
    }
}
