/*
 * Advances a build by at most one action per tick, reading and updating the BuildState that
 * BuildTask owns. tickBuildStep returns a final status once a failure or completion flag is set,
 * and otherwise runs the main pass or, after it, the second pass. The main pass takes blocks in
 * the blueprint's list order: a target beyond the give-up distance, one not reached within the
 * navigation timeout, or a refused placement is recorded as a skip, and in between the companion
 * walks, or pillars up when the target is above it. The second pass retries the recorded skips
 * once each.
 */
package com.priviza.quantum.building;

import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;

final class BuildTactics {

    /**
     * Within this straight-line distance of the block centre, placement is attempted instead of
     * walking.
     */
    static final double  PLACE_REACH_DIST          = 6.0;

    /**
     * Beyond this the block is skipped at once, even mid-walk, without waiting for the timeout.
     */
    static final double  PLACE_GIVE_UP_DIST         = 16.0;

    static final int     NAV_TIMEOUT_TICKS          = 80;

    static final double  WALK_SPEED                 = 1.0;

    static final long    REPATH_THROTTLE_TICKS      = 10L;

    static final double  PILLAR_UP_TRIGGER_HEIGHT   = 1.0;

    /**
     * Pillaring starts only after this many ticks on the target, and because a successful step
     * restarts the target timer, each later step waits that long again.
     */
    static final long    PILLAR_UP_TRIGGER_TICKS    = 40L;

    /**
     * Cap on pillar steps over the whole build; pillarUpHeightGained is never reset between
     * targets.
     */
    static final int     PILLAR_UP_MAX_HEIGHT       = 50;

    static final long    PILLAR_UP_THROTTLE_TICKS   = 6L;

    /**
     * Always placed with creative set to true, whatever the build's own creative flag.
     */
    static final String  PILLAR_UP_BLOCK = "minecraft:cobblestone";

    private BuildTactics() {}

    /**
     * The flags come before the null check so a build that failed in onStart, where blueprint or
     * origin stays null, keeps its own failure reason.
     */
    static TaskStatus tickBuildStep(BuildState state, TaskContext ctx) {
        if (state.unknownBlueprintFailure) return TaskStatus.FAILED;
        if (state.tooManySkipsFailure) return TaskStatus.FAILED;
        if (state.secondPassComplete) return TaskStatus.SUCCESS;
        if (state.blueprint == null || state.blueprintOrigin == null) {
            com.priviza.quantum.core.QuantumLogger.warn("BUILD_TASK",
                "tickBuildStep — null blueprint/origin; failing");
            return TaskStatus.FAILED;
        }

        // Each pass's end is noticed one tick late: the main pass sets its flag and returns
        // RUNNING, the second pass does the same, and SUCCESS comes on the next call.
        if (state.mainPassComplete) return tickSecondPass(state, ctx);
        return tickMainPass(state, ctx);
    }

    private static TaskStatus tickMainPass(BuildState state, TaskContext ctx) {
        if (state.blueprintBlockIndex >= state.blueprint.blocks().size()) {
            state.mainPassComplete = true;
            // The second pass times each retry from its own start.
            state.targetStartTick = ctx.globalTick();
            com.priviza.quantum.core.QuantumLogger.info("BUILD_TASK",
                "main pass complete — " + state.blueprint.blocks().size()
                + " blocks attempted, " + state.buildTotalSkips + " skipped"
                + (state.skippedPositions.isEmpty()
                    ? " — no second pass needed"
                    : " — entering second-pass retry for "
                      + state.skippedPositions.size() + " items"));
            return TaskStatus.RUNNING;
        }

        // The index only moves forward, one step per placement or skip, so each block gets one
        // main-pass attempt.
        BlockPlacement bp = state.blueprint.blocks().get(state.blueprintBlockIndex);
        Pos3d target = worldPos(state.blueprintOrigin, bp);

        PlatformEntity me = ctx.companion();
        if (me == null) return TaskStatus.FAILED;
        Pos3d here = me.pos3d();
        if (here == null) return TaskStatus.RUNNING;

        double dist = euclidean(here, target);

        // The timer restarts only when the index changes, so walking and pillaring on one block
        // share one budget.
        if (state.lastTargetIndex != state.blueprintBlockIndex) {
            state.lastTargetIndex = state.blueprintBlockIndex;
            state.targetStartTick = ctx.globalTick();
        }

        // Example: a target 20 away is skipped the first tick it is seen; one 10 away is walked
        // to.
        if (dist > PLACE_GIVE_UP_DIST) {
            recordSkip(state, bp);
            state.blueprintBlockIndex++;
            return checkSkipBudget(state);
        }
        if (dist > PLACE_REACH_DIST) {
            long ticksOnThisTarget = ctx.globalTick() - state.targetStartTick;

            // Target is above us and walking hasn't got there: build a pillar to climb.
            if (target.y() - here.y() > PILLAR_UP_TRIGGER_HEIGHT
                    && ticksOnThisTarget > PILLAR_UP_TRIGGER_TICKS
                    && state.pillarUpHeightGained < PILLAR_UP_MAX_HEIGHT) {
                // A successful step restarts the target timer, giving the climb a fresh timeout; a
                // throttled or failed step falls through to the timeout check and walking.
                if (tryPillarUpStep(state, ctx, me, here, target)) {
                    state.targetStartTick = ctx.globalTick();
                    return TaskStatus.RUNNING;
                }
            }

            // Example: a block first targeted at tick 1000 and still out of reach at tick 1081 is
            // skipped.
            if (ticksOnThisTarget > NAV_TIMEOUT_TICKS) {
                com.priviza.quantum.core.QuantumLogger.info("BUILD_TASK",
                    "nav-timeout target=" + (int) Math.floor(target.x()) + ","
                    + (int) Math.floor(target.y()) + ","
                    + (int) Math.floor(target.z())
                    + " — " + ticksOnThisTarget + " ticks at dist="
                    + String.format("%.1f", dist)
                    + " (Quantum at y=" + String.format("%.1f", here.y())
                    + " vs target y=" + String.format("%.1f", target.y())
                    + " pillarGained=" + state.pillarUpHeightGained
                    + "); skipping " + bp.blockId());
                recordSkip(state, bp);
                state.blueprintBlockIndex++;
                return checkSkipBudget(state);
            }
            me.moveTo(target, WALK_SPEED);
            return TaskStatus.RUNNING;
        }

        PlatformWorld world = ctx.world();
        boolean placed = world.tryPlaceBuildBlock(me, target, bp.blockId(), state.creative);
        if (placed) {
            // Only a success resets the consecutive count; the total keeps every skip for the
            // final messages.
            state.buildConsecutiveSkips = 0;
            state.blueprintBlockIndex++;
            reportProgress(state);
            return TaskStatus.RUNNING;
        }
        recordSkip(state, bp);
        state.blueprintBlockIndex++;
        return checkSkipBudget(state);
    }

