package com.priviza.quantum.tasks.chains;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformTarget;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.TaskContext;

import java.util.List;

/**
 * Task that backs the companion away from hostiles and regenerates HP.
 *
 * <p>Two-step pattern:
 * <ul>
 *   <li><b>Step 1 — flee.</b> Move away from the centroid of nearby
 *       hostiles until the nearest one is at least {@code SAFE_DIST}
 *       blocks away. Recomputed every {@code RETARGET_INTERVAL_TICKS}
 *       ticks. Eats opportunistically while HP is below the target.</li>
 *   <li><b>Step 2 — release.</b> Once HP is back at the regen target
 *       and no hostiles are within {@code HOSTILE_SCAN_RADIUS} blocks,
 *       the task is finished.</li>
 * </ul>
 */
final class FleeAndRegenTask {

    /**
     * Also used as the 8-block floor for fleeDistance in the constructor.
     */
    private static final double SAFE_DIST = 8.0;
    private static final double BACKOFF_SPEED = 1.2;
    private static final int RETARGET_INTERVAL_TICKS = 10;
    private static final int EAT_RETRY_TICKS = 60;
    /**
     * Truncated to an int for the world query; 24.0 becomes a radius of 24.
     */
    private static final double HOSTILE_SCAN_RADIUS = 24.0;

    private final int fleeDistance;
    private final float regenHpTarget;

    /**
     * Starting at -10 means the first tick at globalTick 0 or later computes a target at once.
     */
    private long lastDecisionTick = -10L;
    private Pos3d cachedBackoffTarget = null;
    private long lastEatAttemptTick = 0L;

    FleeAndRegenTask(int fleeDistance, float regenHpTarget) {
        // Values below 8 are raised to 8; fleeDistance is stored but not read by any code in this
        // class.
        this.fleeDistance = Math.max(8, fleeDistance);
        this.regenHpTarget = regenHpTarget;
    }

    void tick(TaskContext ctx) {
        PlatformEntity me = ctx.companion();
        if (me == null || ctx.world() == null) return;
        Pos3d myPos = me.pos3d();
        if (myPos == null) return;

        // A null result is cached too, so when no hostiles are in range the companion holds
        // position until the next retarget.
        if (ctx.globalTick() - lastDecisionTick >= RETARGET_INTERVAL_TICKS) {
            lastDecisionTick = ctx.globalTick();
            cachedBackoffTarget = computeBackoffTarget(ctx, myPos);
        }

        if (cachedBackoffTarget != null) {
            me.moveTo(cachedBackoffTarget, BACKOFF_SPEED);
        }

        // Opportunistically eat while holding distance.
        if (ctx.globalTick() - lastEatAttemptTick > EAT_RETRY_TICKS
                && me.getCurrentHp() < regenHpTarget) {
            lastEatAttemptTick = ctx.globalTick();
            try {
                boolean equipped = me.equipBestFoodToMainHand();
                // Skipped while already eating so an eat in progress is not restarted.
                if (equipped && !me.isEating()) {
                    if (me.tryEatMainHandFood()) {
                        QuantumLogger.info("FLEE_REGEN", "ate while holding distance — hp="
                                + me.getCurrentHp() + " target=" + regenHpTarget);
                    }
                }
            } catch (Throwable t) {
                // An eat failure is logged and fleeing continues; lastEatAttemptTick is already
                // set, so the retry waits the full interval.
                QuantumLogger.warn("FLEE_REGEN", "eat failed — "
                        + t.getClass().getSimpleName() + ": " + t.getMessage());
            }
        }
    }

    boolean isFinished(TaskContext ctx) {
        PlatformEntity me = ctx.companion();
        if (me == null) return true;
        // HP is checked first so a low-HP companion never finishes, even with no hostiles nearby.
        if (me.getCurrentHp() < regenHpTarget) return false;
        // HP recovered — but if hostiles are still within the scan radius,
        // keep going so the companion doesn't get re-pressured.
        return countNearbyHostiles(ctx, me) == 0;
    }

    void interrupt(TaskContext ctx) {
        // Cancel cached target — let combat / chain take over.
        cachedBackoffTarget = null;
    }

    /**
     * Compute a point away from the centroid of nearby hostiles, or null
     * when none is alive or the nearest is already at least SAFE_DIST away.
     */
    private Pos3d computeBackoffTarget(TaskContext ctx, Pos3d myPos) {
        List<PlatformTarget> hostiles =
                ctx.world().findAllHostilesInRadius(myPos, (int) HOSTILE_SCAN_RADIUS);
        if (hostiles.isEmpty()) return null;

        // Nearest hostile distance and centroid to compute "away" vector.
        double nearestDist = Double.MAX_VALUE;
        double cx = 0, cy = 0, cz = 0;
        int n = 0;
        for (PlatformTarget h : hostiles) {
            if (h == null || !h.isAlive()) continue;
            Pos3d p = h.pos3d();
            if (p == null) continue;
            double dx = myPos.x() - p.x();
            double dy = myPos.y() - p.y();
            double dz = myPos.z() - p.z();
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (d < nearestDist) nearestDist = d;
            cx += p.x(); cy += p.y(); cz += p.z();
            n++;
        }
        if (n == 0) return null;
        // Measured over all live hostiles within 24, while finishing still requires that none at
        // all remain in range.
        if (nearestDist >= SAFE_DIST) {
            // Already safe — no backoff needed.
            return null;
        }

        // Away vector = companion - hostile centroid (so direction
        // is "from centroid through companion" = standard linear flee).
        double centroidX = cx / n;
        double centroidY = cy / n;
        double centroidZ = cz / n;
        double awayX = myPos.x() - centroidX;
        double awayY = myPos.y() - centroidY;
        double awayZ = myPos.z() - centroidZ;
        double len = Math.sqrt(awayX * awayX + awayY * awayY + awayZ * awayZ);
        // Below 0.001 the direction is numerically meaningless; dividing by it would overshoot
        // wildly or produce NaN.
        if (len < 0.001) {
            // Spot-on top of hostiles — pick a horizontal direction
            // based on tick to avoid stuck repeats. Use tick as a
            // deterministic "random" so tests stay reproducible.
            double angle = (ctx.globalTick() % 360) * (Math.PI / 180.0);
            awayX = Math.cos(angle);
            awayY = 0;
            awayZ = Math.sin(angle);
            len = 1.0;
        }
        // Step the companion toward safe distance + small overshoot. We
        // don't need exact distance — getting beyond SAFE_DIST is enough.
        double backoffNeeded = (SAFE_DIST - nearestDist) + 2.0;
        double scale = backoffNeeded / len;
        return new Pos3d(
                myPos.x() + awayX * scale,
                myPos.y() + awayY * scale,
                myPos.z() + awayZ * scale
        );
    }

    private int countNearbyHostiles(TaskContext ctx, PlatformEntity me) {
        Pos3d myPos = me.pos3d();
        if (myPos == null) return 0;
        return ctx.world().findAllHostilesInRadius(myPos, (int) HOSTILE_SCAN_RADIUS).size();
    }
}
