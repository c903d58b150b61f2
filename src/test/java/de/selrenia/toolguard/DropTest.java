/*
 * Which stacks reach the world is read from the "[game] fell into the world" lines, after the drop
 * key or inventory clicks.
 */
package de.selrenia.toolguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DropTest {
    @TempDir
    Path game;

    @Test
    void qRefusesProtectedStacksAndStacksInLockedSlotsAndDropsOthers() throws Exception {
        // Alt-right-click at x 408 (slot 0) adds an item rule for the pickaxe.
        // Alt-shift-right-click at 408 + 2 · 18 = 444 locks hotbar slot 2. Of the three drops,
        // only the dirt in slot 1 is allowed.
        String out = Play.play(game,
                "give 0 minecraft:diamond_pickaxe", "give 1 minecraft:dirt", "give 2 minecraft:stone",
                "inventory", "click 408 337 right alt", "click 444 337 right shift alt", "esc",
                "select 0", "drop all", "select 2", "drop", "select 1", "drop", "items");
        assertTrue(out.contains("[game] fell into the world: minecraft:dirt"), out);
        assertFalse(out.contains("fell into the world: minecraft:diamond_pickaxe"), out);
        assertFalse(out.contains("fell into the world: minecraft:stone"), out);
        assertTrue(out.contains("[game] slot 0: minecraft:diamond_pickaxe\n[game] slot 2: minecraft:stone\n"), out);
    }

    @Test
    void withDropProtectionOffLockedSlotsAndProtectedStacksDropToo() throws Exception {
        // Slot 0 is locked and dirt has a rule, but drop_protection=false lets all of them go.
        Play.writeConfig(game, "config_version=11", "drop_protection=false", "locked_hotbar_slots=0");
        Play.writeRules(game, "v2|minecraft:dirt|{}", "Erde");
        String out = Play.play(game, "give 0 minecraft:stone", "give 1 minecraft:dirt", "give 2 minecraft:dirt",
                "drop", "select 1", "drop", "inventory", "click 444 337", "esc");
        assertTrue(out.contains("[game] fell into the world: minecraft:stone\n"), out);
        // The click at 444 puts slot 2's dirt on the cursor, and closing with esc throws it into
        // the world.
        assertTrue(out.contains("> esc\n[game] fell into the world: minecraft:dirt\n[host] screen: none\n"), out);
        // Splitting with limit -1 keeps trailing parts, so parts minus one counts the dirt drops:
        // one from slot 1 and one from the cursor.
        assertEquals(2, out.split("fell into the world: minecraft:dirt", -1).length - 1, out);
    }
}
