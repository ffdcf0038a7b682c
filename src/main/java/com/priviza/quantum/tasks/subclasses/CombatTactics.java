package com.priviza.quantum.tasks.subclasses;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformTarget;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;

import java.util.Locale;

import static com.priviza.quantum.tasks.subclasses.CombatTask.ATTACK_COOLDOWN_TICKS;
import static com.priviza.quantum.tasks.subclasses.CombatTask.ATTACK_DIST;
import static com.priviza.quantum.tasks.subclasses.CombatTask.CHASE_SPEED;
import static com.priviza.quantum.tasks.subclasses.CombatTask.LOS_FAIL_TIMEOUT_TICKS;
import static com.priviza.quantum.tasks.subclasses.CombatTask.RANGED_COOLDOWN_TICKS;
import static com.priviza.quantum.tasks.subclasses.CombatTask.RANGED_HOLD_MAX;
import static com.priviza.quantum.tasks.subclasses.CombatTask.RANGED_HOLD_MIN;
import static com.priviza.quantum.tasks.subclasses.CombatTask.REPATH_THROTTLE_TICKS;
import static com.priviza.quantum.tasks.subclasses.CombatTask.TARGET_MOVED_THRESHOLD_SQ;

/**
 * Per-tick combat handlers used by CombatTask. Each takes a
 * {@link CombatState} (mutable bookkeeping passed in by reference) +
 * the read-only {@link TaskContext}, mutates state where relevant, and
 * returns a {@link TaskStatus}.
 *
 * <p>Handlers:
 * <ul>
 *   <li>{@link #handleShieldMelee} — skeleton tank logic (shield up only
 *       when an arrow is imminent, walk to 3.5, swing every 20 ticks with
 *       the shield down)</li>
 *   <li>{@link #handleCreeperKite} — retreat 4 blocks away from the
 *       creeper and ping it with ranged when the cooldown elapses</li>
 *   <li>{@link #handleRanged} — bow at 4–14 blocks, walk in if too far</li>
 *   <li>{@link #handleMeleeApproach} — generic walk-to-melee phase</li>
 *   <li>{@link #handleMeleeEngage} — in-range: gate, cooldown, swing
 *       (with shield release before the swing)</li>
 * </ul>
 *
 * <p>Plus shared helpers: {@link #shouldRepath} (path-throttle gate),
 * {@link #losGateOk} (line-of-sight pass/fail), {@link #retreatPos}
 * (creeper-kite target), {@link #isWeaponId} (mainhand classifier).
 *
 * <p>Final + private constructor — stateless utility.
 */
final class CombatTactics {

    private CombatTactics() {}

