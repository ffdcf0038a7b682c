package com.priviza.quantum.tasks.subclasses;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformTarget;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.Task;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;

import java.util.Locale;
import java.util.Optional;

/**
 * Combat task.
 *
 * <p>Per-tick combat is organized around a {@link CombatProfile} resolved
 * from {@code mobId} at onStart. Profile decides whether the bot tanks
 * melee (shield-up approach), kites blast mobs (creeper), or shoots from
 * range.
 *
 * <p>Each tick:
 * <ol>
 *   <li>Re-resolve target by entity-id.</li>
 *   <li>If target dead/missing, scan for next within 16 blocks.</li>
 *   <li>Look-at target.</li>
 *   <li>Dispatch on the profile ({@link CombatProfile#shieldDuringApproach},
 *       {@link CombatProfile#preferRanged}, etc.) — see specific cases
 *       below.</li>
 * </ol>
 *
 * <h3>Closer-threat switching</h3>
 * Every {@value #CLOSER_RESCAN_TICKS} ticks (≈ 2 s), if a hostile is
 * substantially closer, switch target. Cheap distance-only check; not
 * entity-equipment-aware.
 *
 * <h3>Stuck-detection + stuck-abandonment</h3>
 * If distance-to-target doesn't decrease by ≥ 0.5 blocks for
 * {@value #STUCK_TIMEOUT_TICKS} ticks (≈ 10 s) and we're outside the
 * profile's stuck gate, treat as "stuck behind a wall" and fail. If the
 * distance has grown beyond {@value #STUCK_ABANDON_DIST} blocks, drop the
 * target and continue instead.
 *
 * <h3>State machine — melee</h3>
 * <pre>
 *   dist ≤ ATTACK_DIST → stopMoving, in-range attack
 *   dist > ATTACK_DIST → shield UP (when profile.shieldDuringApproach), moveTo
 * </pre>
 */
public final class CombatTask extends Task {

    /** Search radius for target scans. */
    private static final int SCAN_RADIUS = 16;

    /** Strike when within this many blocks; otherwise walk closer. */
    static final double ATTACK_DIST = 3.5;

    /** Path speed multiplier. */
    static final double CHASE_SPEED = 1.2;

    /** Ticks between melee swings (20 ticks = 1 swing/sec). */
    static final int ATTACK_COOLDOWN_TICKS = 20;

    /** How often to recheck whether the target moved enough to repath. */
    static final long REPATH_THROTTLE_TICKS = 10L;

    /** Repath when distance to last repath target moves by > 2 blocks. */
    static final double TARGET_MOVED_THRESHOLD_SQ = 4.0;

    /** Ranged hold range — keep 4–14 blocks. */
    static final double RANGED_HOLD_MIN = 4.0;
    /**
     * handleRanged stops moving between RANGED_HOLD_MIN and this value and walks in only beyond
     * it.
     */
    static final double RANGED_HOLD_MAX = 14.0;

    /** Ranged attack cooldown in ticks. */
    static final int RANGED_COOLDOWN_TICKS = 40;

    /** Stuck-detection. */
    private static final long STUCK_TIMEOUT_TICKS = 200L;
    /**
     * The distance must drop by more than this, in blocks, below the last recorded distance to
     * count as progress and reset the stuck timer.
     */
    private static final double STUCK_PROGRESS_THRESHOLD = 0.5;

    /** After this long with no LOS, give up rather than holding forever
     *  against a wall. */
    static final long LOS_FAIL_TIMEOUT_TICKS = 100L;

    /** Stuck-abandonment threshold. When distance has grown beyond this
     *  many blocks, drop the target. */
    private static final double STUCK_ABANDON_DIST = 20.0;

    /** Re-scan period for closer-threat switch. */
    static final long CLOSER_RESCAN_TICKS = 40L;

    /** A candidate must be at least this many blocks closer than the
     *  current target to justify a switch (anti-flap). */
    private static final double CLOSER_MARGIN = 2.0;

    private final String mobId;
    /** All mutable combat-state bookkeeping lives here. Passed by
     *  reference into the {@code CombatTactics.handle*} helpers. */
    private final CombatState state = new CombatState();

    public CombatTask(String mobId) {
        // Blank or null falls back to "zombie"; otherwise lowercased and trimmed for scans and
        // CombatProfile lookup.
        this.mobId = (mobId == null || mobId.isBlank()) ? "zombie" : mobId.toLowerCase(Locale.ROOT).trim();
    }

