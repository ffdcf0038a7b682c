package com.priviza.quantum.platform.fabric.v1_21_11.menu;

import com.priviza.quantum.platform.fabric.v1_21_11.entity.FabricCompanionEntity;

import net.minecraft.class_3913;

/**
 * Builds the {@link class_3913} that backs the companion menu's HP/food/stat
 * readouts.
 *
 * <p>Index → stat mapping:</p>
 * <pre>
 *   0 = companion current HP
 *   1 = companion max HP
 *   2 = companion current food
 *   3 = companion max food      (constant 20)
 *   4 = kills
 *   5 = deaths
 *   6 = blocks mined
 *   7 = items crafted
 *   8 = items smelted
 *   9 = items eaten
 * </pre>
 */
public final class QuantumMenuFactory {

    private QuantumMenuFactory() {}

    /**
     * @param entity the companion entity backing this menu. All stat getters
     *               on the returned {@link class_3913} delegate to the live
     *               entity.
     */
    public static class_3913 entityBackedData(FabricCompanionEntity entity) {
        return new class_3913() {
            @Override
            public int method_17390(int index) {
                return switch (index) {
                    // HP values are floats and are rounded for the integer-only property channel;
                    // 19.5 shows as 20.
                    case QuantumMenu.DATA_HP -> Math.round(entity.method_6032());      // current HP (display-grade)
                    case QuantumMenu.DATA_MAX_HP -> Math.round(entity.method_6063());  // max HP
                    case QuantumMenu.DATA_HUNGER -> entity.getHungerLevel();           // food (counted up to 20)
                    // The hunger maximum is fixed here, not read from the entity.
                    case QuantumMenu.DATA_MAX_HUNGER -> 20;                            // hunger max
                    case QuantumMenu.DATA_KILLS -> entity.stats().getKills();          // kills
                    case QuantumMenu.DATA_DEATHS -> entity.stats().getDeaths();        // deaths
                    case QuantumMenu.DATA_MINED -> entity.stats().getMined();          // blocks mined
                    case QuantumMenu.DATA_CRAFTED -> entity.stats().getCrafted();      // items crafted
                    case QuantumMenu.DATA_SMELTED -> entity.stats().getSmelted();      // items smelted
                    case QuantumMenu.DATA_EATEN -> entity.stats().getEaten();          // items eaten
                    // Indices outside 0-9 read as 0 instead of throwing.
                    default -> 0;
                };
            }

            // Writes are ignored, so any value pushed into this slot is dropped and the next read
            // returns the live entity value.
            @Override
            public void method_17391(int index, int value) {
                // Read-only — the entity is the source of truth.
            }

            @Override
            public int method_17389() {
                // Must equal the number of cases above; a larger count exposes zero-valued slots
                // and a smaller one hides stats.
                return QuantumMenu.DATA_SLOT_COUNT;
            }
        };
    }
}
