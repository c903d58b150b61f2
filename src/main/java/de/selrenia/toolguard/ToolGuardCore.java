/*
 * Keeps the protection state for tools: a map of protected item fingerprints with display labels,
 * nine hotbar slot locks, a durability threshold with six per-category switches, drop protection
 * and HUD placement, all in static fields. initialize loads config.properties and
 * protected-items.txt once from the loader's config directory, and most later changes rewrite the
 * matching file at once; HUD dragging is saved only through saveHudPosition. Hook code calls
 * shouldBlockDrop, hasProtectedCursor, shouldBlockHeldUse and isCritical, which read stack data
 * through DirectItemBridge and post short notices that currentNotice returns.
 * applyFendevanRequirement can force protection on and pin a minimum threshold. LOCK guards the
 * fingerprint map and slot array; the other settings are volatile.
 */
package de.selrenia.toolguard;

import de.selrenia.toolguard.integration.DirectItemBridge;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public final class ToolGuardCore {
    /**
     * Snapshot entry handed out by protectedItems: fingerprint is the map key, label the text
     * shown to the user.
     */
    public record ProtectedItem(String fingerprint, String label) {}

    /**
     * Monitor for PROTECTED and LOCKED_HOTBAR; both are read from hook threads and changed from
     * menus, so every access to them goes through this object.
     */
    private static final Object LOCK = new Object();
    /**
     * Fingerprint to label; insertion order is kept, so protectedItems and the saved file list
     * rules in the order they were added, and re-putting an existing key keeps its old position.
     */
    private static final LinkedHashMap<String, String> PROTECTED = new LinkedHashMap<>();

    private static Path baseDir;
    private static Path configFile;
    private static Path protectedFile;
    private static volatile boolean initialized;

    /**
     * Written into every saved config; loadConfig compares the stored value against it to decide
     * which upgrade resets apply and whether to rewrite the file.
     */
    private static final int CONFIG_VERSION = 11;

    /**
     * Percent of remaining durability below which a tool counts as critical; kept in 1..99 by
     * every path that sets it.
     */
    private static volatile int durabilityThreshold = 15;
    private static volatile boolean durabilityProtection = true;
    private static volatile boolean dropProtection = true;

    // Jede Werkzeugart darf separat freigegeben werden. Standard: alle Kategorien bleiben geschützt.
    private static volatile boolean categoryPickaxe = true;
    private static volatile boolean categoryAxe = true;
    private static volatile boolean categoryShovel = true;
    private static volatile boolean categoryHoe = true;
    private static volatile boolean categorySword = true;
    private static volatile boolean categoryOther = true;

    // Optionaler Zusatzschutz rein über Hotbar-Sloten. Standard bleibt leer.
    private static final boolean[] LOCKED_HOTBAR = new boolean[9];

    /**
     * HUD position as fractions of the free screen area (0..1) and a scale kept in 0.6..1.4, so
     * the placement survives window resizes.
     */
    private static volatile double hudX = 0.5D, hudY = 0.10D, hudScale = 0.9D;
    private static volatile String notice = "";
    /**
     * Epoch milliseconds until which notice is still returned by currentNotice.
     */
    private static volatile long noticeUntil;
    /**
     * Time of the last block notice, used to throttle repeated block messages to one per 350 ms.
     */
    private static volatile long lastBlockNotice;
    /**
     * Time of the last accepted item toggle, used to drop repeated toggle events within 250 ms.
     */
    private static volatile long lastToggleAt;
    private static volatile long lastHookHeartbeat;
    /**
     * Each hook stamps its own field; a value above zero means that hook has fired at least once
     * since start.
     */
    private static volatile long lastDurabilityHook, lastWorldDropHook, lastInventoryDropHook, lastInventoryClickHook, lastAltLockAction;
    private static volatile String lastHookError = "";

    // Zentrale Fendevan-Freigabe. Diese Werte erzwingen den Schutz.
    private static volatile boolean fendevanProtectionRequired;
    private static volatile int fendevanMinimumPercent;
    private static volatile boolean fendevanWebConnected;
    /**
     * Text shown until setFendevanWebStatus is first called.
     */
    private static volatile String fendevanWebStatus = "Warte auf Fendevan-Verbindung ...";
    private static volatile String fendevanProtectedItems = "";

    private ToolGuardCore() {}

    /**
     * Synchronized and guarded by the flag, so only the first call loads anything. The flag is set
     * before the try, so a failed load leaves it true and later calls return without retrying; the
     * paths then stay as far as they were resolved.
     */
    public static synchronized void initialize() {
        if (initialized) return;
        initialized = true;
        try {
            // Throws if the loader class is not present; the catch below logs it and the file
            // paths stay null, which makes loadConfig, saveConfig and saveProtected return early.
            baseDir = resolveConfigDir().resolve("toolguard");
            Files.createDirectories(baseDir);
            configFile = baseDir.resolve("config.properties");
            protectedFile = baseDir.resolve("protected-items.txt");
            // Config first, protected items second; the startup log line then reports counts from
            // both.
            loadConfig();
            loadProtected();
            System.out.println("[ToolGuard] 1.0.2 initialisiert. Item-Regeln: " + protectedCount() + ", Slot-Locks: " + lockedHotbarCount());
        } catch (Throwable t) {
            System.err.println("[ToolGuard] Initialisierung fehlgeschlagen:");
            t.printStackTrace();
        }
    }

    private static Path resolveConfigDir() throws Exception {
        // Looks up the loader through reflection, so this class compiles without the loader API;
        // getInstance is static, hence invoke(null).
        Class<?> loaderClass = Class.forName("net.fabricmc.loader.api.FabricLoader");
        Object loader = loaderClass.getMethod("getInstance").invoke(null);
        return (Path) loaderClass.getMethod("getConfigDir").invoke(loader);
    }

    /**
     * A missing file is created with the current in-memory defaults, so a first start always
     * leaves a complete config on disk.
     */
    private static void loadConfig() {
        if (configFile == null || !Files.isRegularFile(configFile)) {
            saveConfig();
            return;
        }
        Properties p = new Properties();
        try (BufferedReader reader = Files.newBufferedReader(configFile, StandardCharsets.UTF_8)) {
            p.load(reader);
            // Missing or unparsable values fall back, then clamp; for example "0" becomes 1 and
            // "150" becomes 99.
            durabilityThreshold = clamp(parseInt(p.getProperty("durability_threshold_percent"), 15), 1, 99);
            // Boolean.parseBoolean yields true only for "true" in any case; any other text, such
            // as "yes", turns the switch off, while a missing key uses the default "true".
            durabilityProtection = Boolean.parseBoolean(p.getProperty("durability_protection", "true"));
            dropProtection = Boolean.parseBoolean(p.getProperty("drop_protection", "true"));
            categoryPickaxe = Boolean.parseBoolean(p.getProperty("category_pickaxe", "true"));
            categoryAxe = Boolean.parseBoolean(p.getProperty("category_axe", "true"));
            categoryShovel = Boolean.parseBoolean(p.getProperty("category_shovel", "true"));
            categoryHoe = Boolean.parseBoolean(p.getProperty("category_hoe", "true"));
            categorySword = Boolean.parseBoolean(p.getProperty("category_sword", "true"));
            categoryOther = Boolean.parseBoolean(p.getProperty("category_other", "true"));
            // Slot locks go through LOCK because the array is shared with hook threads.
            loadLockedHotbar(p.getProperty("locked_hotbar_slots", ""));
            hudX = clampDouble(parseDouble(p.getProperty("hud_x"), 0.5D), 0.0D, 1.0D);
            hudY = clampDouble(parseDouble(p.getProperty("hud_y"), 0.10D), 0.0D, 1.0D);
            hudScale = clampDouble(parseDouble(p.getProperty("hud_scale"), 0.9D), 0.6D, 1.4D);
            // A file with no version key counts as version 0, so it receives both upgrade resets
            // below.
            int version = parseInt(p.getProperty("config_version"), 0);
            if (version < 5) {
                // Ältere Konfigurationen: Haltbarkeitsschutz wieder aktivieren.
                durabilityProtection = true;
            }
            if (version < 11) {
                // Ältere Konfigurationen: alle Werkzeugarten wieder schützen.
                categoryPickaxe = true; categoryAxe = true; categoryShovel = true;
                categoryHoe = true; categorySword = true; categoryOther = true;
            }
            // Rewriting stamps the current version, so the resets above run only once and later
            // user choices survive the next load.
            if (version < CONFIG_VERSION) saveConfig();
        } catch (Throwable t) {
            System.err.println("[ToolGuard] config.properties konnte nicht gelesen werden: " + t.getMessage());
        }
    }

    /**
     * Rebuilds the whole file from memory on every call, so all settings are written together,
     * never just the changed one.
     */
    private static void saveConfig() {
        if (configFile == null) return;
        Properties p = new Properties();
        p.setProperty("config_version", Integer.toString(CONFIG_VERSION));
        p.setProperty("durability_threshold_percent", Integer.toString(durabilityThreshold));
        p.setProperty("durability_protection", Boolean.toString(durabilityProtection));
        p.setProperty("drop_protection", Boolean.toString(dropProtection));
        p.setProperty("category_pickaxe", Boolean.toString(categoryPickaxe));
        p.setProperty("category_axe", Boolean.toString(categoryAxe));
        p.setProperty("category_shovel", Boolean.toString(categoryShovel));
        p.setProperty("category_hoe", Boolean.toString(categoryHoe));
        p.setProperty("category_sword", Boolean.toString(categorySword));
        p.setProperty("category_other", Boolean.toString(categoryOther));
        // Stored as a comma list of slot indexes, for example "0,4" for slots 1 and 5; an empty
        // string means no locks.
        p.setProperty("locked_hotbar_slots", lockedHotbarConfigValue());
        p.setProperty("hud_x", Double.toString(hudX));
        p.setProperty("hud_y", Double.toString(hudY));
        p.setProperty("hud_scale", Double.toString(hudScale));
        try (BufferedWriter writer = Files.newBufferedWriter(configFile, StandardCharsets.UTF_8)) {
            p.store(writer, "ToolGuard - Minecraft 26.3");
        } catch (Throwable t) {
            System.err.println("[ToolGuard] Konfiguration konnte nicht gespeichert werden: " + t.getMessage());
        }
    }

    /**
     * Replaces the map with the file contents; lines are base64url(fingerprint), a tab, then
     * base64url(label).
     */
    private static void loadProtected() {
        synchronized (LOCK) {
            PROTECTED.clear();
            // No file yet simply means no rules; the map was already cleared above.
            if (protectedFile == null || !Files.isRegularFile(protectedFile)) return;
            try (BufferedReader reader = Files.newBufferedReader(protectedFile, StandardCharsets.UTF_8)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // The header written by saveProtected starts with '#', so it is skipped here.
                    if (line.isBlank() || line.startsWith("#")) continue;
                    // Limit 2 splits at the first tab only; base64url text never contains a tab,
                    // so any extra tab lands in the label part and fails decoding.
                    String[] parts = line.split("\\t", 2);
                    if (parts.length != 2) continue;
                    try {
                        String fingerprint = decode(parts[0]);
                        String label = decode(parts[1]);
                        // Blank fingerprints are dropped; a blank label is replaced with a default
                        // text. A repeated fingerprint overwrites the earlier label.
                        if (!fingerprint.isBlank()) PROTECTED.put(fingerprint, label.isBlank() ? "Geschütztes Item" : label);
                    } catch (IllegalArgumentException ignored) {
                        // Korrupte Zeilen überspringen und den Rest weiter lesen.
                    }
                }
            } catch (Throwable t) {
                System.err.println("[ToolGuard] Schutzliste konnte nicht gelesen werden: " + t.getMessage());
            }
        }
    }

    /**
     * Holds LOCK while writing, so a toggle on another thread waits until the file matches the map
     * it just iterated.
     */
    private static void saveProtected() {
        if (protectedFile == null) return;
        synchronized (LOCK) {
            try (BufferedWriter writer = Files.newBufferedWriter(protectedFile, StandardCharsets.UTF_8)) {
                // Header starts with '#' so loadProtected skips it.
                writer.write("# ToolGuard protected items - fingerprint<TAB>display label\n");
                for (Map.Entry<String, String> e : PROTECTED.entrySet()) {
                    writer.write(encode(e.getKey()));
                    writer.write('\t');
                    writer.write(encode(e.getValue()));
                    writer.write('\n');
                }
            } catch (Throwable t) {
                System.err.println("[ToolGuard] Schutzliste konnte nicht gespeichert werden: " + t.getMessage());
            }
        }
    }

    /**
     * URL-safe Base64 without padding keeps tabs and newlines in labels or fingerprints from
     * breaking the one-rule-per-line format.
     */
    private static String encode(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Throws IllegalArgumentException on bad input; loadProtected catches that per line.
     */
    private static String decode(String text) {
        return new String(Base64.getUrlDecoder().decode(text), StandardCharsets.UTF_8);
    }

    /**
     * Catches everything, so a null value, which throws NumberFormatException, also yields the
     * fallback.
     */
    private static int parseInt(String value, int fallback) {
        try { return Integer.parseInt(value); } catch (Throwable ignored) { return fallback; }
    }

    private static double parseDouble(String value, double fallback) {
        try { return Double.parseDouble(value); } catch (Throwable ignored) { return fallback; }
    }

    /**
     * Clears all slots first, so slots absent from the value end up unlocked; entries outside 0..8
     * or not numbers are skipped, for example " 3, x, 12" locks only slot 3.
     */
    private static void loadLockedHotbar(String value) {
        synchronized (LOCK) {
            for (int i = 0; i < LOCKED_HOTBAR.length; i++) LOCKED_HOTBAR[i] = false;
            if (value == null || value.isBlank()) return;
            for (String part : value.split(",")) {
                try {
                    int slot = Integer.parseInt(part.trim());
                    if (slot >= 0 && slot < LOCKED_HOTBAR.length) LOCKED_HOTBAR[slot] = true;
                } catch (Throwable ignored) {
                    // Defekte Slotwerte werden still ignoriert.
                }
            }
        }
    }

    /**
     * Inverse of loadLockedHotbar: slots 0 and 4 locked give "0,4".
     */
    private static String lockedHotbarConfigValue() {
        StringBuilder out = new StringBuilder();
        synchronized (LOCK) {
            for (int i = 0; i < LOCKED_HOTBAR.length; i++) {
                if (!LOCKED_HOTBAR[i]) continue;
                if (out.length() > 0) out.append(',');
                out.append(i);
            }
        }
        return out.toString();
    }

    /**
     * Bounds are inclusive; with 1 and 99, 0 gives 1 and 100 gives 99.
     */
    private static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }
    private static double clampDouble(double value, double min, double max) { return Math.max(min, Math.min(max, value)); }

    public static int durabilityThreshold() { return durabilityThreshold; }
    public static boolean durabilityProtection() { return durabilityProtection; }
    public static boolean dropProtection() { return dropProtection; }

    /**
     * Counts the six category switches; allToolCategoriesEnabled compares the result to 6.
     */
    public static int selectedCategoryCount() {
        int n = 0;
        if (categoryPickaxe) n++; if (categoryAxe) n++; if (categoryShovel) n++;
        if (categoryHoe) n++; if (categorySword) n++; if (categoryOther) n++;
        return n;
    }

    public static boolean allToolCategoriesEnabled() { return selectedCategoryCount() == 6; }

    public static boolean fendevanProtectionRequired() { return fendevanProtectionRequired; }
    public static int fendevanMinimumPercent() { return fendevanMinimumPercent; }
    public static boolean fendevanWebConnected() { return fendevanWebConnected; }
    public static String fendevanWebStatus() { return fendevanWebStatus; }
    public static String fendevanProtectedItems() { return fendevanProtectedItems; }

    /**
     * A blank status is replaced with a default text chosen by the connected flag.
     */
    public static void setFendevanWebStatus(boolean connected, String status) {
        fendevanWebConnected = connected;
        fendevanWebStatus = status == null || status.isBlank() ? (connected ? "Verbunden" : "Nicht verbunden") : status;
    }

    /**
     * The minimum is 0 while not required and otherwise clamped to 1..99. Lifting the requirement
     * stores the new values but reverts none of the settings it had forced.
     */
    public static void applyFendevanRequirement(boolean required, int minimumPercent, String items) {
        fendevanProtectionRequired = required;
        fendevanMinimumPercent = required ? clamp(minimumPercent, 1, 99) : 0;
        fendevanProtectedItems = items == null ? "" : items;
        if (!required) return;

        boolean changed = false;
        // Each step raises protection only; for example threshold 10 with minimum 20 becomes 20,
        // while threshold 30 stays 30.
        if (!durabilityProtection) { durabilityProtection = true; changed = true; }
        if (durabilityThreshold < fendevanMinimumPercent) { durabilityThreshold = fendevanMinimumPercent; changed = true; }
        if (!categoryPickaxe) { categoryPickaxe = true; changed = true; }
        if (!categoryAxe) { categoryAxe = true; changed = true; }
        if (!categoryShovel) { categoryShovel = true; changed = true; }
        if (!categoryHoe) { categoryHoe = true; changed = true; }
        if (!categorySword) { categorySword = true; changed = true; }
        if (!categoryOther) { categoryOther = true; changed = true; }
        // Writes and notifies only when a setting actually moved, so repeated calls with the same
        // requirement cause no disk writes.
        if (changed) {
            saveConfig();
            setNotice("Fendevan-Schutz aktiv: mindestens " + fendevanMinimumPercent + "% für alle Werkzeuge");
        }
    }

    /**
     * Unknown or null kinds count as disabled, so isCritical returns false for them.
     */
    public static boolean categoryEnabled(String kind) {
        if (kind == null) return false;
        return switch (kind) {
            case "pickaxe" -> categoryPickaxe;
            case "axe" -> categoryAxe;
            case "shovel" -> categoryShovel;
            case "hoe" -> categoryHoe;
            case "sword" -> categorySword;
            case "other" -> categoryOther;
            default -> false;
        };
    }

    /**
     * While the requirement is active every toggle is refused, including ones that would turn a
     * category on.
     */
    public static void toggleCategory(String kind) {
        if (kind == null) return;
        if (fendevanProtectionRequired) {
            setNotice("Fendevan-Leihe aktiv: Alle Werkzeugarten müssen geschützt bleiben.");
            return;
        }
        switch (kind) {
            case "pickaxe" -> categoryPickaxe = !categoryPickaxe;
            case "axe" -> categoryAxe = !categoryAxe;
            case "shovel" -> categoryShovel = !categoryShovel;
            case "hoe" -> categoryHoe = !categoryHoe;
            case "sword" -> categorySword = !categorySword;
            case "other" -> categoryOther = !categoryOther;
            // Unknown kinds return before saving, so no file write or notice happens.
            default -> { return; }
        }
        saveConfig();
        // Reads the switch back through categoryEnabled, so the notice shows the state after the
        // flip.
        setNotice("Toolbreak-Kategorie " + categoryLabel(kind) + ": " + (categoryEnabled(kind) ? "AN" : "AUS"));
    }

    /**
     * Out-of-range slots count as unlocked instead of throwing.
     */
    public static boolean isHotbarSlotLocked(int slot) {
        if (slot < 0 || slot >= LOCKED_HOTBAR.length) return false;
        synchronized (LOCK) { return LOCKED_HOTBAR[slot]; }
    }

    public static int lockedHotbarCount() {
        int n = 0;
        synchronized (LOCK) {
            for (boolean locked : LOCKED_HOTBAR) if (locked) n++;
        }
        return n;
    }

    /**
     * The new state is copied out under LOCK, then the config is saved outside it; saveConfig
     * takes LOCK again through lockedHotbarConfigValue.
     */
    public static void toggleHotbarSlot(int slot) {
        if (slot < 0 || slot >= LOCKED_HOTBAR.length) return;
        boolean locked;
        synchronized (LOCK) {
            LOCKED_HOTBAR[slot] = !LOCKED_HOTBAR[slot];
            locked = LOCKED_HOTBAR[slot];
        }
        saveConfig();
        // Slot numbers in the notice are shown 1-based, so slot 0 appears as "Hotbar-Slot 1".
        setNotice("Hotbar-Slot " + (slot + 1) + (locked ? " gesperrt" : " entsperrt"));
    }

    /**
     * Compares by reference, so only the same stack object in a hotbar slot matches; an equal copy
     * gives -1. Any bridge error also gives -1.
     */
    public static int hotbarSlotForStack(Object stack) {
        if (stack == null) return -1;
        try {
            for (int slot = 0; slot < LOCKED_HOTBAR.length; slot++) {
                if (DirectItemBridge.hotbarStack(slot) == stack) return slot;
            }
        } catch (Throwable ignored) {}
        return -1;
    }

    /**
     * Slot locks apply only to the very stack object found in a locked hotbar slot, per
     * hotbarSlotForStack.
     */
    public static boolean isSlotLockedStack(Object stack) {
        int slot = hotbarSlotForStack(stack);
        return slot >= 0 && isHotbarSlotLocked(slot);
    }

    /**
     * Delegates to PerfCache; nothing in this class computes the visual lock state.
     */
    public static boolean isVisuallyLocked(Object stack) {
        return PerfCache.isVisuallyLocked(stack);
    }


    public static double hudX() { return hudX; }
    public static double hudY() { return hudY; }
    public static double hudScale() { return hudScale; }
    /**
     * Maps the fraction onto the free width; screen 400, item 100, hudX 0.5 gives round(0.5 * 300)
     * = 150. A too-wide item gives 0.
     */
    public static int hudPixelX(int screenWidth, int itemWidth) { return (int)Math.round(hudX * Math.max(0, screenWidth - itemWidth)); }
    public static int hudPixelY(int screenHeight, int itemHeight) { return (int)Math.round(hudY * Math.max(0, screenHeight - itemHeight)); }

    /**
     * Inverse of hudPixelX/Y; Math.max(1, ...) prevents division by zero when the item fills the
     * screen, and the clamp keeps drags past the edge at 0 or 1. Nothing is saved here.
     */
    public static void setHudFromPixels(int x, int y, int screenWidth, int screenHeight, int itemWidth, int itemHeight) {
        int maxX = Math.max(1, screenWidth - itemWidth), maxY = Math.max(1, screenHeight - itemHeight);
        hudX = clampDouble((double) x / maxX, 0.0D, 1.0D);
        hudY = clampDouble((double) y / maxY, 0.0D, 1.0D);
    }

    public static void saveHudPosition() { saveConfig(); }

    public static void changeHudScale(double delta) {
        // Snaps to steps of 0.05 before clamping: 0.9 + 0.05 gives 19.000…/20 = 0.95, hiding
        // floating-point drift.
        hudScale = clampDouble(Math.round((hudScale + delta) * 20.0D) / 20.0D, 0.6D, 1.4D);
        saveConfig();
    }

    public static void resetHud() { hudX = 0.5D; hudY = 0.10D; hudScale = 0.9D; saveConfig(); }

    /**
     * Under an active requirement a step below the minimum is replaced by the minimum: threshold
     * 20, minimum 20, delta -5 gives 15, which is refused and 20 is kept.
     */
    public static void changeThreshold(int delta) {
        int next = clamp(durabilityThreshold + delta, 1, 99);
        if (fendevanProtectionRequired && next < fendevanMinimumPercent) {
            durabilityThreshold = fendevanMinimumPercent;
            saveConfig();
            setNotice("Fendevan-Leihe: mindestens " + fendevanMinimumPercent + "% erforderlich.");
            return;
        }
        durabilityThreshold = next;
        saveConfig();
        setNotice("Haltbarkeits-Stopp: unter " + durabilityThreshold + "%");
    }

    /**
     * Only switching off is blocked under the requirement; switching on is always allowed.
     */
    public static void toggleDurabilityProtection() {
        if (fendevanProtectionRequired && durabilityProtection) {
            setNotice("Fendevan-Leihe aktiv: Werkzeugschutz kann nicht deaktiviert werden.");
            return;
        }
        durabilityProtection = !durabilityProtection;
        saveConfig();
        setNotice("Haltbarkeitsschutz " + (durabilityProtection ? "aktiv" : "aus"));
    }

    /**
     * Not tied to the requirement, so drop protection can always be switched.
     */
    public static void toggleDropProtection() {
        dropProtection = !dropProtection;
        saveConfig();
        setNotice("Dropschutz " + (dropProtection ? "aktiv" : "aus"));
    }

    /**
     * Returns whether the key press was handled; see toggleStackFromInventory.
     */
    public static boolean toggleHeldFromHotkey() {
        return toggleStackFromInventory(DirectItemBridge.selectedStack());
    }

    /**
     * Reports true inside the 250 ms window without toggling, so a burst of events from one press
     * is consumed and does not flip the rule back. The timestamp is set only for a non-empty
     * stack.
     */
    public static boolean toggleStackFromInventory(Object stack) {
        long now = System.currentTimeMillis();
        if (now - lastToggleAt < 250L) return true;
        if (stack == null || DirectItemBridge.isEmpty(stack)) return false;
        lastToggleAt = now;
        toggle(stack);
        return true;
    }

    /**
     * Each heartbeat also advances ToolGuardSyncFacade, so its tick depends on hooks firing.
     */
    public static void markHooksActive() {
        lastHookHeartbeat = System.currentTimeMillis();
        ToolGuardSyncFacade.tick();
    }
    /**
     * Hooks count as active if a heartbeat arrived within the last 1.5 seconds.
     */
    public static boolean hooksActive() { return System.currentTimeMillis() - lastHookHeartbeat < 1500L; }
    public static void markDurabilityHook() { lastDurabilityHook = System.currentTimeMillis(); }
    public static void markWorldDropHook() { lastWorldDropHook = System.currentTimeMillis(); }
    public static void markInventoryDropHook() { lastInventoryDropHook = System.currentTimeMillis(); }
    /**
     * An inventory click may move or change stacks, so the cached protection state and both
     * overlays are invalidated and rebuilt on next use.
     */
    public static void markInventoryClickHook() {
        lastInventoryClickHook = System.currentTimeMillis();

        PerfCache.invalidateProtectionState();
        InventoryVisualCache.invalidate();
        FastInventoryOverlay.invalidate();
    }
    /**
     * Same invalidation as a click, since a lock action changes which stacks are protected.
     */
    public static void markAltLockAction() {
        lastAltLockAction = System.currentTimeMillis();

        PerfCache.invalidateProtectionState();
        InventoryVisualCache.invalidate();
        FastInventoryOverlay.invalidate();
    }

    public static boolean durabilityHookSeen() { return lastDurabilityHook > 0L; }
    public static boolean worldDropHookSeen() { return lastWorldDropHook > 0L; }
    public static boolean inventoryDropHookSeen() { return lastInventoryDropHook > 0L; }
    public static boolean inventoryClickHookSeen() { return lastInventoryClickHook > 0L; }
    public static boolean altLockActionSeen() { return lastAltLockAction > 0L; }
    /**
     * Stores the message so lastHookError can show it, then logs it; a null error is recorded as
     * unknown without a stack trace.
     */
    public static void toolguard$reportHookErrorUncached(String where, Throwable error) {
        String message = where + ": " + (error == null ? "unbekannt" : error.getClass().getSimpleName() + " " + error.getMessage());
        lastHookError = message;
        System.err.println("[ToolGuard] Hook-Fehler " + message);
        if (error != null) error.printStackTrace();
    }
    public static String lastHookError() { return lastHookError; }

    /**
     * Unlike the hotkey path this has no debounce and reports an empty hand with a notice.
     */
    public static void toggleHeldFromMenu() {
        Object stack = DirectItemBridge.selectedStack();
        if (stack == null || DirectItemBridge.isEmpty(stack)) {
            setNotice("Kein Item in der Hand.");
            return;
        }
        toggle(stack);
    }

    /**
     * Adds the rule if absent, removes it if present. The label is captured at lock time and shown
     * later even if the item is renamed.
     */
    private static void toggle(Object stack) {
        String fingerprint = safeFingerprint(stack);
        // A blank fingerprint means the bridge failed or returned nothing; the map is left
        // unchanged.
        if (fingerprint.isBlank()) {
            setNotice("Item konnte nicht erkannt werden.");
            return;
        }
        String label = safeLabel(stack);
        boolean locked;
        synchronized (LOCK) {
            if (PROTECTED.containsKey(fingerprint)) {
                PROTECTED.remove(fingerprint);
                locked = false;
            } else {
                PROTECTED.put(fingerprint, label);
                locked = true;
            }
        }
        // Saved after the lock is released; saveProtected takes LOCK again and writes the current
        // map.
        saveProtected();
        setNotice((locked ? "GESPERRT: " : "ENTSPERRT: ") + label);
    }

    /**
     * Looks up the v2 fingerprint first. On a miss it tries to find a rule stored under an older
     * key and rewrites it to the v2 key, saving the file once per migration. Any bridge failure
     * gives false.
     */
    public static boolean toolguard$isProtectedUncached(Object stack) {
        if (stack == null) return false;
        try {
            if (DirectItemBridge.isEmpty(stack)) return false;
            String fingerprint = safeFingerprint(stack);
            if (fingerprint.isBlank()) return false;
            synchronized (LOCK) {
                if (PROTECTED.containsKey(fingerprint)) return true;
            }

            // Alte Schutzregeln über den alten Fingerprint oder eindeutig über den Item-Schlüssel finden
            // und sofort auf den stabilen v2-Fingerprint umschreiben.
            String legacyFingerprint = safeLegacyFingerprint(stack);
            // Label and item key are read before taking LOCK so bridge calls never run while the
            // map is held.
            String label = safeLabel(stack);
            String itemKey = safeItemKey(stack);
            String migratedLabel = null;
            String migratedFrom = null;
            synchronized (LOCK) {
                // Exact match on the raw bridge fingerprint is preferred over the item-key search
                // below.
                if (!legacyFingerprint.isBlank() && PROTECTED.containsKey(legacyFingerprint)) {
                    migratedFrom = legacyFingerprint;
                    migratedLabel = PROTECTED.get(legacyFingerprint);
                } else if (itemKey != null && !itemKey.isBlank()) {
                    String prefix = itemKey + "|";
                    ArrayList<String> candidates = new ArrayList<>();
                    ArrayList<String> exactLabelCandidates = new ArrayList<>();
                    for (Map.Entry<String, String> entry : PROTECTED.entrySet()) {
                        String existing = entry.getKey();
                        // Only non-v2 keys of the same item are candidates; the '|' in the prefix
                        // keeps a key like "a:b" from matching "a:bc|...".
                        if (existing == null || existing.startsWith("v2|") || !existing.startsWith(prefix)) continue;
                        candidates.add(existing);
                        if (label.equals(entry.getValue())) exactLabelCandidates.add(existing);
                    }
                    // A single label match wins; otherwise one candidate overall. With two
                    // candidates and neither label matching, nothing is migrated and the call
                    // returns false.
                    if (exactLabelCandidates.size() == 1) migratedFrom = exactLabelCandidates.get(0);
                    else if (candidates.size() == 1) migratedFrom = candidates.get(0);
                    if (migratedFrom != null) migratedLabel = PROTECTED.get(migratedFrom);
                }
                if (migratedFrom != null) {
                    PROTECTED.remove(migratedFrom);
                    // The old label is kept unless it is blank, in which case the current item
                    // label is used.
                    PROTECTED.put(fingerprint, migratedLabel == null || migratedLabel.isBlank() ? label : migratedLabel);
                }
            }
            if (migratedFrom != null) {
                saveProtected();
                System.out.println("[ToolGuard] Schutzregel auf restart-stabilen Fingerprint migriert: " + label);
                return true;
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Item rules and slot locks both block; with drop protection off neither is checked.
     */
    public static boolean shouldBlockDrop(Object stack) {
        if (!dropProtection) return false;
        boolean itemProtected = isProtected(stack);
        boolean slotLocked = isSlotLockedStack(stack);
        boolean protectedNow = itemProtected || slotLocked;
        if (protectedNow) {
            // The reason names the slot only when the slot lock alone caused the block.
            blockNotice("Drop verhindert  •  " + ((slotLocked && !itemProtected) ? "Slot geschützt" : "Item geschützt") + "  •  " + safeLabel(stack));
        }
        return protectedNow;
    }

    /**
     * Checks only item rules for the cursor stack; slot locks are not consulted here.
     */
    public static boolean hasProtectedCursor() {
        if (!dropProtection) return false;
        try {
            boolean protectedNow = isProtected(DirectItemBridge.cursorStack());
            if (protectedNow) blockNotice("Erst das geschützte Item vom Mauszeiger ablegen.");
            return protectedNow;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Blocks use of the selected stack once it is critical, showing the remaining percent with one
     * decimal.
     */
    public static boolean shouldBlockHeldUse() {
        if (!durabilityProtection) return false;
        Object stack = DirectItemBridge.selectedStack();
        if (!isCritical(stack)) return false;
        blockNotice("Werkzeug geschützt  •  " + formatPercent(remainingPercent(stack)) + "% Rest");
        return true;
    }


    /**
     * A tool qualifies only if its category is enabled and it has a positive max damage; example:
     * max 250, damage 220 leaves 12.0%, below a threshold of 15, so it is critical.
     */
    public static boolean isCritical(Object stack) {
        if (!durabilityProtection || stack == null) return false;
        try {
            if (DirectItemBridge.isEmpty(stack)) return false;
            if (!toolbreakCategoryEnabled(stack)) return false;
            int max = DirectItemBridge.maxDamage(stack);
            if (max <= 0) return false;
            return remainingPercent(stack) < durabilityThreshold;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns 100 for empty, non-damageable or unreadable stacks, so those never count as
     * critical. Negative damage counts as 0 and damage beyond max as 0% left.
     */
    public static double remainingPercent(Object stack) {
        try {
            if (stack == null || DirectItemBridge.isEmpty(stack)) return 100.0D;
            int max = DirectItemBridge.maxDamage(stack);
            int damage = DirectItemBridge.damage(stack);
            if (max <= 0) return 100.0D;
            int clampedDamage = Math.max(0, damage);
            int remaining = Math.max(0, max - clampedDamage);
            // Example: max 1561, damage 1400 gives 161 * 100 / 1561 ≈ 10.3.
            return remaining * 100.0D / max;
        } catch (Throwable ignored) {
            return 100.0D;
        }
    }

    /**
     * Matches on the lowercased item key; anything without one of the five tool patterns,
     * including an empty key from a bridge failure, becomes "other".
     */
    public static String toolCategory(Object stack) {
        String key = safeItemKey(stack).toLowerCase(Locale.ROOT);
        if (key.endsWith("_pickaxe") || key.contains(":pickaxe") || key.contains("_pickaxe")) return "pickaxe";
        if (key.endsWith("_axe") || key.contains(":axe") || key.contains("_axe")) return "axe";
        if (key.endsWith("_shovel") || key.contains(":shovel") || key.contains("_shovel")) return "shovel";
        if (key.endsWith("_hoe") || key.contains(":hoe") || key.contains("_hoe")) return "hoe";
        if (key.endsWith("_sword") || key.contains(":sword") || key.contains("_sword")) return "sword";
        return "other";
    }

    public static boolean toolbreakCategoryEnabled(Object stack) {
        return categoryEnabled(toolCategory(stack));
    }

    public static String categoryLabel(String kind) {
        return switch (kind == null ? "" : kind) {
            case "pickaxe" -> "Spitzhacken";
            case "axe" -> "Äxte";
            case "shovel" -> "Schaufeln";
            case "hoe" -> "Hacken";
            case "sword" -> "Schwerter";
            case "other" -> "Sonstige";
            default -> "Unbekannt";
        };
    }

    /**
     * Never returns null, so callers can call string methods on the result.
     */
    private static String safeItemKey(Object stack) {
        try {
            String key = DirectItemBridge.itemKey(stack);
            return key == null ? "" : key;
        } catch (Throwable ignored) {
            return "";
        }
    }

    public static String heldDiagnostic() {
        try {
            Object stack = DirectItemBridge.selectedStack();
            if (stack == null || DirectItemBridge.isEmpty(stack)) return "Held: leer";
            // Called for their exceptions only: remainingPercent swallows bridge errors, so these
            // direct calls let a failing bridge show up as the error line below.
            DirectItemBridge.maxDamage(stack);
            DirectItemBridge.damage(stack);
            double remaining = remainingPercent(stack);
            boolean critical = isCritical(stack);
            boolean protectedItem = isProtected(stack);
            int slot = hotbarSlotForStack(stack);
            boolean slotLocked = slot >= 0 && isHotbarSlotLocked(slot);
            return "Held: " + safeLabel(stack)
                    + " | " + String.format(Locale.ROOT, "%.1f", remaining) + "%"
                    + " | " + categoryLabel(toolCategory(stack))
                    + " | STOP " + (critical ? "JA" : "NEIN")
                    + " | ITEM " + (protectedItem ? "LOCK" : "-")
                    + " | SLOT " + (slotLocked ? "LOCK" : "-");
        } catch (Throwable t) {
            return "Held-Diagnose Fehler: " + t.getClass().getSimpleName();
        }
    }

    /**
     * -1 when the bridge throws.
     */
    public static int selectedSlot() {
        try { return DirectItemBridge.selectedSlot(); } catch (Throwable ignored) { return -1; }
    }

    public static Object hotbarStack(int slot) {
        try { return DirectItemBridge.hotbarStack(slot); } catch (Throwable ignored) { return null; }
    }

    /**
     * Returns a copy taken under LOCK, so callers may iterate it while rules change.
     */
    public static List<ProtectedItem> protectedItems() {
        synchronized (LOCK) {
            ArrayList<ProtectedItem> out = new ArrayList<>(PROTECTED.size());
            for (Map.Entry<String, String> e : PROTECTED.entrySet()) out.add(new ProtectedItem(e.getKey(), e.getValue()));
            return out;
        }
    }

    public static int protectedCount() { synchronized (LOCK) { return PROTECTED.size(); } }

    /**
     * Exact key match only; a save and notice happen only when a rule was actually removed.
     */
    public static void removeFingerprint(String fingerprint) {
        if (fingerprint == null) return;
        String removed;
        synchronized (LOCK) { removed = PROTECTED.remove(fingerprint); }
        if (removed != null) {
            saveProtected();
            setNotice("Schutz entfernt: " + removed);
        }
    }

    /**
     * Empty once the display time has passed, so callers need no timer of their own.
     */
    public static String currentNotice() {
        return System.currentTimeMillis() <= noticeUntil ? notice : "";
    }

    /**
     * Throttled to one change per 350 ms so a held key or repeated hook does not redraw the
     * message every tick; shown for 1.8 s.
     */
    private static void blockNotice(String message) {
        long now = System.currentTimeMillis();
        if (now - lastBlockNotice < 350L) return;
        lastBlockNotice = now;
        notice = message;
        noticeUntil = now + 1800L;
    }

    /**
     * Not throttled; shown for 2.2 s and replaces any block notice still showing.
     */
    private static void setNotice(String message) {
        notice = message == null ? "" : message;
        noticeUntil = System.currentTimeMillis() + 2200L;
    }


    /**
     * Returns the v2 form, or an empty string on any failure, which callers treat as an
     * unrecognized item.
     */
    private static String safeFingerprint(Object stack) {
        try { return stableFingerprint(DirectItemBridge.fingerprint(stack)); }
        catch (Throwable ignored) { return ""; }
    }

    /**
     * Raw bridge output without v2 conversion, used only to find rules stored under the older key.
     */
    private static String safeLegacyFingerprint(Object stack) {
        try {
            String legacy = DirectItemBridge.fingerprint(stack);
            return legacy == null ? "" : legacy;
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Bildet einen v2-Fingerprint, in dem die Einträge der Komponentenliste auf oberster Ebene
     * sortiert sind. In Strings, Listen, Daten-Records und Verschachtelungen bleiben Inhalt und
     * Reihenfolge erhalten.
     */
    private static String stableFingerprint(String rawFingerprint) {
        // Already-converted input is returned unchanged, so applying this twice gives the same
        // key.
        if (rawFingerprint == null || rawFingerprint.isBlank()) return "";
        if (rawFingerprint.startsWith("v2|")) return rawFingerprint;

        int separator = rawFingerprint.indexOf('|');
        // Without a '|' there are no components to sort; "a:b" becomes "v2|a:b".
        if (separator < 0) return "v2|" + rawFingerprint;

        String itemKey = rawFingerprint.substring(0, separator);
        String components = rawFingerprint.substring(separator + 1);
        // Example: "k|{b=1, a=[x,y]}" becomes "v2|k|{a=[x,y], b=1}".
        return "v2|" + itemKey + "|" + canonicalizeComponentMap(components);
    }

    /**
     * Splits the text between the first '{' and the last '}' at top-level commas, sorts the
     * entries as strings and rejoins them with ", ". Blank input gives "{}"; text without a brace
     * pair is returned trimmed.
     */
    private static String canonicalizeComponentMap(String value) {
        if (value == null || value.isBlank()) return "{}";
        String text = value.trim();
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        if (start < 0 || end <= start) return text;

        String prefix = text.substring(0, start + 1);
        String inner = text.substring(start + 1, end);
        String suffix = text.substring(end);

        ArrayList<String> entries = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        int brace = 0;
        int bracket = 0;
        int paren = 0;
        int angle = 0;
        boolean quoted = false;
        boolean escaped = false;

        for (int i = 0; i < inner.length(); i++) {
            char c = inner.charAt(i);
            // Inside quotes every character is copied as is; a backslash escapes the next
            // character, so an escaped quote does not end the string.
            if (quoted) {
                current.append(c);
                if (escaped) escaped = false;
                else if (c == '\\') escaped = true;
                else if (c == '"') quoted = false;
                continue;
            }

            if (c == '"') {
                quoted = true;
                current.append(c);
                continue;
            }

            switch (c) {
                case '{' -> brace++;
                case '}' -> brace--;
                case '[' -> bracket++;
                case ']' -> bracket--;
                case '(' -> paren++;
                case ')' -> paren--;
                case '<' -> angle++;
                // A '>' with no open '<' is kept as text and does not push the depth below zero.
                case '>' -> { if (angle > 0) angle--; }
                default -> {
                    // Only commas at depth zero separate entries; commas inside nested braces,
                    // brackets, parentheses or angle brackets stay part of the entry.
                    if (c == ',' && brace == 0 && bracket == 0 && paren == 0 && angle == 0) {
                        String entry = current.toString().trim();
                        // Empty pieces from repeated commas are dropped.
                        if (!entry.isEmpty()) entries.add(entry);
                        current.setLength(0);
                        continue;
                    }
                }
            }
            current.append(c);
        }

        String last = current.toString().trim();
        if (!last.isEmpty()) entries.add(last);
        // Plain string order, so the result depends on entry text only, not on the order the
        // bridge produced.
        Collections.sort(entries);
        return prefix + String.join(", ", entries) + suffix;
    }

    /**
     * Falls back to "Item" for null, blank or failing names, so notices always have text.
     */
    private static String safeLabel(Object stack) {
        try {
            String label = DirectItemBridge.displayName(stack);
            return label == null || label.isBlank() ? "Item" : label;
        } catch (Throwable ignored) {
            return "Item";
        }
    }

    /**
     * Locale.ROOT keeps '.' as decimal separator whatever the system locale.
     */
    private static String formatPercent(double percent) {
        return String.format(Locale.ROOT, "%.1f", percent);
    }

    /**
     * Both delegate to PerfCache; this class holds no cached answer itself.
     */
    public static boolean isProtected(Object stack) { return PerfCache.isProtected(stack); }
    public static void reportHookError(String where, Throwable error) { PerfCache.reportHookError(where, error); }
}
