package com.priviza.quantum.tasks.chains;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.tasks.TaskContext;

import java.util.Locale;

/**
 * Low-HP escape chain — when the companion's HP is critically low
 * (&lt; 10.0) and no combat is active and no hostile is within 5m,
 * the companion flees and waits for regen above 18.0. Once the flee
 * task reports finished, the chain releases.
 *
 * <p>The 10.0/18.0 hysteresis prevents oscillation.
 */
public final class LowHpFleeChain extends Chain {

    private static final float CRITICAL_HP = 10.0f;
    private static final float REGEN_TARGET_HP = 18.0f;
    private static final int FLEE_DISTANCE = 24;

    private FleeAndRegenTask currentTask = null;
    private long lastDiagLogTick = -1000;
    private static final long DIAG_LOG_INTERVAL_TICKS = 200;

    @Override
    public float getPriority(TaskContext ctx) {
        if (ctx == null || ctx.companion() == null) return Float.NEGATIVE_INFINITY;
        PlatformEntity me = ctx.companion();

        // A false return here drops the chain out of contention before any hostile or HP check is
        // made.
        if (!me.method_5805()) return Float.NEGATIVE_INFINITY;

        // Never flee during active combat or with a hostile within
        // 5 blocks.
        if (ctx.hasActiveCombat()) return Float.NEGATIVE_INFINITY;
        // The hostile check runs before the HP check, so a nearby hostile cancels a flee already
        // under way, not just a new one.
        if (ctx.world().findNearestHostile(me.pos3d(), 5).isPresent()) {
            // Interrupt any in-progress FleeAndRegen
            if (currentTask != null) {
                currentTask.interrupt(ctx);
                currentTask = null;
            }
            return Float.NEGATIVE_INFINITY;
        }

        float hp = me.getCurrentHp();

        // Critical HP — start a flee if none is running
        if (hp < CRITICAL_HP) {
            // Only one flee task exists at a time; while HP stays critical the same task keeps
            // running and is never rebuilt.
            if (currentTask == null) {
                currentTask = new FleeAndRegenTask(FLEE_DISTANCE, REGEN_TARGET_HP);
                if ((ctx.globalTick() - lastDiagLogTick) > DIAG_LOG_INTERVAL_TICKS) {
                    QuantumLogger.info("LOWHP_FLEE", "FIRE — hp=" + String.format(java.util.Locale.ROOT, "%.1f", hp)
                        + "/10.0 critical, fleeing to regen above " + REGEN_TARGET_HP);
                    lastDiagLogTick = ctx.globalTick();
                }
            }
            // 70 while critical and 65 while recovering: the chain ranks a little lower once HP is
            // back at 10 or above but the task has not finished.
            return ChainPriority.LOW_HP_FLEE;
        }

        // Currently fleeing → maintain priority until the flee task
        // reports finished.
        if (currentTask != null) {
            // Release depends only on the task reporting finished; HP at or above 10 alone does
            // not clear currentTask.
            if (currentTask.isFinished(ctx)) {
                QuantumLogger.info("LOWHP_FLEE", "released — hp=" + String.format(java.util.Locale.ROOT, "%.1f", hp)
                    + " above " + REGEN_TARGET_HP + " AND no hostiles in radius");
                currentTask = null;
                return Float.NEGATIVE_INFINITY;
            }
            return ChainPriority.LOW_HP_FLEE_FINISH;
        }

        return Float.NEGATIVE_INFINITY;
    }

    @Override
    public void tick(TaskContext ctx) {
        if (currentTask != null) currentTask.tick(ctx);
    }

    @Override
    public void onInterrupt(TaskContext ctx, Chain other) {
        // Interrupt the flee task; the reference is kept.
        if (currentTask != null) currentTask.interrupt(ctx);
    }

    @Override public String name() { return "LowHpFlee"; }

    @Override
    public void reset() {
        // Dropping the task without interrupting it leaves any motion it started to whatever runs
        // next.
        currentTask = null;
        lastDiagLogTick = -1000;
    }
}