    // Retries every skipped placement once, in the order it was skipped.
    private static TaskStatus tickSecondPass(BuildState state, TaskContext ctx) {
        // The head entry is always taken and every outcome removes it, so no block is tried more
        // than once here.
        if (state.skippedPositions.isEmpty()) {
            state.secondPassComplete = true;
            return TaskStatus.RUNNING;
        }
        int[] xyz = state.skippedPositions.get(0);
        String blockId = state.skippedBlockIds.get(0);
        Pos3d target = new Pos3d(
            state.blueprintOrigin.x() + xyz[0],
            state.blueprintOrigin.y() + xyz[1],
            state.blueprintOrigin.z() + xyz[2]);

        PlatformEntity me = ctx.companion();
        if (me == null) return TaskStatus.FAILED;
        Pos3d here = me.pos3d();
        if (here == null) return TaskStatus.RUNNING;

        double dist = euclidean(here, target);
        // Drops here are counted nowhere, and this pass never pillars up or checks the skip
        // budget, so it fails only when the companion is missing.
        if (dist > PLACE_GIVE_UP_DIST) {
            state.skippedPositions.remove(0);
            state.skippedBlockIds.remove(0);
            state.targetStartTick = ctx.globalTick();
            return TaskStatus.RUNNING;
        }
        // As in the main pass, a target not reached within NAV_TIMEOUT_TICKS is given up, here
        // for good.
        if (dist > PLACE_REACH_DIST) {
            if (ctx.globalTick() - state.targetStartTick > NAV_TIMEOUT_TICKS) {
                state.skippedPositions.remove(0);
                state.skippedBlockIds.remove(0);
                state.targetStartTick = ctx.globalTick();
                return TaskStatus.RUNNING;
            }
            me.moveTo(target, WALK_SPEED);
            return TaskStatus.RUNNING;
        }

        PlatformWorld world = ctx.world();
        boolean placed = world.tryPlaceBuildBlock(me, target, blockId, state.creative);
        state.skippedPositions.remove(0);
        state.skippedBlockIds.remove(0);
        state.targetStartTick = ctx.globalTick();
        if (placed) {
            state.secondPassSuccesses++;
            com.priviza.quantum.core.QuantumLogger.info("BUILD_TASK",
                "second-pass PLACED " + blockId + " at " + target
                + " (" + state.skippedPositions.size() + " left)");
        } else {
            com.priviza.quantum.core.QuantumLogger.info("BUILD_TASK",
                "second-pass FAILED " + blockId + " at " + target
                + " — final-skip (" + state.skippedPositions.size() + " left)");
        }
        return TaskStatus.RUNNING;
    }

