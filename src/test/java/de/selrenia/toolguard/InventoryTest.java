package de.selrenia.toolguard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InventoryTest {
    @TempDir
    Path game;

    @Test
    void throwingAProtectedStackFromASlotIsRefusedWhileDropProtectionIsOn() throws Exception {
        String out = Play.play(game, "give 0 minecraft:diamond_pickaxe", "give 1 minecraft:dirt",
                "inventory", "click 408 337 right alt", "throw 0", "render " + game.resolve("inventory.png"), "throw 1", "esc",
                "/toolguard", "tick 2", "click 300 120", "click 800 170", "esc", "inventory", "throw 0");
        String protectionOn = out.substring(0, out.indexOf("> /toolguard"));
        assertTrue(protectionOn.contains("[frame] Drop verhindert  •  Item geschützt"), out);
        assertTrue(protectionOn.contains("[game] fell into the world: minecraft:dirt"), out);
        assertFalse(protectionOn.contains("fell into the world: minecraft:diamond_pickaxe"), out);
        assertTrue(out.substring(out.indexOf("> /toolguard")).contains("[game] fell into the world: minecraft:diamond_pickaxe"), out);
    }
}
