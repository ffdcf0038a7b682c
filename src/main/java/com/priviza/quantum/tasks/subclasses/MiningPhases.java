package com.priviza.quantum.tasks.subclasses;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;

import java.util.List;
import java.util.Optional;

/**
 * Mining phases MiningPipeline falls back to: the expansive ore scan, the stairs descent, branch
 * mining, direct mining through occluders and the vein check. Stateless; every method does one
 * tick of work on the MiningState it is given and never reports SUCCESS, which is left to the
 * task's own broken count.
 */
final class MiningPhases {

    /** Tunnel blocks direct-mine may break while the line to its target stays blocked. */
    private static final int DIRECT_MINE_MAX_STEPS = 128;
    /** Turns a tunnel may take without progress; four headings in all before it gives up. */
    private static final int MAX_ROTATES = 3;

    /**
     * Holds only static methods; all per-task data lives in the MiningState passed to each call.
     */
    private MiningPhases() {}

    /**
     * Nearest candidate within ORE_SCAN_RADIUS of the companion. The fourth argument is a minimum
     * block Y: SAFE_FLOOR_Y, so no hit lies in the lava layer the descent never enters.
     */
    static Optional<Pos3d> doExpansiveScan(PlatformWorld world, PlatformEntity me, List<Pos3d> excluded, List<String> candidateIds) {
        return world.findNearestBlockExpansive(candidateIds, me.pos3d(),
                MiningState.ORE_SCAN_RADIUS, MiningState.SAFE_FLOOR_Y, excluded);
    }

    /** True if some queue entry is the same block as {@code p}. */
    static boolean queueContains(MiningState state, Pos3d p) {
        for (Pos3d q : state.oreQueue) {
            if (MineBlockGeometry.samePos(q, p)) return true;
        }
        return false;
    }