    /**
     * Raises the companion one block by teleporting up and placing PILLAR_UP_BLOCK where it stood.
     * Example: at (10.3, 64.0, -2.7) the floors are 10, 64 and -3, so it moves to (10.5, 65, -2.5)
     * and places at (10.5, 64, -2.5).
     */
    private static boolean tryPillarUpStep(BuildState state, TaskContext ctx,
                                           PlatformEntity me, Pos3d here, Pos3d target) {
        long now = ctx.globalTick();
        if (now - state.lastPillarUpTick < PILLAR_UP_THROTTLE_TICKS) {
            return false;
        }
        int fx = (int) Math.floor(here.x());
        int fy = (int) Math.floor(here.y());
        int fz = (int) Math.floor(here.z());

        Pos3d pillarPos = new Pos3d(fx + 0.5, fy, fz + 0.5);

        Pos3d upPos = new Pos3d(fx + 0.5, fy + 1.0, fz + 0.5);

        // Step up one block first, then fill the spot we were standing in.
        me.teleportTo(upPos);
        PlatformWorld world = ctx.world();
        boolean placed = world.tryPlaceBuildBlock(me, pillarPos, PILLAR_UP_BLOCK, true);
        if (placed) {
            state.pillarUpHeightGained++;
            state.lastPillarUpTick = now;
            com.priviza.quantum.core.QuantumLogger.info("BUILD_TASK",
                "pillar-up STEP " + state.pillarUpHeightGained + "/" + PILLAR_UP_MAX_HEIGHT
                + " — placed " + PILLAR_UP_BLOCK + " at "
                + (int) Math.floor(pillarPos.x()) + ","
                + (int) Math.floor(pillarPos.y()) + ","
                + (int) Math.floor(pillarPos.z())
                + " (me y=" + String.format("%.1f", upPos.y())
                + " → target y=" + String.format("%.1f", target.y()) + ")");
            return true;
        }
        // The teleport upward has already happened, so a failure is throttled too; otherwise the
        // companion would be lifted a block every tick with nothing placed beneath it.
        state.lastPillarUpTick = now;
        com.priviza.quantum.core.QuantumLogger.info("BUILD_TASK",
            "pillar-up STEP FAILED — couldn't place " + PILLAR_UP_BLOCK
            + " at " + (int) Math.floor(pillarPos.x()) + ","
            + (int) Math.floor(pillarPos.y()) + ","
            + (int) Math.floor(pillarPos.z())
            + " (gained " + state.pillarUpHeightGained + "/" + PILLAR_UP_MAX_HEIGHT + ")");
        return false;
    }

    /**
     * Stores blueprint offsets, not world positions; the second pass adds the origin back. Both
     * lists grow together so they stay parallel.
     */
    private static void recordSkip(BuildState state, BlockPlacement bp) {
        state.buildConsecutiveSkips++;
        state.buildTotalSkips++;

        state.skippedPositions.add(new int[] { bp.x(), bp.y(), bp.z() });
        state.skippedBlockIds.add(bp.blockId());
    }

    /**
     * The flag is set as well so later ticks and the failure message see the reason; with the
     * limit at 15, the fifteenth skip in a row ends the build.
     */
    private static TaskStatus checkSkipBudget(BuildState state) {
        if (state.buildConsecutiveSkips >= BuildTask.MAX_CONSECUTIVE_SKIPS) {
            state.tooManySkipsFailure = true;
            com.priviza.quantum.core.QuantumLogger.warn("BUILD_TASK",
                "abandon build — " + state.buildConsecutiveSkips
                + " consecutive skips, " + state.buildTotalSkips
                + " total (blueprint='" + state.blueprint.name() + "')");
            return TaskStatus.FAILED;
        }
        return TaskStatus.RUNNING;
    }

    // Logs progress at each 20% milestone, once per milestone.
    private static void reportProgress(BuildState state) {
        // Every index step is a placement or a skip, so this counts blocks placed. Example: with
        // 50 blocks, 10 placed gives 20% and is logged once; 11 gives 22%, the same milestone, so
        // nothing is logged; 100% is never logged.
        int placed = state.blueprintBlockIndex - state.buildTotalSkips;
        int total = state.blueprint.blocks().size();
        if (total <= 0) return;
        int pct = (int) (100L * placed / total);
        int milestone = pct - pct % 20;
        if (milestone > state.lastProgressReportPct && milestone > 0 && milestone < 100) {
            state.lastProgressReportPct = milestone;
            com.priviza.quantum.core.QuantumLogger.info("BUILD_TASK",
                "progress " + milestone + "% — placed " + placed
                + "/" + total + " blocks (skipped " + state.buildTotalSkips + ")");
        }
    }

    /**
     * Block centre in x and z, floor level in y. Example: origin (10, 64, -3) and offset (2, 1, 0)
     * give (12.5, 65, -2.5).
     */
    private static Pos3d worldPos(Pos3d origin, BlockPlacement bp) {
        return new Pos3d(
            origin.x() + bp.x() + 0.5,
            origin.y() + bp.y(),
            origin.z() + bp.z() + 0.5);
    }

    private static double euclidean(Pos3d a, Pos3d b) {
        double dx = a.x() - b.x();
        double dy = a.y() - b.y();
        double dz = a.z() - b.z();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
