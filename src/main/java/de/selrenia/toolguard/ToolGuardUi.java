/*
 * Draws a three-tab settings menu on a fixed 960×540 logical canvas, a full-screen editor for
 * placing the warning notice, the in-game hotbar lock marks and notice, and lock overlays plus a
 * menu link on container screens. Each render pass clears the shared hitbox list and records one
 * box per clickable element, so mouseClicked acts only on what the last frame drew. Menu boxes are
 * in canvas units and are hit-tested after undoing the scale and centering offset, while editor
 * boxes are in screen pixels. Settings are read from and changed through ToolGuardCore, and
 * drawing goes through DirectRenderBridge. All state is private and static, so the tab, page and
 * editor mode persist across frames.
 */
package de.selrenia.toolguard;

import de.selrenia.toolguard.integration.DirectItemBridge;
import de.selrenia.toolguard.integration.DirectRenderBridge;
import de.selrenia.toolguard.integration.DirectUiBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Renders the ToolGuard menu with tabs for tool protection, item/slot locks
 * and HUD settings, plus the editor for dragging the HUD warning into place.
 */
public final class ToolGuardUi {
    /**
     * Logical canvas size the menu is laid out on; the panel at x 58 with width 844 and y 30 with
     * height 480 leaves equal 58 and 30 unit margins, so it sits centered in the canvas.
     */
    private static final int LOGICAL_W = 960;
    private static final int LOGICAL_H = 540;
    private static final int SCREEN_DIM = 0xC5111419;
    private static final int SHADOW = 0x88000000;
    private static final int PANEL = 0xF51B2028;
    private static final int PANEL_2 = 0xFF252C37;
    private static final int PANEL_3 = 0xFF303846;
    private static final int PANEL_SOFT = 0xFF202630;
    private static final int LINE = 0xFF3B4452;
    private static final int LINE_SOFT = 0xFF323A46;
    private static final int TEXT = 0xFFF5F7FA;
    private static final int MUTED = 0xFFA7B0BD;
    private static final int MUTED_2 = 0xFF778291;
    private static final int RED = 0xFFEF4A4A;
    private static final int RED_DARK = 0xFF7A2328;
    private static final int GREEN = 0xFF59D383;
    private static final int GREEN_DARK = 0xFF214D36;
    private static final int ACCENT = 0xFFFFA62B;
    private static final int LOCK_BG = 0x42E32D35;
    private static final int LOCK_BORDER = 0xFFEE4B52;
    private static final int LOCK_SILVER = 0xFFE9EEF4;
    private static final int LOCK_HIGHLIGHT = 0xFFFFFFFF;
    private static final int LOCK_SHADE = 0xFF8B98A8;
    private static final int LOCK_DARK = 0xFF171B22;
    private static final int LOCK_GOLD = 0xFFFFC447;
    private static final int LOCK_GOLD_HI = 0xFFFFE08A;
    private static final int LOCK_GOLD_SHADOW = 0xFFC77918;
    private static final int LOCK_KEY = 0xFF4A2C13;
    /**
     * Unscaled size of the warning notice; drawNotice draws in these units, and the HUD, the
     * editor and its hit test multiply them by the same effective scale so the drawn box and the
     * grab area match.
     */
    private static final int NOTICE_W = 300;
    private static final int NOTICE_H = 26;
    /**
     * Clickable regions recorded by the most recent render; cleared at the start of every render,
     * so clicks resolve against the elements drawn in the last frame.
     */
    private static final List<Hitbox> hitboxes = new ArrayList<>();
    /**
     * Zero-based page of the protected-item list; NEXT may move it past the last page, and
     * renderLocksTab pulls it back to the last valid page on the next draw.
     */
    private static int page = 0;
    /**
     * 0 shows the tool tab, 1 the locks tab, and any other value the HUD tab.
     */
    private static int activeTab = 0;
    /**
     * Screen rectangle of the inventory menu link from its last draw; X stays -1 until the link is
     * drawn once, which makes inventoryMenuLinkClicked ignore clicks.
     */
    private static int inventoryLinkX = -1;
    private static int inventoryLinkY = -1;
    private static int inventoryLinkW = 0;
    private static int inventoryLinkH = 0;
    /**
     * While true, render shows the HUD editor instead of the menu, and clicks are hit-tested in
     * screen pixels.
     */
    private static boolean hudEditor = false;
    /**
     * Set when a left click lands on the editor's notice; only then does mouseDragged move it, and
     * mouseReleased clears it and saves.
     */
    private static boolean hudDragging = false;
    /**
     * Cursor position relative to the notice's top-left at the moment of grabbing, kept so the
     * notice does not jump to the cursor during a drag.
     */
    private static int hudDragOffsetX = 0;
    private static int hudDragOffsetY = 0;

    private ToolGuardUi() {
    }

    /**
     * Click actions a hitbox can carry; handleAction maps each one to a core call or a local state
     * change.
     */
    private enum Action {
        THRESHOLD,
        TOGGLE_BREAK,
        TOGGLE_DROP,
        TOGGLE_HELD,
        TOGGLE_CATEGORY,
        TOGGLE_SLOT,
        REMOVE,
        PREV,
        NEXT,
        HUD_EDIT,
        HUD_SCALE_DOWN,
        HUD_SCALE_UP,
        HUD_RESET,
        HUD_DONE,
        TAB_TOOL,
        TAB_LOCKS,
        TAB_HUD
    }

    /**
     * Clickable rectangle with its action and a string argument: a signed threshold delta, a
     * category key, a zero-based slot index, an item fingerprint, or empty.
     */
    private record Hitbox(int x, int y, int w, int h, Action action, String value) {
        /**
         * Half-open test: the left and top edges are inside, the right and bottom edges at x + w
         * and y + h are not, so adjacent boxes never both match one point.
         */
        boolean contains(double px, double py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }


    /**
     * Canvas-to-screen mapping: screen position = offset + logical position × scale.
     */
    private record Transform(float scale, float x, float y) {
    }

