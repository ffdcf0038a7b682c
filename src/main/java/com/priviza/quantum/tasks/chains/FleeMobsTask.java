package com.priviza.quantum.tasks.chains;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformTarget;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.TaskContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Standalone flee-from-a-list-of-threats task — *not* the
 * {@code FleeAndRegenTask}. It pushes the companion away from a set of
 * hostiles for a known minimum distance.
 *
 * <p>Algorithm:
 * <ol>
 *   <li>Compute the "vector away from the threat cluster" by averaging
 *       (my_pos - threat_pos) across all live threats.</li>
 *   <li>Project that vector direction out to {@code safeDistance + 4}
 *       blocks. Send a moveTo at FLEE_SPEED (1.5).</li>
 *   <li>Re-evaluate every {@code RETARGET_INTERVAL_TICKS} — the cluster
 *       may drift.</li>
 * </ol>
 *
 * <p>"Finished" when every live threat is past {@code safeDistance}.
 */
final class FleeMobsTask {

    private static final int RETARGET_INTERVAL_TICKS = 20;
    private static final double FLEE_SPEED = 1.5;

    private final List<PlatformTarget> threats;
    private final int safeDistance;

    private Pos3d cachedFleeTarget = null;
    private long lastTargetRefreshTick = 0L;

    FleeMobsTask(List<PlatformTarget> threats, int safeDistance) {
        // A defensive copy: later changes to the caller's list do not alter the threat set, which
        // is fixed for this task's lifetime.
        this.threats = threats != null ? new ArrayList<>(threats) : new ArrayList<>();
        // Values below 8 are raised to 8, matching FleeAndRegenTask's floor.
        this.safeDistance = Math.max(8, safeDistance);
    }

    void tick(TaskContext ctx) {
        PlatformEntity me = ctx.companion();
        if (me == null || ctx.world() == null) return;

        // A null target forces a recompute every tick, unlike FleeAndRegenTask, which waits the
        // full interval.
        boolean refresh = cachedFleeTarget == null
                || ctx.globalTick() - lastTargetRefreshTick > RETARGET_INTERVAL_TICKS;
        if (refresh) {
            cachedFleeTarget = computeFleeTarget(me, ctx);
            lastTargetRefreshTick = ctx.globalTick();
            if (cachedFleeTarget != null) {
                QuantumLogger.debug("FLEE_MOBS", "target=" + cachedFleeTarget
                        + " from " + threats.size() + " threats");
            }
        }
        if (cachedFleeTarget == null) return;
        me.moveTo(cachedFleeTarget, FLEE_SPEED);
    }

    boolean isFinished(TaskContext ctx) {
        PlatformEntity me = ctx.companion();
        if (me == null) return true;
        Pos3d novaPos = me.pos3d();
        // A missing position counts as finished rather than leaving the task running with no data.
        if (novaPos == null) return true;
        for (PlatformTarget t : threats) {
            // Dead or position-less threats are ignored, so a list with no live threats finishes
            // immediately.
            if (t == null || !t.isAlive()) continue;
            Pos3d tp = t.pos3d();
            if (tp == null) continue;
            double dx = novaPos.x() - tp.x();
            double dy = novaPos.y() - tp.y();
            double dz = novaPos.z() - tp.z();
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (d < safeDistance) return false;  // still too close
        }
        return true;  // every threat is far enough
    }

    void interrupt(TaskContext ctx) {
        cachedFleeTarget = null;
    }

    private Pos3d computeFleeTarget(PlatformEntity me, TaskContext ctx) {
        if (threats.isEmpty()) return null;
        Pos3d novaPos = me.pos3d();
        if (novaPos == null) return null;
        double cx = 0, cy = 0, cz = 0;
        int n = 0;
        for (PlatformTarget t : threats) {
            if (t == null || !t.isAlive()) continue;
            Pos3d p = t.pos3d();
            if (p == null) continue;
            cx += p.x(); cy += p.y(); cz += p.z();
            n++;
        }
        if (n == 0) return null;
        double centroidX = cx / n;
        double centroidY = cy / n;
        double centroidZ = cz / n;
        double awayX = novaPos.x() - centroidX;
        double awayY = novaPos.y() - centroidY;
        double awayZ = novaPos.z() - centroidZ;
        double len = Math.sqrt(awayX * awayX + awayY * awayY + awayZ * awayZ);
        // Same degenerate-direction fallback as FleeAndRegenTask: a tick-derived horizontal angle.
        if (len < 0.001) {
            // Threats on top of us — pick a horizontal direction based on tick.
            double angle = (ctx.globalTick() % 360) * (Math.PI / 180.0);
            awayX = Math.cos(angle);
            awayY = 0;
            awayZ = Math.sin(angle);
            len = 1.0;
        }
        // The target always lies safeDistance + 4 from the companion's current position, not from
        // the threats; for example, at safeDistance 8 it is 12 blocks away along the away vector.
        double scale = (safeDistance + 4.0) / len;
        return new Pos3d(
                novaPos.x() + awayX * scale,
                novaPos.y() + awayY * scale,
                novaPos.z() + awayZ * scale
        );
    }
}