    /**
     * Skeleton shield-tank combat.
     *
     * <h3>State machine</h3>
     * <ul>
     *   <li><b>&gt;3.5 blocks</b> — walk toward the target. Shield UP only
     *       while the skeleton's draw looks imminent, DOWN otherwise.</li>
     *   <li><b>≤3.5 blocks (in melee)</b> — stop, hold the shield while the
     *       skeleton has been drawing for 15+ ticks, otherwise swing every
     *       20 ticks with the shield DOWN so damage lands.</li>
     * </ul>
     */
    static TaskStatus handleShieldMelee(CombatState state, TaskContext ctx,
                                                double dist, Pos3d targetPos) {
        PlatformEntity me = ctx.companion();
        PlatformTarget target = state.target;

        // Imminent-arrow detection: 12+ ticks of bow draw are treated as
        // an arrow about to be released.
        boolean drawing = target.isUsingItem();
        // drawTicks stays 0 when the target is not drawing, so the approach log shows 0 instead of
        // a stale count.
        int drawTicks = drawing ? target.ticksUsingItem() : 0;
        // Threshold 12 sits below the 15-tick hold threshold used in melee, so on approach the
        // shield goes up earlier than it would in contact.
        boolean arrowImminent = drawing && drawTicks >= 12;

        // The same ATTACK_DIST as the dispatcher uses, so both agree on when melee starts.
        if (dist > ATTACK_DIST) {
            // Out of melee range. Shield only against an imminent arrow
            // and keep closing the gap.
            if (arrowImminent && me.hasShield()) {
                me.raiseShield();
            } else if (me.isShieldRaised()) {
                // Lowering only when raised keeps the shield down while walking unless an arrow is
                // imminent, so movement is not slowed by blocking.
                me.lowerShield();
            }
            if (shouldRepath(state, ctx.globalTick(), targetPos)) {
                me.moveTo(targetPos, CHASE_SPEED);
                // Path tick and destination are recorded only when a path is actually issued;
                // shouldRepath compares against these values.
                state.lastPathTick = ctx.globalTick();
                state.lastPathTarget = targetPos;
            }
            // Logs once per 20 ticks, and only on ticks divisible by 20, so a tick skipped by the
            // caller can skip a log line.
            if (ctx.globalTick() % 20L == 0L) {
                QuantumLogger.info("COMBAT_TIMING",
                        "approach skeleton dist=" + String.format(Locale.ROOT, "%.1f", dist)
                                + " skeletonDrawing=" + drawing
                                + " ticksDrawn=" + drawTicks
                                + " arrowImminent=" + arrowImminent
                                + " shield=" + (arrowImminent ? "UP" : "DOWN"));
            }
            return TaskStatus.RUNNING;
        }

        // dist ≤ ATTACK_DIST — melee contact.
        me.stopMoving();

        // Skeleton is drawing: raise the shield. Once the draw has lasted
        // 15+ ticks, hold behind it; before that, fall through and swing.
        if (drawing && me.hasShield()) {
            // Raised for any draw length; a draw under 15 ticks falls through, and the shield is
            // then dropped again just before the swing.
            me.raiseShield();
            if (target.ticksUsingItem() >= 15) {
                // Returning here leaves lastAttackTick untouched, so the swing fires on the first
                // tick the draw ends if the cooldown has elapsed.
                return TaskStatus.RUNNING;
            }
        }

        // Don't interrupt a meal.
        if (me.isEating()) {
            // Checked after the draw test, so a drawing skeleton still takes priority over the
            // eating shield hold.
            if (me.hasShield()) me.raiseShield();
            return TaskStatus.RUNNING;
        }

        long ticksSinceAttack = ctx.globalTick() - state.lastAttackTick;
        // With ATTACK_COOLDOWN_TICKS = 20 and lastAttackTick = 100, swings are allowed from tick
        // 120 onward.
        if (ticksSinceAttack < ATTACK_COOLDOWN_TICKS) {
            // Cooldown hold behind the shield.
            if (me.hasShield()) me.raiseShield();
            return TaskStatus.RUNNING;
        }

        // LOS gate.
        if (!losGateOk(state, ctx, me, target)) {
            if (state.noLosFailure) {
                // noLosFailure is set inside losGateOk only after the LOS-fail streak passes
                // LOS_FAIL_TIMEOUT_TICKS, so short blockages keep RUNNING behind the shield.
                return TaskStatus.FAILED;
            }
            if (me.hasShield()) me.raiseShield();
            return TaskStatus.RUNNING;
        }

        // Drop the shield and make sure a weapon is in hand before swinging.
        if (me.isShieldRaised()) {
            // The shield must be down before attack(), otherwise the swing would happen while
            // blocking.
            me.lowerShield();
        }
        String preSwingWeapon = me.getMainHandItemId();
        if (preSwingWeapon.isEmpty() || !isWeaponId(preSwingWeapon)) {
            // Runs only when the main hand is empty or not a sword, axe or mace, so an already
            // held weapon is not swapped each swing.
            me.equipBestWeapon();
        }
        float preHp = target.health();
        // Read after equipBestWeapon so the log names the item actually used for the swing.
        String weapon = me.getMainHandItemId();
        int wearBefore = me.getMainHandDurabilityDamage();
        boolean hit = me.attack(target);
        // Set whether or not the swing hit, so a miss still costs a full cooldown.
        state.lastAttackTick = ctx.globalTick();
        if (hit) me.damageMainHandFromSwing();
        float postHp = target.health();
        // Clamped at 0 so healing or regeneration between the two reads never logs negative
        // damage.
        float damageDealt = Math.max(0f, preHp - postHp);
        int wearAfter = me.getMainHandDurabilityDamage();
        // A negative durability reading is treated as "no durability" and suppresses the label;
        // for example 3→4 prints " durability 3→4".
        String wearLabel = (wearBefore >= 0 && wearAfter >= 0 && wearAfter > wearBefore)
                ? " durability " + wearBefore + "→" + wearAfter : "";
        QuantumLogger.info("COMBAT_TASK",
                "Swing at " + target.displayName() + " entityId=" + target.entityId()
                        + " weapon=" + (weapon.isEmpty() ? "bare hands" : weapon)
                        + " hit=" + hit
                        + " damage=" + String.format(Locale.ROOT, "%.1f", damageDealt)
                        + " targetHP " + String.format(Locale.ROOT, "%.1f", preHp)
                        + "→" + String.format(Locale.ROOT, "%.1f", postHp)
                        + wearLabel
                        + " (skeletonDrawing=" + drawing + ")");
        return TaskStatus.RUNNING;
    }

