/*
 * Every test opens the inventory screen and clicks hotbar slots at the positions given in the
 * class note. The tests check that the lock gestures work, that a protected stack cannot leave
 * through the cursor or a throw, and that locked slots are marked.
 */
package de.selrenia.toolguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The inventory screen lies at (392, 187); hotbar slot i at (400 + 18 i, 329), its middle at (408 + 18 i, 337). */
class InventoryTest {
    @TempDir
    Path game;

    @Test
    void aProtectedStackOnTheCursorIsNotThrownOutsideNorByClosing() throws Exception {
        // Alt-right-click protects the pickaxe. A plain click lifts it onto the cursor, and the
        // click at (100, 100), outside the window, must not throw it.
        String out = Play.play(game, "give 0 minecraft:diamond_pickaxe", "inventory", "click 408 337 right alt",
                "click 408 337", "click 100 100", "esc", "items", "click 408 337", "esc");
        assertFalse(out.contains("fell into the world"), out);
        // The first esc leaves the screen open, because closing would throw the protected cursor
        // stack.
        assertTrue(out.contains("> esc\n[host] screen: InventoryScreen\n"), out);
        assertTrue(out.contains("[game] selected slot 0, cursor: minecraft:diamond_pickaxe\n"), out);
        // Once the stack is clicked back into slot 0, esc closes the screen.
        assertTrue(out.endsWith("> esc\n[host] screen: none\n"), out);
    }

    @Test
    void altRightClickLocksTheItemAndAltShiftRightClickTogglesItsHotbarSlot() throws Exception {
        // x 498 is slot 5 (408 + 5 · 18), which is empty, so only the notice is printed and no
        // rule is made. x 426 is slot 1, whose lock is stored as "1".
        String out = Play.play(game, "give 0 minecraft:diamond_pickaxe", "give 1 minecraft:dirt", "inventory",
                "click 498 337 right alt", "click 408 337 right alt", "click 426 337 right shift alt");
        assertTrue(out.contains("[ToolGuard] Inventar-Slot nicht erkannt"), out);
        // A new rule uses the "v2|id|{components}" fingerprint, and the item name serves as its
        // label.
        assertEquals("v2|minecraft:diamond_pickaxe|{}\tdiamond pickaxe", String.join("\n", Play.rules(game)));
        assertEquals("1", Play.config(game).getProperty("locked_hotbar_slots"));

        // This second session loads slot 1 as already locked, so the same gesture unlocks it and
        // leaves an empty list.
        Play.play(game, "give 1 minecraft:dirt", "inventory", "click 426 337 right shift alt");
        assertEquals("", Play.config(game).getProperty("locked_hotbar_slots"));
    }

    @Test
    void lockedStacksAreMarkedAndTheToolGuardLinkOpensTheMenu() throws Exception {
        Path png = game.resolve("inventory.png");
        String out = Play.play(game, "give 0 minecraft:diamond_pickaxe", "give 1 minecraft:dirt", "inventory",
                "click 408 337 right alt", "release 10 10", "render " + png, "click 490 170", "tick 2");
        // ToolGuard's frame around slot 0; slot 1 keeps its plain edge.
        assertEquals(0xFFEE4B52, Play.pixel(png, 399, 328));
        // (417, 328) is one unit above and to the left of slot 1 at (418, 329), the same offset as
        // the pixel checked for slot 0.
        assertEquals(0xFF373737, Play.pixel(png, 417, 328));
        assertTrue(out.contains("[frame] ToolGuard\n"), out);
        // The link at (490, 170) opens the menu, which replaces the inventory two ticks later.
        assertTrue(out.endsWith("> tick 2\n[host] screen: ToolGuardScreen\n"), out);
    }

    @Test
    void throwingAProtectedStackFromASlotIsRefusedWhileDropProtectionIsOn() throws Exception {
        // On the locks tab, the click at (800, 170) turns drop protection off, and after that the
        // same "throw 0" lets the pickaxe fall.
        String out = Play.play(game, "give 0 minecraft:diamond_pickaxe", "give 1 minecraft:dirt",
                "inventory", "click 408 337 right alt", "throw 0", "render " + game.resolve("inventory.png"), "throw 1", "esc",
                "/toolguard", "tick 2", "click 300 120", "click 800 170", "esc", "inventory", "throw 0");
        // Everything before "> /toolguard" ran with drop protection on.
        String protectionOn = out.substring(0, out.indexOf("> /toolguard"));
        assertTrue(protectionOn.contains("[frame] Drop verhindert  •  Item geschützt"), out);
        assertTrue(protectionOn.contains("[game] fell into the world: minecraft:dirt"), out);
        assertFalse(protectionOn.contains("fell into the world: minecraft:diamond_pickaxe"), out);
        assertTrue(out.substring(out.indexOf("> /toolguard")).contains("[game] fell into the world: minecraft:diamond_pickaxe"), out);
    }
}