    // Fits the fixed logical canvas into the screen and centers it.
    private static Transform menuTransform(int width, int height) {
        // Scale is the smaller of the two axis ratios, capped at 1 so the menu never grows and
        // floored at 0.35. For 1920×1080 both ratios are 2, giving 1.0 with offsets 480 and 270;
        // for 480×270 the scale is 0.5 and both offsets 0. On a 200×100 screen the floor wins and
        // the x offset (200 − 336) / 2 = −68 is negative, so the canvas extends past the edges.
        float scale = Math.max(0.35F, Math.min(1.0F, Math.min(width / (float) LOGICAL_W, height / (float) LOGICAL_H)));
        return new Transform(scale, (width - LOGICAL_W * scale) * 0.5F, (height - LOGICAL_H * scale) * 0.5F);
    }

    /**
     * Per-frame drawing of the screen: dims everything, resets the hitboxes, then draws either the
     * HUD editor or the scaled menu canvas.
     */
    public static void render(Object screen, Object graphics, int mouseX, int mouseY, float tickDelta) {
        int width = DirectRenderBridge.width(screen);
        int height = DirectRenderBridge.height(screen);
        DirectRenderBridge.fill(graphics, 0, 0, width, height, SCREEN_DIM);
        // Clearing here, before either branch, keeps boxes from the other mode (menu or editor)
        // from staying clickable.
        hitboxes.clear();
        if (hudEditor) {
            renderHudEditor(graphics, width, height, mouseX, mouseY);
            return;
        }
        Transform t = menuTransform(width, height);
        // The mouse position is inverted into canvas units so hover tests inside the canvas
        // compare like with like; with scale 0.5 and offset 0, screen x 300 becomes 600.
        int lx = Math.round((mouseX - t.x) / t.scale);
        int ly = Math.round((mouseY - t.y) / t.scale);
        DirectRenderBridge.pushTransform(graphics, t.x, t.y, t.scale);
        try {
            renderMenuCanvas(graphics, lx, ly);
        } finally {
            DirectRenderBridge.popTransform(graphics);
        }
    }

    /**
     * Lays out the fixed panel: a header with logo, title and two status chips, a row of three tab
     * buttons, a 306-unit content area filled by the active tab, and a footer showing whether the
     * core's hooks are active.
     */
    private static void renderMenuCanvas(Object graphics, int mouseX, int mouseY) {
        int x = 58;
        int y = 30;
        int w = 844;
        int h = 480;

        DirectRenderBridge.fill(graphics, x + 6, y + 7, x + w + 6, y + h + 7, SHADOW);
        DirectRenderBridge.fill(graphics, x, y, x + w, y + h, PANEL);
        border(graphics, x, y, w, h, 0xFF47515F);
        DirectRenderBridge.fill(graphics, x, y, x + 4, y + h, RED);
        DirectRenderBridge.fill(graphics, x + 4, y, x + w, y + 66, PANEL_SOFT);
        DirectRenderBridge.fill(graphics, x + 4, y + 65, x + w, y + 66, LINE_SOFT);

        drawShieldLock(graphics, x + 18, y + 17);
        text(graphics, "ToolGuard", x + 54, y + 14, TEXT);
        text(graphics, "Werkzeugschutz, Dropschutz und Slot-Locks", x + 54, y + 33, MUTED);

        // The chips only display state and record no hitbox; the toggles themselves live on the
        // tab pages.
        chip(graphics, x + 650, y + 13, 82, 20, "BREAK " + (ToolGuardCore.durabilityProtection() ? "AN" : "AUS"), ToolGuardCore.durabilityProtection() ? GREEN : RED, ToolGuardCore.durabilityProtection() ? GREEN_DARK : 0xFF54262A);
        chip(graphics, x + 742, y + 13, 82, 20, "DROP " + (ToolGuardCore.dropProtection() ? "AN" : "AUS"), ToolGuardCore.dropProtection() ? GREEN : RED, ToolGuardCore.dropProtection() ? GREEN_DARK : 0xFF54262A);
        text(graphics, "ALT+Rechtsklick: Item-Lock  •  ALT+SHIFT+Rechtsklick: Slot-Lock", x + 454, y + 40, ACCENT);

        tabButton(graphics, x + 18, y + 78, 196, 28, "WERKZEUGSCHUTZ", 0, mouseX, mouseY);
        tabButton(graphics, x + 222, y + 78, 196, 28, "ITEM & SLOT LOCKS", 1, mouseX, mouseY);
        tabButton(graphics, x + 426, y + 78, 196, 28, "HUD & ANZEIGE", 2, mouseX, mouseY);

        int contentX = x + 18;
        int contentY = y + 116;
        int contentW = w - 36;
        int contentH = 306;
        DirectRenderBridge.fill(graphics, contentX, contentY, contentX + contentW, contentY + contentH, PANEL_SOFT);
        border(graphics, contentX, contentY, contentW, contentH, LINE_SOFT);
        if (activeTab == 0) {
            renderToolTab(graphics, contentX, contentY, contentW, contentH, mouseX, mouseY);
        } else if (activeTab == 1) {
            renderLocksTab(graphics, contentX, contentY, contentW, contentH, mouseX, mouseY);
        } else {
            renderHudTab(graphics, contentX, contentY, contentW, contentH, mouseX, mouseY);
        }

        // Divider 33 units above the bottom edge separates the footer status line from the content
        // area.
        DirectRenderBridge.fill(graphics, x + 4, y + h - 33, x + w, y + h - 32, LINE_SOFT);
        drawMiniShield(graphics, x + 18, y + h - 26, ToolGuardCore.hooksActive() ? GREEN : RED);
        text(graphics, ToolGuardCore.hooksActive() ? "Schutzsystem bereit" : "Schutzsystem nicht aktiv", x + 34, y + h - 26, ToolGuardCore.hooksActive() ? GREEN : RED);
        text(graphics, "/toolguard", x + 768, y + h - 26, MUTED_2);
    }

