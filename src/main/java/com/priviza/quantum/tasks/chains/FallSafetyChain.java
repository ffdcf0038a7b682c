package com.priviza.quantum.tasks.chains;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.tasks.TaskContext;

/**
 * Fall safety chain — fires when the companion is falling AND has a
 * water bucket to stop it.
 *
 * <p><b>Gating order:</b>
 * <ol>
 *   <li>Falling at all (velY &lt; -0.4 AND fallDist &gt; 0.5, OR
 *       fallDist &gt; 1.5)</li>
 *   <li>NOT grounded, NOT in water, NOT climbing</li>
 *   <li>Bucket available</li>
 *   <li>{@code distToGround <= FIRE_DISTANCE_THRESHOLD} (default 3 blocks)
 *       and total fall of at least {@code MIN_FALL_FOR_BUCKET}</li>
 * </ol>
 *
 * <p><b>Survivability knobs.</b> {@link #FIRE_DISTANCE_THRESHOLD} is
 * configurable via the {@code quantum.mlg_fire_distance} system
 * property.
 */
public final class FallSafetyChain extends Chain {

    /** Velocity threshold for the fast-zone trigger. */
    private static final double FATAL_VELOCITY = -0.4;
    /** Fall-distance threshold for the distance trigger. */
    private static final float FATAL_FALL_DISTANCE = 1.5f;
    /** Velocity trigger also requires meaningful fall. */
    private static final float VELOCITY_GATE_MIN_DIST = 0.5f;
    /** Post-landing sticky window — keep the priority high while a finished-but-not-yet-clean MLG action settles. */
    private static final int POST_LANDING_COLLECT_WINDOW = 80;
    /** Priority during post-landing collection. */
    private static final float COLLECT_PHASE_PRIORITY = 60.0f;

    /** Default 3 blocks — tactical final-block MLG. */
    private static final int FIRE_DISTANCE_THRESHOLD =
            Integer.parseInt(System.getProperty("quantum.mlg_fire_distance", "3"));

    /** Minimum total fall before MLG fires. */
    private static final int MIN_FALL_FOR_BUCKET = 4;

    private FallSafetyTask currentTask = null;
    private long postLandingUntilTick = 0L;

    /** Rate-limit FALL_DIAG so we log at most ~1× per 2 s. */
    private long lastDiagLogTick = -1_000L;

    /** True if we were in an active-fall state last tick. Used to detect
     *  the "fall just started" edge where a stale task must be
     *  dropped before we re-evaluate firing conditions. */
    private boolean wasFallingLastTick = false;
    private static final long DIAG_LOG_COOLDOWN = 40L;

    @Override
    public float getPriority(TaskContext ctx) {
        if (ctx == null || ctx.companion() == null) return Chain.NO_PRIORITY;
        PlatformEntity me = ctx.companion();
        double velY = me.getVelocityY();
        float fallDist = me.getFallDistance();
        boolean grounded = me.isOnGround();
        boolean inWater = me.method_5799();
        boolean climbing = me.isClimbing();

        // The velocity trigger needs fallDist above 0.5 so a single fast tick on a small step does
        // not count as falling.
        boolean velTrigger = velY < FATAL_VELOCITY && fallDist > VELOCITY_GATE_MIN_DIST;
        boolean distTrigger = fallDist > FATAL_FALL_DISTANCE;
        // Semantic gate: only act when actively falling and carried by
        // nothing but gravity.
        boolean falling = (velTrigger || distTrigger) && !grounded && !inWater && !climbing;

        // Fall-edge: when falling transitions false→true, drop any stale
        // task from a previous fall so a fresh fall re-evaluates from scratch.
        boolean newFallStart = falling && !wasFallingLastTick;
        // Updated before any return below so the edge is seen exactly once per fall, even when
        // there is no bucket.
        wasFallingLastTick = falling;
        if (newFallStart && currentTask != null) {
            currentTask.stop(ctx);
            currentTask = null;
        }

        if ((velTrigger || distTrigger) && ctx.globalTick() - lastDiagLogTick > DIAG_LOG_COOLDOWN) {
            int buckets = me.inventoryCountOf("water_bucket");
            int distToGround = me.getDistanceToGround();
            // Worked example: fallDist 1.2 rounds up to 2; with distToGround 3, totalFall is 5,
            // which meets the minimum of 4.
            int totalFall = (int) Math.ceil(fallDist) + distToGround;
            boolean wouldFire = falling && buckets > 0
                    && distToGround <= FIRE_DISTANCE_THRESHOLD
                    && totalFall >= MIN_FALL_FOR_BUCKET;
            QuantumLogger.info("FALL_DIAG", String.format(
                    "vy=%.2f fallDist=%.2f grounded=%s water=%s climb=%s buckets=%d distToGround=%d totalFall=%d firing=%s",
                    velY, (double) fallDist, grounded, inWater, climbing,
                    buckets, distToGround, totalFall, wouldFire));
            lastDiagLogTick = ctx.globalTick();
        }

        if (falling) {
            // Returning here keeps wasFallingLastTick true, so a bucket picked up mid-fall does
            // not count as a new fall start.
            if (me.inventoryCountOf("water_bucket") <= 0) {
                // No bucket — nothing this chain can do.
                return Chain.NO_PRIORITY;
            }
            int distToGround = me.getDistanceToGround();
            // Firing is held until the ground is within the threshold; higher up, the chain yields
            // for now but remains armed.
            if (distToGround <= FIRE_DISTANCE_THRESHOLD) {
                int totalFall = (int) Math.ceil(fallDist) + distToGround;
                if (totalFall >= MIN_FALL_FOR_BUCKET) {
                    if (currentTask == null) {
                        // stop is called right after obtaining the task, so any state from an
                        // earlier use is cleared before this fall's first tick.
                        currentTask = me.createOrGetFallSafetyTask();
                        // Stop the obtained task before it is ticked for this fall.
                        currentTask.stop(ctx);
                    }
                    // Sticky window so the task keeps running after landing.
                    postLandingUntilTick = ctx.globalTick() + POST_LANDING_COLLECT_WINDOW;
                    return ChainPriority.FALL_SAFETY;
                }
            }
            return Chain.NO_PRIORITY;
        }

        // Not falling right now. Post-landing sticky — continue collection
        // only inside the window.
        if (currentTask != null && ctx.globalTick() < postLandingUntilTick) {
            if (currentTask.isFinished(ctx)) {
                currentTask = null;
                return Chain.NO_PRIORITY;
            }
            // 60 equals EMERGENCY_UNSTUCK, and registration order decides which of the two runs
            // during collection.
            return COLLECT_PHASE_PRIORITY;
        }
        currentTask = null;
        return Chain.NO_PRIORITY;
    }

    @Override
    public void tick(TaskContext ctx) {
        if (currentTask != null) {
            currentTask.tick(ctx);
        }
    }

    @Override
    public void onInterrupt(TaskContext ctx, Chain other) {
        if (currentTask != null) {
            currentTask.interrupt(ctx);
        }
    }

    @Override
    public String name() {
        return "FallSafety";
    }

    @Override
    public void reset() {
        if (currentTask != null) {
            // Passes null as the context; implementations of stop must accept a null ctx.
            currentTask.stop(null);
        }
        currentTask = null;
        postLandingUntilTick = 0L;
        lastDiagLogTick = -1_000L;
        wasFallingLastTick = false;
    }
}
