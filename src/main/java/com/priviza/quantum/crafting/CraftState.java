package com.priviza.quantum.crafting;

import com.priviza.quantum.entity.Pos3d;

/**
 * Mutable state container for {@link CraftTask}, shared with the
 * phase-handlers in {@link CraftTactics}.
 */
final class CraftState {

    /**
     * Null for tableless recipes and after a failed table search; CraftTask reads it only on the
     * walk/craft path.
     */
    Pos3d tablePos;
    final String targetItem;
    /**
     * At least 1, so batch math in CraftTactics never divides toward zero batches wanted.
     */
    final int targetCount;

    int walkTicks = 0;
    boolean tableReached = false;
    boolean craftCompleted = false;
    /**
     * The failure flags are checked in a fixed order by getFailureMessage, so only the first set
     * one is reported.
     */
    boolean unreachableFailure = false;
    boolean unknownRecipe = false;
    boolean noTableFailure = false;
    boolean missingIngredientFailure = false;
    String missingIngredient;
    /** True when the target item is crafted without a crafting table.
     *  CraftTask skips the table scan + approach phase and lands its
     *  items straight into companion inventory. */
    boolean tableless = false;
    /** True when this CraftTask auto-placed a crafting_table block from
     *  inventory at task start. The table is left placed afterwards. */
    boolean tableAutoPlaced = false;

    CraftState(String targetItem, int targetCount) {
        // An empty name never matches the tableless list; findRecipe's prefix/contains loops would
        // match the first registered recipe.
        this.targetItem = targetItem == null ? "" : targetItem;
        this.targetCount = Math.max(1, targetCount);
    }
}
