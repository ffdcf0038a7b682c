package com.priviza.quantum.cooking;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.entity.RemovedItems;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;

import java.util.Locale;
import java.util.Optional;

/**
 * Per-phase tick behaviors for {@link SmeltTask}:
 *
 * <ul>
 *   <li>{@link #handleWalkToFurnace(SmeltState, TaskContext, double)} — walk to {@code
 *       state.furnacePos}, with a 200-tick walk timeout. On timeout the state is flagged
 *       {@code unreachableFailure} and the task returns {@link TaskStatus#FAILED}.</li>
 *   <li>{@link #handleLoadAndActivate(SmeltState, TaskContext)} — loads the input via {@code
 *       PlatformWorld.loadFurnaceInput}, the fuel via {@code PlatformWorld.loadFurnaceFuel}, then
 *       lights the furnace via {@code PlatformWorld.activateFurnace}. Sets {@link
 *       SmeltState#inputLoaded}, {@link SmeltState#fuelLoaded}, and {@link
 *       SmeltState#activated} as each step completes. Returns {@link TaskStatus#FAILED} with the
 *       matching flag set if a step fails.</li>
 *   <li>{@link #handleWaitForOutput(SmeltState, TaskContext)} — polls {@code peekFurnaceOutput} at
 *       ~2-second intervals waiting for the slot to fill, with a {@code SMELT_TIMEOUT_TICKS} safety
 *       timeout. Sets {@link SmeltState#timeoutFailure} + {@link TaskStatus#FAILED} on exhaustion.</li>
 *   <li>{@link #handleCollectOutput(SmeltState, TaskContext)} — withdraws the cooked output into
 *       inventory and grants XP via {@link #xpForOutput} (a small table approximating XP by output
 *       family). Succeeds once the items loaded (at most {@code targetCount}) are collected.</li>
 * </ul>
 */
final class SmeltTactics {

    private SmeltTactics() { }

    /**
     * Move toward {@link SmeltState#furnacePos}. Each call issues {@code moveTo} and advances the
     * walk-timeout counter; past the timeout the furnace is declared unreachable.
     */
    static TaskStatus handleWalkToFurnace(SmeltState state, TaskContext ctx, double dist) {
        PlatformEntity me = ctx.companion();
        // The check runs before moveTo, so up to WALK_TIMEOUT_TICKS + 1 moveTo calls are issued
        // before failing.
        if (state.walkTicks > SmeltTask.WALK_TIMEOUT_TICKS) {
            QuantumLogger.info("SMELT_TASK", "Walk-to-furnace timeout after "
                    + state.walkTicks + " ticks at dist=" + String.format(java.util.Locale.ROOT,
                    "%.2f", dist) + " — unreachable");
            // Stop movement on failure so the companion does not keep walking toward an
            // unreachable furnace after the task ends.
            state.unreachableFailure = true;
            me.stopMoving();
            return TaskStatus.FAILED;
        }
        me.moveTo(state.furnacePos, SmeltTask.WALK_SPEED);
        me.lookAt(state.furnacePos);
        state.walkTicks++;
        return TaskStatus.RUNNING;
    }

    /**
     * Load input + fuel, then activate. Each step is tracked on its own state flag so it is not
     * repeated, and a failure sets the flag the caller's getFailureMessage reads.
     */
    static TaskStatus handleLoadAndActivate(SmeltState state, TaskContext ctx) {
        PlatformEntity me = ctx.companion();
        PlatformWorld world = ctx.world();
        if (!state.inputLoaded) {
            // Asks for targetCount items; the returned count may be lower, and that lower figure,
            // not the target, sizes the fuel load below.
            int loaded = world.loadFurnaceInput(me, state.furnacePos, state.inputId, state.targetCount);
            if (loaded <= 0) {
                QuantumLogger.info("SMELT_TASK", "Load-input returned 0 for "
                        + state.inputId + " — no matching items in inventory");
                state.missingInputFailure = true;
                return TaskStatus.FAILED;
            }
            // loadedCount is what later fuel loading is sized against, so it must be set before
            // fuelLoaded is checked.
            state.loadedCount = loaded;
            state.inputLoaded = true;
            QuantumLogger.info("SMELT_TASK", "Loaded " + loaded + "/" + state.targetCount
                    + " " + state.inputId + " into furnace input");
        }
        if (!state.fuelLoaded) {
            // Fuel is requested for loadedCount items, so a partial input load pulls only as much
            // fuel as that partial batch needs.
            int fuelLoaded = world.loadFurnaceFuel(me, state.furnacePos, state.loadedCount);
            if (fuelLoaded <= 0) {
                QuantumLogger.info("SMELT_TASK", "Load-fuel returned 0 — no fuel items in "
                        + "inventory matching FUEL_KEYWORDS");
                state.missingFuelFailure = true;
                return TaskStatus.FAILED;
            }
            state.fuelLoaded = true;
            QuantumLogger.info("SMELT_TASK", "Loaded " + fuelLoaded + " fuel items into furnace");
        }
        if (!state.activated) {
            // Each earlier step sets its flag before returning, so a retry after a failed
            // activation reloads neither input nor fuel.
            boolean lit = world.activateFurnace(state.furnacePos);
            if (!lit) {
                QuantumLogger.warn("SMELT_TASK", "Activate-furnace returned false despite "
                        + "input+fuel loaded — treating as missing-fuel (rare edge case)");
                // A failed light is reported with the missing-fuel flag, so the player sees the
                // out-of-fuel message for it too.
                state.missingFuelFailure = true;
                return TaskStatus.FAILED;
            }
            state.activated = true;
            QuantumLogger.info("SMELT_TASK", "Furnace LIT — waiting for smelt output");
        }
        return TaskStatus.RUNNING;
    }

