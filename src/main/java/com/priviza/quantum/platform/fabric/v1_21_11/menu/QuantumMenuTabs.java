/*
 * Draws the body of each menu tab onto the graphics context passed in. Layout geometry (panelX,
 * panelY, panelW, panelH, tabH), the font and the menu's counters and slots all come from the
 * QuantumMenuScreen argument. Once past any early return, each tab renderer fills the same dark
 * rectangle below the tab strip, then lays out content by advancing a running y coordinate in
 * fixed pixel steps, so inserting a row shifts every later row. Shared helpers draw bordered
 * buttons, fields, bars, label/value pairs and wrapped text; they hold no state, so every frame
 * redraws everything from scratch.
 */
package com.priviza.quantum.platform.fabric.v1_21_11.menu;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/**
 * Static renderers for the Settings / Nova / Stats / FAQ tabs and the
 * generic placeholder fallback. The Settings and Nova controls are drawn
 * only; they carry no click handling here.
 */
final class QuantumMenuTabs {

    /**
     * The private constructor keeps the class from being instantiated outside itself; it only
     * groups static renderers.
     */
    private QuantumMenuTabs() {}

    // ------------------------------------------------------------
    // FAQ — heading-led groups, left-aligned.
    // Rendered as TWO side-by-side columns. Each group
    // is a heading line followed by indented commands.
    // ------------------------------------------------------------

    static void renderFaqTab(QuantumMenuScreen screen, class_332 g) {
        // The body starts 2 px below the panel top, past the tab strip of height tabH, plus
        // another 2 px; with panelY 40 and tabH 14 that is 58. Every tab renderer repeats this
        // formula, so a change to the tab strip height must be made in each of them.
        int bodyTop = screen.panelY + 2 + screen.tabH + 2;
        int bodyBot = screen.panelY + screen.panelH - 2;
        // Fills the tab body inset 4 px from the panel's left and right edges; it is drawn before
        // any text so later draws land on top of it.
        g.method_25294(screen.panelX + 4, bodyTop, screen.panelX + screen.panelW - 4, bodyBot, 0xFF252834);

        int titleY = bodyTop + 6;
        g.method_51433(screen.font(), "Voice Commands", screen.panelX + 12, titleY, 0xFF80DAEC, false);

        int leftX = screen.panelX + 12;
        // The right column starts 4 px past the panel's horizontal middle; with panelX 100 and
        // panelW 300 the columns sit at x 112 and 254.
        int rightX = screen.panelX + screen.panelW / 2 + 4;
        int rowTop = titleY + 14;
        int lineH = 9;
        int groupGap = 2;
        int headerH = 9;

        // Both columns start at the same rowTop and advance independently; neither looks at the
        // other's height, and neither is clipped against bodyBot.
        renderFaqColumn(screen, g, QuantumMenuScreen.FAQ_LEFT_COLUMN,
                leftX, rowTop, lineH, groupGap, headerH);
        renderFaqColumn(screen, g, QuantumMenuScreen.FAQ_RIGHT_COLUMN,
                rightX, rowTop, lineH, groupGap, headerH);
    }

    /**
     * Splits the text with the font into lines no wider than maxWidth and draws each one at x,
     * stepping down by lineH. It returns the y just below the last line so a caller can continue
     * from there; for example, y 100, lineH 10 and three wrapped lines return 130.
     */
    static int drawWrapped(QuantumMenuScreen screen, class_332 g, String text,
                                   int x, int y, int maxWidth,
                                   int color, int lineH) {
        List<class_5481> lines =
                screen.font().method_1728(class_2561.method_43470(text), maxWidth);
        for (class_5481 line : lines) {
            g.method_51430(screen.font(), line, x, y, color, false);
            y += lineH;
        }
        return y;
    }

