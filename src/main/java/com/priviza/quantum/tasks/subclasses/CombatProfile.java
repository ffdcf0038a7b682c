package com.priviza.quantum.tasks.subclasses;

import java.util.Locale;

/**
 * Per-target combat behavior parameters. The combat task picks one of these
 * based on the target's id (see {@link #forMob(String)}) and consults it on
 * every tick to drive movement decisions.
 *
 * <p>Profile fields:</p>
 * <ul>
 *   <li>{@code safeDistance} — preferred gap above {@code meleeRange} for
 *       kiters. {@code 0} means "no kiting, close to meleeRange".</li>
 *   <li>{@code preferRanged} — bow/trident path.</li>
 *   <li>{@code retreatAfterHit} — if true, after we land a swing we back
 *       off to {@code meleeRange + safeDistance} (kiters).</li>
 *   <li>{@code shieldDuringApproach} — raise shield during <b>engage</b>
 *       (not just retreat).</li>
 *   <li>{@code allowVerticalEngage} — for AIR_RANGED (phantoms): engage
 *       targets above us instead of blocked melee pathing toward them.</li>
 *   <li>{@code meleeRange} — valid attack distance.</li>
 *   <li>{@code rangedHoldDist} — distance at which we stop pathing for
 *       ranged targets.</li>
 * </ul>
 */
public enum CombatProfile {
    /** Walk up and attack. Default for unknown / neutral mobs. */
    MELEE_RUSH(0, false, false, false, false, 2.0, 6.0),

    /** Creepers — keep a buffer and back off after each hit. */
    KITE_CREEPER(6, true, true, false, false, 4.0, 10.0),

    /** Skeletons, strays — approach with shield up. */
    SHIELD_MELEE(0, false, false, true, false, 2.0, 6.0),

    /** Phantoms — engage from below. */
    AIR_RANGED(0, true, false, false, true, 3.0, 16.0);

    /**
     * The back-off distance is meleeRange plus this value. For example, KITE_CREEPER backs off to
     * 4.0+6 = 10 blocks.
     */
    public final int safeDistance;
    public final boolean preferRanged;
    public final boolean retreatAfterHit;
    public final boolean shieldDuringApproach;
    public final boolean allowVerticalEngage;
    /**
     * Only AIR_RANGED pairs a meleeRange of 3.0 with a rangedHoldDist of 16.0; the rush and shield
     * profiles share 2.0 and 6.0.
     */
    public final double meleeRange;
    public final double rangedHoldDist;

    CombatProfile(int safeDistance, boolean preferRanged, boolean retreatAfterHit,
                  boolean shieldDuringApproach, boolean allowVerticalEngage,
                  double meleeRange, double rangedHoldDist) {
        this.safeDistance = safeDistance;
        this.preferRanged = preferRanged;
        this.retreatAfterHit = retreatAfterHit;
        this.shieldDuringApproach = shieldDuringApproach;
        this.allowVerticalEngage = allowVerticalEngage;
        this.meleeRange = meleeRange;
        this.rangedHoldDist = rangedHoldDist;
    }

    /**
     * Map a raw mob id ({@code "minecraft:zombie"} or {@code "zombie"}) to
     * its combat profile:
     *
     * <ul>
     *   <li>Creeper-style: anything with "creeper" in the id.</li>
     *   <li>Wither skeleton: melee rush (NOT shield).</li>
     *   <li>Skeleton/stray: shield-melee — pathing w/ shield raised.</li>
     *   <li>Phantom: air-ranged.</li>
     *   <li>Everything else: melee-rush default.</li>
     * </ul>
     */
    public static CombatProfile forMob(String mobId) {
        // A null or blank id gets the default rush profile instead of throwing.
        if (mobId == null || mobId.isBlank()) return MELEE_RUSH;
        // Matching uses substrings on the lowercased id, so ids with or without a namespace map
        // the same way.
        String m = mobId.toLowerCase(java.util.Locale.ROOT);
        // The creeper check comes first, so any id containing "creeper" kites even if it also
        // matches a later rule.
        if (m.contains("creeper")) return KITE_CREEPER;
        // Checked before "skeleton" so wither skeletons rush instead of shielding.
        if (m.contains("wither_skeleton")) return MELEE_RUSH;
        if (m.contains("skeleton") || m.contains("stray")) return SHIELD_MELEE;
        if (m.contains("phantom")) return AIR_RANGED;
        return MELEE_RUSH;
    }
}
