package de.selrenia.toolguard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import host.boot.Launcher;

/** Starts ToolGuard in the stand-in launcher, as a player would, and returns all it printed. */
final class Play {
    private Play() {}

    static String play(Path gameDir, String... lines) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            Launcher.start(gameDir, new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
        } finally {
            System.setOut(console);
        }
        String text = out.toString(StandardCharsets.UTF_8);
        console.print(text);
        return text;
    }

    static Properties config(Path gameDir) throws Exception {
        Properties properties = new Properties();
        try (var reader = Files.newBufferedReader(gameDir.resolve("config/toolguard/config.properties"))) {
            properties.load(reader);
        }
        return properties;
    }
}
