package com.priviza.quantum.platform.fabric.v1_21_11.menu;

import com.priviza.quantum.platform.fabric.v1_21_11.entity.CompanionInventory;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3913;
import net.minecraft.class_3919;

/**
 * Two-inventory container menu for the companion "G" card.
 *
 * <p>The menu exposes 49 companion slots plus the 36 stock player
 * inventory slots (27 main + 9 hotbar). The client screen is responsible
 * for laying the companion slots out in the card's equipment columns +
 * Nova grid arrangement.
 *
 * <p>Slot inventory (49 companion slots):
 * <ul>
 *   <li>{@code 0-4}   -> Tools    column (pickaxe, axe, shovel, hoe, fishing rod)</li>
 *   <li>{@code 5-9}   -> Weapons  column (sword, gun, -, -, -)</li>
 *   <li>{@code 10-14} -> Misc     column (necklace, goggle, charm, dash, magic)</li>
 *   <li>{@code 15-18} -> Armor    column (helmet, chest, legs, boots)</li>
 *   <li>{@code 19-48} -> Nova grid (5 × 6, any item)</li>
 * </ul>
 *
 * <p>Named-slot constraints are enforced via the slot's place check (see
 * {@link CompanionInventory#mayPlaceInNamedSlot}).
 */
public final class QuantumMenu extends class_1703 {

    // --- Layout constants ---
    public static final int COMPANION_SLOTS = 49; // 19 equipment slots + 30 Nova grid slots

    /**
     * PANEL_W and PANEL_H bound all the offsets below; BAR_X + BAR_W = 312 leaves 8 px to the 320
     * px edge.
     */
    public static final int PANEL_W = 320;
    public static final int PANEL_H = 296;
    public static final int COL_TOOLS_X  = 8;    // Tools column
    public static final int COL_WEAPONS_X = 36;  // Weapons column
    public static final int COL_MISC_X    = 64;  // Misc column
    public static final int COL_ARMOR_X  = 92;   // Armor column
    /**
     * Equipment rows start at y 50 and step by SLOT_V_STRIDE, so the 5-row columns end at 50 + 4 ×
     * 18 = 122.
     */
    public static final int EQUIP_ROW_Y_TOP = 50;
    // Vertical row stride matches the horizontal slot stride (18) so
    // equipment cells read as a regular grid.
    public static final int SLOT_V_STRIDE = 18;
    public static final int BAR_X = 116;         // right of the equipment grid
    public static final int BAR_W = 196;         // to 8px from the panel's right edge
    public static final int HP_BAR_Y = 54;
    public static final int FD_BAR_Y = 72;       // 18px below the HP bar
    public static final int BAR_H = 8;
    public static final int NOVA_GRID_X = 8;
    /**
     * Nova and the player inventory share top y 160; the grid spans x 8..98 (5 × 18), and the
     * player area starts at 104.
     */
    public static final int NOVA_GRID_Y = 160;
    public static final int NOVA_COLS = 5;       // 5 × 6 = 30 free slots
    public static final int NOVA_ROWS = 6;
    public static final int PLAYER_INV_X = 104;
    public static final int PLAYER_INV_Y = 160;
    /**
     * Three inventory rows end at 160 + 3 × 18 = 214; the hotbar at 222 leaves an 8 px gap.
     */
    public static final int PLAYER_HOTBAR_Y = 222;     // 8px gap below the 3 inventory rows
    public static final int COMMAND_BAR_Y = 274;
    public static final int COMMAND_BAR_H = 16;

    /** Companion-side inventory backing the 49 named + Nova slots. */
    private final class_1263 companionInv;

