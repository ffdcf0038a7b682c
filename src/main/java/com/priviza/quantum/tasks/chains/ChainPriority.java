package com.priviza.quantum.tasks.chains;

/**
 * Reference table of priority numbers used by Quantum's chains. Higher = more urgent.
 *
 * <p>These are documented constants so adding a new chain forces a deliberate slot
 * choice instead of a magic number.
 *
 * <p>Ranges:
 * <ul>
 *   <li>0–30 — Background periodic (resource collection).</li>
 *   <li>40–59 — Survival (food) and long-running player-requested work.</li>
 *   <li>60–79 — Time-critical actions (emergency unstuck, low-HP flee).</li>
 *   <li>80–99 — Combat / safety overrides; one step below last-resort death avoidance.</li>
 *   <li>99 — Last-resort death recovery.</li>
 * </ul>
 */
public final class ChainPriority {

    // 40–59 survival / active player work.
    /** Food-emergency eating. Above building/mining, below combat. */
    public static final float FOOD_EMERGENCY = 55.0f;

    // 60–79 emergency unstuck, low-HP flee, etc.

    /** Emergency unstuck — fires while a task hasn't moved 0.5+ blocks in 80 ticks. */
    public static final float EMERGENCY_UNSTUCK = 60.0f;

    /** Low-HP FleeAndRegenTask. */
    public static final float LOW_HP_FLEE = 70.0f;

    /** Hysteresis: release threshold for low-HP flee. */
    public static final float LOW_HP_FLEE_FINISH = 65.0f;

    // 80–89 ambient mob defense.
    public static final float MOB_DEFENSE = 80.0f;
    /**
     * Upper bound of the 80–89 mob-defense band; it stays below FALL_SAFETY (90) so a fall still
     * preempts combat.
     */
    public static final float MOB_DEFENSE_FUSE_MAX = 89.0f;

    // 90+ death-imminent overrides.
    /** Fall safety chain. Above mob defense. */
    public static final float FALL_SAFETY = 90.0f;

    /** Death recovery. */
    public static final float DEATH_RECOVERY = 99.0f;

    /**
     * Constants only; never instantiated.
     */
    private ChainPriority() {}
}
