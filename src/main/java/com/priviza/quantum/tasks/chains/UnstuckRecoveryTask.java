package com.priviza.quantum.tasks.chains;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.TaskContext;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Multi-phase unstuck recovery — jump → strafe → random wander →
 * give up.
 *
 * <ul>
 *   <li>Phase 0 — JUMP: one jump every 10 ticks while on ground,
 *       5 jumps total
 *   <li>Phase 1 — STRAFE: alternate left/right 3-block moves,
 *       switching every 10 ticks, for 40 ticks
 *   <li>Phase 2 — WANDER: random 5-block moves for 60 ticks
 *   <li>Phase 3 — DONE: wait until the overall give-up timeout.
 * </ul>
 *
 * <p>In water the dry-land phases are skipped in favour of a
 * swim-up branch with its own shorter give-up window. The task is
 * finished once the companion has moved more than 5 blocks from
 * its initial position or has given up.
 */
final class UnstuckRecoveryTask {

    /** Overall give-up timeout in ticks (30s). */
    private static final int PHASE_GIVEUP_TICKS   = 600;     // 30s

    /** Water give-up window in ticks (~5s). */
    private static final int WATER_GIVEUP_TICKS   = 100;     // ~5s
    /** When in water, fire triggerJump every N ticks. */
    private static final int WATER_JUMP_CADENCE   = 4;
    private static final double GIVEUP_TP_MAX_DIST = 32.0;

    private final Pos3d initialPos;
    private final long  startTick;

    private int     phase  = 0;   // 0=jump, 1=strafe, 2=wander, 3=done
    private int     phaseTicks = 0;
    /**
     * Five jumps at one per 10 ticks means at least 50 ticks in phase 0, and longer if the
     * companion is off the ground.
     */
    private int     jumpsRemaining = 5;
    private boolean voicedGiveUp = false;
    private boolean terminated = false;

    // Logs the entry into the water branch only once.
    private boolean enteredWaterLogged = false;

    // Counts swim-up jumps in the current water trip so the give-up
    // log shows whether the bot was actively trying or just failing.
    private int swimUpJumpCount = 0;

    UnstuckRecoveryTask(Pos3d initialPos, long startTick) {
        this.initialPos = initialPos;
        this.startTick  = startTick;
    }

    void tick(TaskContext ctx) {
        PlatformEntity me = ctx.companion();
        if (me == null || ctx.world() == null) return;

        // phaseTicks also drives the water jump cadence, so on entering water the jumps line up
        // with the running count, not with a fresh start.
        phaseTicks++;
        // Age is measured from task creation, so time spent in dry phases before entering water
        // counts toward the 100-tick water window.
        long age = ctx.globalTick() - startTick;

        // In water: skip the dry-land phases, jump on a fixed
        // cadence to swim up, and give up (terminate) once the
        // water window has elapsed.
        if (me.method_5799() && !voicedGiveUp) {
            if (!enteredWaterLogged) {
                com.priviza.quantum.core.QuantumLogger.info("UNSTUCK",
                    "in water — entering swim-up branch "
                    + "(vanilla triggerJump every " + WATER_JUMP_CADENCE
                    + " ticks, " + (WATER_GIVEUP_TICKS / 20) + "s give-up window)");
                enteredWaterLogged = true;
            }
            // Cadence loop: one swim-up jump per WATER_JUMP_CADENCE ticks.
            if ((phaseTicks % WATER_JUMP_CADENCE) == 0) {
                me.triggerJump();
                swimUpJumpCount++;
            }
            // Terminating here makes isFinished true, which releases the chain after about 5
            // seconds instead of the 30-second dry timeout.
            if (age > WATER_GIVEUP_TICKS) {
                phase = 3;
                voicedGiveUp = true;
                terminated = true;
                com.priviza.quantum.core.QuantumLogger.info("UNSTUCK",
                    "GAVE UP after " + age + " ticks in water ("
                    + swimUpJumpCount + " swim-up jumps tried) — "
                    + "releasing chain for 2-min cooldown so "
                    + "LowHpFlee or owner-rescue can take over");
            }
            return;
        }
        // Hard timeout fallback — if we somehow keep stuck for 30s
        // give up and terminate.
        if (age > PHASE_GIVEUP_TICKS && !voicedGiveUp) {
            phase = 3;
            voicedGiveUp = true;
            com.priviza.quantum.core.QuantumLogger.info("UNSTUCK",
                "GAVE UP after " + age + " ticks at " + initialPos
                + " — owner may need to come help (or remove obstacle)");
            terminated = true;
            return;
        }

        switch (phase) {
            case 0 -> tickJump(me);
            case 1 -> tickStrafe(me, ctx);
            case 2 -> tickWander(me, ctx);
            default -> {}
        }
    }

