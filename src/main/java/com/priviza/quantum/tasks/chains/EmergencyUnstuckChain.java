package com.priviza.quantum.tasks.chains;

import com.priviza.quantum.building.BuildTask;
import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.Task;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.subclasses.CombatTask;
import com.priviza.quantum.tasks.subclasses.FollowPlayerTask;
import com.priviza.quantum.tasks.subclasses.MineBlockTask;

/**
 * Emergency unstuck — fires when the companion's position hasn't moved
 * 0.5+ blocks across 80 ticks while a task other than FollowPlayerTask
 * is active and the chain isn't already cooling down from a recent release.
 * BuildTask, actively working MineBlockTask and recently attacking
 * CombatTask are excluded, since a static position there is expected.
 *
 * <p>Priority 60 (below LowHpFlee 70 / mob defense range 80-89).
 *
 * <p>Two-stage cooldown:
 *   - Default 10 s after a normal release (moved away, or the recovery
 *     task finished without giving up).
 *   - 2 min after the recovery task gave up — that indicates the
 *     environment is geometrically constrained and falling back to 10 s
 *     would just oscillate.
 */
public final class EmergencyUnstuckChain extends Chain {

    /**
     * 80 ticks is 4 s at 20 ticks per second; see the elapsed check below.
     */
    private static final int STUCK_DETECTION_TICKS = 80;
    private static final double STUCK_RADIUS = 0.5;
    private static final long INTER_STUCK_COOLDOWN_TICKS = 200L;  // 10s default release cooldown
    private static final long GAVE_UP_COOLDOWN_TICKS = 2_400L;    // 120s after a gave-up release

    private Pos3d historyPos = null;
    private long historyTick = 0;
    /**
     * Starting at -1000 places the first poll outside both cooldowns, because globalTick minus
     * -1000 is at least 1000, which exceeds 200.
     */
    private long lastReleaseTick = -1_000L;
    /**
     * Picks which cooldown applies to the next detection; it is cleared only by a normal release
     * or by reset.
     */
    private boolean lastReleaseWasGiveUp = false;

    /** Held across ticks. Stays alive from the tick where we detected the
     *  stuck condition until it finishes or the companion moves. */
    private UnstuckRecoveryTask currentTask = null;