    // --- Data-slot indices (server -> client) ---
    //
    // HP/FD and stats are mirrored server-side into the menu data slots so
    // the client can render them.
    public static final int DATA_HP           = 0;
    public static final int DATA_MAX_HP       = 1;
    public static final int DATA_HUNGER       = 2;
    public static final int DATA_MAX_HUNGER   = 3;
    public static final int DATA_KILLS        = 4;
    public static final int DATA_DEATHS       = 5;
    public static final int DATA_MINED        = 6;
    public static final int DATA_CRAFTED      = 7;
    public static final int DATA_SMELTED      = 8;
    public static final int DATA_EATEN        = 9;
    /**
     * Must stay one past the highest DATA_ index; the constructor rejects data smaller than this.
     */
    public static final int DATA_SLOT_COUNT   = 10;

    /**
     * Live stat data. Vanilla's container-sync protocol ships the 10
     * data slots to every player with the menu open.
     *
     * <p>Client side constructs a fresh {@link class_3919} so indexed
     * reads return zero until the first server update lands. The client
     * screen reads {@link #getHealth} / {@link #getHunger} / etc. directly
     * off this data.
     */
    private final class_3913 entityData;

    /**
     * Client-side constructor. The companion container is a fresh
     * placeholder that sync populates after menu construction; the
     * {@link #entityData} is a fresh {@link class_3919} filled with zero
     * until the first sync update lands.
     */
    public QuantumMenu(int containerId, class_1661 playerInv, class_1263 companionInv) {
        // Needs only the slot count: values default to zero until the server pushes them.
        this(containerId, playerInv, companionInv, new class_3919(DATA_SLOT_COUNT));
    }

