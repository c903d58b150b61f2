/*
 * The menu is opened with "/toolguard" and two ticks, or with "modmenu" at once. The tests click
 * at GUI coordinates, then check the "[frame]" text lines and the saved config or rule file.
 */
package de.selrenia.toolguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuTest {
    @TempDir
    Path game;

    @Test
    void toolguardCommandOpensTheMenuTwoTicksLaterWithItsTexts() throws Exception {
        String out = Play.play(game, "/toolguard", "tick", "tick", "render " + game.resolve("menu.png"));
        // After one tick there is still no screen, so the command waits exactly two ticks.
        assertTrue(out.contains("> tick\n[host] screen: none\n> tick\n[host] screen: ToolGuardScreen\n"), out);
        assertTrue(out.contains("[frame] ToolGuard\n"), out);
        assertTrue(out.contains("[frame] WERKZEUGSCHUTZ\n"), out);
        // The threshold starts at the default of 15.
        assertTrue(out.contains("[frame] MIN 15%\n"), out);
    }

    @Test
    void modMenuOpensTheToolGuardMenu() throws Exception {
        String out = Play.play(game, "modmenu", "render " + game.resolve("menu.png"));
        assertTrue(out.contains("> modmenu\n[host] screen: ToolGuardScreen\n"), out);
        assertTrue(out.contains("[frame] WERKZEUGSCHUTZ\n"), out);
    }

    /** The menu fills the 960 x 540 GUI at scale 1, so its layout coordinates are GUI coordinates. */
    @Test
    void toolTabChangesThresholdProtectionAndCategories() throws Exception {
        // One click at (550, 225) lowers the threshold from 15 to 10. The click at (800, 170)
        // switches break protection off, and the one at (120, 310) deselects pickaxes, leaving 5
        // of 6 categories chosen.
        String out = Play.play(game, "/toolguard", "tick 2", "click 550 225", "click 800 170", "click 120 310", "render " + game.resolve("menu.png"));
        assertTrue(out.contains("[frame] MIN 10%\n[frame] +1\n"), out);
        assertTrue(out.contains("[frame] BREAK AUS\n"), out);
        assertTrue(out.contains("[frame] 5 ausgewählt\n"), out);
        Properties config = Play.config(game);
        assertEquals("10", config.getProperty("durability_threshold_percent"));
        assertEquals("false", config.getProperty("durability_protection"));
        assertEquals("false", config.getProperty("category_pickaxe"));
    }

    @Test
    void thresholdAndHudScaleStepsStopAtTheirBounds() throws Exception {
        // The threshold goes down by 5 per click, 15 → 10 → 5 → 1: it stops at 1 rather than 0. On
        // the HUD tab, six clicks at (280, 360) end at 1.4, the upper bound for the scale.
        Play.play(game, "/toolguard", "tick 2", "click 550 225", "click 550 225", "click 550 225",
                "click 500 120", "click 280 360", "click 280 360", "click 280 360", "click 280 360", "click 280 360", "click 280 360");
        Properties config = Play.config(game);
        assertEquals("1", config.getProperty("durability_threshold_percent"));
        assertEquals("1.4", config.getProperty("hud_scale"));
    }

    @Test
    void locksTabLocksTheHeldItemAndAHotbarSlotAndRemovesRules() throws Exception {
        Path rules = game.resolve("config/toolguard/protected-items.txt");
        // With an empty hand, the lock button at (710, 225) only shows a notice and writes no rule
        // file.
        String out = Play.play(game, "/toolguard", "tick 2", "click 300 120", "click 710 225", "render " + game.resolve("empty.png"));
        assertTrue(out.contains("[frame] Kein Item in der Hand.\n"), out);
        assertTrue(Files.notExists(rules));

        // This time the pickaxe is held, so the same button makes one rule. The click at (210,
        // 300) stores hotbar slot 2 as locked.
        out = Play.play(game, "give 0 minecraft:diamond_pickaxe", "/toolguard", "tick 2", "click 300 120", "click 710 225", "click 210 300",
                "render " + game.resolve("locked.png"));
        assertTrue(out.contains("[frame] diamond pickaxe\n[frame] Entfernen\n"), out);
        assertEquals(1, Play.rules(game).size());
        assertEquals("2", Play.config(game).getProperty("locked_hotbar_slots"));

        // (790, 390) is the "Entfernen" button of the only row, and it deletes that rule.
        Play.play(game, "/toolguard", "tick 2", "click 300 120", "click 790 390");
        assertEquals(0, Play.rules(game).size());
    }

    /** Rows start at (96, 378) and (96, 412), each with its lock badge 10 units in; paging sits beside the title. */
    @Test
    void lockListPagesWithoutCoveringItsSecondRow() throws Exception {
        Path png = game.resolve("locks.png");
        // Three held items are locked, one after another, which fills page 1 and starts page 2.
        String out = Play.play(game, "give 0 minecraft:diamond_pickaxe", "give 1 minecraft:iron_axe", "give 2 minecraft:stone_shovel",
                "/toolguard", "tick 2", "click 300 120", "click 710 225", "select 1", "click 710 225", "select 2", "click 710 225",
                "render " + png, "click 840 360", "render " + game.resolve("page2.png"));
        // Both rows' 11 × 11 lock badges must match pixel for pixel. The second row starts 412 −
        // 378 = 34 units lower, so 387 + 34 = 421, and a paging control drawn over it would break
        // the match.
        for (int dx = 0; dx < 11; dx++) for (int dy = 0; dy < 11; dy++) assertEquals(Play.pixel(png, 106 + dx, 387 + dy), Play.pixel(png, 106 + dx, 421 + dy));
        // Page 2 holds only the third rule, with a "<" back link and the page count.
        assertTrue(out.contains("[frame] stone shovel\n[frame] Entfernen\n[frame] <\n[frame] 2 / 2\n"), out);
    }

    @Test
    void hudTabStoresScaleAndTheEditorsPosition() throws Exception {
        // At 80 % the editor shows the notice 240 x 21 at (360, 52); grabbed at (370, 60) and moved to (100, 400).
        Play.play(game, "/toolguard", "tick 2", "click 500 120", "click 160 360", "click 110 400",
                "click 370 60", "drag 110 408 -260 348", "release 110 408", "click 620 505");
        // 160, 360 set the scale to 0.8.
        Properties config = Play.config(game);
        assertEquals("0.8", config.getProperty("hud_scale"));
        // The position is stored as a fraction of the free room. x: 960 − 240 = 720, so 100 / 720.
        // y: 540 − 21 = 519, so 400 / 519. The grab at (370, 60) is (10, 8) into the notice at
        // (360, 52), so releasing at (110, 408) puts its corner at (100, 400).
        assertEquals(Double.toString(100.0 / 720), config.getProperty("hud_x"));
        assertEquals(Double.toString(400.0 / 519), config.getProperty("hud_y"));
    }
}