    /**
     * Poll {@code peekFurnaceOutput} every {@code OUTPUT_POLL_INTERVAL} ticks (~2s). Once the
     * output slot is non-empty, hand off to {@link #handleCollectOutput}. While waiting, the
     * {@code timeoutTicks} counter increments toward {@code SMELT_TIMEOUT_TICKS} (~5min at
     * 20 t/s) — beyond that the furnace is left running and the task fails.
     */
    static TaskStatus handleWaitForOutput(SmeltState state, TaskContext ctx) {
        // The timeout counter rises on every tick, including cooldown ticks, so
        // SMELT_TIMEOUT_TICKS counts wall ticks, not polls.
        state.timeoutTicks++;
        if (state.timeoutTicks > SmeltTask.SMELT_TIMEOUT_TICKS) {
            QuantumLogger.info("SMELT_TASK", "Smelt timed out after " + state.timeoutTicks
                    + " ticks — leaving furnace running");
            state.timeoutFailure = true;
            return TaskStatus.FAILED;
        }
        state.pollCooldown++;
        // The furnace is only peeked once per OUTPUT_POLL_INTERVAL ticks, for example every 40th
        // call at the current setting.
        if (state.pollCooldown < SmeltTask.OUTPUT_POLL_INTERVAL) return TaskStatus.RUNNING;
        state.pollCooldown = 0;
        // Check whether output slot has anything yet.
        PlatformWorld world = ctx.world();
        Optional<RemovedItems> peek = world.peekFurnaceOutput(state.furnacePos);
        if (peek.isEmpty()) return TaskStatus.RUNNING;
        // Output is ready — collect it on this tick.
        return handleCollectOutput(state, ctx);
    }

    /**
     * Withdraw output (at most the amount still missing from {@code loadedCount}, the part of
     * {@code targetCount} that was loaded) and grant XP. The full batch may take several polls.
     */
    static TaskStatus handleCollectOutput(SmeltState state, TaskContext ctx) {
        PlatformEntity me = ctx.companion();
        PlatformWorld world = ctx.world();
        // Collection is capped at the shortfall so repeated polls never withdraw more than
        // loadedCount in total; only what was loaded can come out.
        int remaining = state.loadedCount - state.collectedCount;
        // Guards the case where the target was already met, returning success without touching the
        // furnace.
        if (remaining <= 0) {
            state.done = true;
            return TaskStatus.SUCCESS;
        }
        Optional<RemovedItems> took = world.takeFurnaceOutput(me, state.furnacePos, remaining);
        // A peek can see output that take then fails to withdraw; the task simply stays running
        // and retries on a later poll.
        if (took.isEmpty()) return TaskStatus.RUNNING; // not ready yet
        RemovedItems items = took.get();
        state.collectedCount += items.count();
        me.recordSmelted(items.count());
        // Award XP via the table approximation.
        int xp = xpForOutput(items.itemId(), items.count());
        // Zero is common for small batches (see xpForOutput), and no grant call is made then.
        if (xp > 0) world.grantOwnerXp(me, xp);
        QuantumLogger.info("SMELT_TASK", "Collected " + items.count() + "x " + items.itemId()
                + " (total=" + state.collectedCount + "/" + state.targetCount + ") xp=" + xp);
        // Uses >= because one withdrawal can carry collectedCount past the batch if the furnace
        // returns more than asked.
        if (state.collectedCount >= state.loadedCount) {
            state.done = true;
            return TaskStatus.SUCCESS;
        }
        // Not done yet — keep polling for more output.
        return TaskStatus.RUNNING;
    }

    /**
     * XP approximation per smelted item, chosen by substring match on the output ID. The
     * fractional part of the total is paid out with matching probability.
     */
    static int xpForOutput(String outputId, int count) {
        // Null IDs and non-positive counts pay nothing rather than throwing.
        if (outputId == null || count <= 0) return 0;
        String id = outputId.toLowerCase(Locale.ROOT);
        // First matching family wins.
        float rate;
        // Order matters: IDs are matched by substring and the first hit wins, so more specific
        // names must stay above broader ones such as "cooked" or "stone".
        if (id.contains("netherite_scrap"))     rate = 2.0f;
        else if (id.contains("iron_ingot"))     rate = 0.7f;
        else if (id.contains("gold_ingot"))     rate = 1.0f;
        else if (id.contains("copper_ingot"))   rate = 0.7f;
        else if (id.contains("diamond"))        rate = 1.0f;
        else if (id.contains("emerald"))        rate = 1.0f;
        else if (id.contains("lapis"))          rate = 0.2f;
        else if (id.contains("redstone"))       rate = 0.3f;
        else if (id.contains("cooked"))         rate = 0.35f;
        else if (id.contains("baked_potato"))   rate = 0.35f;
        else if (id.contains("dried_kelp"))     rate = 0.1f;
        else if (id.contains("brick"))          rate = 0.3f;
        else if (id.contains("charcoal"))       rate = 0.15f;
        else if (id.contains("glass"))          rate = 0.1f;
        else if (id.contains("stone") && !id.contains("cobble")) rate = 0.1f;
        else                                    rate = 0.1f; // generic baseline
        // Example: 3 iron ingots give 0.7 × 3 = 2.1, paying 2 XP, plus 1 more with probability
        // 0.1.
        float total = rate * count;
        int whole = (int) total;
        // Probabilistic remainder so a single small smelt can still pay XP.
        if (Math.random() < (total - whole)) whole += 1;
        // Rates and counts are positive here, so this floor only matters if a negative rate is
        // ever added.
        return Math.max(0, whole);
    }
}
