package com.priviza.quantum.platform.fabric.v1_21_11.menu;

import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;

/**
 * Render-layer chrome: tab strip, equipment background, slot pockets,
 * hover-brighten overlay, bars, labels, command bar, cell items, carried
 * item under cursor, and the hover tooltip. Pure function over
 * QuantumMenuScreen state — reads field values (slotX, slotY, panelX,
 * etc.) and the menu's slot contents, writes pixels. No state ownership.
 *
 * <p>Each static method takes the parent screen as the explicit first arg.
 * Mouse coordinates are used as passed; this class applies no GUI-scale
 * conversion itself.
 */
final class QuantumMenuChrome {

    /**
     * Static helpers only; not instantiable.
     */
    private QuantumMenuChrome() {}

    /** Tab strip. */
    static void renderTabs(QuantumMenuScreen screen, final class_332 g) {
        int tabsTotal = screen.panelW - 16;
        // The tab strip width less 2 px gaps is split evenly; e.g. 304 px wide and 5 tabs give
        // (304 - 8) / 5 = 59 px per tab, remainder dropped.
        int tabW = (tabsTotal - (QuantumMenuScreen.TAB_LABELS.length - 1) * QuantumMenuScreen.TAB_GAP) / QuantumMenuScreen.TAB_LABELS.length;
        int ty = screen.panelY + 4;
        for (int i = 0; i < QuantumMenuScreen.TAB_LABELS.length; i++) {
            int tx = screen.panelX + 8 + i * (tabW + QuantumMenuScreen.TAB_GAP);
            // Active tab: brighter bg + accent underscore; inactive: dim bg.
            int color = (i == screen.activeTab) ? QuantumMenuScreen.TAB_ACTIVE_BG : QuantumMenuScreen.TAB_INACTIVE_BG;
            g.method_25294(tx, ty, tx + tabW, ty + screen.tabH, color);
            // Cell border 1px black. Order: top, bottom, left, right.
            g.method_25294(tx - 1, ty - 1, tx + tabW + 1, ty, QuantumMenuScreen.BORDER_COLOR);                         // top
            g.method_25294(tx - 1, ty + screen.tabH, tx + tabW + 1, ty + screen.tabH + 1, QuantumMenuScreen.BORDER_COLOR); // bottom
            g.method_25294(tx - 1, ty - 1, tx, ty + screen.tabH + 1, QuantumMenuScreen.BORDER_COLOR);                   // left
            g.method_25294(tx + tabW, ty - 1, tx + tabW + 1, ty + screen.tabH + 1, QuantumMenuScreen.BORDER_COLOR);     // right
            if (i == screen.activeTab) {
                // 1px accent underscore on active tab
                g.method_25294(tx, ty + screen.tabH, tx + tabW, ty + screen.tabH + 1, QuantumMenuScreen.TAB_DIVIDER);
            }
            // Centre label — light accent active, grey inactive. Fall back to
            // the short form if the full label won't fit.
            String label = QuantumMenuScreen.TAB_LABELS[i];
            int labelW = screen.font().method_1727(label);
            // Falls back when the label would leave less than 3 px each side; the short label is
            // drawn even if it also overflows.
            if (labelW > tabW - QuantumMenuScreen.TAB_LABEL_PAD) label = QuantumMenuScreen.TAB_LABELS_SHORT[i];
            // Re-measured because the label may have changed, so centring uses the width actually
            // drawn.
            labelW = screen.font().method_1727(label);
            int textX = tx + (tabW - labelW) / 2;
            int textY = screen.panelY + 4 + (screen.tabH - 8) / 2;
            int textColor = (i == screen.activeTab) ? 0xFF80DAEC : 0xFF8E8E96;
            g.method_51433(screen.font(), label, textX, textY, textColor, false);
        }
    }

