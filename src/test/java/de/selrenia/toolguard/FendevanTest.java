/*
 * The system property "fendevan.minimum" is read by ToolGuardSyncClient.tick, which applies a
 * minimum of 20. The test expects this to turn protection on, raise the threshold to 20 and select
 * all 6 categories. It also expects the menu clicks that change categories and protection
 * elsewhere to leave these values as they are.
 */
package de.selrenia.toolguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FendevanTest {
    @TempDir
    Path game;

    @Test
    void theFendevanRequirementRaisesProtectionAndHoldsItInPlace() throws Exception {
        Play.writeConfig(game, "config_version=11", "durability_protection=false", "category_axe=false");
        // The property is set before play so that the first tick applies it. The finally block
        // clears it, so later tests in the same JVM do not see it.
        System.setProperty("fendevan.minimum", "20");
        String out;
        try {
            out = Play.play(game, "tick", "/toolguard", "tick 2", "render " + game.resolve("raised.png"),
                    "click 120 310", "click 800 170", "click 610 225", "render " + game.resolve("held.png"));
        } finally {
            System.clearProperty("fendevan.minimum");
        }
        // Output before the first "> click" holds the frames rendered before any menu input.
        String raised = out.substring(0, out.indexOf("> click"));
        assertTrue(raised.contains("[frame] BREAK AN\n") && raised.contains("[frame] MIN 20%\n") && raised.contains("[frame] 6 ausgewählt\n"), out);
        String held = out.substring(out.indexOf("> click"));
        assertTrue(held.contains("[frame] Fendevan-Leihe: mindestens 20%"), out);
        assertTrue(held.contains("[frame] BREAK AN\n") && held.contains("[frame] MIN 20%\n") && held.contains("[frame] 6 ausgewählt\n"), out);
        Properties config = Play.config(game);
        // The raised values are saved to the file as well as shown.
        assertEquals("20", config.getProperty("durability_threshold_percent"));
        assertEquals("true", config.getProperty("durability_protection"));
        assertEquals("true", config.getProperty("category_axe"));
    }
}