    /**
     * Each group array holds a heading in element 0, drawn in orange at colX, and commands in the
     * remaining elements, indented 8 px. A heading with two commands advances y by headerH + 2 *
     * lineH + groupGap, which is 9 + 18 + 2 = 29 with the FAQ values.
     */
    private static void renderFaqColumn(QuantumMenuScreen screen, class_332 g,
        String[][] groups, int colX, int rowTop,
        int lineH, int groupGap, int headerH) {
        int y = rowTop;
        for (String[] group : groups) {
            // Null or empty groups are skipped before any drawing, so they use no vertical space
            // and leave no gap.
            if (group == null || group.length == 0) continue;
            g.method_51433(screen.font(), group[0], colX, y, 0xFFE48A2A, false);
            y += headerH;
            for (int i = 1; i < group.length; i++) {
                g.method_51433(screen.font(), group[i], colX + 8, y, QuantumMenuScreen.LABEL_TEXT, false);
                y += lineH;
            }
            y += groupGap;
        }
    }

    // ------------------------------------------------------------
    // STATS — 2-column grid: HP / FD bars, Mode / Supplies,
    // combat & activity counters, identity.
    // ------------------------------------------------------------

    static void renderStatsTab(QuantumMenuScreen screen, class_332 g) {
        int bodyTop = screen.panelY + 2 + screen.tabH + 2;
        int bodyBot = screen.panelY + screen.panelH - 2;
        g.method_25294(screen.panelX + 4, bodyTop, screen.panelX + screen.panelW - 4, bodyBot, 0xFF252834);

        int leftX = screen.panelX + 12;
        int rightX = screen.panelX + screen.panelW / 2 + 4;
        int y = bodyTop + 6;
        g.method_51433(screen.font(), "Nova Stats", leftX, y, 0xFF80DAEC, false);
        y += 12;

        // HP at top-left, FD directly to the right.
        renderStatsBar(screen, g, leftX, y, "HP",
                screen.formatHp(), screen.menu.getHealth(),
                screen.menu.getMaxHealth(), QuantumMenuScreen.HP_BAR_COLOR);
        // Both bars share one y. Each bar's width is derived from half the panel width, so the
        // left bar and its readout end before rightX.
        renderStatsBar(screen, g, rightX, y, "FD",
                screen.formatFd(), screen.menu.getHunger(),
                screen.menu.getMaxHunger(), QuantumMenuScreen.FD_BAR_COLOR);
        // 14 px covers the 6 px bar with its 1 px border, plus the text row beside it.
        y += 14;

        // Mode is fixed text; Supplies counts filled slots.
        g.method_51433(screen.font(), "Mode:", leftX, y, QuantumMenuScreen.LABEL_DIM, false);
        // The value sits at a fixed 36 px offset from the label, not at the label's measured
        // width; Supplies uses a fixed 50 px offset in the same way.
        g.method_51433(screen.font(), "Following",
                leftX + 36, y, 0xFF80DAEC, false);
        g.method_51433(screen.font(), "Supplies:", rightX, y, QuantumMenuScreen.LABEL_DIM, false);
        g.method_51433(screen.font(), suppliesSummary(screen),
                rightX + 50, y, QuantumMenuScreen.LABEL_TEXT, false);
        y += 14;

        // Divider
        g.method_25294(screen.panelX + 8, y, screen.panelX + screen.panelW - 8, y + 1, 0xFF000000);
        // The divider is 1 px tall; the remaining 5 px leave space before the next heading.
        y += 6;

        // Combat & activity counters from the menu.
        g.method_51433(screen.font(), "Combat & Activity", leftX, y, 0xFFE48A2A, false);
        y += 12;
        // The counters form a 2 by 3 grid: columns at leftX and rightX, rows at y, y + 12 and y +
        // 24.
        renderStatsKv(screen, g, leftX, y, "Kills:", String.valueOf(screen.menu.getKills()));
        renderStatsKv(screen, g, rightX, y, "Deaths:", String.valueOf(screen.menu.getDeaths()));
        renderStatsKv(screen, g, leftX, y + 12, "Mined:", String.valueOf(screen.menu.getMined()));
        renderStatsKv(screen, g, rightX, y + 12, "Crafted:", String.valueOf(screen.menu.getCrafted()));
        renderStatsKv(screen, g, leftX, y + 24, "Smelted:", String.valueOf(screen.menu.getSmelted()));
        renderStatsKv(screen, g, rightX, y + 24, "Eaten:", String.valueOf(screen.menu.getEaten()));
        // 38 px is three 12 px rows plus 2 px of spacing before the divider.
        y += 38;

        // Divider
        g.method_25294(screen.panelX + 8, y, screen.panelX + screen.panelW - 8, y + 1, 0xFF000000);
        y += 6;

        // Identity — fixed values
        g.method_51433(screen.font(), "Identity", leftX, y, 0xFFE48A2A, false);
        y += 12;
        renderStatsKv(screen, g, leftX, y, "Name:", "Nova");
        renderStatsKv(screen, g, rightX, y, "Skin:", "default ✓");
        renderStatsKv(screen, g, leftX, y + 12, "Alive:", "—");
        renderStatsKv(screen, g, rightX, y + 12, "Version:", "0.8.176");
    }

