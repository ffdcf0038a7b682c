package com.priviza.quantum.tasks.subclasses;

import com.priviza.quantum.entity.PlatformTarget;
import com.priviza.quantum.entity.Pos3d;

/**
 * Per-task state container for {@link CombatTask}. Holds the current target,
 * the cooldown trackers that drive the per-tick decision tree, and the per-
 * target profile. POJO with package-private fields.
 *
 * <p>Fields:</p>
 * <ul>
 *   <li>{@code target} — the currently-engaged entity, or {@code null} if none.</li>
 *   <li>{@code profile} — see {@link CombatProfile}; defaults to MELEE_RUSH.</li>
 *   <li>{@code lastAttackTick} — game-tick of the most recent attack swing
 *       (used to gate the attack interval).</li>
 *   <li>{@code lastPathTick} — game-tick of the most recent re-path request
 *       (used to gate path recomputes).</li>
 *   <li>{@code lastPathTarget} — last position we issued {@code moveTo} at,
 *       to avoid re-pathing every tick.</li>
 *   <li>{@code stuckLastDist} / {@code stuckSinceTick} — anti-stuck tracking;
 *       -1 when unset.</li>
 *   <li>{@code lastCloserScanTick} — used to throttle scans for a
 *       replacement target.</li>
 *   <li>{@code losFailSinceTick} — tick of first NO_LOS result on current
 *       target; -1 if targeting freely.</li>
 *   <li>{@code acquiredOnce} — flipped to true on first target
 *       acquisition.</li>
 *   <li>{@code unreachableFailure} — true once the unreachable watchdog
 *       fires.</li>
 *   <li>{@code noLosFailure} — true once the LOS watchdog fires.</li>
 * </ul>
 */
final class CombatState {
    PlatformTarget target;
    CombatProfile profile = CombatProfile.MELEE_RUSH;
    long lastAttackTick;
    long lastPathTick;
    Pos3d lastPathTarget;
    /**
     * A value of -1 means unset; the real values are distances and ticks, which are never
     * negative.
     */
    double stuckLastDist = -1;
    long stuckSinceTick = -1;
    long lastCloserScanTick;
    /**
     * This is reset to -1 once line of sight is back, so the timer only measures a continuous
     * NO_LOS streak.
     */
    long losFailSinceTick = -1;
    boolean acquiredOnce = false;
    boolean unreachableFailure = false;
    boolean noLosFailure = false;

    CombatState() {
        // Initialize gates in the past so the first ticks can attack, path
        // and scan without waiting on entry.
        this.lastAttackTick = -20;
        this.lastPathTick = -10;
        this.lastCloserScanTick = -40;
    }
}
