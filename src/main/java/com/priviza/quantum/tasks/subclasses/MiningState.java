/*
 * Holds the tuning constants and the mutable fields of one mining run. MiningPipeline reads and
 * writes these fields directly from tick to tick, so a value one phase leaves, such as
 * currentTarget or the queue contents, is what the next tick sees.
 */
package com.priviza.quantum.tasks.subclasses;

import com.priviza.quantum.entity.Pos3d;

import java.util.LinkedList;

final class MiningState {

    /**
     * Radii are counted in blocks and durations in ticks. SCAN_RADIUS bounds the owner-centred
     * scan and ORE_SCAN_RADIUS the wide ore scan.
     */
    static final int    SCAN_RADIUS         = 8;
    static final double BREAK_DIST          = 3.5;
    static final double NAV_SPEED           = 1.0;
    static final int    FALLBACK_BREAK_TICKS = 30;
    static final int    ORE_SCAN_RADIUS     = 64;
    static final int    MAX_DIG_DOWN_TICKS  = 4000;
    static final int    DIG_STALL_BAIL_TICKS = 60;
    static final int    SAFE_FLOOR_Y        = -54;
    static final int    ADJ_SCAN_INTERVAL     = 8;
    static final int    BRANCH_TURN_AFTER     = 16;
    static final long   SCAN_THROTTLE_TICKS   = 100L;

    Pos3d   currentTarget;
    int     breakProgressTicks;
    /**
     * Starts at the fallback, so the field already has a positive break time before the first
     * estimate is taken.
     */
    int     currentBlockBreakTicks = FALLBACK_BREAK_TICKS;
    int     broken;
    long    lastBrokeTick = -1L;

    Pos3d   ownerScanCenter;
    int     ownerAnchorY = Integer.MIN_VALUE;
    Pos3d   ownerStandingPos;
    boolean anchorComputed;

    /**
     * Positions to mine, in order. pickTarget peeks the head as the next target, and the head is
     * polled when that position is broken or dropped.
     */
    final LinkedList<Pos3d> oreQueue = new LinkedList<>();
    long cachedScanTick = -1L;
    boolean scanCacheValid = false;
    long lastAdjScanTick = -1L;

    boolean digDownMode = false;
    int     digDownTicks = 0;
    int                 lastDigSuccessY    = Integer.MAX_VALUE;
    int                 lastDigSuccessTick = -1;

    Pos3d   descentDir;
    int     descentSteps;
    int     lavaRotates;

    Pos3d stairCurrentBreak;
    int   stairBreakProgress;
    int   stairBreakRequired;

    int    branchSteps;
    Pos3d  branchCurrentBreak;
    int    branchBreakProgress;
    int    branchBreakRequired;

    int    directMineSteps;
}