    /**
     * Measures the label's drawn width and places the value 4 px after it, so values follow their
     * own labels instead of lining up in one column.
     */
    private static void renderStatsKv(QuantumMenuScreen screen, class_332 g,
                                      int x, int y,
                                      String label, String value) {
        g.method_51433(screen.font(), label, x, y, QuantumMenuScreen.LABEL_DIM, false);
        int labelW = screen.font().method_1727(label);
        g.method_51433(screen.font(), value, x + labelW + 4, y, QuantumMenuScreen.LABEL_TEXT, false);
    }

    private static void renderStatsBar(QuantumMenuScreen screen, class_332 g,
                                       int x, int y, String label, String numericText,
                                       int current, int max, int barColor) {
        // A fixed 14 px gutter for the short label, not its measured width.
        int labelW = 14;
        // Reserves room for the readout using the measured width of a five-character sample rather
        // than the actual numericText.
        int valueW = screen.font().method_1727("20/20");
        // With panelW 300 and a 25 px readout reservation, barW is 150 - 14 - 25 - 24 = 87. For
        // the left bar at panelX + 12, the readout then ends about 8 px short of the panel middle,
        // so it clears rightX.
        int barW = screen.panelW / 2 - labelW - valueW - 24;
        int barH = 6;
        int barX = x + labelW;
        int barY = y + 1;

        g.method_51433(screen.font(), label, x, y, barColor, false);

        // Border
        g.method_25294(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, QuantumMenuScreen.BORDER_COLOR);
        // Empty trough
        g.method_25294(barX, barY, barX + barW, barY + barH, QuantumMenuScreen.BAR_TRACK);
        // Fill — proportional to current/max
        int fill = (int) ((float) (barW * Math.max(0, Math.min(current, max))) / Math.max(1, max));
        g.method_25294(barX, barY, barX + fill, barY + barH, barColor);
        // Numeric readout to the right of the bar
        g.method_51433(screen.font(), numericText,
                barX + barW + 4, y, QuantumMenuScreen.LABEL_TEXT, false);
    }

    /**
     * Looks only at the first 19 entries of the menu's slot list. The size check lets a shorter
     * list end the loop early instead of indexing past its end. It returns None for zero filled
     * slots and otherwise the count followed by items.
     */
    private static String suppliesSummary(QuantumMenuScreen screen) {
        // Count non-empty slots among the first 19 menu slots.
        int n = 0;
        for (int i = 0; i < 19 && i < screen.menu.field_7761.size(); i++) {
            if (!screen.menu.field_7761.get(i).method_7677().method_7960()) {
                n++;
            }
        }
        return n == 0 ? "None" : n + " items";
    }

