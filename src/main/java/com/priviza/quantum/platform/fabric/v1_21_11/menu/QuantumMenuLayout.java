package com.priviza.quantum.platform.fabric.v1_21_11.menu;

/**
 * Layout computation for {@link QuantumMenuScreen}.
 *
 * <p>The slot count totals 85:</p>
 * <ul>
 *   <li>0-18 — 4 stacked columns of rare items (Tools/Wpn/Misc with 5 slots, Arm with 4)</li>
 *   <li>19-48 — 6x5 NOVA storage grid</li>
 *   <li>49-75 — 27-slot player inventory</li>
 *   <li>76-84 — 9-slot hotbar</li>
 * </ul>
 */
final class QuantumMenuLayout {

    private QuantumMenuLayout() {}

    static void computeLayout(QuantumMenuScreen s, int screenW, int screenH) {
        final int margin = 10;
        // Slot size scales with the available space, clamped to 14..30.
        int targetW = Math.max(280, screenW - margin * 2);
        int targetH = Math.max(240, screenH - margin * 2);
        // Three limits on the slot size apply at once and the smallest wins. At the minimum
        // 280x240 target: width gives 264*3/44 = 18, height gives 168*2/25 = 13 and 170/11 = 15,
        // so the clamp lifts S to 14.
        int sFromW = (targetW - 16) * 3 / 44;
        int sFromH = (targetH - 72) * 2 / 25;
        int sFromH2 = (targetH - 70) / 11;
        s.S = Math.max(14, Math.min(30, Math.min(sFromW, Math.min(sFromH, sFromH2))));
        s.tabH = Math.max(12, s.S * 3 / 4);
        s.colGap = Math.max(4, s.S / 3);
        s.barH = Math.max(6, s.S / 2);
        // 4 vertical rare-item columns at the LEFT of each row. Wide enough
        // gutter between columns so the "Tools"/"Wpn"/"Misc"/"Arm" labels above
        // each column have room to render without crashing into the next header.
        int maxSectionLabelW = 0;
        for (String label : QuantumMenuScreen.SECTION_LABELS) {
            maxSectionLabelW = Math.max(maxSectionLabelW, s.font().method_1727(label));
        }
        // The column stride is the larger of slot-plus-gap and the widest section label plus 4
        // pixels, so long labels widen every column evenly.
        int stride = Math.max(s.S + s.colGap, maxSectionLabelW + 4);
        s.colStride = stride;
        // Width = 4 columns + a preview block on the right.
        final int previewBlockW = Math.max(80, s.S * 8);
        final int rareColsW = 8 + 4 * stride + previewBlockW + 8;
        final int invW = 9 * s.S;
        // The panel must fit both the top row (four rare columns plus the preview block) and the
        // bottom row (five storage columns, a double gap and nine player-inventory columns); the
        // wider of the two wins.
        final int innerW = Math.max(rareColsW, 8 + 5 * s.S + s.colGap * 2 + invW + 8);
        s.panelW = innerW;
        final int submenuContentH = s.S * 6;
        // This vertical sum must match the offsets used in layoutSlots: tab row with padding, two
        // 11-pixel label lines, five rare rows, then 6 + 10 before the bottom row.
        final int innerH = 2 + s.tabH + 2 + 11 + 11 + s.S * 5 + 6 + 10 + submenuContentH + 4 + s.tabH + 2;
        s.panelH = innerH;

        // Only the width is capped to the screen; panelH is not, so on a short screen the panel
        // can run past the bottom edge.
        s.panelW = Math.min(s.panelW, Math.max(280, screenW - margin));

        int cx = (screenW - s.panelW) / 2;
        // The top edge is kept at least margin / 2 from the screen top even when the panel is
        // taller than the screen.
        int cy = Math.max(margin / 2, (screenH - s.panelH) / 2);
        s.panelX = cx;
        s.panelY = cy;

        // Slot positions depend on panelX, panelY, S and colStride, so they must be computed after
        // all of those are set.
        layoutSlots(s);
    }