    /**
     * Horizontal 1x2 tunnel along descentDir at the current Y. Every ADJ_SCAN_INTERVAL ticks the
     * walls around the feet and head are vein-checked; after BRANCH_TURN_AFTER dug columns the
     * heading swaps axis, alternating left and right so the tunnel zig-zags instead of circling.
     */
    static TaskStatus tickBranchMine(MiningState state, TaskContext ctx, PlatformEntity me, PlatformWorld world, List<String> candidateIds) {
        Pos3d feet = me.pos3d();
        // Math.floor rather than an int cast, so negative coordinates land in the right block: x =
        // -0.3 gives -1, not 0.
        int fx = (int) Math.floor(feet.x()), fy = (int) Math.floor(feet.y()), fz = (int) Math.floor(feet.z());
        long now = ctx.globalTick();
        // The side scan is rate-limited. When it queues ore, the tick ends without digging, so the
        // tunnel does not advance past the vein this tick.
        if (now - state.lastAdjScanTick >= MiningState.ADJ_SCAN_INTERVAL) {
            state.lastAdjScanTick = now;
            int hits = veinCheckAndPush(state, world, feet, candidateIds)
                    + veinCheckAndPush(state, world, block(fx, fy + 1, fz), candidateIds);
            if (hits > 0) {
                QuantumLogger.info("MINE_TASK", "Branch side-scan at " + feet + " — pushed " + hits
                        + " ore(s) to queue front (size now " + state.oreQueue.size() + ")");
                return TaskStatus.RUNNING;
            }
        }
        if (state.descentDir == null) state.descentDir = new Pos3d(1.0, 0.0, 0.0);
        if (state.branchSteps >= MiningState.BRANCH_TURN_AFTER) {
            state.branchSteps = 0;
            // Swapping x and z reflects rather than rotates: (1,0,0) becomes (0,0,1) and then
            // (1,0,0) again. The tunnel therefore zig-zags between two headings; turnOrFail uses a
            // true quarter turn.
            state.descentDir = new Pos3d(state.descentDir.z(), 0.0, state.descentDir.x());
            QuantumLogger.info("MINE_TASK", "Branch turned after " + MiningState.BRANCH_TURN_AFTER
                    + " steps — heading " + state.descentDir + " at y=" + fy);
        }
        // The int cast truncates, so a heading with components of 0 and ±1 gives the neighbouring
        // column.
        int sx = fx + (int) state.descentDir.x(), sz = fz + (int) state.descentDir.z();
        Pos3d head = block(sx, fy + 1, sz), body = block(sx, fy, sz), floor = block(sx, fy - 1, sz);
        // Fluid anywhere in the next column, including the floor it would stand on, turns the
        // heading instead of digging into it.
        if (world.isLavaOrWater(head) || world.isLavaOrWater(body) || world.isLavaOrWater(floor)) {
            return turnOrFail(state, "Branch: lava/water ahead at " + body);
        }
        // A passable floor means stepping forward would drop, so it is treated like a hazard.
        if (world.isPassable(floor)) return turnOrFail(state, "Branch: drop ahead at " + floor);

        // Head is cleared before body. Null means the column is already open and only needs
        // walking into.
        Pos3d next = !world.isPassable(head) ? head : !world.isPassable(body) ? body : null;
        if (next == null) {
            me.moveTo(body, MiningState.NAV_SPEED);
            return TaskStatus.RUNNING;
        }
        // Progress belongs to one block; a different block restarts the count, so ticks spent on
        // one never break another.
        if (!MineBlockGeometry.samePos(state.branchCurrentBreak, next)) {
            state.branchCurrentBreak = next;
            state.branchBreakProgress = 0;
            state.branchBreakRequired = breakTicks(me, next);
        }
        swingAt(me, next);
        // Pre-increment, so a block needing 1 tick breaks on the first swing.
        if (++state.branchBreakProgress < state.branchBreakRequired) return TaskStatus.RUNNING;
        state.branchCurrentBreak = null;
        if (!breakTunnel(state, ctx, me, next)) return turnOrFail(state, "Branch: break refused at " + next);
        // Identity is exact here, since next is one of the objects built above. Only the body
        // break completes a column. That break advances branchSteps and clears the turn count; a
        // head break does neither.
        if (next == body) {
            state.branchSteps++;
            state.lavaRotates = 0;
        }
        return TaskStatus.RUNNING;
    }