    // ------------------------------------------------------------
    // SETTINGS — single column with key hint, AI model row,
    // chirp/tts/admin trio, hold-V, admin and movement rows,
    // community links.
    // ------------------------------------------------------------

    static void renderSettingsTab(QuantumMenuScreen screen, class_332 g) {
        int bodyTop = screen.panelY + 2 + screen.tabH + 2;
        int bodyBot = screen.panelY + screen.panelH - 2;
        g.method_25294(screen.panelX + 4, bodyTop, screen.panelX + screen.panelW - 4, bodyBot, 0xFF252834);

        int leftX = screen.panelX + 12;
        int y = bodyTop + 6;
        g.method_51433(screen.font(), "Settings", leftX, y, 0xFF80DAEC, false);
        y += 14;

        // OpenAI key hint line.
        int btnW = 56;
        // fieldW + btnW + 4 adds back up to panelW - 24, so the AI row spans from leftX to 12 px
        // short of the panel's right edge, the same width as the full-width rows.
        int fieldW = screen.panelW - 24 - btnW - 4;
        g.method_51433(screen.font(), "OpenAI key: set it in config/quantum/secrets.json",
                leftX, y, QuantumMenuScreen.LABEL_TEXT, false);
        y += 16;

        // AI: row — model summary.
        renderStubField(screen, g, leftX, y, fieldW + btnW + 4, "AI: gpt-4o-mini");
        y += 18;

        // Chirp / TTS / Admin trio.
        int togW = 64;
        int togGap = 4;
        int colX = leftX;
        // The three 64 px toggles advance by width plus the 4 px gap, landing at leftX, leftX + 68
        // and leftX + 136.
        renderStubButton(screen, g, colX, y, togW, "Chirp ON", 0xFFE48A2A);
        colX += togW + togGap;
        renderStubButton(screen, g, colX, y, togW, "TTS ON", 0xFFE48A2A);
        colX += togW + togGap;
        renderStubButton(screen, g, colX, y, togW, "Admin ON", 0xFFE48A2A);
        y += 16;

        // Hold V row
        renderStubButton(screen, g, leftX, y, togW, "Hold V: OFF", QuantumMenuScreen.LABEL_DIM);
        y += 16;

        // Admin / Movement rows
        renderStubButton(screen, g, leftX, y, 132, "Admin: SP (always on)", 0xFFE48A2A);
        y += 16;
        renderStubButton(screen, g, leftX, y, 68, "Adventure", 0xFFE48A2A);
        y += 18;

        // Community links
        g.method_51433(screen.font(), "Discord", leftX, y, 0xFF7289DA, false);
        g.method_51433(screen.font(), "discord.gg/example",
                leftX + 50, y, QuantumMenuScreen.LABEL_TEXT, false);
        y += 11;
        g.method_51433(screen.font(), "Website", leftX, y, 0xFF80DAEC, false);
        g.method_51433(screen.font(), "companion.example",
                leftX + 50, y, QuantumMenuScreen.LABEL_TEXT, false);
        y += 11;
        g.method_51433(screen.font(), "Server", leftX, y, QuantumMenuScreen.LABEL_DIM, false);
        g.method_51433(screen.font(), "play.companion.example",
                leftX + 50, y, QuantumMenuScreen.LABEL_TEXT, false);
    }

    /**
     * Draws a rectangle one pixel larger on every side in the border colour, then the 12 px tall
     * interior over it, which leaves a 1 px frame. The order matters: drawing the border second
     * would cover the interior. The text is left-aligned 4 px in and dimmed.
     */
    private static void renderStubField(QuantumMenuScreen screen, class_332 g,
                                        int x, int y, int w, String placeholder) {
        g.method_25294(x - 1, y - 1, x + w + 1, y + 13, QuantumMenuScreen.BORDER_COLOR);
        g.method_25294(x, y, x + w, y + 12, QuantumMenuScreen.CMD_BAR_BG);
        g.method_51433(screen.font(), placeholder, x + 4, y + 2,
                QuantumMenuScreen.LABEL_DIM, false);
    }

