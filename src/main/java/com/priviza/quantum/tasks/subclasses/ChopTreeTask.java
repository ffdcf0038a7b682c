package com.priviza.quantum.tasks.subclasses;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.Task;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Chops down N trees via the platform-neutral Companion / World /
 * PlatformEntity facades.
 *
 * <p><b>Scan locality.</b> The task picks a start log from the owner's
 * <i>crosshair</i> ({@link PlatformWorld#currentPlayerLookingAtBlock}) if
 * the owner is currently looking at a log, then BFS-scans (via
 * {@link PlatformWorld#scanConnectedLogs}) for the rest of the tree.
 * Otherwise it falls back to the nearest log within
 * {@code FIND_TREE_RADIUS} of the owner.</p>
 *
 * <p><b>Per-tick flow:</b></p>
 * <ol>
 *   <li>If we already finished {@code count} trees, pillar back down and
 *       then report SUCCESS.</li>
 *   <li>If we don't have an active tree, pick a start log (owner-look
 *       preferred) and BFS the connected log component into a queue.</li>
 *   <li>Pop the next unbroken log from the queue. If it's too far, walk
 *       (or scaffold) to it and return RUNNING.</li>
 *   <li>Once in break range, wait the break time from
 *       {@link PlatformEntity#estimatedBreakTicks}, then
 *       {@link PlatformEntity#breakBlockAndCollect}.</li>
 *   <li>If the queue empties without finishing all trees, look for the
 *       next tree.</li>
 * </ol>
 */
public final class ChopTreeTask extends Task {

    /** Search radius for natural tree discovery. */
    private static final int FIND_TREE_RADIUS = 16;

    /** Connected-log flood-fill cap to avoid pathological loops on weird data. */
    private static final int MAX_LOGS_PER_TREE = 128;

    /** Euclidean break range. */
    private static final double BREAK_DIST = 3.5;

    /** Navigation speed when walking to a log. */
    private static final double NAV_SPEED = 1.0;

    /** Break time used when the entity can't estimate one. */
    private static final int FALLBACK_BREAK_TICKS = 30;
    private int currentBlockBreakTicks = FALLBACK_BREAK_TICKS;

    /** Log block ids accepted as tree logs. */
    private static final List<String> ANY_LOG = List.of(
            "oak_log", "birch_log", "spruce_log", "jungle_log",
            "acacia_log", "dark_oak_log", "mangrove_log", "cherry_log"
    );

    /** Stuck detection: 20 ticks of no progress = "I'm wedged on something". */
    private static final int STUCK_TICKS_THRESHOLD = 20;
    /** Below this per-tick distance delta we count the bot as not making progress. */
    private static final double STUCK_PROGRESS_EPSILON = 0.1;
    private final int targetTreeCount;

    private int treesChopped = 0;
    private int totalLogsBroken = 0;
    /** Currently-queued log coordinates for the active tree. */
    private List<Pos3d> currentTreeQueue = null;
    private int currentTreeIndex = 0;
    /** Number of logs broken on the most recent tree-queue pass. */
    private int currentTreeLogsBroken = 0;
    /** Base of the prior tree-queue we attempted; if the next pickStartLog returns this exact pos and we broke 0 last time, there's no more reachable tree. */
    private Pos3d lastTreeBase = null;
    /** Set when the task ends with trees still visible but unreachable. */
    private boolean failedFromUnreachable = false;

    /** Frames spent on the currently-targeted log. */
    private int breakProgressTicks = 0;
    /** Anti-stuck tracking: position snapshot at the last tick we moved. */
    private Pos3d lastPos = null;
    /** Number of consecutive ticks where the bot hasn't closed the gap on the current target. */
    private int stuckTicks = 0;

    /** Once we've chopped all trees, we descend instead of teleporting/depop. */
    private boolean descending = false;
    /** Ticks spent descending. Caps the total so we don't loop forever on bad terrain. */
    private int descendTicks = 0;
    private static final int MAX_DESCEND_TICKS = 600; // ~30s

    public ChopTreeTask(int targetTreeCount) {
        // Values below 1 are raised to 1, so a count of 0 or a negative count still chops one tree
        // and the success check in onTick can never pass on the first tick.
        this.targetTreeCount = Math.max(1, targetTreeCount);
    }

    @Override
    protected void onStart(TaskContext ctx) {
        QuantumLogger.info("CHOP_TASK",
                "onStart — target=" + targetTreeCount + " tree(s) (radius=" + FIND_TREE_RADIUS + ")");
        ctx.companion().equipBestToolFor("oak_log");
    }

    @Override
    protected TaskStatus onTick(TaskContext ctx) {
        PlatformEntity me = ctx.companion();
        // A companion that is no longer alive ends the task as CANCELLED before any descent or
        // chopping step runs.
        if (!me.method_5805()) return TaskStatus.CANCELLED;

        // Descent mode: scaffold up gets us here, we climb back down through
        // the pillar we built so every block placed is recovered.
        if (treesChopped >= targetTreeCount) {
            if (!descending) {
                descending = true;
                QuantumLogger.info("CHOP_TASK", "All " + treesChopped
                        + " tree(s) chopped — beginning descent (recovering scaffold logs)");
            }
            // The tick counter advances before the budget check, so the budget ends on tick 601 of
            // descent, whether or not the ground was reached.
            descendTicks++;
            if (descendTicks > MAX_DESCEND_TICKS) {
                QuantumLogger.warn("CHOP_TASK", "Descent budget exceeded ("
                        + descendTicks + " ticks); aborting descent and declaring SUCCESS");
                return TaskStatus.SUCCESS;
            }
            // Only attempt a pillar-down step every 10 ticks to give physics
            // time between pops.
            if (descendTicks % 10 != 0) return TaskStatus.RUNNING;
            // False means there is nothing left to pop below, which is taken as having reached the
            // ground.
            boolean stepped = me.pillarDown();
            if (stepped) return TaskStatus.RUNNING;
            // No scaffold below — we're at the ground, done.
            QuantumLogger.info("CHOP_TASK", "SUCCESS — chopped " + treesChopped
                    + "/" + targetTreeCount + " trees, " + totalLogsBroken
                    + " logs total (descent complete)");
            return TaskStatus.SUCCESS;
        }

        PlatformWorld world = ctx.world();

        // A null queue means no tree is active yet; an index past the end means the last tree ran
        // out without being counted as finished, so a new start log is picked either way.
        if (currentTreeQueue == null || currentTreeIndex >= currentTreeQueue.size()) {
            // Pick a start log: owner-look preferred, fallback nearest.
            Optional<Pos3d> firstLog = pickStartLog(world, me);
            if (firstLog.isEmpty()) {
                // No more logs in line-of-sight — partial-credit success if we got any.
                if (treesChopped > 0) {
                    QuantumLogger.info("CHOP_TASK", "PARTIAL — " + treesChopped
                            + "/" + targetTreeCount + " trees done, no more nearby");
                    return TaskStatus.SUCCESS;
                }
                QuantumLogger.warn("CHOP_TASK", "FAILED — no logs in line-of-sight or radius " + FIND_TREE_RADIUS);
                return TaskStatus.FAILED;
            }

            List<Pos3d> treeLogs = world.scanConnectedLogs(firstLog.get(), MAX_LOGS_PER_TREE);
            if (treeLogs.isEmpty()) {
                // Should never happen — firstLog was matched against the same log list.
                QuantumLogger.warn("CHOP_TASK", "FAILED — start log at " + firstLog.get()
                        + " yielded empty BFS — registry mismatch?");
                return TaskStatus.FAILED;
            }

            // Detect "I'm stuck on the same unreachable tree". If the
            // base of this new scan equals the base of the prior tree
            // and we broke zero logs last time, the prior tree wasn't
            // reachable. Bail with a failure message rather than
            // re-queue forever.
            Pos3d base = treeLogs.get(0);
            // This holds only when the prior pass broke no logs; a pass that broke even one log
            // lets the same base be queued again.
            if (lastTreeBase != null
                    && currentTreeLogsBroken == 0
                    && samePosBlock(base, lastTreeBase)) {
                QuantumLogger.warn("CHOP_TASK", "FAILED — re-queued the same tree at "
                        + base + " with 0 logs broken on the prior pass; giving up to avoid an infinite skip loop");
                // This flag makes getFailureMessage report an unreachable tree instead of "no
                // trees".
                failedFromUnreachable = true;
                return TaskStatus.FAILED;
            }

            // Resetting the per-pass log count here is what lets the next rescan detect a pass
            // that broke nothing.
            currentTreeQueue = treeLogs;
            currentTreeIndex = 0;
            currentTreeLogsBroken = 0;
            lastTreeBase = base;
            QuantumLogger.info("CHOP_TASK", "Tree #"
                    + (treesChopped + 1) + "/" + targetTreeCount + " queued — "
                    + treeLogs.size() + " logs, base=" + base);
        }

        Pos3d target = currentTreeQueue.get(currentTreeIndex);

        // Skip stale targets that are no longer logs (already broken, etc.).
        if (!world.blockMatches(target, ANY_LOG)) {
            QuantumLogger.debug("CHOP_TASK", "Target " + target + " no longer a log — skipping to next");
            currentTreeIndex++;
            breakProgressTicks = 0;
            return TaskStatus.RUNNING;
        }

        double dist = distance(me.pos3d(), target);
        if (dist > BREAK_DIST) {
            // Stair-build: target is more than ~1.5 blocks above us and
            // nearly overhead (horizontal distance under 2.5) → scaffold
            // up toward it. The horizontal limit keeps us from trying to
            // scaffold toward a far tree.
            double horizDist = horizontalDistance(me.pos3d(), target);
            double yGap = target.y() - me.pos3d().y();
            // Stair-building is tried only before break timing has started on this log. For
            // example, a log 4 blocks up and 1 block across (distance about 4.1) triggers it, but
            // one 4 up and 3 across does not.
            if (yGap > 1.5 && horizDist < 2.5 && breakProgressTicks == 0) {
                QuantumLogger.info("CHOP_TASK", "Target " + target + " is "
                        + String.format(java.util.Locale.ROOT, "%.1f", yGap) + " blocks above me; scaffolding up toward target");
                boolean ok = me.scaffoldTowards(target);
                // A refused scaffold skips the log, so the task cannot keep retrying the same
                // unreachable block.
                if (!ok) {
                    QuantumLogger.warn("CHOP_TASK", "scaffoldTowards refused (no material "
                            + "or blocked) — skipping log " + target);
                    currentTreeIndex++;
                    breakProgressTicks = 0;
                    stuckTicks = 0;
                }
                return TaskStatus.RUNNING;
            }

            // Anti-stuck detection: if we move less than
            // STUCK_PROGRESS_EPSILON per tick for more than
            // STUCK_TICKS_THRESHOLD ticks, clear leaves around our feet
            // and scaffold toward the target so pathfinding has somewhere to go.
            Pos3d here = me.pos3d();
            // Progress is measured as movement since the last tick, not as a shrinking distance to
            // the target, so walking in circles resets the counter.
            if (lastPos != null && distance(here, lastPos) < STUCK_PROGRESS_EPSILON) {
                stuckTicks++;
            } else {
                stuckTicks = 0;
            }
            lastPos = here;
            if (stuckTicks > STUCK_TICKS_THRESHOLD) {
                QuantumLogger.info("CHOP_TASK", "Anti-stuck — no progress for "
                        + stuckTicks + " ticks; clearing leaves + scaffolding toward " + target);
                int cleared = me.clearLeavesAroundFeet(1, 2);
                boolean ok = me.scaffoldTowards(target);
                // The log is skipped only when both recovery steps did nothing; if either one
                // acted, the same log is tried again.
                if (!ok && cleared == 0) {
                    QuantumLogger.warn("CHOP_TASK", "Anti-stuck failed — no leaves to "
                            + "clear and scaffoldTowards refused; skipping log " + target);
                    currentTreeIndex++;
                    breakProgressTicks = 0;
                }
                stuckTicks = 0;
                return TaskStatus.RUNNING;
            }

            me.moveTo(target, NAV_SPEED);
            return TaskStatus.RUNNING;
        }

        // Once in range, the stuck tracking is reset so that a later walk does not inherit stale
        // counts.
        stuckTicks = 0;
        lastPos = null;
        me.stopMoving();
        me.lookAt(target);
        me.swingMainArm();

        // First tick at this log: ask the entity for the break time,
        // falling back when it can't estimate one.
        if (breakProgressTicks == 0) {
            int est = me.estimatedBreakTicks(target);
            // A zero or negative estimate falls back to 30 ticks.
            currentBlockBreakTicks = (est > 0) ? est : FALLBACK_BREAK_TICKS;
        }

        breakProgressTicks++;
        // The break happens on the tick where the counter reaches the break time. For example,
        // with 30 ticks the log is broken on the 30th tick in range.
        if (breakProgressTicks < currentBlockBreakTicks) return TaskStatus.RUNNING;

        // Break time elapsed — verify the block is still a log before we dig.
        if (!world.blockMatches(target, ANY_LOG)) {
            QuantumLogger.debug("CHOP_TASK", "Target " + target + " vanished mid-chew — skipping");
            currentTreeIndex++;
            breakProgressTicks = 0;
            return TaskStatus.RUNNING;
        }
        boolean ok = me.breakBlockAndCollect(target);
        if (!ok) {
            // Break refused — skip this log.
            QuantumLogger.warn("CHOP_TASK", "breakBlockAndCollect refused log at "
                    + target + " — skipping");
            currentTreeIndex++;
            breakProgressTicks = 0;
            return TaskStatus.RUNNING;
        }

        totalLogsBroken++;
        currentTreeLogsBroken++;
        QuantumLogger.info("CHOP_TASK", "Broke log at " + target
                + " (" + (currentTreeIndex + 1) + "/" + currentTreeQueue.size()
                + " of tree #" + (treesChopped + 1) + ")");
        currentTreeIndex++;
        breakProgressTicks = 0;

        // A tree counts as chopped only when its queue ends on a successful break; a queue that
        // ends on skips triggers a rescan without adding to treesChopped.
        if (currentTreeIndex >= currentTreeQueue.size()) {
            treesChopped++;
            QuantumLogger.info("CHOP_TASK", "Tree #" + treesChopped
                    + " complete — total logs broken: " + totalLogsBroken);
            // Clear the queue so the next tick triggers a fresh scan.
            currentTreeQueue = null;
            currentTreeIndex = 0;
        }

        return TaskStatus.RUNNING;
    }

    @Override
    protected void onStop(TaskContext ctx) {
        QuantumLogger.info("CHOP_TASK", "onStop status=" + status()
                + " trees=" + treesChopped + "/" + targetTreeCount
                + " logs=" + totalLogsBroken + " ticksRun=" + ticksRun());
        ctx.companion().stopMoving();
    }

    @Override
    public long maxTicks() {
        // Budget per tree on top of a small base, capped at
        // 6000 ticks ≈ 5 minutes server-tick time.
        long est = targetTreeCount * 600L + 1200L;
        // For example, 2 trees give 2*600+1200 = 2400 ticks; from 8 trees on, the 6000 cap
        // applies.
        return Math.min(est, 6000L);
    }

    /** Phrase this task as "Chop 5 trees". */
    @Override
    public String description() {
        return "Chop " + targetTreeCount + " tree" + (targetTreeCount > 1 ? "s" : "");
    }

    @Override
    public String getSuccessMessage() {
        // Any run with no logs broken reports this, even if trees were counted.
        if (totalLogsBroken == 0) return "No trees to chop.";
        return "Chopped " + treesChopped + " tree" + (treesChopped == 1 ? "" : "s") +
                ", " + totalLogsBroken + " log" + (totalLogsBroken == 1 ? "" : "s") + " total.";
    }

    @Override
    public String getFailureMessage() {
        if (failedFromUnreachable) {
            if (totalLogsBroken > 0) {
                return "I got " + totalLogsBroken + " logs but can't reach the rest from here.";
            }
            return "I can't reach this tree from here — bring me closer or to flat ground.";
        }
        if (treesChopped == 0) return "I don't see any trees nearby.";
        return "Got " + treesChopped + " of " + targetTreeCount + " trees.";
    }

    @Override
    public String getStartMessage() {
        return targetTreeCount > 1 ? "Chopping " + targetTreeCount + " trees." : "Chopping it down.";
    }

    // ── helpers ───────────────────────────────────────────────────────────

    /**
     * Pick the next start-log for a tree scan.
     *
     * <p>Priority: owner's look target (if looking at a log) — this
     * overrides even a closer tree. Otherwise the owner's position (or
     * our own, if unknown) is used as anchor and the nearest log within
     * FIND_TREE_RADIUS is returned.</p>
     */
    private Optional<Pos3d> pickStartLog(PlatformWorld world, PlatformEntity me) {
        // The owner's look target overrides even a closer tree, but only if that block is
        // currently a log.
        Optional<Pos3d> looking = world.currentPlayerLookingAtBlock(32);
        if (looking.isPresent() && world.blockMatches(looking.get(), ANY_LOG)) {
            QuantumLogger.info("CHOP_TASK", "Player looking at log "
                    + looking.get() + " — using as start (priority over nearest)");
            return looking;
        }
        if (looking.isPresent()) {
            QuantumLogger.info("CHOP_TASK", "Player looking at " + looking.get()
                    + " (not a log) — falling back to nearest");
        } else {
            QuantumLogger.info("CHOP_TASK", "Player not pointing at a block — falling back to nearest");
        }

        // Fallback: anchor at player's position and look within radius.
        Pos3d ownerPos = world.currentPlayerPosition().orElse(me.pos3d());
        return world.findNearestBlock(
                ANY_LOG, ownerPos, FIND_TREE_RADIUS,
                Integer.MIN_VALUE, List.of());
    }

    private static double distance(Pos3d a, Pos3d b) {
        double dx = a.x() - b.x(), dy = a.y() - b.y(), dz = a.z() - b.z();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Horizontal (X/Z-plane) distance — used by the stair-build trigger. */
    private static double horizontalDistance(Pos3d a, Pos3d b) {
        double dx = a.x() - b.x(), dz = a.z() - b.z();
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static boolean samePosBlock(Pos3d a, Pos3d b) {
        if (a == null || b == null) return false;
        // Positions are compared by their floored block coordinates, so two points inside the same
        // block count as equal; either side being null means not equal.
        return (int) Math.floor(a.x()) == (int) Math.floor(b.x())
                && (int) Math.floor(a.y()) == (int) Math.floor(b.y())
                && (int) Math.floor(a.z()) == (int) Math.floor(b.z());
    }
}
