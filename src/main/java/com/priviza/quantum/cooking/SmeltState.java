package com.priviza.quantum.cooking;

import com.priviza.quantum.entity.Pos3d;

/**
 * Mutable state for one smelt session. Encapsulates the furnace position,
 * target counts, and the handshake-driven progress flags.
 */
final class SmeltState {
    /**
     * Null means no furnace position was given.
     */
    Pos3d furnacePos;
    String inputId;
    int targetCount;

    /** Number of items loaded into the furnace. */
    int loadedCount;
    /** Number of items collected from the furnace. */
    int collectedCount;

    /**
     * Same role as CampfireCookState.campfireAutoPlaced, marking a furnace placed from inventory.
     */
    boolean furnaceAutoPlaced;
    int walkTicks;
    /**
     * Fields without comments start at zero or false and are advanced by the smelt code as it
     * runs.
     */
    int pollCooldown;
    int timeoutTicks;

    boolean inputLoaded;
    boolean fuelLoaded;
    boolean activated;
    boolean done;

    // Terminal failure flags.

    /**
     * Set when the path to the furnace is/becomes unreachable.
     * Code: unreachable_furnace.
     */
    boolean unreachableFailure;

    /**
     * Set when no furnace was found nearby AND none was in inventory.
     * Code: no_furnace.
     */
    boolean noFurnaceFailure;

    /**
     * Set when there are zero matching inputs in inventory.
     * Code: missing_input.
     */
    boolean missingInputFailure;

    /**
     * Set when fuel could not be loaded. Code: missing_fuel.
     */
    boolean missingFuelFailure;

    /**
     * Set when the cook never completed within the time limit. Code: timeout.
     * Distinct from unreachable — the furnace path was fine, but the cook
     * never finished.
     */
    boolean timeoutFailure;

    SmeltState(Pos3d furnacePos, String inputId, int targetCount) {
        this.furnacePos = furnacePos;
        this.inputId = inputId;
        // Unlike CampfireCookState, the count is stored unclamped; ChainSmeltTask only keeps it at
        // least 1.
        this.targetCount = targetCount;
    }
}
