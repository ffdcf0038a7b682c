/*
 * Runs the two per-tick phases of a craft: approaching the table, then turning held ingredients
 * into output. Both handlers read and write the CraftState owned by the calling CraftTask. Before
 * returning FAILED, each sets one failure flag so the host can pick its failure message. CraftTask
 * calls the walk handler while the table is beyond reach distance. It calls the craft handler once
 * the table is reached, or straight away for tableless items.
 */
package com.priviza.quantum.crafting;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.inventory.InventoryQueries;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;

import java.util.Locale;

/**
 * Per-tick handler regions for {@link CraftTask}, organised by phase.
 *
 * <p>Phase-handlers are static methods that take {@link CraftState} +
 * {@link TaskContext} and return {@link TaskStatus}; the host CraftTask
 * delegates per-tick work to these.
 */
final class CraftTactics {

    private CraftTactics() {}

    /** Walking toward the located crafting table. Updates
     *  CraftState walkTicks + applies the per-tick moveTo / lookAt.
     *  Returns FAILED on walk-timeout (unreachable). */
    static TaskStatus handleWalkToTable(CraftState state, TaskContext ctx, double dist) {
        PlatformEntity me = ctx.companion();
        Pos3d tablePos = state.tablePos;

        // The counter is bumped before the check, so with a 200-tick limit the 201st call fails.
        // It is never reset here, so the limit spans the whole approach.
        state.walkTicks++;
        if (state.walkTicks > CraftTask.TABLE_WALK_TIMEOUT_TICKS) {
            QuantumLogger.info("CRAFT_TASK", "Walk timeout — "
                + state.walkTicks + " ticks at dist="
                + String.format(Locale.ROOT, "%.1f", dist)
                + " > " + CraftTask.TABLE_REACH_DIST
                + " — failing 'unreachable'");
            state.unreachableFailure = true;
            me.stopMoving();
            return TaskStatus.FAILED;
        }

        me.moveTo(tablePos, CraftTask.WALK_SPEED);
        me.lookAt(tablePos);

        // Throttled on the global tick rather than walkTicks, so the progress line appears once
        // every 20 ticks.
        if (ctx.globalTick() % 20L == 0L) {
            QuantumLogger.info("CRAFT_TASK", "approach table dist="
                + String.format(Locale.ROOT, "%.1f", dist)
                + " walkTicks=" + state.walkTicks);
        }
        return TaskStatus.RUNNING;
    }

    /** Crafting step. Counts ingredients in the companion's inventory,
     *  picks the maximum number of batches we can afford (capped at
     *  ceil(count / outputCount)), consumes ingredients, inserts the
     *  output, marks completion. On missing ingredients: marks failure
     *  and returns FAILED. */
    static TaskStatus handleCraftExecution(CraftState state, TaskContext ctx) {
        PlatformEntity me = ctx.companion();
        CraftingRecipes.CraftRecipe recipe = CraftingRecipes.findRecipe(state.targetItem);
        if (recipe == null) {
            QuantumLogger.warn("CRAFT_TASK",
                "No recipe found for '" + state.targetItem + "' — failing 'unknown'");
            state.unknownRecipe = true;
            return TaskStatus.FAILED;
        }

        // Batches needed to reach the target. 10 arrows at 4 per batch gives ceil(2.5) = 3. The
        // floor of 1 keeps at least one batch.
        int batchesWanted = Math.max(1, (int) Math.ceil(
            (double) state.targetCount / recipe.outputCount));
        int maxBatches = Integer.MAX_VALUE;
        String firstMissing = null;
        for (int i = 0; i < recipe.ingredients.length; i++) {
            int have = InventoryQueries.countItemMatching(me, recipe.ingredients[i]);
            int perBatch = recipe.counts[i];
            // A non-positive per-batch count places no limit on batches.
            int batches = perBatch <= 0 ? Integer.MAX_VALUE : have / perBatch;
            // Tracks the scarcest ingredient. Once the minimum reaches 0 nothing can lower it
            // further, so firstMissing names the first ingredient held in too small a quantity.
            if (batches < maxBatches) {
                maxBatches = batches;
                if (batches == 0 && firstMissing == null) {
                    firstMissing = recipe.ingredients[i];
                }
            }
        }
        // With an empty ingredient list, maxBatches stays Integer.MAX_VALUE and this yields
        // batchesWanted.
        int actualBatches = Math.min(batchesWanted, maxBatches);
        if (actualBatches <= 0) {
            QuantumLogger.info("CRAFT_TASK", "Missing ingredients for '"
                + state.targetItem + "' — wanted " + batchesWanted
                + " batches, can do " + actualBatches
                + ", first short='" + firstMissing + "'");
            state.missingIngredientFailure = true;
            state.missingIngredient = firstMissing;
            return TaskStatus.FAILED;
        }

        for (int i = 0; i < recipe.ingredients.length; i++) {
            int needed = recipe.counts[i] * actualBatches;
            int removed = me.inventoryRemoveByName(recipe.ingredients[i], needed);
            // A shortfall is only logged. The loop keeps consuming the other ingredients, and the
            // output is still inserted in full.
            if (removed < needed) {
                QuantumLogger.warn("CRAFT_TASK", "consumed " + removed
                    + "/" + needed + " of '" + recipe.ingredients[i]
                    + "' — count drift between countMatching + removeByName?");
            }
        }

        // This can exceed the request: 3 arrow batches make 12 arrows even though 10 were asked
        // for.
        int totalOutput = recipe.outputCount * actualBatches;
        String outputId = "minecraft:" + recipe.outputItem;
        int inserted = me.inventoryInsertById(outputId, totalOutput);
        // Records the full produced amount, including any part the insert did not accept.
        me.recordCrafted(totalOutput);

        QuantumLogger.info("CRAFT_TASK", "Crafted " + actualBatches
            + " batch(es) of " + recipe.outputItem
            + " — produced " + totalOutput
            + ", inserted " + inserted
            + " (overflow " + (totalOutput - inserted) + " dropped)");

        state.craftCompleted = true;
        // Returns RUNNING, not SUCCESS. CraftTask.onTick sees craftCompleted on the next tick,
        // stops movement and reports SUCCESS.
        return TaskStatus.RUNNING;
    }
}
