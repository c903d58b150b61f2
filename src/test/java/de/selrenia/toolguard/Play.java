/*
 * Runs ToolGuard through host.boot.Launcher with the given lines, joined by newlines, as its
 * input, and captures everything it prints. The other helpers read and write config.properties and
 * protected-items.txt under config/toolguard, so tests can set up a session and check what it
 * stored. Both fields of a rule line use unpadded URL-safe Base64. Rendered frames are read at GUI
 * coordinates.
 */
package de.selrenia.toolguard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import host.boot.Launcher;

/** Starts ToolGuard in the stand-in launcher, as a player would, and returns all it printed. */
final class Play {
    private Play() {}

    static String play(Path gameDir, String... lines) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush and UTF-8 make sure each printed line reaches the buffer with its German text
        // intact.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            Launcher.start(gameDir, new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
        } finally {
            // Restoring in finally keeps a failing launch from leaving System.out captured for the
            // other tests.
            System.setOut(console);
        }
        String text = out.toString(StandardCharsets.UTF_8);
        // The run is echoed to the real console so that a failing test shows what the game
        // printed.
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

    /** The rules of protected-items.txt, decoded: fingerprint TAB label. */
    static List<String> rules(Path gameDir) throws Exception {
        List<String> rules = new ArrayList<>();
        // Lines starting with "#" are skipped, and every other line must hold a tab, or parts[1]
        // throws. Both fields are decoded, so an encoded "v2|minecraft:dirt|{}" with "Erde" reads
        // as "v2|minecraft:dirt|{}\tErde".
        for (String line : Files.readAllLines(gameDir.resolve("config/toolguard/protected-items.txt"))) {
            if (line.startsWith("#")) continue;
            String[] parts = line.split("\t");
            rules.add(decode(parts[0]) + "\t" + decode(parts[1]));
        }
        return rules;
    }

    static String decode(String base64) {
        // The URL decoder also takes the unpadded text that encode writes.
        return new String(Base64.getUrlDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    static String encode(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static void writeConfig(Path gameDir, String... lines) throws Exception {
        Files.createDirectories(gameDir.resolve("config/toolguard"));
        // Files.write replaces any existing file, so each call sets the whole config.
        Files.write(gameDir.resolve("config/toolguard/config.properties"), List.of(lines));
    }

    /** A pixel of a rendered frame, at GUI coordinates (two pixels a unit). */
    static int pixel(Path png, int x, int y) throws Exception {
        // Frames are rendered at two pixels per GUI unit, so GUI (399, 328) is image pixel (798,
        // 656). getRGB returns ARGB, which matches the 0xFF… constants.
        return javax.imageio.ImageIO.read(png.toFile()).getRGB(x * 2, y * 2);
    }

    /** Writes protected-items.txt from fingerprint, label pairs. */
    static void writeRules(Path gameDir, String... fingerprintsAndLabels) throws Exception {
        List<String> lines = new ArrayList<>();
        // Arguments are taken in pairs, and an odd count throws at i + 1.
        for (int i = 0; i < fingerprintsAndLabels.length; i += 2) lines.add(encode(fingerprintsAndLabels[i]) + "\t" + encode(fingerprintsAndLabels[i + 1]));
        Files.createDirectories(gameDir.resolve("config/toolguard"));
        Files.write(gameDir.resolve("config/toolguard/protected-items.txt"), lines);
    }
}
