package de.selrenia.toolguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HudTest {
    @TempDir
    Path game;

    @Test
    void hudFramesLockedHotbarSlotsAndShowsTheNoticeAtItsStoredPlace() throws Exception {
        Play.writeConfig(game, "config_version=11", "locked_hotbar_slots=3", "hud_x=0.0", "hud_y=0.0");
        Path png = game.resolve("hud.png");
        String out = Play.play(game, "give 3 minecraft:dirt", "select 3", "drop", "render " + png);
        assertTrue(out.contains("[frame] Drop verhindert  •  Slot geschützt  •  dirt\n"), out);
        // Slot 3's frame starts at (480 - 91 + 3 * 20 + 1, 540 - 21); slot 5 has none.
        assertEquals(0xFFEE4B52, Play.pixel(png, 450, 519));
        assertEquals(0xFF3A3A3A, Play.pixel(png, 490, 519));
        // The notice's red edge at the top left corner, where hud_x = hud_y = 0 puts it.
        assertEquals(0xFFEF4A4A, Play.pixel(png, 1, 10));
    }
}