    @Override
    public float getPriority(TaskContext ctx) {
        if (ctx == null || ctx.companion() == null) return Chain.NO_PRIORITY;
        PlatformEntity me = ctx.companion();
        // A dead companion opts out without touching history, so stale history can count toward
        // the first check after respawn.
        if (!me.method_5805()) return Chain.NO_PRIORITY;

        // Cooldown gate — stricter after a gave-up release.
        long requiredCooldown = lastReleaseWasGiveUp
                ? GAVE_UP_COOLDOWN_TICKS
                : INTER_STUCK_COOLDOWN_TICKS;
        // Keeping history fresh during the cooldown means the 80-tick window starts only once the
        // cooldown ends.
        if (ctx.globalTick() - lastReleaseTick < requiredCooldown) {
            historyPos = me.pos3d();
            historyTick = ctx.globalTick();
            return Chain.NO_PRIORITY;
        }

        Task cur = ctx.getCurrentTaskIfAny();
        // Each exempt branch re-anchors history, so time spent exempt never counts toward the
        // stuck window.
        if (cur == null || cur instanceof FollowPlayerTask) {
            historyPos = me.pos3d();
            historyTick = ctx.globalTick();
            return Chain.NO_PRIORITY;
        }
        // MineBlockTask — exclude while actively working AND ~3 s after
        // any block broke. Once both pass, mining is no longer immune.
        if (cur instanceof MineBlockTask mt) {
            if (mt.isActivelyMining()) {
                historyPos = me.pos3d();
                historyTick = ctx.globalTick();
                return Chain.NO_PRIORITY;
            }
            long brokeTick = mt.getLastBrokeTick();
            // A brokeTick of 0 or less means no block has broken yet; 60 ticks is the 3 s grace
            // period.
            if (brokeTick > 0 && ctx.globalTick() - brokeTick < 60L) {
                historyPos = me.pos3d();
                historyTick = ctx.globalTick();
                return Chain.NO_PRIORITY;
            }
        }
        // CombatTask — protect during a 3 s window after the last attack.
        if (cur instanceof CombatTask ct) {
            long lastAttackTick = ct.getLastAttackTick();
            // Same 60-tick grace as mining; a lastAttackTick of 0 or less means no attack has
            // happened yet.
            if (lastAttackTick > 0 && ctx.globalTick() - lastAttackTick < 60L) {
                historyPos = me.pos3d();
                historyTick = ctx.globalTick();
                return Chain.NO_PRIORITY;
            }
        }
        // BuildTask — always exclude
        if (cur instanceof BuildTask || cur instanceof com.priviza.quantum.tasks.subclasses.StayPutTask) {
            historyPos = me.pos3d();
            historyTick = ctx.globalTick();
            return Chain.NO_PRIORITY;
        }

        Pos3d pos = me.pos3d();
        if (pos == null) return Chain.NO_PRIORITY;
        // The first observation only seeds history; detection needs at least one more poll.
        if (historyPos == null) {
            historyPos = pos;
            historyTick = ctx.globalTick();
            return Chain.NO_PRIORITY;
        }
        long elapsed = ctx.globalTick() - historyTick;
        double dx = pos.x() - historyPos.x();
        double dy = pos.y() - historyPos.y();
        double dz = pos.z() - historyPos.z();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Straight-line 3D distance; for example, a vertical drop of 0.6 counts as movement.
        if (dist > STUCK_RADIUS) {
            // Moved — release immediately, 10 s default cooldown.
            historyPos = pos;
            historyTick = ctx.globalTick();
            // A cooldown is started only if recovery was running; plain movement with no task sets
            // no cooldown.
            if (currentTask != null) {
                lastReleaseTick = ctx.globalTick();
                lastReleaseWasGiveUp = false;
                currentTask = null;
            }
            return Chain.NO_PRIORITY;
        }
        // History is not re-anchored while static, so once past 80 ticks this branch returns
        // priority on every poll.
        if (elapsed >= STUCK_DETECTION_TICKS) {
            // Stuck detected — start (or continue) the recovery task.
            if (currentTask == null) {
                // Created during getPriority, so the task exists even if another chain wins this
                // tick and tick() is never called.
                currentTask = new UnstuckRecoveryTask(pos, ctx.globalTick());
                QuantumLogger.info("UNSTUCK", "FIRE — position-static for " + elapsed
                        + " ticks within " + STUCK_RADIUS + " blocks; current task="
                        + cur.description());
            }
            // Recovery task may release itself this tick. Check.
            if (currentTask.isFinished(ctx)) {
                // isTerminated distinguishes a gave-up finish, which selects the 2400-tick
                // cooldown, from a normal finish (200 ticks).
                boolean wasGiveUp = currentTask.isTerminated();
                lastReleaseWasGiveUp = wasGiveUp;
                lastReleaseTick = ctx.globalTick();
                QuantumLogger.info("UNSTUCK", "released — "
                        + (wasGiveUp ? "gave up after 30s, 2-min cooldown"
                                     : "moved >5 blocks, 10s cooldown"));
                currentTask = null;
                // Reset history so an immediate stuck doesn't fire instantly.
                historyPos = pos;
                historyTick = ctx.globalTick();
                return Chain.NO_PRIORITY;
            }
            return ChainPriority.EMERGENCY_UNSTUCK;
        }
        return Chain.NO_PRIORITY;
    }

    @Override
    public void tick(TaskContext ctx) {
        if (currentTask != null) currentTask.tick(ctx);
    }

    @Override
    public void onInterrupt(TaskContext ctx, Chain other) {
        // The task reference is kept, so recovery resumes when this chain wins again, unless
        // movement releases it first.
        if (currentTask != null) currentTask.interrupt(ctx);
    }

    @Override
    public String name() {
        return "EmergencyUnstuck";
    }

    @Override
    public void reset() {
        currentTask = null;
        historyPos = null;
        historyTick = 0;
        lastReleaseTick = -1_000L;
        lastReleaseWasGiveUp = false;
    }
}