    boolean isFinished(TaskContext ctx) {
        PlatformEntity me = ctx.companion();
        if (me == null) return true;
        // A give-up terminates the task.
        if (terminated) return true;
        // Finished when companion has moved >5 blocks from initial
        // pos.
        Pos3d cur = me.pos3d();
        // With no position the task stays unfinished and waits for terminated or a later position.
        if (cur == null) return false;
        double dx = cur.x() - initialPos.x();
        double dy = cur.y() - initialPos.y();
        double dz = cur.z() - initialPos.z();
        // Straight-line 3D distance, so rising or falling more than 5 blocks also counts as
        // unstuck.
        return Math.sqrt(dx * dx + dy * dy + dz * dz) > 5.0;
    }

    void interrupt(TaskContext ctx) {}

    /** Did this instance give up (in water or on timeout)? */
    boolean isTerminated() {
        return terminated;
    }

    private void tickJump(PlatformEntity me) {
        // One small jump every 10 ticks (~0.5s).
        if ((phaseTicks % 10) == 0 && me.isOnGround()) {
            me.triggerJump();
            jumpsRemaining--;
            if (jumpsRemaining <= 0) {
                QuantumLogger.info("UNSTUCK", "jump phase done (5 jumps) — strafing");
                phase = 1;
                phaseTicks = 0;
            }
        }
    }

    private void tickStrafe(PlatformEntity me, TaskContext ctx) {
        if (phaseTicks > 40) {  // 2s
            QuantumLogger.info("UNSTUCK", "strafe phase done — wandering");
            phase = 2;
            phaseTicks = 0;
            return;
        }
        // Alternating side every 10 ticks.
        Pos3d pos = me.pos3d();
        if (pos == null) return;
        // Ticks 0 to 9 give +3, 10 to 19 give -3, and so on; a new target is sent every tick, all
        // along the x axis.
        double lateral = ((phaseTicks / 10) % 2 == 0) ? 3.0 : -3.0;
        Pos3d target = new Pos3d(pos.x() + lateral, pos.y(), pos.z());
        me.moveTo(target, 1.0);
    }

    private void tickWander(PlatformEntity me, TaskContext ctx) {
        if (phaseTicks > 60) {  // 3s
            QuantumLogger.info("UNSTUCK", "wander phase done — waiting for the give-up timeout");
            phase = 3;
            phaseTicks = 0;
            return;
        }
        // The value 1 fires at ticks 1, 31 and 61, but at 61 the exit above has already run, so
        // only two moves are issued.
        if (phaseTicks % 30 == 1) {
            // Random walk to a point 5 blocks away in a random direction.
            java.util.concurrent.ThreadLocalRandom rng = java.util.concurrent.ThreadLocalRandom.current();
            double angle = rng.nextDouble() * Math.PI * 2.0;
            Pos3d pos = me.pos3d();
            if (pos == null) return;
            Pos3d target = new Pos3d(
                pos.x() + Math.cos(angle) * 5.0,
                pos.y(),
                pos.z() + Math.sin(angle) * 5.0);
            me.moveTo(target, 1.0);
        }
    }

}