    /**
     * Staircase down along descentDir: clears the three blocks of the next column (head, body,
     * step) one timed break at a time, then steps down into it. The goal layer is the target's Y,
     * or the ore's optimal Y, never below SAFE_FLOOR_Y; once there it branch-mines instead.
     */
    static TaskStatus tickStairsDescent(MiningState state, Pos3d target, TaskContext ctx, PlatformEntity me, PlatformWorld world, List<String> candidateIds) {
        state.digDownTicks++;
        Pos3d feet = me.pos3d();
        int fx = (int) Math.floor(feet.x()), fy = (int) Math.floor(feet.y()), fz = (int) Math.floor(feet.z());
        // The goal is clamped, so a target below SAFE_FLOOR_Y still stops the descent at
        // SAFE_FLOOR_Y.
        int goalY = Math.max(MiningState.SAFE_FLOOR_Y,
                target != null ? (int) Math.floor(target.y()) : MineBlockAliases.optimalYFor(candidateIds));
        // digDownTicks has already been counted, so ticks spent branch-mining at the goal layer
        // add to it too.
        if (fy <= goalY) return tickBranchMine(state, ctx, me, world, candidateIds);

        long now = ctx.globalTick();
        // Any change of Y counts as progress, so a descent resumed elsewhere starts a fresh window.
        if (fy != state.lastDigSuccessY) {
            // Integer.MAX_VALUE marks "no Y seen yet", so the first recorded Y is not a step. Only
            // a lower Y counts as a stair step and clears the turn count; any change still
            // restarts the stall window.
            if (fy < state.lastDigSuccessY && state.lastDigSuccessY != Integer.MAX_VALUE) {
                state.descentSteps++;
                state.lavaRotates = 0;
                QuantumLogger.debug("MINE_TASK", "Stairs step #" + state.descentSteps + " — y=" + fy
                        + " (goal " + goalY + ", digDownTicks=" + state.digDownTicks + ")");
            }
            state.lastDigSuccessY = fy;
            state.lastDigSuccessTick = (int) now;
        }
        if (state.descentDir == null) {
            // Aim at the target's nearest cardinal direction, or +X when there is no target.
            state.descentDir = target != null ? MineBlockGeometry.closestCardinal(feet, target) : new Pos3d(1.0, 0.0, 0.0);
        }
        int sx = fx + (int) state.descentDir.x(), sz = fz + (int) state.descentDir.z();
        // Head and body are the headroom, step is the block the feet move into, and floor is what
        // it will stand on one level lower.
        Pos3d head = block(sx, fy + 1, sz), body = block(sx, fy, sz), step = block(sx, fy - 1, sz), floor = block(sx, fy - 2, sz);
        if (world.isLavaOrWater(head) || world.isLavaOrWater(body) || world.isLavaOrWater(step) || world.isLavaOrWater(floor)) {
            return turnOrFail(state, "Stairs: lava/water ahead at " + step);
        }
        // A passable floor under the step would mean a fall of two or more blocks.
        if (world.isPassable(floor)) return turnOrFail(state, "Stairs: drop below the next step at " + floor);

        // Cleared top-down: head, then body, then step.
        Pos3d next = !world.isPassable(head) ? head : !world.isPassable(body) ? body : !world.isPassable(step) ? step : null;
        if (next == null) {
            // The column is open but Y has not dropped. The window is reset before turning, so the
            // new heading gets a full DIG_STALL_BAIL_TICKS.
            if (now - state.lastDigSuccessTick > MiningState.DIG_STALL_BAIL_TICKS) {
                state.lastDigSuccessTick = (int) now;
                return turnOrFail(state, "Stairs: no Y drop in " + MiningState.DIG_STALL_BAIL_TICKS + " ticks at y=" + fy);
            }
            me.moveTo(step, MiningState.NAV_SPEED);
            return TaskStatus.RUNNING;
        }
        if (!MineBlockGeometry.samePos(state.stairCurrentBreak, next)) {
            state.stairCurrentBreak = next;
            state.stairBreakProgress = 0;
            state.stairBreakRequired = breakTicks(me, next);
        }
        swingAt(me, next);
        if (++state.stairBreakProgress < state.stairBreakRequired) return TaskStatus.RUNNING;
        state.stairCurrentBreak = null;
        if (!breakTunnel(state, ctx, me, next)) return turnOrFail(state, "Stairs: break refused at " + next);
        // A finished break counts as progress even without a change of Y, so slow digging is not
        // mistaken for a stall.
        state.lastDigSuccessTick = (int) now;
        return TaskStatus.RUNNING;
    }

