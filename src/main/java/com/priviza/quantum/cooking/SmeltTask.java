package com.priviza.quantum.cooking;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.data.BlockType;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.Task;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;

import java.util.List;
import java.util.Optional;

/**
 * Smelt task — orchestrates: walk to furnace → load input + fuel → activate → wait for output →
 * collect → grant XP, until the items loaded (at most {@code targetCount}) are collected. Walk
 * via {@code PlatformEntity.moveTo}, load via {@code PlatformWorld.loadFurnaceInput} / {@code
 * loadFurnaceFuel}, light via {@code PlatformWorld.activateFurnace}, poll + collect via {@code
 * PlatformWorld.peekFurnaceOutput} / {@code takeFurnaceOutput}, XP via {@code
 * PlatformWorld.grantOwnerXp}.
 *
 * <p>If no furnace position is given, the nearest furnace within {@link #FURNACE_SCAN_RADIUS}
 * blocks is used; if none, 1 {@code minecraft:furnace} item is consumed from the companion's
 * inventory and placed nearby.
 *
 * <p>Failure-mode flags on {@link SmeltState}:
 *
 * <ul>
 *   <li>{@code noFurnaceFailure} — no furnace found and none could be placed</li>
 *   <li>{@code missingInputFailure} — input not in companion's inventory</li>
 *   <li>{@code missingFuelFailure} — no fuel in inventory matching FUEL_KEYWORDS</li>
 *   <li>{@code unreachableFailure} — couldn't walk within reach before the walk timeout</li>
 *   <li>{@code timeoutFailure} — output never appeared within {@code SMELT_TIMEOUT_TICKS}</li>
 * </ul>
 *
 * <p>{@link #description()} produces a human-readable label like {@code "Smelt 16 iron ore"}.
 */
public final class SmeltTask extends Task {

    /** Distance within which the companion works the furnace. */
    static final double FURNACE_REACH_DIST = 2.5;

    /** Walk-to-furnace speed multiplier. */
    static final double WALK_SPEED = 1.0;

    /** Walk timeout — beyond this we declare unreachable. */
    static final int WALK_TIMEOUT_TICKS = 200;

    /** Tick interval for polling furnace output (~2s at 20 t/s). */
    static final int OUTPUT_POLL_INTERVAL = 40;

    /** Safety timeout waiting for output (~5min at 20 t/s). */
    static final int SMELT_TIMEOUT_TICKS = 20 * 60 * 5;

    /** Furnace scan radius for auto-locate. */
    static final int FURNACE_SCAN_RADIUS = 8;

    /* Mutable per-tick state shared with SmeltTactics. */
    private final SmeltState state;

    /** When {@code true}, {@link #getStartMessage()} returns {@code null} to silence the start message. */
    private final boolean suppressStart;

    /** Locate furnace OR place one OR fail. */
    public SmeltTask(Pos3d furnacePos, String inputId, int targetCount) {
        // The 3-arg form always leaves the start message enabled.
        this(furnacePos, inputId, targetCount, false);
    }

    /** Like the 3-arg form, optionally silencing the start message (see {@link #suppressStart}). */
    public SmeltTask(Pos3d furnacePos, String inputId, int targetCount, boolean suppressStart) {
        // Counts below 1 are raised to 1, so the task always has at least one item to collect.
        this.state = new SmeltState(furnacePos, inputId, Math.max(1, targetCount));
        this.suppressStart = suppressStart;
    }

    @Override
    protected void onStart(TaskContext ctx) {
        QuantumLogger.info("SMELT_TASK", "onStart — input='" + state.inputId
                + "' count=" + state.targetCount + " furnacePos=" + state.furnacePos);
        PlatformEntity me = ctx.companion();
        PlatformWorld world = ctx.world();
        // Step 1 — furnace locate-or-place (only if no position was given).
        if (state.furnacePos == null) {
            // Integer.MIN_VALUE and the empty list are passed through as given to
            // findNearestBlock.
            Optional<Pos3d> found = world.findNearestBlock(
                    List.of("minecraft:furnace"),
                    me.pos3d(), FURNACE_SCAN_RADIUS, Integer.MIN_VALUE, List.of());
            if (found.isPresent()) {
                state.furnacePos = found.get();
                QuantumLogger.info("SMELT_TASK", "Found furnace at " + state.furnacePos
                        + " (scan)");
            } else {
                // No furnace within radius — try consuming a furnace item from inventory.
                if (me.inventoryCountOf("furnace") <= 0) {
                    QuantumLogger.info("SMELT_TASK", "No furnace within "
                            + FURNACE_SCAN_RADIUS + " blocks AND none in inventory "
                            + "— failing 'no furnace'");
                    state.noFurnaceFailure = true;
                    return;
                }
                // Consume 1 furnace from inventory and place it nearby.
                int removed = me.inventoryRemoveByName("furnace", 1);
                if (removed > 0) {
                    Optional<Pos3d> placed = world.placeBlockNear(me, "minecraft:furnace");
                    if (placed.isPresent()) {
                        state.furnacePos = placed.get();
                        state.furnaceAutoPlaced = true;
                        QuantumLogger.info("SMELT_TASK", "Auto-placed furnace at "
                                + state.furnacePos + " (consumed 1 from inventory)");
                    } else {
                        // Place failed — restore the item and fail.
                        me.inventoryInsertById("minecraft:furnace", 1);
                        QuantumLogger.info("SMELT_TASK", "Auto-place failed — returned "
                                + "furnace to inventory");
                        state.noFurnaceFailure = true;
                        return;
                    }
                }
            }
        }
        // Pre-flight: verify the block at furnacePos is actually a furnace. A given position is
        // trusted without a scan; otherwise the walk phase would chase nothing.
        if (world.getBlockTypeAt(state.furnacePos) != BlockType.FURNACE) {
            QuantumLogger.info("SMELT_TASK", "Block at " + state.furnacePos + " is not a furnace "
                    + "(" + world.getBlockTypeAt(state.furnacePos) + ") — failing 'no furnace'");
            state.noFurnaceFailure = true;
            return;
        }
        // Step 2 — confirm the inventory has the input before walking.
        if (me.inventoryCountOf(stripPrefix(state.inputId)) <= 0) {
            QuantumLogger.info("SMELT_TASK", "Inventory has no " + state.inputId
                    + " — failing 'missing input'");
            // onTick fails on the next tick.
            state.missingInputFailure = true;
        }
    }