    /**
     * Tool-protection page: an on/off toggle, the threshold stepper, and a two-column grid of six
     * category toggles, each row 34 tall with 42-unit spacing.
     */
    private static void renderToolTab(Object graphics, int x, int y, int w, int h, int mouseX, int mouseY) {
        text(graphics, "Werkzeugschutz", x + 20, y + 18, TEXT);
        text(graphics, "Lege fest, welche Werkzeugarten unter der eingestellten Rest-Haltbarkeit gestoppt werden.", x + 20, y + 36, MUTED);
        button(graphics, x + w - 92, y + 14, 72, 24, ToolGuardCore.durabilityProtection() ? "AKTIV" : "AUS", Action.TOGGLE_BREAK, "", mouseX, mouseY, ToolGuardCore.durabilityProtection() ? GREEN : RED);

        DirectRenderBridge.fill(graphics, x + 20, y + 62, x + w - 20, y + 112, PANEL_2);
        border(graphics, x + 20, y + 62, w - 40, 50, LINE_SOFT);
        text(graphics, "Rest-Haltbarkeit", x + 34, y + 72, MUTED_2);
        text(graphics, "Werkzeug wird unter diesem Wert nicht mehr benutzt.", x + 34, y + 88, MUTED);
        // Each stepper button carries its signed delta as the hitbox value, which handleAction
        // parses with Integer.parseInt and passes to changeThreshold; the box between them shows
        // whatever threshold the core reports on the next draw.
        button(graphics, x + w - 338, y + 73, 38, 26, "-5", Action.THRESHOLD, "-5", mouseX, mouseY, ACCENT);
        button(graphics, x + w - 294, y + 73, 38, 26, "-1", Action.THRESHOLD, "-1", mouseX, mouseY, ACCENT);
        valueBox(graphics, x + w - 248, y + 73, 96, 26, "MIN " + ToolGuardCore.durabilityThreshold() + "%", ACCENT);
        button(graphics, x + w - 144, y + 73, 38, 26, "+1", Action.THRESHOLD, "1", mouseX, mouseY, ACCENT);
        button(graphics, x + w - 100, y + 73, 38, 26, "+5", Action.THRESHOLD, "5", mouseX, mouseY, ACCENT);

        text(graphics, "Werkzeugarten", x + 20, y + 132, TEXT);
        text(graphics, ToolGuardCore.selectedCategoryCount() + " ausgewählt", x + 128, y + 132, ACCENT);
        int rowW = 360;
        int leftX = x + 20;
        int rightX = x + 404;
        int rowY = y + 154;
        // The second string is the category key stored in the hitbox and handed to toggleCategory;
        // the first is only the visible label.
        categoryChoice(graphics, leftX, rowY, rowW, 34, "Spitzhacken", "pickaxe", mouseX, mouseY);
        categoryChoice(graphics, rightX, rowY, rowW, 34, "Äxte", "axe", mouseX, mouseY);
        rowY += 42;
        categoryChoice(graphics, leftX, rowY, rowW, 34, "Schaufeln", "shovel", mouseX, mouseY);
        categoryChoice(graphics, rightX, rowY, rowW, 34, "Hacken", "hoe", mouseX, mouseY);
        rowY += 42;
        categoryChoice(graphics, leftX, rowY, rowW, 34, "Schwerter", "sword", mouseX, mouseY);
        categoryChoice(graphics, rightX, rowY, rowW, 34, "Sonstige haltbare Items", "other", mouseX, mouseY);
    }

    /**
     * Lock page: a drop-protection toggle, counts of item and slot locks, a button that locks the
     * held item, nine hotbar slot toggles and a paged list of protected items with remove buttons.
     */
    private static void renderLocksTab(Object graphics, int x, int y, int w, int h, int mouseX, int mouseY) {
        text(graphics, "Item- & Slot-Locks", x + 20, y + 18, TEXT);
        text(graphics, "Item-Locks folgen dem Item. Slot-Locks bleiben fest auf Hotbar-Slot 1–9.", x + 20, y + 36, MUTED);
        button(graphics, x + w - 92, y + 14, 72, 24, ToolGuardCore.dropProtection() ? "AKTIV" : "AUS", Action.TOGGLE_DROP, "", mouseX, mouseY, ToolGuardCore.dropProtection() ? GREEN : RED);

        int summaryY = y + 58;
        summaryBox(graphics, x + 20, summaryY, 178, 54, "Item-Locks", Integer.toString(ToolGuardCore.protectedCount()), true);
        summaryBox(graphics, x + 210, summaryY, 178, 54, "Slot-Locks", Integer.toString(ToolGuardCore.lockedHotbarCount()), false);
        button(graphics, x + w - 184, summaryY + 14, 164, 26, "Item in Hand sperren", Action.TOGGLE_HELD, "", mouseX, mouseY, ACCENT);

        text(graphics, "Hotbar-Slots", x + 20, y + 128, TEXT);
        int slotY = y + 148;
        int slotX = x + 20;
        // Buttons are labelled 1–9 but store the zero-based index 0–8, which toggleHotbarSlot
        // receives; locked slots get the red accent.
        for (int i = 0; i < 9; i++) {
            boolean locked = ToolGuardCore.isHotbarSlotLocked(i);
            button(graphics, slotX + i * 54, slotY, 46, 30, Integer.toString(i + 1), Action.TOGGLE_SLOT, Integer.toString(i), mouseX, mouseY, locked ? RED : 0xFF66717F);
        }
        text(graphics, "Kisten und Shulker bleiben erlaubt. Slot-Locks blockieren nur Drop-Wege.", x + 20, y + 185, MUTED_2);

        text(graphics, "Geschützte Items", x + 20, y + 212, TEXT);
        List<ToolGuardCore.ProtectedItem> items = ToolGuardCore.protectedItems();
        int perPage = 2;
        // Two items per page. With 5 items maxPage is (5 − 1) / 2 = 2, so pages 0, 1 and 2 exist;
        // with none, −1 / 2 truncates to 0 in Java and the empty-state box is shown.
        int maxPage = Math.max(0, (items.size() - 1) / perPage);
        // Clamps a page left too high by NEXT or by removals before start is computed, so start
        // never passes the list size.
        if (page > maxPage) {
            page = maxPage;
        }
        // On page 2 of 5 items start is 4 and end is min(5, 6) = 5, so the last page shows one
        // row.
        int start = page * perPage;
        int end = Math.min(items.size(), start + perPage);
        int listY = y + 232;
        if (items.isEmpty()) {
            DirectRenderBridge.fill(graphics, x + 20, listY, x + w - 20, listY + 48, PANEL_2);
            border(graphics, x + 20, listY, w - 40, 48, LINE_SOFT);
            drawLockBadge(graphics, x + 32, listY + 16, 13);
            text(graphics, "Noch kein Item-Lock", x + 56, listY + 12, TEXT);
            text(graphics, "ALT + Rechtsklick auf ein Item oder über den Button oben hinzufügen.", x + 56, listY + 28, MUTED);
        } else {
            for (int i = start; i < end; i++) {
                ToolGuardCore.ProtectedItem item = items.get(i);
                int rowY = listY + (i - start) * 34;
                DirectRenderBridge.fill(graphics, x + 20, rowY, x + w - 20, rowY + 30, PANEL_2);
                border(graphics, x + 20, rowY, w - 40, 30, LINE_SOFT);
                drawLockBadge(graphics, x + 30, rowY + 9, 11);
                text(graphics, trim(item.label(), 54), x + 50, rowY + 11, TEXT);
                // The remove button passes the item's fingerprint, not its list index, as the
                // hitbox value to removeFingerprint.
                button(graphics, x + w - 104, rowY + 4, 74, 22, "Entfernen", Action.REMOVE, item.fingerprint(), mouseX, mouseY, RED);
            }
        }
        // Paging buttons appear only when the list does not fit on one page, beside the list's title.
        if (items.size() > perPage) {
            button(graphics, x + w - 156, y + 206, 42, 18, "<", Action.PREV, "", mouseX, mouseY, ACCENT);
            text(graphics, (page + 1) + " / " + (maxPage + 1), x + w - 104, y + 211, MUTED);
            button(graphics, x + w - 62, y + 206, 42, 18, ">", Action.NEXT, "", mouseX, mouseY, ACCENT);
        }
    }