    /**
     * Tunnels toward {@code target}: breaks the first solid block on the eye-to-target ray (the
     * target itself excluded) when it is in reach, otherwise opens the 1x2 passage in front of
     * the feet, otherwise walks. Returns RUNNING with nothing done once the line is clear and the
     * target is in reach, so the pipeline's break cycle takes over.
     */
    static TaskStatus tickDirectMine(MiningState state, Pos3d target, TaskContext ctx, PlatformEntity me, PlatformWorld world, List<String> candidateIds) {
        Pos3d feet = me.pos3d();
        Pos3d occluder = firstOccluder(feet, target, world);
        // The step budget counts breaks since the line was last clear, not breaks over the whole
        // task.
        if (occluder == null) state.directMineSteps = 0;
        // Progress left over from an occluder must not count toward the target's own break.
        if (occluder == null && distance(feet, target) <= MiningState.BREAK_DIST) {
            state.breakProgressTicks = 0;
            return TaskStatus.RUNNING;
        }
        // An occluder out of reach, or one that is the owner's block, is swapped for the passage
        // in front of the feet.
        if (occluder == null || distance(feet, occluder) > MiningState.BREAK_DIST
                || MineBlockGeometry.samePos(occluder, state.ownerStandingPos)) {
            occluder = frontBlock(feet, target, world);
        }
        // The block the owner stands on is never tunnelled through; walking changes the line.
        if (occluder == null || MineBlockGeometry.samePos(occluder, state.ownerStandingPos)) {
            state.breakProgressTicks = 0;
            me.moveTo(target, MiningState.NAV_SPEED);
            return TaskStatus.RUNNING;
        }
        swingAt(me, occluder);
        // breakProgressTicks of 0 means a fresh block, so the estimate is taken once per block.
        if (state.breakProgressTicks == 0) state.currentBlockBreakTicks = breakTicks(me, occluder);
        if (++state.breakProgressTicks < state.currentBlockBreakTicks) return TaskStatus.RUNNING;
        state.breakProgressTicks = 0;
        if (!breakTunnel(state, ctx, me, occluder)) {
            // A target is discarded only when it is the current one. The queue head is popped only
            // if it is that same block.
            if (MineBlockGeometry.samePos(target, state.currentTarget)) {
                QuantumLogger.warn("MINE_TASK", "Direct-mine cannot tunnel to " + target + " — discarding target");
                if (!state.oreQueue.isEmpty() && MineBlockGeometry.samePos(state.oreQueue.peek(), target)) {
                    state.oreQueue.poll();
                }
                state.currentTarget = null;
            }
            return TaskStatus.RUNNING;
        }
        // Pre-increment: FAILED comes on break 129, once 128 have been spent without clearing the
        // line.
        if (++state.directMineSteps > DIRECT_MINE_MAX_STEPS) {
            QuantumLogger.warn("MINE_TASK", "FAILED — direct-mine broke " + DIRECT_MINE_MAX_STEPS
                    + " blocks without clearing the line to " + target);
            return TaskStatus.FAILED;
        }
        QuantumLogger.debug("MINE_TASK", "Direct-mine broke occluder " + occluder + " toward " + target
                + " (step " + state.directMineSteps + ")");
        return TaskStatus.RUNNING;
    }

