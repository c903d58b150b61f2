package de.selrenia.toolguard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolBreakTest {
    @TempDir
    Path game;

    @Test
    void miningStopsBelowTheThresholdUntilThePickaxeCategoryIsSwitchedOff() throws Exception {
        String out = Play.play(game,
                "give 0 minecraft:diamond_pickaxe max=1561 damage=1300", "mine",
                "give 0 minecraft:diamond_pickaxe max=1561 damage=1400", "mine", "items", "tick", "render " + game.resolve("hud.png"),
                "/toolguard", "tick 2", "render " + game.resolve("menu.png"), "click 120 310", "esc", "mine");
        assertTrue(out.contains("[game] block broken at 0 64 0\n[game] minecraft:diamond_pickaxe damage 1301/1561\n"), out);
        assertTrue(out.contains("[game] the block stays\n"), out);
        assertTrue(out.contains("[game] slot 0: minecraft:diamond_pickaxe {minecraft:max_damage=1561, minecraft:damage=1400}\n"), out);
        assertTrue(out.contains("[frame] Werkzeug geschützt  •  10.3% Rest\n"), out);
        assertTrue(out.contains("[frame] Schutzsystem bereit\n"), out);
        assertTrue(out.contains("[game] minecraft:diamond_pickaxe damage 1401/1561\n"), out);
    }

    @Test
    void attackingStopsWithASwordBelowTheThreshold() throws Exception {
        String out = Play.play(game, "give 0 minecraft:iron_sword max=250 damage=240", "attack", "items");
        assertFalse(out.contains("[game] entity hit"), out);
        assertTrue(out.contains("[game] slot 0: minecraft:iron_sword {minecraft:max_damage=250, minecraft:damage=240}\n"), out);
    }

    /** At 15 %: blocked when what is left after the next use is under the threshold, for every category; no stop without durability. */
    @Test
    void theStopCountsTheNextUseAndSparesItemsWithoutDurability() throws Exception {
        String out = Play.play(game, "give 0 minecraft:iron_pickaxe max=100 damage=84", "mine", "mine",
                "give 1 minecraft:shears max=238 damage=230", "select 1", "mine", "give 2 minecraft:stone", "select 2", "mine");
        assertTrue(out.contains("[game] minecraft:iron_pickaxe damage 85/100\n"), out);
        assertTrue(out.contains("[ToolGuard-ToolBreak] BLOCK source=startDestroyBlock item=minecraft:iron_pickaxe category=pickaxe max=100 damage=85"), out);
        assertTrue(out.contains("> select 1\n[host] screen: none\n> mine\n[game] the block stays\n"), out);
        assertTrue(out.contains("> select 2\n[host] screen: none\n> mine\n[game] block broken at 0 64 0\n"), out);

        Play.writeConfig(game, "config_version=11", "durability_protection=false");
        out = Play.play(game, "give 0 minecraft:iron_pickaxe max=100 damage=85", "mine");
        assertTrue(out.contains("[game] minecraft:iron_pickaxe damage 86/100\n"), out);
    }
}