    /**
     * HUD settings page: a preview notice, the scale stepper, a button that enters the editor and
     * a position reset button.
     */
    private static void renderHudTab(Object graphics, int x, int y, int w, int h, int mouseX, int mouseY) {
        text(graphics, "Warn-HUD", x + 20, y + 18, TEXT);
        text(graphics, "Position und Größe werden relativ gespeichert und bleiben bei anderen Auflösungen passend.", x + 20, y + 36, MUTED);

        DirectRenderBridge.fill(graphics, x + 20, y + 62, x + w - 20, y + 190, PANEL_2);
        border(graphics, x + 20, y + 62, w - 40, 128, LINE_SOFT);
        text(graphics, "VORSCHAU", x + 34, y + 76, MUTED_2);
        // The preview is drawn at a fixed 0.95 scale at a fixed spot, independent of the
        // configured HUD scale and position.
        DirectRenderBridge.pushTransform(graphics, x + 212, y + 105, 0.95F);
        try {
            drawNotice(graphics, "Werkzeug geschützt • 12.4% Rest", true);
        } finally {
            DirectRenderBridge.popTransform(graphics);
        }

        text(graphics, "Größe", x + 20, y + 214, TEXT);
        button(graphics, x + 78, y + 204, 34, 26, "-", Action.HUD_SCALE_DOWN, "", mouseX, mouseY, ACCENT);
        // Configured scale as a whole percent, so 1.1 shows 110%; the live HUD may still draw
        // smaller, see effectiveHudScale.
        valueBox(graphics, x + 120, y + 204, 68, 26, Math.round(ToolGuardCore.hudScale() * 100.0) + "%", 0xFF73819A);
        button(graphics, x + 196, y + 204, 34, 26, "+", Action.HUD_SCALE_UP, "", mouseX, mouseY, ACCENT);
        button(graphics, x + 20, y + 246, 150, 28, "HUD verschieben", Action.HUD_EDIT, "", mouseX, mouseY, ACCENT);
        button(graphics, x + 182, y + 246, 170, 28, "Position zurücksetzen", Action.HUD_RESET, "", mouseX, mouseY, 0xFF73819A);

        DirectRenderBridge.fill(graphics, x + 390, y + 214, x + w - 20, y + 282, PANEL_2);
        border(graphics, x + 390, y + 214, w - 410, 68, LINE_SOFT);
        text(graphics, "Tipp", x + 406, y + 226, ACCENT);
        text(graphics, "Nutze 'HUD verschieben', um die Warnung genau dort zu platzieren,", x + 406, y + 244, MUTED);
        text(graphics, "wo sie weder Herzen noch Hungerleiste oder andere Mods überdeckt.", x + 406, y + 260, MUTED);
    }

    /**
     * Draws one tab and records its hitbox; the int index maps to TAB_TOOL for 0, TAB_LOCKS for 1
     * and TAB_HUD for any other value.
     */
    private static void tabButton(Object graphics, int x, int y, int w, int h, String label, int tab, int mouseX, int mouseY) {
        boolean active = activeTab == tab;
        boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        // Active styling wins over hover, so hovering the active tab does not change its fill.
        int fill = active ? 0xFF343C49 : hovered ? 0xFF2C333E : 0xFF232933;
        DirectRenderBridge.fill(graphics, x, y, x + w, y + h, fill);
        border(graphics, x, y, w, h, active ? ACCENT : LINE_SOFT);
        if (active) {
            DirectRenderBridge.fill(graphics, x, y + h - 3, x + w, y + h, ACCENT);
        }
        text(graphics, label, x + 12, y + 10, active ? TEXT : MUTED);
        hitboxes.add(new Hitbox(x, y, w, h, tab == 0 ? Action.TAB_TOOL : tab == 1 ? Action.TAB_LOCKS : Action.TAB_HUD, ""));
    }

    /**
     * Static info box with no hitbox; item chooses the lock badge icon, otherwise the small red
     * shield.
     */
    private static void summaryBox(Object graphics, int x, int y, int w, int h, String title, String value, boolean item) {
        DirectRenderBridge.fill(graphics, x, y, x + w, y + h, PANEL_2);
        border(graphics, x, y, w, h, LINE_SOFT);
        if (item) {
            drawLockBadge(graphics, x + 14, y + 17, 12);
        } else {
            drawMiniShield(graphics, x + 15, y + 19, RED);
        }
        text(graphics, title, x + 38, y + 12, MUTED);
        text(graphics, value, x + 38, y + 29, TEXT);
    }

