package de.selrenia.toolguard;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuTest {
    @TempDir
    Path game;

    @Test
    void toolguardCommandOpensTheMenuTwoTicksLaterWithItsTexts() throws Exception {
        String out = Play.play(game, "/toolguard", "tick", "tick", "render " + game.resolve("menu.png"));
        assertTrue(out.contains("> tick\n[host] screen: none\n> tick\n[host] screen: ToolGuardScreen\n"), out);
        assertTrue(out.contains("[frame] ToolGuard\n"), out);
        assertTrue(out.contains("[frame] WERKZEUGSCHUTZ\n"), out);
        assertTrue(out.contains("[frame] MIN 15%\n"), out);
    }
}