    static void layoutSlots(QuantumMenuScreen s) {
        // 85 = 19 rare slots + 30 storage + 27 inventory + 9 hotbar; menu slot ids are these same
        // indices, so changing the order changes which server slot a click hits.
        s.slotCount = 85;
        s.slotX = new int[s.slotCount];
        s.slotY = new int[s.slotCount];

        int stride = s.colStride;
        int col0X = s.panelX + 8;
        int col1X = s.panelX + 8 + 1 * stride;
        int col2X = s.panelX + 8 + 2 * stride;
        int col3X = s.panelX + 8 + 3 * stride;
        // Must stay in step with the vertical sum in computeLayout.
        int topRowY = s.panelY + 2 + s.tabH + 2 + 11 + 11;
        int S = s.S;

        s.slotX[0]  = col0X; s.slotY[0]  = topRowY + 0 * S;
        s.slotX[1]  = col0X; s.slotY[1]  = topRowY + 1 * S;
        s.slotX[2]  = col0X; s.slotY[2]  = topRowY + 2 * S;
        s.slotX[3]  = col0X; s.slotY[3]  = topRowY + 3 * S;
        s.slotX[4]  = col0X; s.slotY[4]  = topRowY + 4 * S;

        s.slotX[5]  = col1X; s.slotY[5]  = topRowY + 0 * S;
        s.slotX[6]  = col1X; s.slotY[6]  = topRowY + 1 * S;
        s.slotX[7]  = col1X; s.slotY[7]  = topRowY + 2 * S;
        s.slotX[8]  = col1X; s.slotY[8]  = topRowY + 3 * S;
        s.slotX[9]  = col1X; s.slotY[9]  = topRowY + 4 * S;

        s.slotX[10] = col2X; s.slotY[10] = topRowY + 0 * S;
        s.slotX[11] = col2X; s.slotY[11] = topRowY + 1 * S;
        s.slotX[12] = col2X; s.slotY[12] = topRowY + 2 * S;
        s.slotX[13] = col2X; s.slotY[13] = topRowY + 3 * S;
        s.slotX[14] = col2X; s.slotY[14] = topRowY + 4 * S;

        // The fourth column (armour) holds only four slots, 15-18.
        s.slotX[15] = col3X; s.slotY[15] = topRowY + 0 * S;
        s.slotX[16] = col3X; s.slotY[16] = topRowY + 1 * S;
        s.slotX[17] = col3X; s.slotY[17] = topRowY + 2 * S;
        s.slotX[18] = col3X; s.slotY[18] = topRowY + 3 * S;

        int bottomRowY = topRowY + 5 * S + 6 + 10;
        int invColsW = 5 * S;

        int invX = s.panelX + 8;
        int invY = bottomRowY;

        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 5; col++) {
                int idx = 19 + row * 5 + col;
                // 6 rows of 5 fill 19..48 exactly, so this guard never triggers in the shown
                // layout.
                if (idx >= QuantumMenu.COMPANION_SLOTS) break;
                s.slotX[idx] = invX + col * S;
                s.slotY[idx] = invY + row * S;
            }
        }

        // The player inventory sits to the right of the storage grid, shifted by its width plus
        // two column gaps.
        int playerInvX = s.panelX + 8 + invColsW + s.colGap * 2;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int idx = QuantumMenu.COMPANION_SLOTS + row * 9 + col;
                s.slotX[idx] = playerInvX + col * S;
                s.slotY[idx] = invY + row * S;
            }
        }

        // Hotbar sits below the player inventory with a small gap.
        int hotbarY = invY + 3 * S + S / 2 + 4;
        for (int col = 0; col < 9; col++) {
            int idx = QuantumMenu.COMPANION_SLOTS + 27 + col;
            s.slotX[idx] = playerInvX + col * S;
            s.slotY[idx] = hotbarY;
        }
    }
}