    /**
     * Pushes every matching block of the 3x3x3 around {@code justBroken} that is not queued yet
     * onto the front of the ore queue; returns how many were pushed.
     */
    static int veinCheckAndPush(MiningState state, PlatformWorld world, Pos3d justBroken, List<String> candidateIds) {
        int bx = (int) Math.floor(justBroken.x()), by = (int) Math.floor(justBroken.y()), bz = (int) Math.floor(justBroken.z());
        int pushed = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // The broken block itself is skipped, leaving at most 26 neighbours.
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    Pos3d p = block(bx + dx, by + dy, bz + dz);
                    if (world.blockMatches(p, candidateIds) && !queueContains(state, p)) {
                        // Each push goes in front of the last, so the final neighbour scanned ends
                        // up at the head of the queue.
                        state.oreQueue.addFirst(p);
                        pushed++;
                    }
                }
            }
        }
        return pushed;
    }

    /** Turns the heading 90° right; FAILED once MAX_ROTATES turns ran without progress. */
    private static TaskStatus turnOrFail(MiningState state, String why) {
        state.lavaRotates++;
        // (x, z) becomes (-z, x): (1,0,0), (0,0,1), (-1,0,0), (0,0,-1), then back to the start.
        state.descentDir = new Pos3d(0.0 - state.descentDir.z(), 0.0, state.descentDir.x());
        // The count is cleared only by progress. So the fourth turn in a row, after every heading
        // was tried once, fails the task.
        if (state.lavaRotates > MAX_ROTATES) {
            QuantumLogger.warn("MINE_TASK", "FAILED — " + why + "; every heading is blocked");
            return TaskStatus.FAILED;
        }
        QuantumLogger.info("MINE_TASK", why + " — turning to " + state.descentDir
                + " (turn " + state.lavaRotates + "/" + MAX_ROTATES + ")");
        return TaskStatus.RUNNING;
    }

    /** Same ray and sampling as MineBlockGeometry.hasLineOfSight, returning the first solid block. */
    private static Pos3d firstOccluder(Pos3d feet, Pos3d target, PlatformWorld world) {
        // The ray runs from eye height (1.5 above the feet) to the target block's vertical centre
        // (its base plus 0.5).
        double fx = feet.x(), fy = feet.y() + 1.5, fz = feet.z();
        double dx = target.x() - fx, dy = target.y() + 0.5 - fy, dz = target.z() - fz;
        // Samples every 0.25 blocks: a 5-block ray gives 20 steps. i runs 1 to 19, so neither
        // endpoint is tested, and a ray of 0.25 or less tests nothing.
        int steps = Math.max(1, (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) / 0.25));
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            Pos3d p = block((int) Math.floor(fx + dx * t), (int) Math.floor(fy + dy * t), (int) Math.floor(fz + dz * t));
            if (!MineBlockGeometry.samePos(p, target) && !world.isPassable(p)) return p;
        }
        return null;
    }

    /** Solid head or body block of the next column toward {@code target}, or null when walkable. */
    private static Pos3d frontBlock(Pos3d feet, Pos3d target, PlatformWorld world) {
        Pos3d dir = MineBlockGeometry.closestCardinal(feet, target);
        int sx = (int) Math.floor(feet.x()) + (int) dir.x(), fy = (int) Math.floor(feet.y()), sz = (int) Math.floor(feet.z()) + (int) dir.z();
        // Head before body, matching the order the tunnel phases clear a column.
        for (Pos3d p : new Pos3d[]{block(sx, fy + 1, sz), block(sx, fy, sz)}) {
            if (!MineBlockGeometry.samePos(p, target) && !world.isPassable(p)) return p;
        }
        return null;
    }

    /**
     * False when the block is the owner's standing block or breakBlock refuses; callers then turn
     * or drop the target.
     */
    private static boolean breakTunnel(MiningState state, TaskContext ctx, PlatformEntity me, Pos3d p) {
        if (MineBlockGeometry.samePos(p, state.ownerStandingPos)) {
            QuantumLogger.info("MINE_TASK", "Tunnel block " + p + " is the owner's standing block — left in place");
            return false;
        }
        if (!me.breakBlock(p)) {
            QuantumLogger.warn("MINE_TASK", "breakBlock returned false for tunnel block " + p);
            return false;
        }
        // Standing still while tunnelling must not look stuck to EmergencyUnstuckChain.
        state.lastBrokeTick = ctx.globalTick();
        return true;
    }

    private static void swingAt(PlatformEntity me, Pos3d p) {
        // Stops walking so the entity stays put for the whole timed break.
        me.stopMoving();
        me.lookAt(p);
        me.swingMainArm();
    }

    private static int breakTicks(PlatformEntity me, Pos3d p) {
        int est = me.estimatedBreakTicks(p);
        // A non-positive estimate falls back to FALLBACK_BREAK_TICKS, so the required count is
        // always at least 1 if that constant is.
        return est > 0 ? est : MiningState.FALLBACK_BREAK_TICKS;
    }

    /** The block's horizontal centre at its base height, the form hasLineOfSight queries. */
    private static Pos3d block(int x, int y, int z) {
        return new Pos3d(x + 0.5, y, z + 0.5);
    }

    /**
     * Straight-line distance from the feet, not the eye, to the block's base centre.
     */
    private static double distance(Pos3d a, Pos3d b) {
        double dx = a.x() - b.x(), dy = a.y() - b.y(), dz = a.z() - b.z();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