    /**
     * Checkbox-style row whose checked state is read from the core on every draw, so the view
     * follows any change made elsewhere.
     */
    private static void categoryChoice(Object graphics, int x, int y, int w, int h, String label, String category, int mouseX, int mouseY) {
        boolean active = ToolGuardCore.categoryEnabled(category);
        boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int accent = active ? GREEN : 0xFF596473;
        DirectRenderBridge.fill(graphics, x, y, x + w, y + h, hovered ? PANEL_3 : PANEL_2);
        border(graphics, x, y, w, h, active ? GREEN : LINE_SOFT);
        DirectRenderBridge.fill(graphics, x, y, x + 4, y + h, accent);
        text(graphics, label, x + 14, y + 13, active ? TEXT : MUTED);
        int boxX = x + w - 28;
        int boxY = y + 10;
        DirectRenderBridge.fill(graphics, boxX, boxY, boxX + 14, boxY + 14, active ? GREEN_DARK : 0xFF171C23);
        border(graphics, boxX, boxY, 14, 14, active ? GREEN : 0xFF66717F);
        if (active) {
            // The three white rectangles form the check mark inside the 14×14 box.
            DirectRenderBridge.fill(graphics, boxX + 3, boxY + 7, boxX + 5, boxY + 10, 0xFFFFFFFF);
            DirectRenderBridge.fill(graphics, boxX + 5, boxY + 9, boxX + 9, boxY + 11, 0xFFFFFFFF);
            DirectRenderBridge.fill(graphics, boxX + 8, boxY + 4, boxX + 11, boxY + 10, 0xFFFFFFFF);
        }
        hitboxes.add(new Hitbox(x, y, w, h, Action.TOGGLE_CATEGORY, category));
    }