    @Override
    protected TaskStatus onTick(TaskContext ctx) {
        PlatformEntity me = ctx.companion();
        // A false result from this check cancels the task rather than failing it.
        if (!me.method_5805()) return TaskStatus.CANCELLED;
        if (state.done) {
            me.stopMoving();
            return TaskStatus.SUCCESS;
        }
        // Failure-flag-driven early exits — set in onStart or by a tactic.
        if (state.noFurnaceFailure || state.missingInputFailure
                || state.unreachableFailure || state.missingFuelFailure
                || state.timeoutFailure) {
            return TaskStatus.FAILED;
        }
        // Sub-tactic dispatch. Order: walk → load → activate → wait → collect → done. Once the
        // furnace is lit, walking and loading are skipped.
        if (!state.activated) {
            double dist = distance(me.pos3d(), state.furnacePos);
            if (dist > FURNACE_REACH_DIST) {
                return SmeltTactics.handleWalkToFurnace(state, ctx, dist);
            }
            // At the furnace — load + light.
            me.stopMoving();
            me.lookAt(state.furnacePos);
            TaskStatus loadResult = SmeltTactics.handleLoadAndActivate(state, ctx);
            // When loading succeeds on this tick, the wait phase also runs on the same tick.
            if (loadResult != TaskStatus.RUNNING) return loadResult;
        }
        // Now waiting for smelt output.
        return SmeltTactics.handleWaitForOutput(state, ctx);
    }

    @Override
    protected void onStop(TaskContext ctx) {
        ctx.companion().stopMoving();
    }

    @Override
    public long maxTicks() {
        // 12000 ticks (about 10 minutes at 20 t/s) exceeds SMELT_TIMEOUT_TICKS, so the smelt
        // timeout normally fires first.
        return 12000L;
    }

    @Override
    public String description() {
        return "Smelt " + state.targetCount + " " + humanItem();
    }

    @Override
    public String getStartMessage() {
        // A null start message signals the caller to say nothing.
        if (suppressStart) return null;
        return "Smelting " + state.targetCount + " " + humanItem() + ".";
    }

    @Override
    public String getSuccessMessage() {
        // Reports collectedCount, which can exceed targetCount.
        return "Smelted " + state.collectedCount + " " + humanItem() + ".";
    }

    @Override
    public String getFailureMessage() {
        // Checked in priority order; only the first set flag is reported.
        if (state.unreachableFailure) return "I can't reach the furnace.";
        if (state.noFurnaceFailure) return "I don't see a furnace nearby.";
        if (state.missingInputFailure) return "I don't have any " + humanItem() + " to smelt.";
        if (state.missingFuelFailure) return "I'm out of fuel.";
        if (state.timeoutFailure) return "The smelt is taking too long, I'll leave it running.";
        return "Smelting didn't work out.";
    }

    /** The resolved furnace position (or {@code null} pre-resolve). */
    public Pos3d furnacePos() {
        return state.furnacePos;
    }

    /* ------------------------------------------------------------------ */
    /* Helpers                                                            */
    /* ------------------------------------------------------------------ */

    private String humanItem() {
        String t = stripPrefix(state.inputId);
        // stripPrefix never returns null, so the blank check catches an empty or whitespace-only
        // input ID.
        if (t == null || t.isBlank()) return "item";
        return t.replace('_', ' ');
    }

    private static String stripPrefix(String s) {
        if (s == null) return "";
        return s.startsWith("minecraft:") ? s.substring("minecraft:".length()) : s;
    }

    private static double distance(Pos3d a, Pos3d b) {
        double dx = a.x() - b.x();
        double dy = a.y() - b.y();
        double dz = a.z() - b.z();
        // Straight-line 3D distance, so height differences count toward FURNACE_REACH_DIST.
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