    /** Equipment zone: a dark background panel behind the equipment
     *  columns, then a pocket for each of the 19 equipment slots. */
    static void renderEquipmentBg(QuantumMenuScreen screen, class_332 g) {
        int top = screen.panelY + 2 + screen.tabH + 2 + 10;
        // Slot 14 is the bottom misc cell, so the background ends 4 px below the tallest equipment
        // column.
        int bot = screen.slotY[14] + screen.S + 4;
        g.method_25294(screen.panelX + 4, top, screen.panelX + screen.panelW - 4, bot, QuantumMenuScreen.HEADER_BG_COLOR);
        for (int i = 0; i < 19; i++) {
            renderSlotPocket(screen, g, i);
        }
    }

    /** Generic slot pocket: a 1 px margin around the cell fill at
     *  (sx, sy). */
    private static void renderSlotPocket(QuantumMenuScreen screen, class_332 g, int idx) {
        int sx = screen.slotX[idx], sy = screen.slotY[idx];
        g.method_25294(sx - 1, sy - 1, sx + screen.S + 1, sy + screen.S + 1, QuantumMenuScreen.SLOT_FRAME);   // margin
        g.method_25294(sx,     sy,     sx + screen.S,     sy + screen.S,     QuantumMenuScreen.SLOT_BG_COLOR);   // cell fill
    }

    /** Bottom-zone pockets for the Nova grid, player inventory and hotbar. */
    static void renderBottomBg(QuantumMenuScreen screen, class_332 g) {
        // Indices 19 and up cover the Nova grid and the player slots; 0..18 are drawn by
        // renderEquipmentBg.
        for (int i = 19; i < screen.slotCount; i++) {
            renderSlotPocket(screen, g, i);
            // Slots 76 and up are the player hotbar.
            if (i >= 76) {
                g.method_25294(screen.slotX[i] - 1, screen.slotY[i] - 1,
                       screen.slotX[i] + screen.S + 1, screen.slotY[i] + screen.S + 1,
                       QuantumMenuScreen.HOTBAR_TINT);  // green tint @ ~25% alpha
            }
        }
    }

    /** HP / FD bars to the right of the equipment columns, vertically
     *  centred on the first two armor rows. Bar width leaves room for the
     *  value text on the right. */
    static void renderHpFdBars(QuantumMenuScreen screen, class_332 g) {
        // Bars start 18 px right of the armor column (slot 18 is its bottom cell), matching
        // renderLabels.
        int barX = screen.slotX[18] + screen.S + 18;
        int valueGap = 6;
        int valueW = Math.max(screen.font().method_1727(screen.formatHp()),
                screen.font().method_1727(screen.formatFd()));
        // The value text width is reserved first, so a longer value string shortens the bar.
        int barW = screen.panelX + screen.panelW - 8 - barX - valueGap - valueW;
        // Centres the 8 px bars on the helmet (15) and chest (16) rows.
        int barY = screen.slotY[15] + (screen.S - screen.barH) / 2;
        int fdY  = screen.slotY[16] + (screen.S - screen.barH) / 2;

        // Background / track with a 1 px black outline.
        g.method_25294(barX - 1, barY - 1, barX + barW + 1, barY + screen.barH + 1, QuantumMenuScreen.BORDER_COLOR);
        g.method_25294(barX, barY, barX + barW, barY + screen.barH, QuantumMenuScreen.BAR_TRACK);
        g.method_25294(barX - 1, fdY - 1, barX + barW + 1, fdY + screen.barH + 1, QuantumMenuScreen.BORDER_COLOR);
        g.method_25294(barX, fdY, barX + barW, fdY + screen.barH, QuantumMenuScreen.BAR_TRACK);

        // Fill
        int hp = screen.menu.getHealth();
        int hpMax = screen.menu.getMaxHealth();
        int hunger = screen.menu.getHunger();
        int hungerMax = screen.menu.getMaxHunger();
        // hp is clamped to 0..max before scaling and max is at least 1, so the fill stays within
        // barW; e.g. 7 of 20 on a 100 px bar gives 35.
        int hpFill = (int) ((float) (barW * Math.max(0, Math.min(hp, hpMax))) / hpMax);
        int fdFill = (int) ((float) (barW * Math.max(0, Math.min(hunger, hungerMax))) / hungerMax);

        g.method_25294(barX, barY, barX + hpFill, barY + screen.barH, QuantumMenuScreen.HP_BAR_COLOR);
        g.method_25294(barX, fdY, barX + fdFill, fdY + screen.barH, QuantumMenuScreen.FD_BAR_COLOR);
    }

