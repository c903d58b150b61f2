/*
 * Each test writes config.properties into a fresh game directory, runs one session through
 * Play.play and reads the file back or checks the printed frame text. The config_version decides
 * how much is kept. Below 5, bad values are reset and the file is saved again at version 11. From
 * 5 to 10, protection stays as stored but every category is switched on. At 11, the stored values
 * are kept and are only limited where they are shown.
 */
package de.selrenia.toolguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
    @TempDir
    Path game;

    @Test
    void aConfigOlderThanVersionFiveIsCleanedUpgradedAndRewritten() throws Exception {
        // Each value is invalid. "abc" is not a number, so the threshold returns to 15. hud_x 7
        // comes back as 1.0 and hud_scale 0.1 as 0.6. In " 1, 4,x,12,4", the spaces are trimmed,
        // "x" and 12 are dropped because they are no hotbar slot, and the second 4 merges, which
        // leaves "1,4".
        Play.writeConfig(game, "config_version=4", "durability_protection=false", "category_axe=false",
                "durability_threshold_percent=abc", "hud_x=7", "hud_scale=0.1", "locked_hotbar_slots= 1, 4,x,12,4");
        Play.play(game);
        Properties config = Play.config(game);
        // Version 11 in the file shows that the upgrade saved it again.
        assertEquals("11", config.getProperty("config_version"));
        assertEquals("true", config.getProperty("durability_protection"));
        assertEquals("true", config.getProperty("category_axe"));
        assertEquals("15", config.getProperty("durability_threshold_percent"));
        assertEquals("1.0", config.getProperty("hud_x"));
        assertEquals("0.6", config.getProperty("hud_scale"));
        assertEquals("1,4", config.getProperty("locked_hotbar_slots"));
    }

    @Test
    void aConfigFromVersionFiveToTenKeepsProtectionOffButProtectsEveryCategory() throws Exception {
        Play.writeConfig(game, "config_version=7", "durability_protection=false", "category_sword=false");
        Play.play(game);
        Properties config = Play.config(game);
        assertEquals("false", config.getProperty("durability_protection"));
        assertEquals("true", config.getProperty("category_sword"));
    }

    @Test
    void aCurrentConfigKeepsItsChoicesClampedAndIsNotRewritten() throws Exception {
        // The threshold 150 is shown as "MIN 99%". With category_axe off, 5 categories are chosen,
        // against 6 when all are on.
        Play.writeConfig(game, "config_version=11", "category_axe=false", "durability_threshold_percent=150");
        String out = Play.play(game, "/toolguard", "tick 2", "render " + game.resolve("menu.png"));
        assertTrue(out.contains("[frame] MIN 99%\n"), out);
        assertTrue(out.contains("[frame] 5 ausgewählt\n"), out);
        // The file still holds 150, so the limit is applied only in memory and the file is not
        // rewritten.
        assertEquals("150", Play.config(game).getProperty("durability_threshold_percent"));
    }
}