    /**
     * Direct-target constructor. Pre-populates the target so
     * {@link #onStart} skips its proximity scan. If the target later goes
     * missing, onTick scans for the next one using the mobId derived from
     * the target's name.
     */
    public CombatTask(PlatformTarget directTarget) {
        // mobId still needs a non-blank fallback for rescans and messages.
        this.state.target = directTarget;
        // The display name becomes the mobId, so later rescans after this target dies look for
        // mobs matching that name.
        this.mobId = directTarget != null && directTarget.displayName() != null
                ? directTarget.displayName().toLowerCase(Locale.ROOT)
                : "attacker";
        // A preset target counts as acquired, so an empty later scan ends in SUCCESS rather than
        // FAILED.
        this.state.acquiredOnce = directTarget != null;
    }

    @Override
    protected void onStart(TaskContext ctx) {
        // The profile is resolved here, not in the constructor; onTick reads state.profile and
        // depends on onStart having run first.
        this.state.profile = CombatProfile.forMob(this.mobId);
        QuantumLogger.info("COMBAT_TASK", "onStart — mobId='" + this.mobId
                + "' profile=" + this.state.profile
                + " scan radius=" + SCAN_RADIUS
                + (this.state.target != null ? " (direct target preset)" : ""));
        // Equip the best melee weapon from inventory before the first swing.
        ctx.companion().equipBestWeapon();
        if (this.state.target != null) {
            // Direct-target path — just look at it and let onTick verify
            // it's alive.
            QuantumLogger.info("COMBAT_TASK", "Direct target — entityId="
                    + this.state.target.entityId() + " name="
                    + this.state.target.displayName()
                    + " pos=" + this.state.target.pos3d());
            ctx.companion().lookAt(this.state.target.pos3d());
            return;
        }
        Optional<PlatformTarget> first = ctx.world().findNearestMob(mobId,
                ctx.companion().pos3d(), SCAN_RADIUS);
        if (first.isPresent()) {
            this.state.target = first.get();
            this.state.acquiredOnce = true;
            QuantumLogger.info("COMBAT_TASK", "Initial target acquired — entityId="
                    + this.state.target.entityId()
                    + " name=" + this.state.target.displayName()
                    + " pos=" + this.state.target.pos3d());
            ctx.companion().lookAt(this.state.target.pos3d());
        } else {
            QuantumLogger.info("COMBAT_TASK", "No '" + mobId + "' within radius "
                    + SCAN_RADIUS + " on first scan");
        }
    }