    /** Bottom command bar — input strip. */
    static void renderCommandBar(QuantumMenuScreen screen, class_332 g) {
        int barY = screen.panelY + screen.panelH - screen.tabH - 4;
        int cmdBarH = screen.tabH;
        // Full-width-minus-pad input strip with a border + dark fill.
        int inputW = screen.panelW - 16;
        int ix = screen.panelX + 8;
        g.method_25294(ix - 1, barY - 1, ix + inputW + 1, barY + cmdBarH + 1, QuantumMenuScreen.BORDER_COLOR);  // cell-border
        g.method_25294(ix, barY, ix + inputW, barY + cmdBarH, QuantumMenuScreen.CMD_BAR_BG);         // input-bg
    }

    /** Labels: "Equipment" header, equipment group labels, bar labels
     *  (HP/FD) + values, Nova label, "Your Inventory" label, cmd-bar
     *  hint. */
    static void renderLabels(QuantumMenuScreen screen, class_332 g) {
        // Equipment section header (top-left, under tabs).
        int eqLabelY = screen.panelY + 2 + screen.tabH + 4;
        g.method_51439(screen.font(), class_2561.method_43470("Equipment"),
                screen.panelX + 8, eqLabelY, QuantumMenuScreen.LABEL_TITLE_YEL, false);

        // Equipment group labels above each group's top cell. Centred over
        // the cell when the label fits, else left-aligned to the cell's
        // left edge.
        int sectionLabelY = screen.slotY[0] - 11;
        for (int c = 0; c < QuantumMenuScreen.SECTION_LABELS.length; c++) {
            String label = QuantumMenuScreen.SECTION_LABELS[c];
            if (screen.font().method_1727(label) > screen.colStride - 2) {
                label = QuantumMenuScreen.SECTION_LABELS_SHORT[c];
            }
            // Top slot of each group column: 0, 5, 10, 15.
            int xAnchor = screen.slotX[c == 0 ? 0 : c == 1 ? 5 : c == 2 ? 10 : 15];
            int labelW = screen.font().method_1727(label);
            // Centres only when the label fits within one cell; otherwise aligns to the cell's
            // left edge and may overhang right.
            int xText = labelW <= screen.S
                    ? xAnchor + (screen.S - labelW) / 2
                    : xAnchor;
            g.method_51433(screen.font(), label, xText, sectionLabelY, QuantumMenuScreen.LABEL_TEXT, false);
        }

        // HP / FD labels left of the bars, values right of the bars.
        // Geometry matches renderHpFdBars.
        int barX = screen.slotX[18] + screen.S + 18;
        int valueGap = 6;
        String hpVal = screen.formatHp();
        String fdVal = screen.formatFd();
        int valueW = Math.max(screen.font().method_1727(hpVal), screen.font().method_1727(fdVal));
        int barW = screen.panelX + screen.panelW - 8 - barX - valueGap - valueW;
        int hpY = screen.slotY[15] + (screen.S - screen.barH) / 2;
        int fdY = screen.slotY[16] + (screen.S - screen.barH) / 2;
        g.method_51433(screen.font(), "HP",
                barX - 14, hpY - 1, QuantumMenuScreen.HP_BAR_COLOR, false);
        g.method_51433(screen.font(), "FD",
                barX - 14, fdY - 1, QuantumMenuScreen.FD_BAR_COLOR, false);
        int valX = barX + barW + valueGap;
        g.method_51433(screen.font(), hpVal, valX, hpY - 1, QuantumMenuScreen.LABEL_TEXT, false);
        g.method_51433(screen.font(), fdVal, valX, fdY - 1, QuantumMenuScreen.LABEL_TEXT, false);

        // Bottom section labels (Nova + Your Inventory) sit above their
        // zones.
        int bottomLabelY = screen.slotY[19] - 11;
        g.method_51439(screen.font(), class_2561.method_43470("Nova (30 free)"),
                screen.panelX + 8, bottomLabelY, QuantumMenuScreen.LABEL_NOVA_ORN, false);
        g.method_51439(screen.font(), class_2561.method_43470("Your Inventory"),
                screen.slotX[49], bottomLabelY, QuantumMenuScreen.LABEL_INV_CYAN, false);

        // "Hold Z to talk to her" hint inside the command bar strip.
        int barY = screen.panelY + screen.panelH - screen.tabH - 4;
        g.method_51439(screen.font(), class_2561.method_43470("Hold Z to talk to her"),
                screen.panelX + 12, barY + (screen.tabH - 8) / 2, QuantumMenuScreen.LABEL_DIM, false);
    }

