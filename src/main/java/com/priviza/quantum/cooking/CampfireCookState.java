package com.priviza.quantum.cooking;

import com.priviza.quantum.entity.Pos3d;

/**
 * State for the campfire cook handshake.
 *
 * <p>Encapsulates: target campfire location, target input item id,
 * target quantity, and the handshake-driven progress flags. Walk-to,
 * place-items, wait, and collect+give all run as ticks of a single
 * Task, not as separate Tasks.
 */
final class CampfireCookState {

    /** Target campfire position. Null means "scan nearby at start". */
    Pos3d campfirePos;

    /** Raw item id to cook (bare or namespaced). */
    String rawItemId;

    /** Number of items to cook. Clamped to 1..4 to match the campfire's slots. */
    int targetCount;

    /** Number of items actually loaded into the campfire on placement. */
    int placedCount;

    /** Walk-to tick counter for timeout detection. */
    int walkTicks;

    /** Cook tick counter — increments per tick after placement. */
    int cookTicks;

    /** True after the placement tick fires. */
    boolean placed;

    /** True after the cook-and-give tick fires (terminal). */
    boolean done;

    /** True if we auto-placed a campfire from inventory. */
    boolean campfireAutoPlaced;

    // Terminal failure flags, one per failure cause, so the chat message
    // and the log name the exact reason.

    /** Set when path to the campfire is/becomes unreachable. Code: unreachable_campfire. */
    boolean unreachableFailure;

    /**
     * Set when no campfire was found nearby AND none could be placed
     * from inventory. Code: no_campfire.
     */
    boolean noCampfireFailure;

    /**
     * Set when there are zero matching inputs in inventory.
     * Code: missing_input.
     */
    boolean missingInputFailure;

    /**
     * Clamps any requested count into 1..4, so zero or negative asks for 1 and 7 asks for 4;
     * campfirePos and rawItemId are stored as given, null included.
     */
    CampfireCookState(Pos3d campfirePos, String rawItemId, int targetCount) {
        this.campfirePos = campfirePos;
        this.rawItemId = rawItemId;
        // Example: targetCount -3 becomes max(1, min(4, -3)) = 1; targetCount 9 becomes max(1, 4)
        // = 4.
        this.targetCount = Math.max(1, Math.min(4, targetCount));
    }
}