    /**
     * Creeper-kite handler. Backpedal away from the creeper and ping it
     * with the bow when the cooldown elapses.
     */
    static TaskStatus handleCreeperKite(CombatState state, TaskContext ctx,
                                                double dist, Pos3d targetPos) {
        PlatformEntity me = ctx.companion();
        PlatformTarget target = state.target;
        // The shield is always dropped while kiting, whatever the profile says.
        if (me.isShieldRaised()) me.lowerShield();
        // Retreat point is 4 blocks from the current position, directly away from the creeper in
        // the horizontal plane.
        Pos3d retreatTo = retreatPos(me.pos3d(), targetPos, 4.0);
        if (shouldRepath(state, ctx.globalTick(), retreatTo)) {
            me.moveTo(retreatTo, CHASE_SPEED);
            state.lastPathTick = ctx.globalTick();
            state.lastPathTarget = retreatTo;
        }
        if (me.hasRangedWeapon()
                && (ctx.globalTick() - state.lastAttackTick) >= RANGED_COOLDOWN_TICKS) {
            if (me.fireArrowAt(target)) {
                state.lastAttackTick = ctx.globalTick();
            } else {
                // A failed shot sets lastAttackTick back by half the cooldown; with 40 ticks, the
                // next attempt comes 20 ticks later instead of 40.
                state.lastAttackTick = ctx.globalTick() - (RANGED_COOLDOWN_TICKS / 2);
            }
        }
        return TaskStatus.RUNNING;
    }

    /**
     * Ranged combat. Holds range 4–14 and shoots every cooldown when LOS
     * clears. Walks in when too far or when shots keep failing, and drops
     * the target after a long LOS-blocked streak.
     */
    static TaskStatus handleRanged(CombatState state, TaskContext ctx,
                                           double dist, Pos3d targetPos) {
        PlatformEntity me = ctx.companion();
        PlatformTarget target = state.target;
        // With shieldDuringApproach set, the shield is raised each tick even while shooting.
        if (!state.profile.shieldDuringApproach && me.isShieldRaised()) {
            me.lowerShield();
        } else if (state.profile.shieldDuringApproach && me.hasShield()) {
            me.raiseShield();
        }
        if (dist < RANGED_HOLD_MIN) {
            // Inside RANGED_HOLD_MIN the handler only stops and never backs away, so a target
            // closer than 4 blocks is still shot at from where the companion stands.
            me.stopMoving();
        } else if (dist > RANGED_HOLD_MAX) {
            if (shouldRepath(state, ctx.globalTick(), targetPos)) {
                me.moveTo(targetPos, CHASE_SPEED);
                state.lastPathTick = ctx.globalTick();
                state.lastPathTarget = targetPos;
            }
        } else {
            me.stopMoving();
        }

        // Both the firing and failing paths write lastAttackTick, so this gate also spaces out the
        // retries after a failure.
        if ((ctx.globalTick() - state.lastAttackTick) >= RANGED_COOLDOWN_TICKS) {
            boolean fired = me.fireArrowAt(target);
            if (fired) {
                state.lastAttackTick = ctx.globalTick();
                // -1 means no failure streak is running; any value of 0 or more is the tick the
                // streak began.
                state.losFailSinceTick = -1L;
            } else {
                // LOS fail — don't burn the full cooldown slot for nothing.
                state.lastAttackTick = ctx.globalTick() - (RANGED_COOLDOWN_TICKS / 2);
                if (state.losFailSinceTick < 0) {
                    // Only the first failure of a streak sets the start tick, so repeated failures
                    // add up instead of resetting it.
                    state.losFailSinceTick = ctx.globalTick();
                }
                // Strictly greater: with a 100-tick timeout and a start at tick 200, the target is
                // dropped on the first failed attempt after tick 300.
                if (ctx.globalTick() - state.losFailSinceTick > LOS_FAIL_TIMEOUT_TICKS) {
                    QuantumLogger.info("COMBAT_TASK",
                            "Abandoning " + target.displayName() + " (entityId=" + target.entityId()
                                    + ") — LOS blocked for "
                                    + (ctx.globalTick() - state.losFailSinceTick) + " ticks");
                    // The target is cleared instead of returning FAILED; on the next tick onTick
                    // rescans, so the task goes on against another mob or ends.
                    state.target = null;
                    state.losFailSinceTick = -1L;
                    state.lastPathTarget = null;
                    return TaskStatus.RUNNING;
                }
                // Walking toward the target after a failed shot is how the handler tries to regain
                // line of sight.
                if (shouldRepath(state, ctx.globalTick(), targetPos)) {
                    me.moveTo(targetPos, CHASE_SPEED);
                    state.lastPathTick = ctx.globalTick();
                    state.lastPathTarget = targetPos;
                }
            }
        }
        return TaskStatus.RUNNING;
    }

