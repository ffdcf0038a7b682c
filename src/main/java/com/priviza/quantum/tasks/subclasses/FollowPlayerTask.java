package com.priviza.quantum.tasks.subclasses;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.Task;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;

import java.util.Locale;
import java.util.Optional;

/**
 * "Follow the player" action — a long-running loop task.
 *
 * <p>{@link #maxTicks()} is {@link Long#MAX_VALUE}: following never times out on
 * its own; it ends only when it is cancelled or fails.</p>
 *
 * <p>Each tick picks one of these regimes by the 3D distance to the player:</p>
 *
 * <ul>
 *   <li><b>Teleport recovery</b> ({@code 80 < dist < 4096}) — teleport next to
 *       the player, at most once per {@value #TELEPORT_COOLDOWN_TICKS} ticks.</li>
 *   <li><b>Fail</b> ({@code dist ≥ 4096}) — the player is unreachably far.</li>
 *   <li><b>Stop dead-zone</b> ({@code dist ≤ }{@value #STOP_DIST}) — stop moving
 *       and just look at the player.</li>
 *   <li><b>Repath</b> ({@code dist > }{@value #REPATH_DIST}) — path toward the
 *       player, throttled to one path per {@value #REPATH_THROTTLE_TICKS} ticks
 *       unless the player has moved noticeably since the last path target.</li>
 * </ul>
 *
 * <p>Between the dead-zone and the repath distance the current path is left to
 * finish, which keeps the companion from flickering between walking and
 * stopping while the player shuffles around.</p>
 */
public final class FollowPlayerTask extends Task {

    /** Within this distance of the player, STOP and just look (the follow "dead-zone"). */
    private static final double STOP_DIST = 2.0;

    /** Re-path only while farther than this from the player. */
    private static final double REPATH_DIST = 4.0;

    /** Beyond this (but below MAX_FOLLOW_DIST), teleport adjacent instead of pathing. */
    private static final double TELEPORT_DIST = 80.0;

    /** At or beyond this distance the task fails. */
    private static final double MAX_FOLLOW_DIST = 4096.0;

    /** Navigation speed for catch-up flat walk-follow. */
    private static final double CHASE_SPEED = 1.0;

    /** Navigation speed when the player is sprinting (1.5× base). */
    private static final double SPRINT_CHASE_SPEED = 1.5;

    /** Per-tick repath throttle — at most one re-path per N ticks unless the player moved. */
    private static final long REPATH_THROTTLE_TICKS = 10L;

    /** Player-position drift threshold (SQUARED blocks, i.e. ~2 blocks) that allows a re-path inside the throttle window. */
    private static final double PLAYER_MOVED_THRESHOLD_SQ = 4.0;

    /** Teleport cooldown — minimum ticks between two teleports. */
    private static final long TELEPORT_COOLDOWN_TICKS = 40L;

    /** Last tick a {@code moveTo} was issued — drives the per-tick repath throttle. */
    private long lastPathTick = -10L;

    /** The player position we last told the path follower to reach, or null if no path has been issued. */
    private Pos3d lastPathTarget = null;

    /** Last tick a teleport happened. Drives {@link #TELEPORT_COOLDOWN_TICKS}. */
    private long lastTeleportTick = -40L;

    /**
     * With no player position this only warns; the first onTick then returns FAILED, so the task
     * never silently idles without a target.
     */
    @Override
    protected void onStart(TaskContext ctx) {
        Optional<Pos3d> playerPos = ctx.world().currentPlayerPosition();
        if (playerPos.isEmpty()) {
            QuantumLogger.warn("FOLLOW_TASK", "onStart — no player position; will fail on first tick");
            return;
        }
        QuantumLogger.info("FOLLOW_TASK", "onStart — following player at " + playerPos.get());
        // Look at the player so the posture reads "paying attention" before any movement starts.
        ctx.companion().lookAt(playerPos.get());
    }

