/*
 * Checks what a session does at start-up: the entrypoints announce themselves and a default config
 * is written. Rules saved in one session protect items in the next one in the same directory.
 */
package de.selrenia.toolguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path game;

    @Test
    void startRunsTheEntrypointsAndWritesTheDefaultConfig() throws Exception {
        // A session with no input lines only starts up and stops.
        String out = Play.play(game);
        // A fresh directory starts with 0 item rules and 0 slot locks.
        assertTrue(out.contains("[ToolGuard] 1.0.2 initialisiert. Item-Regeln: 0, Slot-Locks: 0"), out);
        assertTrue(out.contains("[Fendevan+ToolGuard] Client initialisiert."), out);
        assertTrue(out.contains("[Fendevan-Schloss] Fabric-Callback registriert: ExtractItemDecorationsCallback"), out);
        Properties config = Play.config(game);
        assertEquals("15", config.getProperty("durability_threshold_percent"));
        assertEquals("true", config.getProperty("drop_protection"));
        assertEquals("11", config.getProperty("config_version"));
    }

    @Test
    void rulesSurviveARestart() throws Exception {
        // The first session saves the rule. The second loads it, counts 1 and refuses the drop.
        Play.play(game, "give 0 minecraft:diamond_pickaxe", "inventory", "click 408 337 right alt", "esc");
        String out = Play.play(game, "give 0 minecraft:diamond_pickaxe", "drop");
        assertTrue(out.contains("Item-Regeln: 1"), out);
        assertFalse(out.contains("fell into the world"), out);
    }
}