    /**
     * Server-side construction with a container wrapping the companion's
     * real inventory plus the data backing live HP/FD/etc.
     */
    public QuantumMenu(int containerId, class_1661 playerInv,
                       class_1263 companionInv, class_3913 entityData) {
        // Touching TYPE here also forces FabricMenuRegistry's static registration if it has not
        // yet run.
        super(FabricMenuRegistry.TYPE, containerId);
        // Checks the companion container holds at least COMPANION_SLOTS before any slot indexes
        // into it.
        method_17359(companionInv, COMPANION_SLOTS);
        // A short data container would make the getters read past its end, so it is rejected
        // before use.
        if (entityData.method_17389() < DATA_SLOT_COUNT) {
            throw new IllegalArgumentException(
                    "entityData must have ≥" + DATA_SLOT_COUNT + " slots, got " + entityData.method_17389());
        }
        this.companionInv = companionInv;
        this.entityData = entityData;

        // Sync the stat values to the client.
        this.method_17360(entityData);

        // Notify the companion inventory that a player opened it.
        companionInv.method_5435(playerInv.field_7546);

        // Equipment columns (internal slot indices 0-18):
        //   0-4   = Tools    (x=8):  pickaxe / axe / shovel / hoe / fishing rod
        //   5-9   = Weapons  (x=36): sword / gun / reserved x3
        //   10-14 = Misc     (x=64): necklace / goggle / charm / dash / magic
        //   15-18 = Armor    (x=92): helmet / chest / legs / boots
        // Slots 19-48 form the free Nova grid.
        final int EQUIP_Y0 = EQUIP_ROW_Y_TOP;
        // Local short names for EQUIP_ROW_Y_TOP, SLOT_V_STRIDE and the COL_*_X constants.
        final int ROW_H = SLOT_V_STRIDE;
        final int COL_X[] = {COL_TOOLS_X, COL_WEAPONS_X, COL_MISC_X, COL_ARMOR_X};

        // Col 0 = Tools (5 rows)
        addNamedSlot(companionInv,  0, COL_X[0], EQUIP_Y0 + ROW_H * 0); // pickaxe
        addNamedSlot(companionInv,  1, COL_X[0], EQUIP_Y0 + ROW_H * 1); // axe
        addNamedSlot(companionInv,  2, COL_X[0], EQUIP_Y0 + ROW_H * 2); // shovel
        addNamedSlot(companionInv,  3, COL_X[0], EQUIP_Y0 + ROW_H * 3); // hoe
        addNamedSlot(companionInv,  4, COL_X[0], EQUIP_Y0 + ROW_H * 4); // fishing rod

        // Col 1 = Weapons (5 rows; bottom 3 reserved)
        addNamedSlot(companionInv,  5, COL_X[1], EQUIP_Y0 + ROW_H * 0); // sword
        addNamedSlot(companionInv,  6, COL_X[1], EQUIP_Y0 + ROW_H * 1); // gun
        addNamedSlot(companionInv,  7, COL_X[1], EQUIP_Y0 + ROW_H * 2); // (reserved)
        addNamedSlot(companionInv,  8, COL_X[1], EQUIP_Y0 + ROW_H * 3); // (reserved)
        addNamedSlot(companionInv,  9, COL_X[1], EQUIP_Y0 + ROW_H * 4); // (reserved)

        // Col 2 = Misc (5 rows)
        addNamedSlot(companionInv, 10, COL_X[2], EQUIP_Y0 + ROW_H * 0); // necklace
        addNamedSlot(companionInv, 11, COL_X[2], EQUIP_Y0 + ROW_H * 1); // goggle
        addNamedSlot(companionInv, 12, COL_X[2], EQUIP_Y0 + ROW_H * 2); // charm
        addNamedSlot(companionInv, 13, COL_X[2], EQUIP_Y0 + ROW_H * 3); // dash
        addNamedSlot(companionInv, 14, COL_X[2], EQUIP_Y0 + ROW_H * 4); // magic

        // Col 3 = Armor (4 rows)
        addNamedSlot(companionInv, 15, COL_X[3], EQUIP_Y0 + ROW_H * 0); // helmet
        addNamedSlot(companionInv, 16, COL_X[3], EQUIP_Y0 + ROW_H * 1); // chest
        addNamedSlot(companionInv, 17, COL_X[3], EQUIP_Y0 + ROW_H * 2); // legs
        addNamedSlot(companionInv, 18, COL_X[3], EQUIP_Y0 + ROW_H * 3); // boots

        // -- Nova free-form grid (player organises freely) -----------------
        for (int row = 0; row < NOVA_ROWS; row++) {
            for (int col = 0; col < NOVA_COLS; col++) {
                // Row-major from 19: row 0 col 0 is 19, row 5 col 4 is 19 + 25 + 4 = 48, the last
                // companion slot.
                int slotIndex = 19 + row * NOVA_COLS + col;
                // Guards against the grid exceeding COMPANION_SLOTS if NOVA_ROWS or NOVA_COLS
                // grow; only the inner row loop stops.
                if (slotIndex >= COMPANION_SLOTS) break;
                method_7621(new class_1735(companionInv, slotIndex,
                        NOVA_GRID_X + col * 18,
                        NOVA_GRID_Y + row * 18));
            }
        }

        // -- Your Inventory (9 × 3) ----------------------------------------
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player container indices 9..35 are the main rows, added as menu slots 49..75.
                method_7621(new class_1735(playerInv, col + row * 9 + 9,
                        PLAYER_INV_X + col * 18, PLAYER_INV_Y + row * 18));
            }
        }
        // -- Hotbar --------------------------------------------------------
        for (int col = 0; col < 9; col++) {
            // Player indices 0..8 are the hotbar, added last as menu slots 76..84; the chrome's
            // tint on 76 and up depends on this order.
            method_7621(new class_1735(playerInv, col,
                    PLAYER_INV_X + col * 18, PLAYER_HOTBAR_Y));
        }
    }

    /**
     * Each named slot overrides the place check to delegate to
     * {@link CompanionInventory#mayPlaceInNamedSlot}.
     */
    private void addNamedSlot(class_1263 companionInv, int slotIndex, int x, int y) {
        method_7621(new class_1735(companionInv, slotIndex, x, y) {
            @Override
            public boolean method_7680(class_1799 stack) {
                // Only the place check is overridden; taking items out of a named slot is
                // unrestricted.
                return CompanionInventory.mayPlaceInNamedSlot(slotIndex, stack);
            }
        });
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Validity follows the companion container, so the menu closes when it reports the player
        // can no longer use it.
        return companionInv.method_5443(player);
    }

    @Override
    public void method_7595(class_1657 player) {
        // The base close runs first, then the companion container is told the player stopped using
        // it, pairing the start call in the constructor.
        super.method_7595(player);
        companionInv.method_5432(player);
    }

    /**
     * Shift-click routing:
     *   - Shift-click in companion slot → player inventory only.
     *   - Shift-click in player inventory → category-aware companion slot;
     *     fall back to the Nova grid, then to the equipment slots.
     */
    @Override
    public class_1799 method_7601(class_1657 player, int slotIndex) {
        class_1735 slot = field_7761.get(slotIndex);
        // An empty or missing slot returns the empty stack, which ends the shift-click loop.
        if (slot == null || !slot.method_7681()) return class_1799.field_8037;

        class_1799 original = slot.method_7677();
        // The copy keeps the pre-move count; the abort check and the return value both compare
        // against it.
        class_1799 copy = original.method_7972();

        // Player inventory layout:
        //   slots [COMPANION_SLOTS .. COMPANION_SLOTS+26]: main 9×3
        //   slots [COMPANION_SLOTS+27 .. COMPANION_SLOTS+35]: hotbar 9
        final int playerStart = COMPANION_SLOTS;          // 49
        final int playerEnd = COMPANION_SLOTS + 36;       // 85 exclusive

        if (slotIndex < COMPANION_SLOTS) {
            // Companion → player
            if (!method_7616(original, playerStart, playerEnd, true)) {
                return class_1799.field_8037;
            }
        } else {
            boolean moved = false;
            int preferredEquipSlot = CompanionInventory.preferredEquipSlot(original);
            if (preferredEquipSlot >= 0) {
                // One-slot range: only the preferred equipment slot is tried, e.g. a sword goes to
                // slot 5 alone.
                moved = method_7616(original, preferredEquipSlot, preferredEquipSlot + 1, false);
            }
            if (!moved || !original.method_7960()) {
                // Nova is 19..48, exclusive end COMPANION_SLOTS; any earlier success is kept by
                // the "|| moved".
                moved = method_7616(original, 19, COMPANION_SLOTS, false) || moved;
            }
            if (!moved || !original.method_7960()) {
                // Last resort over the equipment slots 0..18; its result is not recorded, so the
                // count comparison below catches it.
                method_7616(original, 0, 19, false);
            }
            // Nothing fit in the companion inventory — abort.
            if (!moved && original.method_7947() == copy.method_7947()) {
                return class_1799.field_8037;
            }
        }

        if (original.method_7960()) {
            // An emptied stack is replaced with the canonical empty stack rather than left as a
            // zero-count stack.
            slot.method_53512(class_1799.field_8037);
        } else {
            slot.method_7668();
        }
        return copy;
    }

    // --- Live data accessors (updated by server-side broadcaster) ----------

    /** Current companion HP (0..maxHp). */
    public int getHealth() { return entityData.method_17390(DATA_HP); }

    /** Current companion max HP. */
    public int getMaxHealth() { return Math.max(1, entityData.method_17390(DATA_MAX_HP)); }

    /** Current companion hunger (0..maxHunger). */
    public int getHunger() { return entityData.method_17390(DATA_HUNGER); }

    /** Current companion max hunger. */
    public int getMaxHunger() { return Math.max(1, entityData.method_17390(DATA_MAX_HUNGER)); }

    /** Kill count for the banner stats. */
    public int getKills() { return entityData.method_17390(DATA_KILLS); }

    /** Death count for the banner stats. */
    public int getDeaths() { return entityData.method_17390(DATA_DEATHS); }

    /** Blocks-mined count for the stat strip. */
    public int getMined() { return entityData.method_17390(DATA_MINED); }

    /** Items-crafted count for the stat strip. */
    public int getCrafted() { return entityData.method_17390(DATA_CRAFTED); }

    /** Items-smelted count for the stat strip. */
    public int getSmelted() { return entityData.method_17390(DATA_SMELTED); }

    /** Items-eaten count for the stat strip. */
    public int getEaten() { return entityData.method_17390(DATA_EATEN); }
}