    /**
     * Generic melee approach: shield up during the walk when the profile
     * asks for it, otherwise shield down.
     */
    static TaskStatus handleMeleeApproach(CombatState state, TaskContext ctx,
                                                  double dist, Pos3d targetPos) {
        PlatformEntity me = ctx.companion();
        PlatformTarget target = state.target;
        // The shield is raised only if one is held; without a shield the approach goes on
        // unshielded.
        if (state.profile.shieldDuringApproach) {
            if (me.hasShield()) me.raiseShield();
        } else {
            if (me.isShieldRaised()) me.lowerShield();
        }
        if (shouldRepath(state, ctx.globalTick(), targetPos)) {
            me.moveTo(targetPos, CHASE_SPEED);
            state.lastPathTick = ctx.globalTick();
            state.lastPathTarget = targetPos;
        }
        if (ctx.globalTick() % 20L == 0L) {
            QuantumLogger.info("COMBAT_MELEE",
                    "approach " + target.displayName()
                            + " dist=" + String.format(Locale.ROOT, "%.1f", dist)
                            + " profile=" + state.profile
                            + " mainhand=" + me.getMainHandItemId()
                            + " shieldRaised=" + me.isShieldRaised());
        }
        return TaskStatus.RUNNING;
    }

    /**
     * Generic in-range melee swing. Holds the shield during the cooldown
     * and drops it right before each swing.
     */
    static TaskStatus handleMeleeEngage(CombatState state, TaskContext ctx,
                                                double dist, Pos3d targetPos) {
        PlatformEntity me = ctx.companion();
        PlatformTarget target = state.target;
        // Stops every tick in range so a leftover path from the approach does not carry the
        // companion past the target.
        me.stopMoving();
        // Don't attack while eating; hold position and let the meal
        // complete, then re-engage once `isEating()` flips false.
        if (me.isEating()) {
            if (me.hasShield()) me.raiseShield();
            return TaskStatus.RUNNING;
        }
        long ticksSinceAttack = ctx.globalTick() - state.lastAttackTick;
        if (ticksSinceAttack < ATTACK_COOLDOWN_TICKS) {
            // Cooldown hold behind the shield.
            if (me.hasShield()) me.raiseShield();
            if (ctx.globalTick() % 20L == 0L) {
                QuantumLogger.info("COMBAT_MELEE",
                        "in-range cooldown " + target.displayName()
                                + " dist=" + String.format(Locale.ROOT, "%.1f", dist)
                                + " ticksSinceAttack=" + ticksSinceAttack + "/" + ATTACK_COOLDOWN_TICKS
                                + " mainhand=" + me.getMainHandItemId());
            }
            return TaskStatus.RUNNING;
        }

        // LOS gate: after a long continuous LOS-fail streak,
        // `noLosFailure` is set so `getFailureMessage` says "I can't see
        // the X." instead of the generic "I lost the fight with the X."
        if (!losGateOk(state, ctx, me, target)) {
            // FAILED here makes getFailureMessage report the LOS reason, because noLosFailure is
            // checked before unreachableFailure.
            if (state.noLosFailure) {
                me.stopMoving();
                return TaskStatus.FAILED;
            }
            if (me.hasShield()) me.raiseShield();
            return TaskStatus.RUNNING;
        }

        // In range, off cooldown, and LOS is clear. Drop the shield, then
        // make sure a weapon is in hand.
        if (me.isShieldRaised()) me.lowerShield();
        String preSwingWeapon = me.getMainHandItemId();
        if (preSwingWeapon.isEmpty() || !isWeaponId(preSwingWeapon)) {
            me.equipBestWeapon();
        }

        // Attack the entity in place (no walking).
        float preHp = target.health();
        String weapon = me.getMainHandItemId();
        int wearBefore = me.getMainHandDurabilityDamage();
        boolean hit = me.attack(target);
        state.lastAttackTick = ctx.globalTick();
        // Only a landed hit wears the held tool.
        if (hit) me.damageMainHandFromSwing();
        float postHp = target.health();
        float damageDealt = Math.max(0f, preHp - postHp);
        int wearAfter = me.getMainHandDurabilityDamage();
        String weaponLabel = weapon.isEmpty() ? "bare hands" : weapon;
        String wearLabel = (wearBefore >= 0 && wearAfter >= 0 && wearAfter > wearBefore)
                ? " durability " + wearBefore + "→" + wearAfter : "";
        QuantumLogger.info("COMBAT_TASK",
                "Swing at " + target.displayName() + " entityId=" + target.entityId()
                        + " weapon=" + weaponLabel
                        + " hit=" + hit
                        + " damage=" + String.format(Locale.ROOT, "%.1f", damageDealt)
                        + " targetHP " + String.format(Locale.ROOT, "%.1f", preHp)
                        + "→" + String.format(Locale.ROOT, "%.1f", postHp)
                        + wearLabel);
        return TaskStatus.RUNNING;
    }

