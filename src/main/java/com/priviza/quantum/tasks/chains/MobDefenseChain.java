package com.priviza.quantum.tasks.chains;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.FusingCreeperHandle;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformTarget;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.subclasses.CombatTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Mob defense chain. Reacts when:
 *
 * <ul>
 *   <li>A fusing creeper is within {@value #CREEPER_DETECTION_RANGE}m
 *       (priority 80-89; spawns a FleeMobsTask).
 *   <li>{@value #MIN_HOSTILES_FOR_FLEE}+ hostile mobs are within
 *       {@value #HOSTILE_FLEE_RANGE}m (installs CombatTask against
 *       the closest hostile).
 *   <li>The closest hostile is within {@value #LONE_HOSTILE_MELEE_RANGE}m
 *       (installs CombatTask against it).
 * </ul>
 *
 * <p>Sticky phase: once a flee task fires, holds it for
 * {@value #STICKY_DURATION_TICKS} ticks even if the trigger
 * conditions briefly resolve.
 */
public final class MobDefenseChain extends Chain {

    /** Scan radii (metres). */
    private static final double CREEPER_DETECTION_RANGE = 12.0;
    private static final int HOSTILE_FLEE_RANGE = 16;

    /** Cluster threshold within HOSTILE_FLEE_RANGE. */
    private static final int MIN_HOSTILES_FOR_FLEE = 3;

    /** Engage the closest hostile with a CombatTask when it is
     *  within this range. */
    private static final double LONE_HOSTILE_MELEE_RANGE = 5.0;

    /** Sticky phase: hold the current task for this many ticks
     *  after the creeper trigger. */
    private static final int STICKY_DURATION_TICKS = 40;

    /** Maneuver radius for FleeMobsTask. */
    private static final int FLEE_SAFE_DISTANCE = 12;

    private long tickCounter = 0L;
    private long stickyUntilTick = 0L;
    private float lastPriority = Float.NEGATIVE_INFINITY;
    private FleeMobsTask currentTask = null;
    private FusingCreeperHandle cachedCreeper = null;
    private java.util.List<PlatformTarget> cachedHostiles =
        new java.util.ArrayList<>();

    private long lastDiagLogTick = -1000;
    private static final long DIAG_LOG_INTERVAL_TICKS = 200; // 10s gate

    @Override
    public float getPriority(TaskContext ctx) {
        // World is checked here as well because the scans below call ctx.world() directly.
        if (ctx == null || ctx.companion() == null || ctx.world() == null) {
            return Float.NEGATIVE_INFINITY;
        }
        PlatformEntity me = ctx.companion();
        if (!me.method_5805()) return Float.NEGATIVE_INFINITY;

        // Combat already in progress — drop our own task and stay out.
        if (ctx.hasActiveCombat()) {
            // Dropping the flee task on active combat stops it from working against CombatTask
            // once that task is installed.
            if (currentTask != null) {
                currentTask.interrupt(ctx);
                currentTask = null;
            }
            return Float.NEGATIVE_INFINITY;
        }

        Pos3d novaPos = me.pos3d();
        if (novaPos == null) return Float.NEGATIVE_INFINITY;

        // tickCounter only advances past the combat and position gates, so the 10-tick refresh
        // counts evaluated ticks, not global ticks.
        tickCounter++;
        // Refresh scan results every 10 ticks, or every tick while
        // no fusing creeper is cached.
        if ((tickCounter % 10) == 0 || cachedCreeper == null) {
            // While no creeper is cached both scans run every tick; once one is found, scans drop
            // to every 10th call, so a cached creeper keeps firing until the next refresh.
            cachedCreeper = ctx.world().findFusingCreeper(
                novaPos, CREEPER_DETECTION_RANGE).orElse(null);
            cachedHostiles = ctx.world().findAllHostilesInRadius(
                novaPos, HOSTILE_FLEE_RANGE);
        }

        // Highest priority: fusing creeper. Priority scales with
        // fuse progress so a half-fused creeper outranks a freshly-
        // spotted one.
        if (cachedCreeper != null) {
            double fuseFraction = cachedCreeper.fuseFraction();
            // 80-89 range, capped at 89.
            float p = Math.min(ChainPriority.MOB_DEFENSE_FUSE_MAX, ChainPriority.MOB_DEFENSE + (float) (fuseFraction * 9.0));
            // A new FleeMobsTask is built on every call while the creeper stays cached, replacing
            // the last one without interrupting it.
            currentTask = candidateFleeTask(java.util.Collections.singletonList(
                resolveCreeperTarget(ctx, cachedCreeper)));
            // Each creeper tick pushes the sticky deadline forward, so the 40 ticks count from the
            // last time the creeper was seen.
            stickyUntilTick = ctx.globalTick() + STICKY_DURATION_TICKS;
            lastPriority = p;

            if ((ctx.globalTick() - lastDiagLogTick) > DIAG_LOG_INTERVAL_TICKS) {
                QuantumLogger.info("MOB_DEFENSE",
                    "FIRE — fusing creeper entityId="
                        + cachedCreeper.entityId() + " fuse="
                        + String.format(java.util.Locale.ROOT, "%.2f", fuseFraction)
                        + " priority="
                        + String.format(java.util.Locale.ROOT, "%.1f", p));
                lastDiagLogTick = ctx.globalTick();
            }
            return p;
        }

        // Hostiles nearby — install CombatTask against the closest
        // one when outnumbered or when it is within melee range.
        if (cachedHostiles != null && !cachedHostiles.isEmpty()) {
            // Find the closest hostile.
            PlatformTarget closest = null;
            // Entries with a null position are skipped; if all are skipped, closest stays null and
            // neither branch below acts.
            double closestDistSq = Double.MAX_VALUE;
            for (PlatformTarget h : cachedHostiles) {
                if (h == null || h.pos3d() == null) continue;
                double dx = novaPos.x() - h.pos3d().x();
                double dy = novaPos.y() - h.pos3d().y();
                double dz = novaPos.z() - h.pos3d().z();
                double dsq = dx * dx + dy * dy + dz * dz;
                if (dsq < closestDistSq) {
                    closestDistSq = dsq;
                    closest = h;
                }
            }
            // Cluster — engage the closest.
            if (cachedHostiles.size() >= MIN_HOSTILES_FOR_FLEE
                    && closest != null) {
                // Returning NEGATIVE_INFINITY lets the installed CombatTask run in the queue
                // instead of this chain; hasActiveCombat then keeps the chain out on later ticks.
                installCombatOnClosest(ctx, closest,
                    "cluster size=" + cachedHostiles.size());
                return Float.NEGATIVE_INFINITY;
            }
            // Closest hostile within melee range — engage it.
            double meleeRangeSq = LONE_HOSTILE_MELEE_RANGE
                * LONE_HOSTILE_MELEE_RANGE;
            if (closest != null && closestDistSq <= meleeRangeSq) {
                installCombatOnClosest(ctx, closest,
                    "lone-melee dist="
                        + String.format(java.util.Locale.ROOT, "%.1f",
                            Math.sqrt(closestDistSq)));
                return Float.NEGATIVE_INFINITY;
            }
        }

        // Sticky phase: hold lastPriority if within STICKY window.
        if (ctx.globalTick() < stickyUntilTick
            && currentTask != null && !currentTask.isFinished(ctx)) {
            return lastPriority;
        }

        // Clearing the task here means tick() does nothing once the chain has given up priority.
        currentTask = null;
        return Float.NEGATIVE_INFINITY;
    }

    @Override
    public void tick(TaskContext ctx) {
        if (currentTask != null) currentTask.tick(ctx);
    }

    @Override
    public void onInterrupt(TaskContext ctx, Chain other) {
        if (currentTask != null) currentTask.interrupt(ctx);
    }

    @Override
    public String name() { return "MobDefense"; }

    @Override
    public void reset() {
        currentTask = null;
        cachedCreeper = null;
        cachedHostiles.clear();
        stickyUntilTick = 0L;
        lastPriority = Float.NEGATIVE_INFINITY;
        lastDiagLogTick = -1000;
    }

    private PlatformTarget resolveCreeperTarget(TaskContext ctx,
                                                FusingCreeperHandle handle) {
        // Look up the live target for the creeper handle; null if
        // it is no longer present.
        Optional<PlatformTarget> live = ctx.world().findTargetById(handle.entityId());
        // When the creeper is gone, this null is removed by candidateFleeTask, leaving
        // FleeMobsTask with an empty threat list.
        return live.orElse(null);
    }

    /** Install a {@link CombatTask} against {@code closest} as the
     *  queue's current task. Used by both the cluster and the
     *  melee-range branches. Failures are logged, not thrown. */
    private void installCombatOnClosest(TaskContext ctx, PlatformTarget closest,
                                        String branchTag) {
        if (ctx.queue() == null) return;
        try {
            // setCurrent replaces whatever the queue is running, so every branch that calls this
            // overrides the current task.
            ctx.queue().setCurrent(new CombatTask(closest));
            if ((ctx.globalTick() - lastDiagLogTick) > DIAG_LOG_INTERVAL_TICKS) {
                QuantumLogger.info("MOB_DEFENSE",
                    "INSTALL CombatTask on "
                        + closest.displayName() + " (entityId="
                        + closest.entityId() + ", " + branchTag + ")");
                lastDiagLogTick = ctx.globalTick();
            }
        } catch (Throwable t) {
            QuantumLogger.warn("MOB_DEFENSE",
                "installCombat failed — " + t.getClass().getSimpleName()
                    + ": " + t.getMessage());
        }
    }

    private FleeMobsTask candidateFleeTask(java.util.List<PlatformTarget> threats) {
        // Drop null entries before handing the list to FleeMobsTask.
        java.util.List<PlatformTarget> filtered = new java.util.ArrayList<>(threats.size());
        for (PlatformTarget t : threats) {
            if (t != null) filtered.add(t);
        }
        return new FleeMobsTask(filtered, FLEE_SAFE_DISTANCE);
    }
}
