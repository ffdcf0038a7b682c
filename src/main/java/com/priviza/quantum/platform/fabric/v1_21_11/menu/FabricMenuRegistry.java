package com.priviza.quantum.platform.fabric.v1_21_11.menu;

import com.priviza.quantum.core.QuantumLogger;

import net.minecraft.class_1277;
import net.minecraft.class_1661;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_7701;
import net.minecraft.class_7923;

/**
 * Registers the Quantum equipment menu type against the vanilla menu
 * registry.
 *
 * <p>The factory creates a {@link QuantumMenu} with a fresh
 * {@link class_1277} of {@link QuantumMenu#COMPANION_SLOTS} slots, which
 * acts as a placeholder container until sync populates it.
 *
 * <p>Registration is eager via a static {@code TYPE} field, so the
 * register call happens during class-load of this class; calling
 * {@link FabricMenuRegistry#ensureLoaded()} forces the
 * {@code <clinit>} to run.
 */
public final class FabricMenuRegistry {

    /** The menu type identifier. */
    public static final class_2960 ID =
            class_2960.method_60655("quantum", "equipment_menu");

    /**
     * The equipment menu type. Registered at class-load via the expression
     * below; {@link #ensureLoaded()} forces the {@code <clinit>} to run.
     */
    public static final class_3917<QuantumMenu> TYPE = class_2378.method_10230(
            class_7923.field_41187,
            ID,
            new class_3917<>(
                    (int windowId, class_1661 playerInv) ->
                            new QuantumMenu(windowId, playerInv,
                                    new class_1277(QuantumMenu.COMPANION_SLOTS)),
                    class_7701.field_40182
            )
    );

    /**
     * Static holder only; not instantiable.
     */
    private FabricMenuRegistry() {}

    /** Trigger the static initializer. Safe to call multiple times. */
    public static void ensureLoaded() {
        // TYPE is a static final assigned in the initializer, so this check mainly forces class
        // init; a failed registration throws during init rather than leaving null.
        if (TYPE == null) {
            QuantumLogger.error("MENU", "FabricMenuRegistry.TYPE is null after class init "
                    + "— registration failed", null);
            return;
        }
        // Reaching here means class init completed, so the registry call succeeded once; repeat
        // calls only log again.
        QuantumLogger.info("MENU", "Equipment menu type registered: "
                + ID);
    }
}