    /**
     * Re-path throttle. Repaths if (a) we have no prior path target,
     * (b) ≥ {@link CombatTask#REPATH_THROTTLE_TICKS} since last path, OR
     * (c) target moved > 2 blocks (horizontally) since last path
     * destination.
     *
     * <p>Prevents spamming the pathfinder with a new path every tick.
     */
    static boolean shouldRepath(CombatState state, long globalTick, Pos3d targetPos) {
        // A null lastPathTarget forces a repath; callers reset it to null after a target change so
        // the next tick paths right away.
        if (state.lastPathTarget == null) return true;
        // With a 10-tick throttle and a path at tick 50, ticks 51 to 59 repath only if the target
        // moved; from tick 60 on it always repaths.
        if ((globalTick - state.lastPathTick) < REPATH_THROTTLE_TICKS) {
            // Within throttle window — only repath if target moved
            // sufficiently.
            double dxSq = (targetPos.x() - state.lastPathTarget.x())
                    * (targetPos.x() - state.lastPathTarget.x())
                    + (targetPos.z() - state.lastPathTarget.z())
                    * (targetPos.z() - state.lastPathTarget.z());
            // Y is ignored; with the threshold at 4.0, a horizontal move of 3 by 0 blocks (9 > 4)
            // repaths, while 1 by 1 (2) does not.
            return dxSq > TARGET_MOVED_THRESHOLD_SQ;
        }
        return true;
    }

    /**
     * Compute a retreat target {@code retreatDist} blocks horizontally away
     * from the threat. Returns the current pos if the threat is in the
     * same column (avoid NaN).
     */
    private static Pos3d retreatPos(Pos3d from, Pos3d threat, double retreatDist) {
        double dx = from.x() - threat.x();
        double dz = from.z() - threat.z();
        // Horizontal magnitude only, so a threat above or below still gives the full step.
        double mag = Math.sqrt(dx * dx + dz * dz);
        // Guards against division by a near-zero length when the threat shares our column.
        if (mag < 0.001) return from;
        double nx = dx / mag;
        double nz = dz / mag;
        return new Pos3d(from.x() + nx * retreatDist, from.y(),
                from.z() + nz * retreatDist);
    }

    private static boolean isWeaponId(String itemId) {
        if (itemId == null || itemId.isEmpty()) return false;
        // Only the suffixes "_sword" and "_axe" and the exact id "minecraft:mace" count as
        // weapons; any other item triggers equipBestWeapon before a swing.
        return itemId.endsWith("_sword") || itemId.endsWith("_axe") || itemId.equals("minecraft:mace");
    }

    /**
     * Shared LOS gate. Returns true when the bot has line of sight to the
     * target and the per-task LOS-fail timer is reset; false otherwise
     * (and, if the timeout has lapsed, sets
     * {@link CombatState#noLosFailure}). The caller decides what to do
     * when LOS is missing.
     */
    static boolean losGateOk(CombatState state, TaskContext ctx,
                                     PlatformEntity me, PlatformTarget target) {
        if (me.hasLineOfSightTo(target)) {
            // Any clear sight line resets the streak at once, so the timeout needs continuous
            // blockage.
            state.losFailSinceTick = -1;
            return true;
        }
        if (state.losFailSinceTick < 0) {
            state.losFailSinceTick = ctx.globalTick();
        }
        long streak = ctx.globalTick() - state.losFailSinceTick;
        // noLosFailure is only ever set here and never cleared, so once set it decides the next
        // blocked tick and the failure message.
        if (streak > LOS_FAIL_TIMEOUT_TICKS) {
            QuantumLogger.info("COMBAT_TASK",
                    "No LOS to " + target.displayName() + " (entityId=" + target.entityId()
                            + ") for " + streak
                            + " ticks — failing (real player can't swing through walls)");
            state.noLosFailure = true;
        }
        return false;
    }

}