    @Override
    protected TaskStatus onTick(TaskContext ctx) {
        PlatformEntity me = ctx.companion();
        // A false method_5805 result ends the task as CANCELLED before any state is touched.
        if (!me.method_5805()) return TaskStatus.CANCELLED;

        PlatformWorld world = ctx.world();

        // 1. Re-resolve current target. (a) entity-id present in live
        //    world AND alive with health > 0 → keep. (b) otherwise →
        //    treat as dead, scan for next.
        if (this.state.target != null) {
            Optional<PlatformTarget> live = world.findTargetById(this.state.target.entityId());
            // A target is dropped if it is missing, not alive, or at 0 health or below; one with
            // positive health is refreshed from the live world object.
            if (live.isEmpty() || !live.get().isAlive() || live.get().health() <= 0.0f) {
                QuantumLogger.info("COMBAT_TASK", "Target entityId=" + this.state.target.entityId()
                        + " " + this.state.target.displayName()
                        + " is dead/removed — scanning radius for another");
                this.state.target = null;
                this.state.lastPathTarget = null;
            } else {
                // The live object replaces the stored one so positions and health read this tick
                // are current.
                this.state.target = live.get();
            }
        }
        if (this.state.target == null) {
            Optional<PlatformTarget> next = world.findNearestMob(mobId, me.pos3d(), SCAN_RADIUS);
            if (next.isEmpty()) {
                QuantumLogger.info("COMBAT_TASK", "No more '" + mobId + "' within radius "
                        + SCAN_RADIUS + " — " + (this.state.acquiredOnce ? "SUCCESS (cleared)" : "FAILED (none ever found)"));
                me.stopMoving();
                // An empty scan is a SUCCESS only if some target was ever held; a task that never
                // found one FAILS.
                return this.state.acquiredOnce ? TaskStatus.SUCCESS : TaskStatus.FAILED;
            }
            this.state.target = next.get();
            this.state.acquiredOnce = true;
            this.state.lastPathTarget = null;
            QuantumLogger.info("COMBAT_TASK", "Continuing — new target entityId="
                    + this.state.target.entityId() + " name=" + this.state.target.displayName()
                    + " pos=" + this.state.target.pos3d());
            me.lookAt(this.state.target.pos3d());
        }

        // Target position is read once; the handlers get this snapshot instead of re-reading it.
        Pos3d targetPos = this.state.target.pos3d();
        double dist = distance(me.pos3d(), targetPos);

        me.lookAt(targetPos);

        // 2. Closer-threat switch (every CLOSER_RESCAN_TICKS). Only switch
        //    when another hostile is at least {@link #CLOSER_MARGIN}
        //    blocks closer than the current target.
        if ((ctx.globalTick() - this.state.lastCloserScanTick) >= CLOSER_RESCAN_TICKS) {
            this.state.lastCloserScanTick = ctx.globalTick();
            Optional<PlatformTarget> nearest = world.findNearestHostile(me.pos3d(), SCAN_RADIUS);
            // findNearestHostile may return any hostile, not just mobId, so a switch can change
            // the kind of mob being fought.
            if (nearest.isPresent() && nearest.get().entityId() != this.state.target.entityId()) {
                double nearestDist = distance(me.pos3d(), nearest.get().pos3d());
                // With CLOSER_MARGIN 2.0, a current target at 10 blocks is replaced only by one
                // nearer than 8 blocks.
                if (nearestDist + CLOSER_MARGIN < dist) {
                    QuantumLogger.info("COMBAT_TASK", "Switching target to closer threat: "
                            + nearest.get().displayName() + " (entityId=" + nearest.get().entityId()
                            + ", dist=" + String.format(Locale.ROOT, "%.1f", nearestDist)
                            + ") was " + this.state.target.displayName() + " (dist="
                            + String.format(Locale.ROOT, "%.1f", dist) + ")");
                    this.state.target = nearest.get();
                    // The profile is re-resolved from the new display name, while mobId is kept;
                    // messages still name the original mob.
                    this.state.profile = CombatProfile.forMob(
                            this.state.target.displayName() == null ? "zombie" : this.state.target.displayName().toLowerCase(Locale.ROOT));
                    targetPos = this.state.target.pos3d();
                    dist = distance(me.pos3d(), targetPos);
                    this.state.lastPathTarget = null;
                    // The stuck tracker is reset so time spent on the old target does not count
                    // against the new one.
                    this.state.stuckLastDist = -1.0;
                    this.state.stuckSinceTick = ctx.globalTick();
                    me.lookAt(targetPos);
                }
            }
        }

        // 3. Stuck detection, profile-aware gate. Ranged profiles use
        //    rangedHoldDist * 3 + 4; melee uses ATTACK_DIST + 1. With no
        //    progress for STUCK_TIMEOUT_TICKS outside the gate, abandon
        //    the target if it's far away (dist > STUCK_ABANDON_DIST),
        //    otherwise fail as unreachable.
        double stuckGate = state.profile.preferRanged
                ? state.profile.rangedHoldDist * 3 + 4.0
                : ATTACK_DIST + 1.0;
        // A negative stuckLastDist means unset; any real progress moves the baseline down and
        // restarts the timer. Every tick inside the gate resets both as well, so time spent
        // fighting there never counts as stuck once the target steps out.
        if (this.state.stuckLastDist < 0 || dist <= stuckGate
                || dist < this.state.stuckLastDist - STUCK_PROGRESS_THRESHOLD) {
            this.state.stuckLastDist = dist;
            this.state.stuckSinceTick = ctx.globalTick();
        } else if (dist > stuckGate
                && (ctx.globalTick() - this.state.stuckSinceTick) > STUCK_TIMEOUT_TICKS) {
            // Beyond 20 blocks the target is dropped and the task stays RUNNING; at or below 20 it
            // FAILS as unreachable.
            if (dist > STUCK_ABANDON_DIST) {
                QuantumLogger.info("COMBAT_TASK", "Stuck for "
                        + (ctx.globalTick() - this.state.stuckSinceTick) + " ticks at dist="
                        + String.format(Locale.ROOT, "%.1f", dist)
                        + " (gate=" + String.format(Locale.ROOT, "%.1f", stuckGate)
                        + ", profile=" + state.profile + ") — abandoning "
                        + this.state.target.displayName() + " (kited too far, > "
                        + STUCK_ABANDON_DIST + ")");
                this.state.target = null;
                this.state.lastPathTarget = null;
                this.state.stuckLastDist = -1.0;
                this.state.stuckSinceTick = ctx.globalTick();
                return TaskStatus.RUNNING;
            }
            QuantumLogger.info("COMBAT_TASK", "Stuck for "
                    + (ctx.globalTick() - this.state.stuckSinceTick) + " ticks at dist="
                    + String.format(Locale.ROOT, "%.1f", dist)
                    + " (gate=" + String.format(Locale.ROOT, "%.1f", stuckGate)
                    + ", profile=" + state.profile + ") — unreachable, failing target "
                    + this.state.target.displayName() + " (entityId="
                    + this.state.target.entityId() + ")");
            // Read by getFailureMessage after the noLosFailure check.
            this.state.unreachableFailure = true;
            me.stopMoving();
            return TaskStatus.FAILED;
        }

        // 4. Profile-driven dispatch.
        //    SHIELD_MELEE (skeleton tank): dedicated handler.
        //    KITE_CREEPER: backpedal while inside safeDistance, ranged ping.
        //    Otherwise ranged when allowed and preferred beyond melee range.
        if (this.state.profile == CombatProfile.SHIELD_MELEE) {
            return CombatTactics.handleShieldMelee(this.state, ctx, dist, targetPos);
        }
        if (this.state.profile == CombatProfile.KITE_CREEPER
                && dist < this.state.profile.safeDistance) {
            return CombatTactics.handleCreeperKite(this.state, ctx, dist, targetPos);
        }
        // Vertical-engage gate for ranged: unless the profile allows
        // vertical engagement, more than 4 blocks of height difference
        // rules out ranged and the melee handlers take over.
        double verticalSep = Math.abs(targetPos.y() - me.pos3d().y());
        boolean rangedOk = me.hasRangedWeapon()
                && (this.state.profile.allowVerticalEngage
                    || verticalSep <= 4.0);
        boolean shouldRange = rangedOk && this.state.profile.preferRanged
                && dist > this.state.profile.meleeRange;
        if (shouldRange) {
            return CombatTactics.handleRanged(this.state, ctx, dist, targetPos);
        }

        // 5. Melee handling. Approach (shield up when the profile asks),
        //    engage when in range.
        if (dist > ATTACK_DIST) {
            return CombatTactics.handleMeleeApproach(this.state, ctx, dist, targetPos);
        }
        return CombatTactics.handleMeleeEngage(this.state, ctx, dist, targetPos);
    }