    /**
     * Uses the same border-then-interior order as the field but centres the label; with w 64 and a
     * 40 px label the text starts at x + 12. A label wider than w gives a negative offset and
     * spills past both edges.
     */
    static void renderStubButton(QuantumMenuScreen screen, class_332 g,
                                         int x, int y, int w, String label,
                                         int textColor) {
        g.method_25294(x - 1, y - 1, x + w + 1, y + 13, QuantumMenuScreen.BORDER_COLOR);
        g.method_25294(x, y, x + w, y + 12, QuantumMenuScreen.CMD_BTN_BG);
        int textW = screen.font().method_1727(label);
        g.method_51433(screen.font(), label, x + (w - textW) / 2, y + 2, textColor, false);
    }

    // ------------------------------------------------------------
    // NOVA — stat spinners, skin row, voice/mood pair,
    // admin/damage/mining trio, reset rows.
    // ------------------------------------------------------------

    static void renderNovaTab(QuantumMenuScreen screen, class_332 g) {
        int bodyTop = screen.panelY + 2 + screen.tabH + 2;
        int bodyBot = screen.panelY + screen.panelH - 2;
        g.method_25294(screen.panelX + 4, bodyTop, screen.panelX + screen.panelW - 4, bodyBot, 0xFF252834);

        int leftX = screen.panelX + 12;
        int y = bodyTop + 6;
        g.method_51433(screen.font(), "Nova Stats", leftX, y, 0xFF80DAEC, false);
        y += 12;

        // 5 spinner rows — [-]value[+]
        renderStubSpinner(screen, g, leftX, y, "Max HP", "20");
        // Spinner rows are 14 px apart: a 12 px control plus its 1 px border above and below.
        y += 14;
        renderStubSpinner(screen, g, leftX, y, "Atk Damage", "4.0");
        y += 14;
        renderStubSpinner(screen, g, leftX, y, "Atk Range", "5.0");
        y += 14;
        renderStubSpinner(screen, g, leftX, y, "Follow Range", "16");
        y += 14;
        renderStubSpinner(screen, g, leftX, y, "TP Range", "48");
        y += 16;

        // Customise Skin button (full width)
        renderStubButton(screen, g, leftX, y, screen.panelW - 24,
                "✦ Customise Skin", 0xFFE48A2A);
        y += 16;

        // Voice / Mood pair
        int half = (screen.panelW - 28) / 2;
        // half is (panelW - 28) / 2, so two buttons and the 4 px gap fit in panelW - 24; with
        // panelW 300 each button is 136 wide and the second starts at leftX + 140.
        renderStubButton(screen, g, leftX, y, half, "Voice: Female", 0xFFFFA0FF);
        renderStubButton(screen, g, leftX + half + 4, y, half,
                "Mood: Friendly", 0xFFE4DA52);
        y += 16;

        // Admin / Damage / Mining trio
        int third = (screen.panelW - 32) / 3;
        // third is (panelW - 32) / 3, so three buttons and two 4 px gaps fit in panelW - 24; with
        // panelW 300 each is 89 wide (268 / 3 truncated) and they start at leftX, leftX + 93 and
        // leftX + 186.
        renderStubButton(screen, g, leftX, y, third, "Admin: ON", 0xFFE48A2A);
        renderStubButton(screen, g, leftX + third + 4, y, third,
                "Dmg: Vanilla", 0xFFE48A2A);
        renderStubButton(screen, g, leftX + 2 * (third + 4), y, third,
                "Mine: Vanilla", 0xFFE48A2A);
        y += 18;

        // Reset row
        renderStubButton(screen, g, leftX, y, screen.panelW - 24,
                "Reset Nova Stats to Defaults", 0xFFE25A5A);
        y += 16;
        // Hint reset row (the count is fixed text).
        renderStubButton(screen, g, leftX, y, screen.panelW - 24,
                "Reset Hints (8 shown)", 0xFFE48A2A);
        y += 16;

        // Status line
        drawWrapped(screen, g, "Changes save instantly. HP regen + combat use these values.",
            leftX, y, screen.panelW - 24, QuantumMenuScreen.LABEL_DIM, 10);
    }