    @Override
    protected TaskStatus onTick(TaskContext ctx) {
        PlatformEntity me = ctx.companion();
        // method_5805 is checked before anything else so a gone companion is never moved,
        // teleported or logged as failing; CANCELLED rather than FAILED keeps the failure message
        // from showing.
        if (!me.method_5805()) {
            // Companion no longer alive — terminal, let the manager dispose.
            return TaskStatus.CANCELLED;
        }

        PlatformWorld world = ctx.world();
        Optional<Pos3d> playerPosOpt = world.currentPlayerPosition();
        if (playerPosOpt.isEmpty()) {
            // Player position gone mid-follow. Fail so the user knows why follow stopped.
            QuantumLogger.warn("FOLLOW_TASK", "onTick — player position unavailable; failing follow");
            return TaskStatus.FAILED;
        }
        Pos3d player = playerPosOpt.get();
        Pos3d here = me.pos3d();
        // Distance is full 3D, so a player straight above or below counts the same as one that far
        // away on flat ground when picking a regime.
        double dist = distance(here, player);

        // (1) Unreachably far — FAIL.
        if (dist >= MAX_FOLLOW_DIST) {
            QuantumLogger.warn("FOLLOW_TASK", "onTick — player insanely far ("
                    + String.format(Locale.ROOT, "%.0f", dist) + " >= " + MAX_FOLLOW_DIST + "); failing");
            return TaskStatus.FAILED;
        }

        // (2) Teleport recovery — far away but still reasonable distance.
        if (dist > TELEPORT_DIST) {
            // lastTeleportTick starts at -40, so at global tick 0 the difference is 40 and the
            // very first far tick may teleport at once.
            long cooldown = ctx.globalTick() - lastTeleportTick;
            if (cooldown >= TELEPORT_COOLDOWN_TICKS) {
                QuantumLogger.info("FOLLOW_TASK", "onTick — player far ("
                        + String.format(Locale.ROOT, "%.1f", dist) + " > " + TELEPORT_DIST
                        + ") — teleport-recovering to player");
                // Land 1.5 blocks diagonally off the player so we're adjacent but not ON TOP.
                Pos3d landing = new Pos3d(player.x() + 1.5, player.y(), player.z() + 1.5);
                me.teleportTo(landing);
                lastTeleportTick = ctx.globalTick();
                // Clearing the target makes shouldRepath treat the next repath as a first path and
                // skip the throttle, since the old target was chosen from the previous position.
                lastPathTarget = null;  // path cache invalid after teleport
                return TaskStatus.RUNNING;
            }
            // Inside cooldown — keep ticking so we don't bail.
            return TaskStatus.RUNNING;
        }

        // (3) STOP dead-zone — within 2 blocks, STOP moving and just look.
        if (dist <= STOP_DIST) {
            // stopMoving is only called while a path is active, which also keeps the debug line
            // from repeating on every idle tick in the dead-zone.
            if (me.isPathing()) {
                me.stopMoving();
                QuantumLogger.debug("FOLLOW_TASK", "Inside dead-zone (dist="
                        + String.format(Locale.ROOT, "%.2f", dist) + ") — stopMoving");
            }
            me.lookAt(player);
            return TaskStatus.RUNNING;
        }

        // (4) REPATH-or-let-pathfinder-finish. The path follower holds the goal until reached.
        if (dist > REPATH_DIST && shouldRepath(ctx.globalTick(), player)) {
            // Sprint state is read fresh each repath; a speed change only takes effect on the next
            // moveTo, not on a path already running.
            double speed = world.currentPlayerIsSprinting() ? SPRINT_CHASE_SPEED : CHASE_SPEED;
            me.moveTo(player, speed);
            lastPathTick = ctx.globalTick();
            // This stores the player's position, not the companion's, so the drift test compares
            // how far the player has moved since the path began.
            lastPathTarget = player;
            QuantumLogger.debug("FOLLOW_TASK", "Repath fired — dist=" + String.format(Locale.ROOT, "%.2f", dist)
                    + " target=" + player + " speed=" + speed + " tick=" + ctx.globalTick());
        }
        return TaskStatus.RUNNING;
    }

    /**
     * Should a new path be issued? Always on the first path and once the
     * throttle window has elapsed; inside the window only if the player has
     * moved more than ~2 blocks (horizontally) from the last path target.
     */
    private boolean shouldRepath(long globalTick, Pos3d player) {
        // A null target means either no path yet or a teleport just happened.
        if (lastPathTarget == null) {
            return true;  // first path — no throttle applies
        }
        long sinceLast = globalTick - lastPathTick;
        // With a throttle of 10 and the last path at tick 100, ticks 101 to 109 repath only on
        // drift, and tick 110 or later always does.
        if (sinceLast < REPATH_THROTTLE_TICKS) {
            // Still allow a re-path if the PLAYER moved materially from our last
            // target — 2D distance squared against PLAYER_MOVED_THRESHOLD_SQ.
            double dx = player.x() - lastPathTarget.x();
            double dz = player.z() - lastPathTarget.z();
            double dxSq = dx * dx + dz * dz;
            return dxSq > PLAYER_MOVED_THRESHOLD_SQ;
        }
        return true;
    }

    /**
     * Release the path follower on any terminal status so the next task does
     * not inherit an active goal. Stopping an idle path follower is harmless.
     */
    @Override
    protected void onStop(TaskContext ctx) {
        QuantumLogger.info("FOLLOW_TASK", "onStop status=" + status()
                + " ticksRun=" + ticksRun() + " — releasing path");
        // Called on every terminal status, including CANCELLED from a dead companion.
        ctx.companion().stopMoving();
    }

    @Override
    public long maxTicks() {
        // Never time out; following runs until cancelled or failed.
        return Long.MAX_VALUE;
    }

    @Override
    public String description() {
        return "Follow player";
    }

    @Override
    public String getFailureMessage() {
        return "I lost track of you, sorry.";
    }

    @Override
    public String getStartMessage() {
        return "Coming!";
    }

    /** 3D Euclidean distance. */
    private static double distance(Pos3d a, Pos3d b) {
        double dx = a.x() - b.x();
        double dy = a.y() - b.y();
        double dz = a.z() - b.z();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