    @Override
    protected void onStop(TaskContext ctx) {
        QuantumLogger.info("COMBAT_TASK", "onStop status=" + status()
                + " ticksRun=" + ticksRun() + " mobId='" + mobId + "'");
        ctx.companion().stopMoving();
        // Always drop the shield on stop so it doesn't stick.
        if (ctx.companion().isShieldRaised()) {
            ctx.companion().lowerShield();
        }
    }

    @Override
    public long maxTicks() {
        // 60 s budget.
        return 1200L;
    }

    @Override
    public String description() {
        return "Kill " + mobId;
    }

    /** Mob name this task is fighting (lowercased, trimmed). */
    public String getMobId() {
        return mobId;
    }

    /** Read-only — true if a target is currently locked and alive. */
    public boolean hasLiveTarget() {
        // isAlive is read from the last stored object, which onTick refreshes only once per tick.
        return state.target != null && state.target.isAlive();
    }

    @Override
    public String getFailureMessage() {
        // Order matters: never having a target outranks LOS, which outranks being unreachable.
        if (!this.state.acquiredOnce) {
            return "I don't see any " + mobId + " nearby.";
        }
        if (this.state.noLosFailure) {
            return "I can't see the " + mobId + ".";
        }
        if (this.state.unreachableFailure) {
            return "I can't reach the " + mobId + ".";
        }
        return "I lost the fight with the " + mobId + ".";
    }

    /** Global tick of the most recent attack. */
    public long getLastAttackTick() { return state.lastAttackTick; }

    @Override
    public String getSuccessMessage() {
        return "Killed the " + mobId + ".";
    }

    @Override
    public String getStartMessage() {
        return "On the " + mobId + ".";
    }

    /**
     * Full 3D distance, unlike the horizontal-only check in shouldRepath.
     */
    private static double distance(Pos3d a, Pos3d b) {
        double dx = a.x() - b.x();
        double dy = a.y() - b.y();
        double dz = a.z() - b.z();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