    /**
     * Lays the controls out right to left from an edge 16 px inside the panel's right side,
     * ignoring x: plus button, then a 56 px value box, then the minus button, 2 px apart. Every
     * row's controls therefore line up whatever the label length. With panelX 100 and panelW 300,
     * plus starts at 372, the value box at 314 and minus at 300. The label is drawn at y + 2 to
     * match the button text baseline.
     */
    private static void renderStubSpinner(QuantumMenuScreen screen, class_332 g,
                                          int x, int y, String label, String value) {
        int btnSize = 12;
        int valueW = 56;
        g.method_51433(screen.font(), label, x, y + 2, QuantumMenuScreen.LABEL_TEXT, false);
        int rightEdge = screen.panelX + screen.panelW - 16;
        int plusX = rightEdge - btnSize;
        int valueX = plusX - valueW - 2;
        int minusX = valueX - btnSize - 2;
        // [-] button
        renderStubButton(screen, g, minusX, y, btnSize, "−", QuantumMenuScreen.LABEL_TEXT);
        // value
        g.method_25294(valueX - 1, y - 1, valueX + valueW + 1, y + 13, QuantumMenuScreen.BORDER_COLOR);
        g.method_25294(valueX, y, valueX + valueW, y + 12, QuantumMenuScreen.CMD_BTN_BG);
        int textW = screen.font().method_1727(value);
        g.method_51433(screen.font(), value, valueX + (valueW - textW) / 2, y + 2,
                QuantumMenuScreen.LABEL_TEXT, false);
        // [+] button
        renderStubButton(screen, g, plusX, y, btnSize, "+", QuantumMenuScreen.LABEL_TEXT);
    }

    // ------------------------------------------------------------
    // Generic placeholder fallback for tabs listed in
    // TAB_PLACEHOLDERS. Out-of-range indices and null entries
    // draw nothing.
    // ------------------------------------------------------------

    static void renderTabPlaceholder(QuantumMenuScreen screen, class_332 g) {
        // This return, like the null check below, happens before the background fill, so the body
        // area is not cleared either.
        if (screen.activeTab < 0 || screen.activeTab >= QuantumMenuScreen.TAB_PLACEHOLDERS.length) return;
        String[] entry = QuantumMenuScreen.TAB_PLACEHOLDERS[screen.activeTab];
        if (entry == null) return;

        int bodyTop = screen.panelY + 2 + screen.tabH + 2;
        int bodyBot = screen.panelY + screen.panelH - 2;
        g.method_25294(screen.panelX + 4, bodyTop, screen.panelX + screen.panelW - 4, bodyBot, 0xFF252834);

        int cx = screen.panelX + screen.panelW / 2;
        int cy = (bodyTop + bodyBot) / 2;

        // Each entry must hold at least one element, its title; only null entries are screened out
        // above.
        String title = entry[0];
        int titleW = screen.font().method_1727(title);
        // The title is centred on cx and drawn 18 px above the body's vertical midpoint.
        g.method_51433(screen.font(), title, cx - titleW / 2, cy - 18, 0xFFE4DA52, false);

        for (int i = 1; i < entry.length; i++) {
            String line = entry[i];
            if (line == null) continue;
            int lineW = screen.font().method_1727(line);
            g.method_51433(screen.font(), line, cx - lineW / 2, cy - 4 + (i - 1) * 12, QuantumMenuScreen.LABEL_TEXT, false);
        }
    }
}