    /** Item pass — iterates the menu slots (companion, Nova grid, player
     *  inventory, hotbar), rendering each non-empty stack at its local
     *  position and brightening the hovered cell. */
    static void renderAllItems(QuantumMenuScreen screen, final class_332 g, int mouseX, int mouseY) {
        // Icons are 16 px at most and 8 px at least; e.g. an 18 px cell gives 14 px, scale 0.875.
        int iconSize = Math.min(16, Math.max(8, screen.S - 4));
        float scale = iconSize / 16f;
        int hoveredIdx = screen.findSlotAt(mouseX, mouseY);
        // Bounded by both counts so a screen layout with more positions than menu slots reads no
        // missing slot.
        for (int i = 0; i < screen.slotCount && i < screen.menu.field_7761.size(); i++) {
            class_1799 stack = screen.menu.field_7761.get(i).method_7677();
            if (!stack.method_7960()) {
                int sx = screen.slotX[i] + (screen.S - iconSize) / 2;
                int sy = screen.slotY[i] + (screen.S - iconSize) / 2;
                if (scale < 1.0f) {
                    // Cells smaller than 16 px: draw the icon scaled down.
                    g.method_51448().pushMatrix();
                    g.method_51448().translate(sx, sy);
                    g.method_51448().scale(scale, scale);
                    g.method_51427(stack, 0, 0);
                    g.method_51431(screen.font(), stack, 0, 0);
                    g.method_51448().popMatrix();
                } else {
                    g.method_51427(stack, sx, sy);
                    g.method_51431(screen.font(), stack, sx, sy);
                }
            }
            // Hover brighten — 0x80FFFFFF (~50% white tint) on the hovered
            // cell. Drawn AFTER the item so the brighten washes the sprite.
            if (i == hoveredIdx) {
                g.method_25294(screen.slotX[i], screen.slotY[i],
                       screen.slotX[i] + screen.S, screen.slotY[i] + screen.S,
                       QuantumMenuScreen.SLOT_HOVER_TINT);
            }
        }
    }

    /** Item held under the cursor (drag-and-drop visual). */
    static void renderCarriedItem(QuantumMenuScreen screen, final class_332 g, int mouseX, int mouseY) {
        class_1799 carried = screen.menu.method_34255();
        if (!carried.method_7960()) {
            // Offset by 8 centres the 16 px icon on the cursor.
            g.method_51427(carried, mouseX - 8, mouseY - 8);
            g.method_51431(screen.font(), carried, mouseX - 8, mouseY - 8);
        }
    }

    /** Slot tooltip on hover, only while nothing is carried. */
    static void renderHoverTooltip(QuantumMenuScreen screen, final class_332 g, int mouseX, int mouseY) {
        int idx = screen.findSlotAt(mouseX, mouseY);
        if (idx >= 0 && idx < screen.menu.field_7761.size()) {
            class_1799 stack = screen.menu.field_7761.get(idx).method_7677();
            // Hidden while something is carried, so the carried item is not covered.
            if (!stack.method_7960() && screen.menu.method_34255().method_7960()) {
                g.method_51446(screen.font(), stack, mouseX, mouseY);
            }
        }
    }
}