    /**
     * Handles a click on the menu screen and returns true when it was consumed; any button other
     * than index 0, the primary one, is ignored.
     */
    public static boolean mouseClicked(Object screen, Object event, boolean inGui) {
        if (DirectRenderBridge.clickButton(event) != 0) {
            return false;
        }
        double mx = DirectRenderBridge.clickX(event);
        double my = DirectRenderBridge.clickY(event);
        if (hudEditor) {
            // Editor hitboxes are in screen pixels, so the raw click position is tested directly.
            // The loop runs over a copy of the shared list, and handleAction always returns true,
            // so the first matching box ends the search.
            List<Hitbox> editorBoxes = new ArrayList<>(hitboxes);
            for (Hitbox box : editorBoxes) {
                if (box.contains(mx, my)) {
                    if (handleAction(box)) {
                        return true;
                    }
                }
            }
            // No toolbar button was hit, so check the notice itself, using the same size and
            // position math as renderHudEditor so the grab area matches what is drawn.
            int width = DirectRenderBridge.width(screen);
            int height = DirectRenderBridge.height(screen);
            float editorScale = effectiveHudScale(width);
            int editorW = Math.max(1, Math.round(NOTICE_W * editorScale));
            int editorH = Math.max(1, Math.round(NOTICE_H * editorScale));
            int editorX = ToolGuardCore.hudPixelX(width, editorW);
            int editorY = ToolGuardCore.hudPixelY(height, editorH);
            if (mx >= editorX && mx < editorX + editorW && my >= editorY && my < editorY + editorH) {
                hudDragging = true;
                // Remembers where inside the notice the cursor grabbed; a notice at (100, 50)
                // clicked at (130, 60) stores offsets 30 and 10.
                hudDragOffsetX = (int) Math.round(mx) - editorX;
                hudDragOffsetY = (int) Math.round(my) - editorY;
                return true;
            }
            return false;
        }
        // Menu hitboxes were recorded in canvas units, so the click is mapped back through the
        // same transform render used; with scale 0.5 and offsets 0, (300, 100) becomes (600, 200).
        Transform transform = menuTransform(DirectRenderBridge.width(screen), DirectRenderBridge.height(screen));
        double localX = (mx - transform.x) / transform.scale;
        double localY = (my - transform.y) / transform.scale;
        List<Hitbox> menuBoxes = new ArrayList<>(hitboxes);
        for (Hitbox box : menuBoxes) {
            if (box.contains(localX, localY)) {
                if (handleAction(box)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies one hitbox action and always reports the click as consumed. Page and tab changes
     * stay in this class; every other action goes to the core.
     */
    private static boolean handleAction(Hitbox box) {
        switch (box.action) {
            case THRESHOLD -> ToolGuardCore.changeThreshold(Integer.parseInt(box.value));
            case TOGGLE_BREAK -> ToolGuardCore.toggleDurabilityProtection();
            case TOGGLE_DROP -> ToolGuardCore.toggleDropProtection();
            case TOGGLE_HELD -> ToolGuardCore.toggleHeldFromMenu();
            case TOGGLE_CATEGORY -> ToolGuardCore.toggleCategory(box.value);
            case TOGGLE_SLOT -> ToolGuardCore.toggleHotbarSlot(Integer.parseInt(box.value));
            case REMOVE -> ToolGuardCore.removeFingerprint(box.value);
            // PREV stops at page 0; NEXT has no upper bound here because renderLocksTab clamps it
            // on the next draw.
            case PREV -> page = Math.max(0, page - 1);
            case NEXT -> page++;
            // Entering the editor resets any stale drag flag; render switches to the editor from
            // the next frame on.
            case HUD_EDIT -> {
                hudEditor = true;
                hudDragging = false;
            }
            case HUD_SCALE_DOWN -> ToolGuardCore.changeHudScale(-0.10);
            case HUD_SCALE_UP -> ToolGuardCore.changeHudScale(0.10);
            case HUD_RESET -> ToolGuardCore.resetHud();
            // Leaving the editor also saves the HUD position, in addition to the save after each
            // drag release.
            case HUD_DONE -> {
                hudEditor = false;
                hudDragging = false;
                ToolGuardCore.saveHudPosition();
            }
            case TAB_TOOL -> activeTab = 0;
            case TAB_LOCKS -> activeTab = 1;
            case TAB_HUD -> activeTab = 2;
        }
        return true;
    }


    /**
     * Moves the grabbed notice while dragging in the editor; the event deltas are not used, and
     * the new position is the absolute cursor position minus the grab offset.
     */
    public static boolean mouseDragged(Object screen, Object event, double deltaX, double deltaY) {
        if (!hudEditor || !hudDragging) {
            return false;
        }
        int width = DirectRenderBridge.width(screen);
        int height = DirectRenderBridge.height(screen);
        float editorScale = effectiveHudScale(width);
        int editorW = Math.max(1, Math.round(NOTICE_W * editorScale));
        int editorH = Math.max(1, Math.round(NOTICE_H * editorScale));
        int newX = (int) Math.round(DirectRenderBridge.clickX(event)) - hudDragOffsetX;
        int newY = (int) Math.round(DirectRenderBridge.clickY(event)) - hudDragOffsetY;
        // Clamps the notice inside the screen, and the inner max(0, …) collapses the range to 0
        // when the notice is wider or taller than the screen. With width 320 and a 300-pixel
        // notice, x may range from 0 to 20, so a cursor-derived x of 40 becomes 20.
        newX = Math.max(0, Math.min(Math.max(0, width - editorW), newX));
        newY = Math.max(0, Math.min(Math.max(0, height - editorH), newY));
        // Hands the pixel position together with the screen and notice sizes to the core; saving
        // is left to mouseReleased and HUD_DONE.
        ToolGuardCore.setHudFromPixels(newX, newY, width, height, editorW, editorH);
        return true;
    }

    /**
     * Ends a drag and saves once, so the position is not written on every drag event.
     */
    public static boolean mouseReleased(Object screen, Object event) {
        if (hudEditor && hudDragging) {
            hudDragging = false;
            ToolGuardCore.saveHudPosition();
            return true;
        }
        return false;
    }

    /**
     * Full-screen editor in screen pixels: instructions at the top left, the notice at its current
     * position and effective scale, and a bottom toolbar with scale, reset and done buttons.
     */
    private static void renderHudEditor(Object graphics, int width, int height, int mouseX, int mouseY) {
        hitboxes.clear();
        text(graphics, "ToolGuard HUD positionieren", 18, 18, TEXT);
        text(graphics, "Ziehe die Vorschau mit der Maus. Position bleibt bei anderer Auflösung relativ erhalten.", 18, 34, MUTED);
        float editorScale = effectiveHudScale(width);
        // The position comes from the core for the scaled notice size, the same calls mouseClicked
        // and renderHud make, so the preview, the grab area and the live HUD line up.
        DirectRenderBridge.pushTransform(graphics, ToolGuardCore.hudPixelX(width, Math.max(1, Math.round(NOTICE_W * editorScale))), ToolGuardCore.hudPixelY(height, Math.max(1, Math.round(NOTICE_H * editorScale))), editorScale);
        try {
            drawNotice(graphics, "Vorschau  •  ToolGuard schützt dein Item", false);
        } finally {
            DirectRenderBridge.popTransform(graphics);
        }
        // Toolbar width is width − 30 kept between 320 and 520: width 400 gives 370, width 1000
        // gives 520, and width 300 gives 320, which puts panelX at −10.
        int panelW = Math.min(520, Math.max(320, width - 30));
        int panelX = (width - panelW) / 2;
        int panelY = height - 48;
        DirectRenderBridge.fill(graphics, panelX, panelY, panelX + panelW, panelY + 34, 0xF0202630);
        border(graphics, panelX, panelY, panelW, 34, LINE);
        text(graphics, "Größe", panelX + 12, panelY + 13, MUTED);
        button(graphics, panelX + 58, panelY + 6, 30, 22, "-", Action.HUD_SCALE_DOWN, "", mouseX, mouseY, ACCENT);
        valueBox(graphics, panelX + 94, panelY + 6, 58, 22, Math.round(ToolGuardCore.hudScale() * 100.0) + "%", 0xFF73819A);
        button(graphics, panelX + 158, panelY + 6, 30, 22, "+", Action.HUD_SCALE_UP, "", mouseX, mouseY, ACCENT);
        button(graphics, panelX + panelW - 238, panelY + 6, 96, 22, "Zurücksetzen", Action.HUD_RESET, "", mouseX, mouseY, 0xFF73819A);
        button(graphics, panelX + panelW - 132, panelY + 6, 120, 22, "Fertig", Action.HUD_DONE, "", mouseX, mouseY, GREEN);
    }

    /**
     * Per-frame in-game overlay: marks each hotbar slot whose stack is protected or whose slot is
     * locked, then draws the current notice, if any.
     */
    public static void renderHud(Object graphics) {
        int width = DirectRenderBridge.contextWidth(graphics);
        int height = DirectRenderBridge.contextHeight(graphics);
        for (int i = 0; i < 9; i++) {
            Object stack = ToolGuardCore.hotbarStack(i);
            boolean item = ToolGuardCore.isProtected(stack);
            boolean slot = ToolGuardCore.isHotbarSlotLocked(i);
            if (!item && !slot) {
                continue;
            }
            // Hotbar slots are 20 pixels apart, starting 91 pixels left of center; at width 320
            // slot 0 is at x 70 and slot 8 at x 230, with y 21 pixels above the bottom.
            int x = width / 2 - 91 + i * 20 + 1;
            int y = height - 22 + 1;
            border(graphics, x, y, 20, 20, LOCK_BORDER);
            // Size 6 selects the mini lock texture; the badge sits at the slot's upper right.
            drawLockBadge(graphics, x + 13, y + 1, 6);
        }

        String notice = ToolGuardCore.currentNotice();
        // A null or blank notice means there is nothing to warn about, so only the slot marks are
        // drawn.
        if (notice == null || notice.isBlank()) {
            return;
        }
        float scale = effectiveHudScale(width);
        int noticeW = Math.max(1, Math.round(NOTICE_W * scale));
        int noticeH = Math.max(1, Math.round(NOTICE_H * scale));
        int x = ToolGuardCore.hudPixelX(width, noticeW);
        int y = ToolGuardCore.hudPixelY(height, noticeH);
        // Messages containing "verhindert" or "geschützt", matched case-insensitively under the
        // root locale, get the red stripe and dark red border; all others get the accent stripe.
        boolean protectedNotice = notice.toLowerCase(Locale.ROOT).contains("verhindert") || notice.toLowerCase(Locale.ROOT).contains("geschützt");
        DirectRenderBridge.pushTransform(graphics, x, y, scale);
        try {
            drawNotice(graphics, notice, protectedNotice);
        } finally {
            DirectRenderBridge.popTransform(graphics);
        }
    }

    /**
     * Caps the configured HUD scale so the 300-unit notice fits within the screen width minus 8
     * pixels, but never goes below 0.45. Width 248 gives (248 − 8) / 300 = 0.8, so a configured
     * 1.0 becomes 0.8; width 100 gives about 0.31, raised to 0.45, which draws the notice 135
     * pixels wide on a 100-pixel screen.
     */
    private static float effectiveHudScale(int width) {
        float configured = (float) ToolGuardCore.hudScale();
        float fitting = Math.max(0.45F, (width - 8.0F) / NOTICE_W);
        return Math.min(configured, fitting);
    }

    /**
     * Draws the notice in its own 300×26 unit space with the origin at its top left; callers push
     * the transform that places and scales it.
     */
    private static void drawNotice(Object graphics, String message, boolean protectedNotice) {
        int w = NOTICE_W;
        int h = NOTICE_H;
        DirectRenderBridge.fill(graphics, 2, 3, 2 + w, 3 + h, SHADOW);
        DirectRenderBridge.fill(graphics, 0, 0, w, h, 0xEE1D222A);
        DirectRenderBridge.fill(graphics, 0, 0, 4, h, protectedNotice ? RED : ACCENT);
        border(graphics, 0, 0, w, h, protectedNotice ? RED_DARK : LINE);
        drawLockBadge(graphics, 10, 6, 14);
        // The message is trimmed to at most 43 characters, ellipsis included, to fit the fixed
        // notice width.
        text(graphics, trim(message, 43), 34, 9, TEXT);
    }

    /**
     * Overlay pass for container screens: outlines each slot holding a visually locked stack, then
     * draws the menu link above the background.
     */
    public static void renderAfterScreen(Object graphics, Object handledScreen, int mouseX, int mouseY) {
        try {
            if (!DirectItemBridge.isHandledScreen(handledScreen)) {
                return;
            }
            Object[] slots = DirectItemBridge.screenSlots(handledScreen);
            int originX = DirectItemBridge.screenX(handledScreen);
            int originY = DirectItemBridge.screenY(handledScreen);
            // Slot positions are relative to the screen's background origin, so they are offset by
            // originX and originY before drawing and before the 16×16 hover test.
            if (slots != null) {
                for (Object slot : slots) {
                    if (slot == null) {
                        continue;
                    }
                    Object stack = DirectItemBridge.inventorySlotStack(slot);
                    if (!ToolGuardCore.isVisuallyLocked(stack)) {
                        continue;
                    }
                    int rawX = DirectItemBridge.inventorySlotX(slot);
                    int rawY = DirectItemBridge.inventorySlotY(slot);
                    int drawX = originX + rawX;
                    int drawY = originY + rawY;
                    boolean hovered = mouseX >= drawX && mouseX < drawX + 16 && mouseY >= drawY && mouseY < drawY + 16;
                    renderProtectedInventorySlot(graphics, stack, drawX, drawY, hovered);
                }
            }
            // The link is drawn even when the slot array is null, so it stays reachable.
            renderInventoryMenuLink(graphics, originX, originY, DirectItemBridge.screenBackgroundWidth(handledScreen));
        } catch (Throwable throwable) {
            ToolGuardCore.reportHookError("screen-event-overlay", throwable);
        }
    }

    /**
     * Outline and small badge for a single 16×16 item icon; the 18×18 border sits one pixel
     * outside the icon on every side.
     */
    public static void renderProtectedItemIcon(Object graphics, Object stack, int x, int y) {
        if (!ToolGuardCore.isVisuallyLocked(stack)) {
            return;
        }
        border(graphics, x - 1, y - 1, 18, 18, LOCK_BORDER);
        drawLockBadge(graphics, x + 11, y - 1, 6);
    }

    /**
     * Same mark as renderProtectedItemIcon, with a lighter border while the slot is hovered.
     */
    public static void renderProtectedInventorySlot(Object graphics, Object stack, int x, int y, boolean hovered) {
        if (!ToolGuardCore.isVisuallyLocked(stack)) {
            return;
        }
        border(graphics, x - 1, y - 1, 18, 18, hovered ? 0xFFFF6A70 : LOCK_BORDER);
        drawLockBadge(graphics, x + 11, y - 1, 6);
    }

    /**
     * Places an 84×18 link right-aligned with the container background and 22 pixels above it, and
     * records its rectangle for click testing.
     */
    public static void renderInventoryMenuLink(Object graphics, int backgroundX, int backgroundY, int backgroundWidth) {
        int width = DirectRenderBridge.contextWidth(graphics);
        int w = 84;
        int h = 18;
        int x = backgroundX + backgroundWidth - w;
        // y is floored at 4 so the link stays visible when the background reaches the top of the
        // screen.
        int y = Math.max(4, backgroundY - 22);
        // The right clamp runs before the left one, so on a screen narrower than 92 pixels the
        // left clamp wins and x ends at 4.
        if (x + w > width - 4) {
            x = width - w - 4;
        }
        if (x < 4) {
            x = 4;
        }
        // Stored for inventoryMenuLinkClicked, which hit-tests against the rectangle from the last
        // draw.
        inventoryLinkX = x;
        inventoryLinkY = y;
        inventoryLinkW = w;
        inventoryLinkH = h;

        DirectRenderBridge.fill(graphics, x + 2, y + 2, x + w + 2, y + h + 2, 0x66000000);
        DirectRenderBridge.fill(graphics, x, y, x + w, y + h, 0xE9232933);
        DirectRenderBridge.fill(graphics, x, y, x + 3, y + h, RED);
        border(graphics, x, y, w, h, 0xFF4A5361);
        drawLockBadge(graphics, x + 8, y + 4, 10);
        text(graphics, "ToolGuard", x + 24, y + 5, TEXT);
    }

    /**
     * Opens the menu screen when a primary-button click lands on the last-drawn link; returns
     * false when the link was never drawn or the click misses it.
     */
    public static boolean inventoryMenuLinkClicked(Object event) {
        if (DirectRenderBridge.clickButton(event) != 0 || inventoryLinkX < 0) {
            return false;
        }
        double mx = DirectRenderBridge.clickX(event);
        double my = DirectRenderBridge.clickY(event);
        if (mx < inventoryLinkX || mx >= inventoryLinkX + inventoryLinkW || my < inventoryLinkY || my >= inventoryLinkY + inventoryLinkH) {
            return false;
        }
        DirectUiBridge.openScreen();
        return true;
    }

    private static void card(Object graphics, int x, int y, int w, int h, String title, int accent) {
        DirectRenderBridge.fill(graphics, x + 2, y + 3, x + w + 2, y + h + 3, 0x55000000);
        DirectRenderBridge.fill(graphics, x, y, x + w, y + h, PANEL_2);
        DirectRenderBridge.fill(graphics, x, y, x + 3, y + h, accent);
        border(graphics, x, y, w, h, LINE_SOFT);
        text(graphics, title, x + 14, y + 12, TEXT);
    }

    /**
     * Value field; text is placed 8 from the left and vertically at y + max(5, (h − 9) / 2),
     * giving 8 for h 26 and 6 for h 22.
     */
    private static void valueBox(Object graphics, int x, int y, int w, int h, String value, int accent) {
        DirectRenderBridge.fill(graphics, x, y, x + w, y + h, 0xFF1C2129);
        border(graphics, x, y, w, h, accent);
        text(graphics, value, x + 8, y + Math.max(5, (h - 9) / 2), TEXT);
    }

    /**
     * Draws a clickable button and records its hitbox; hover test and box use whatever coordinates
     * the caller draws in, canvas units in the menu and screen pixels in the editor.
     */
    private static void button(Object graphics, int x, int y, int w, int h, String label, Action action, String value, int mouseX, int mouseY, int color) {
        boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        DirectRenderBridge.fill(graphics, x + 1, y + 2, x + w + 1, y + h + 2, 0x3A000000);
        DirectRenderBridge.fill(graphics, x, y, x + w, y + h, hovered ? 0xFF343C49 : 0xFF29303A);
        DirectRenderBridge.fill(graphics, x, y, x + 2, y + h, color);
        border(graphics, x, y, w, h, hovered ? color : 0xFF4A5563);
        // Same vertical placement rule as valueBox: h 24 gives 7, and h 18 gives max(5, 4) = 5.
        text(graphics, label, x + 7, y + Math.max(5, (h - 9) / 2), TEXT);
        hitboxes.add(new Hitbox(x, y, w, h, action, value));
    }

    /**
     * Label-only badge with accent-colored text and border; it records no hitbox.
     */
    private static void chip(Object graphics, int x, int y, int w, int h, String label, int accent, int bg) {
        DirectRenderBridge.fill(graphics, x, y, x + w, y + h, bg);
        border(graphics, x, y, w, h, accent);
        text(graphics, label, x + 6, y + 5, accent);
    }

    /**
     * One-pixel outline drawn inside the rectangle as four strips, so the outer size stays w × h.
     */
    private static void border(Object g, int x, int y, int w, int h, int color) {
        DirectRenderBridge.fill(g, x, y, x + w, y + 1, color);
        DirectRenderBridge.fill(g, x, y + h - 1, x + w, y + h, color);
        DirectRenderBridge.fill(g, x, y, x + 1, y + h, color);
        DirectRenderBridge.fill(g, x + w - 1, y, x + w, y + h, color);
    }

    /**
     * Size is floored at 5; sizes up to 8 use the mini lock texture and larger ones the full
     * texture, so 6 draws mini and 11 draws full.
     */
    private static void drawLockBadge(Object g, int x, int y, int size) {
        int visualSize = Math.max(5, size);
        if (visualSize <= 8) {
            DirectRenderBridge.drawLockMiniTexture(g, x, y, visualSize, visualSize);
            return;
        }
        DirectRenderBridge.drawLockTexture(g, x, y, visualSize, visualSize);
    }

    private static void drawLock(Object g, int x, int y, int size) {
        int visualSize = Math.max(5, size);
        if (visualSize <= 8) {
            DirectRenderBridge.drawLockMiniTexture(g, x, y, visualSize, visualSize);
            return;
        }
        DirectRenderBridge.drawLockTexture(g, x, y, visualSize, visualSize);
    }

    /**
     * Header logo: stacked rectangles narrowing downward form the shield, with an 8-pixel lock
     * placed on top.
     */
    private static void drawShieldLock(Object g, int x, int y) {
        DirectRenderBridge.fill(g, x + 3, y + 0, x + 17, y + 2, RED);
        DirectRenderBridge.fill(g, x + 1, y + 2, x + 19, y + 8, RED_DARK);
        DirectRenderBridge.fill(g, x + 3, y + 8, x + 17, y + 16, RED_DARK);
        DirectRenderBridge.fill(g, x + 6, y + 16, x + 14, y + 20, RED_DARK);
        DirectRenderBridge.fill(g, x + 9, y + 20, x + 11, y + 22, RED_DARK);
        drawLock(g, x + 7, y + 6, 8);
    }

    /**
     * Small shield shape in a single color; the footer draws it green or red to match hook status.
     */
    private static void drawMiniShield(Object g, int x, int y, int color) {
        DirectRenderBridge.fill(g, x + 2, y + 0, x + 9, y + 2, color);
        DirectRenderBridge.fill(g, x + 1, y + 2, x + 10, y + 6, color);
        DirectRenderBridge.fill(g, x + 3, y + 6, x + 8, y + 9, color);
        DirectRenderBridge.fill(g, x + 5, y + 9, x + 6, y + 11, color);
    }

    private static void text(Object g, String text, int x, int y, int color) {
        DirectRenderBridge.drawText(g, text, x, y, color);
    }

    /**
     * Null text becomes "Item"; longer text keeps max − 1 characters plus an ellipsis, so a
     * 60-character label with max 54 becomes 53 characters and "…".
     */
    private static String trim(String text, int max) {
        if (text == null) {
            return "Item";
        }
        return text.length() <= max ? text : text.substring(0, Math.max(1, max - 1)) + "…";
    }
    /**
     * Writes the message to standard output with a "[ToolGuard]" prefix, only when it is non-null
     * and not blank.
     */
    public static void showFendevanTitle(String title, String message) {
        if (message != null && !message.isBlank()) {
            System.out.println("[ToolGuard] " + message);
        }
    }

}
