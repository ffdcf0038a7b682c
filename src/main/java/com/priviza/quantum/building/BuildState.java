package com.priviza.quantum.building;

import com.priviza.quantum.entity.Pos3d;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable progress for a single build, owned by one BuildTask and changed only from the tick path.
 */
final class BuildState {

    Blueprint blueprint;

    Pos3d blueprintOrigin;

    int blueprintBlockIndex = 0;

    /**
     * Starts at -1, meaning nothing is saved.
     */
    int savedBlueprintBlockIndex = -1;

    int buildConsecutiveSkips = 0;

    int buildTotalSkips = 0;

    /**
     * Parallel to skippedBlockIds: entry i in each list is the same skipped block, so they
     * must always be added and removed together.
     */
    final List<int[]> skippedPositions = new ArrayList<>();

    final List<String> skippedBlockIds = new ArrayList<>();

    /**
     * Starts at -1 so the first 20% milestone is reported.
     */
    int lastProgressReportPct = -1;

    long buildStartTick = 0L;

    boolean mainPassComplete = false;

    boolean secondPassComplete = false;

    boolean tooManySkipsFailure = false;

    boolean unknownBlueprintFailure = false;

    boolean creative = true;

    /**
     * Starts at -1 so the first target always resets targetStartTick.
     */
    int lastTargetIndex = -1;

    long targetStartTick = 0L;

    int pillarUpHeightGained = 0;

    long lastPillarUpTick = 0L;

    int secondPassSuccesses = 0;
}
