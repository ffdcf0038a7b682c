/*
 * Chooses and works on one block target per tick for a mining task, keeping all its progress in a
 * shared MiningState. pickTarget drops stale targets and stale queue heads, then takes the next
 * queued position or scans for one. It may also return a status itself by handing off to stair
 * descent, branch mining or a forced rescan; an empty Optional means a target is set and the
 * caller can go on. phaseRoute then walks or tunnels toward that target and returns empty once it
 * is within break distance. breakCycle waits out the break time, breaks and collects the block,
 * and queues adjacent ore. phaseRoute and breakCycle both read currentTarget, so they expect
 * pickTarget to have left it non-null.
 */
package com.priviza.quantum.tasks.subclasses;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;

/**
 * Holds only static helpers; the private constructor stops anyone creating an instance.
 */
final class MiningPipeline {

    private MiningPipeline() {}


    /**
     * Returns empty when the tick should go on to routing with state.currentTarget set. It returns
     * a status when it has already acted this tick: a stair-descent or branch-mine step, RUNNING
     * to force a rescan next tick, or FAILED when nothing can be found. A queue head taken as the
     * target is peeked, not polled; it is removed later, when that position is broken or given up.
     */
    static java.util.Optional<TaskStatus> pickTarget(MiningState state,
                                                     TaskContext ctx,
                                                     PlatformEntity me,
                                                     PlatformWorld world,
                                                     java.util.List<String> candidateIds) {
        // A target that no longer holds one of the candidate ids, because it was already broken or
        // has changed, is dropped, and its break timer is reset so the next break starts from
        // zero.
        if (state.currentTarget != null && !world.blockMatches(state.currentTarget, candidateIds)) {
            QuantumLogger.debug("MINE_TASK",
                    "Target " + state.currentTarget + " no longer matches " + candidateIds + " — discarding");
            state.currentTarget = null;
            state.breakProgressTicks = 0;
        }

        // Stale heads are drained until a matching head remains or the queue is empty, so the peek
        // below never hands out a position that no longer matches.
        while (!state.oreQueue.isEmpty() && !world.blockMatches(state.oreQueue.peek(), candidateIds)) {
            Pos3d removed = state.oreQueue.poll();
            QuantumLogger.debug("MINE_TASK", "Queue head " + removed + " no longer matches; dropped");
        }

        if (state.currentTarget == null && !state.oreQueue.isEmpty()) {
            state.currentTarget = state.oreQueue.peek();
            state.breakProgressTicks = 0;
            QuantumLogger.info("MINE_TASK",
                    "Pulled queue head " + state.currentTarget + " (queue size=" + state.oreQueue.size() + ")");
        }

        if (state.currentTarget == null) {
            Pos3d feet = me.pos3d();
            // The block underfoot is one below the floored feet Y; feet at y=64.5 floor to 64,
            // giving 63.
            int quantumStandingY = (int) Math.floor(feet.y()) - 1;
            Pos3d quantumStandingPos = new Pos3d(feet.x(), quantumStandingY, feet.z());

            // Never mine the block either of us is standing on.
            java.util.List<Pos3d> excluded = java.util.List.of(quantumStandingPos, state.ownerStandingPos);

            java.util.Optional<Pos3d> next;
            // Ore-class ids use the wide scan around this entity, throttled by ticks. Other ids
            // use the SCAN_RADIUS scan around the owner's scan center.
            boolean isOre = MineBlockAliases.isOreClass(candidateIds);
            if (isOre) {
                long now = ctx.globalTick();
                // Expansive scans are expensive; reuse the queue until the throttle window elapses.
                if (state.scanCacheValid && now - state.cachedScanTick < MiningState.SCAN_THROTTLE_TICKS) {
                    next = state.oreQueue.isEmpty()
                            ? java.util.Optional.empty()
                            : java.util.Optional.of(state.oreQueue.peek());
                } else {
                    // The scan tick is recorded even when nothing is found, so a miss also waits
                    // out the whole window before the next scan.
                    next = MiningPhases.doExpansiveScan(world, me, excluded, candidateIds);
                    state.cachedScanTick = now;
                    state.scanCacheValid = true;

                    // A found position is appended only if it is not already queued, and
                    // descentDir is set to the cardinal direction closest from here toward it.
                    if (next.isPresent() && !MiningPhases.queueContains(state, next.get())) {
                        state.oreQueue.add(next.get());
                        state.descentDir = MineBlockGeometry.closestCardinal(me.pos3d(), next.get());
                        QuantumLogger.info("MINE_TASK",
                                "Refreshed scan — pushed " + candidateIds + " at " + next.get() +
                                        " to queue (size=" + state.oreQueue.size() +
                                        ", aimDir=" + state.descentDir + ")");
                    } else if (next.isEmpty()) {
                        QuantumLogger.info("MINE_TASK",
                                "Refreshed scan — no " + candidateIds + " in radius " +
                                        MiningState.ORE_SCAN_RADIUS + " (next refresh in " +
                                        MiningState.SCAN_THROTTLE_TICKS + " ticks)");
                    }
                }
            } else {
                // The first lookup passes ownerAnchorY; the occluded fallback below passes
                // Integer.MIN_VALUE in its place.
                next = world.findNearestBlock(candidateIds,
                        state.ownerScanCenter,
                        MiningState.SCAN_RADIUS,
                        state.ownerAnchorY,
                        excluded);

                if (next.isEmpty()) {
                    // Fall back to blocks hidden behind others; direct-mine digs through.
                    next = world.findNearestBlockOccluded(candidateIds,
                            state.ownerScanCenter,
                            MiningState.SCAN_RADIUS,
                            Integer.MIN_VALUE,
                            excluded);
                    if (next.isPresent()) {
                        QuantumLogger.info("MINE_TASK",
                                "Lateral scan — no surface " + candidateIds +
                                        ", found occluded at " + next.get() +
                                        " — direct-mine will tunnel through occluder");
                    }
                }
            }

            // When nothing is found, ore searches escalate in order: branch mining once the feet
            // are at or below SAFE_FLOOR_Y, then stair descent while digDownTicks is under
            // MAX_DIG_DOWN_TICKS, then one forced rescan. Only after all of these does the task
            // fail. Non-ore searches fail at once.
            if (next.isEmpty()) {
                int feetY = (int) Math.floor(me.pos3d().y());
                if (isOre && feetY <= MiningState.SAFE_FLOOR_Y) {
                    return java.util.Optional.of(MiningPhases.tickBranchMine(state, ctx, me, world, candidateIds));
                }
                // Example: feet at y=12, above -54, with digDownTicks at 120 of 4000, switch on
                // digDownMode and descend with a null target.
                if (isOre && state.digDownTicks < MiningState.MAX_DIG_DOWN_TICKS) {
                    state.digDownMode = true;
                    return java.util.Optional.of(MiningPhases.tickStairsDescent(state, null, ctx, me, world, candidateIds));
                }
                // An empty queue inside the throttle window is no scan; rescan once before failing.
                if (isOre && state.cachedScanTick != ctx.globalTick()) {
                    state.scanCacheValid = false;
                    return java.util.Optional.of(TaskStatus.RUNNING);
                }
                QuantumLogger.warn("MINE_TASK", "FAILED — no " + candidateIds
                        + " within " + (isOre ? "ore-expansive" : "owner")
                        + " radius " + (isOre ? MiningState.ORE_SCAN_RADIUS : MiningState.SCAN_RADIUS)
                        + " of " + (isOre ? me.pos3d() : state.ownerScanCenter)
                        + (isOre ? " (dig-down=" + state.digDownMode
                                + ", ticks=" + state.digDownTicks + ")" : "")
                        + ", excluded=" + excluded
                        + " — after " + state.broken + " broken");
                return java.util.Optional.of(TaskStatus.FAILED);
            }

            // In dig-down mode a found target ends the descent only when it lies within 3 blocks
            // horizontally and 1 vertically. Example: standing at y=40, a target at y=30 that is 5
            // away horizontally is more than 3 below, so the stairs continue toward it. A target
            // at y=39 that is 6 away is mined toward directly.
            if (state.digDownMode) {
                Pos3d here = me.pos3d();
                double horiz = Math.hypot(next.get().x() - here.x(), next.get().z() - here.z());
                double vert = Math.abs(next.get().y() - here.y());
                if (horiz > 3.0 || vert > 1.0) {
                    boolean targetFarBelow = next.get().y() < here.y() - 3.0;
                    if (targetFarBelow) {
                        QuantumLogger.debug("MINE_TASK",
                                "Stairs scan found " + candidateIds + " at " + next.get() +
                                        " (horiz=" + String.format(java.util.Locale.ROOT, "%.1f", horiz) +
                                        ", vert=" + String.format(java.util.Locale.ROOT, "%.1f", vert) +
                                        ") — continuing descent");
                        return java.util.Optional.of(MiningPhases.tickStairsDescent(state, next.get(), ctx, me, world, candidateIds));
                    }
                    QuantumLogger.debug("MINE_TASK",
                            "Stairs scan found " + candidateIds + " at " + next.get() +
                                    " (horiz=" + String.format(java.util.Locale.ROOT, "%.1f", horiz) +
                                    ", vert=" + String.format(java.util.Locale.ROOT, "%.1f", vert) +
                                    ") — direct-mine toward target");
                    return java.util.Optional.of(MiningPhases.tickDirectMine(state, next.get(), ctx, me, world, candidateIds));
                }
                QuantumLogger.info("MINE_TASK",
                        "Dig-down found " + candidateIds + " at " + next.get() +
                                " (horiz=" + String.format(java.util.Locale.ROOT, "%.1f", horiz) +
                                " vert=" + String.format(java.util.Locale.ROOT, "%.1f", vert) +
                                ") — close enough, exiting dig-down mode");
                state.digDownMode = false;
            }

            // The target is set here only when no phase has taken over; the break timer is reset
            // so breakCycle takes a new estimate.
            state.currentTarget = next.get();
            state.breakProgressTicks = 0;
            QuantumLogger.info("MINE_TASK",
                    "New target #" + (state.broken + 1) + " at " + state.currentTarget +
                            " (anchor=" + state.ownerAnchorY +
                            ", Q standing=" + quantumStandingPos +
                            ", owner standing=" + state.ownerStandingPos + ")");
        }
        // Also reached when a current target was kept or pulled from the queue, which skips all
        // scanning.
        return java.util.Optional.empty();
    }


    /**
     * Returns empty once the straight-line distance is within BREAK_DIST (3.5), so the caller can
     * go on to breaking. Otherwise it moves or tunnels and returns a status. For example, a
     * distance of 3.2 returns empty, while 5.0 acts.
     */
    static java.util.Optional<TaskStatus> phaseRoute(MiningState state,
                                                     TaskContext ctx,
                                                     PlatformEntity me,
                                                     PlatformWorld world,
                                                     java.util.List<String> candidateIds) {
        double dist = distance(me.pos3d(), state.currentTarget);
        if (dist <= MiningState.BREAK_DIST) return java.util.Optional.empty();

        // An ore target outside 3 blocks horizontally and 1 vertically is dug toward rather than
        // walked to. A target more than 3 above is dropped. Above SAFE_FLOOR_Y, a target more than
        // 3 below starts stair descent and any other is mined toward directly. At or below
        // SAFE_FLOOR_Y, branch mining takes over.
        if (MineBlockAliases.isOreClass(candidateIds)) {
            Pos3d here = me.pos3d();
            int feetY = (int) Math.floor(here.y());
            double horiz = Math.hypot(state.currentTarget.x() - here.x(),
                    state.currentTarget.z() - here.z());
            double vert = Math.abs(state.currentTarget.y() - here.y());
            boolean reachable = horiz <= 3.0 && vert <= 1.0;
            if (!reachable) {
                if (state.currentTarget.y() > here.y() + 3.0) {
                    QuantumLogger.warn("MINE_TASK", "Target " + state.currentTarget + " is "
                            + (int) (state.currentTarget.y() - here.y())
                            + " blocks above us — vanilla forbids straight-up tunneling; dropping from queue");
                    // The queue is polled only when its head is this same position, so other
                    // queued positions are kept.
                    if (!state.oreQueue.isEmpty()
                            && MineBlockGeometry.samePos(state.oreQueue.peek(), state.currentTarget)) {
                        state.oreQueue.poll();
                    }
                    state.currentTarget = null;
                    state.breakProgressTicks = 0;
                    return java.util.Optional.of(TaskStatus.RUNNING);
                }
                boolean targetFarBelow = state.currentTarget.y() < here.y() - 3.0;
                if (feetY > MiningState.SAFE_FLOOR_Y && targetFarBelow) {
                    state.digDownMode = true;
                    return java.util.Optional.of(MiningPhases.tickStairsDescent(state, state.currentTarget, ctx, me, world, candidateIds));
                }
                if (feetY > MiningState.SAFE_FLOOR_Y) {
                    return java.util.Optional.of(MiningPhases.tickDirectMine(state, state.currentTarget, ctx, me, world, candidateIds));
                }
                if (state.currentTarget.y() > here.y() + 3.0) {
                    QuantumLogger.warn("MINE_TASK", "Target " + state.currentTarget + " is "
                            + (int) (state.currentTarget.y() - here.y())
                            + " blocks above us at SAFE_FLOOR_Y — unreachable via branch mining; dropping from queue");
                    if (!state.oreQueue.isEmpty()
                            && MineBlockGeometry.samePos(state.oreQueue.peek(), state.currentTarget)) {
                        state.oreQueue.poll();
                    }
                    state.currentTarget = null;
                    state.breakProgressTicks = 0;
                    return java.util.Optional.of(TaskStatus.RUNNING);
                }
                return java.util.Optional.of(MiningPhases.tickBranchMine(state, ctx, me, world, candidateIds));
            }
        } else if (!MineBlockGeometry.hasLineOfSight(me.pos3d(), state.currentTarget, world)) {

            QuantumLogger.info("MINE_TASK", "LOS blocked to non-ore target "
                    + state.currentTarget + " from " + me.pos3d()
                    + " — routing to direct-mine through occluder");
            return java.util.Optional.of(MiningPhases.tickDirectMine(state, state.currentTarget, ctx, me, world, candidateIds));
        }
        me.moveTo(state.currentTarget, MiningState.NAV_SPEED);
        return java.util.Optional.of(TaskStatus.RUNNING);
    }


    /**
     * Runs one tick of breaking state.currentTarget: stop, aim and swing, count ticks up to the
     * estimated break time, then break and collect, count the block, dequeue it and queue adjacent
     * ore. Every path returns RUNNING or the direct-mine status. targetCount feeds only the log
     * and the progress speech.
     */
    static TaskStatus breakCycle(MiningState state,
                                 TaskContext ctx,
                                 PlatformEntity me,
                                 PlatformWorld world,
                                 java.util.List<String> candidateIds,
                                 String blockId,
                                 int targetCount) {
        // Line of sight is checked on every tick, before the timer advances, so an occluder that
        // appears during the wait sends the entity back to tunnelling.
        if (!MineBlockGeometry.hasLineOfSight(me.pos3d(), state.currentTarget, world)) {
            QuantumLogger.info("MINE_TASK", "LOS blocked to " + state.currentTarget
                    + " from " + me.pos3d() + " — routing to direct-mine to tunnel through occluder");
            return MiningPhases.tickDirectMine(state, state.currentTarget, ctx, me, world, candidateIds);
        }

        me.stopMoving();
        me.lookAt(state.currentTarget);
        me.swingMainArm();
        // Simulate the break duration before actually removing the block.
        if (state.breakProgressTicks == 0) {
            // The estimate is taken only on the first tick, and a zero or negative value falls
            // back to FALLBACK_BREAK_TICKS (30). With an estimate of 20, ticks 1 through 19 return
            // RUNNING and the 20th goes on to the break.
            int est = me.estimatedBreakTicks(state.currentTarget);
            state.currentBlockBreakTicks = est > 0 ? est : MiningState.FALLBACK_BREAK_TICKS;
        }
        state.breakProgressTicks++;
        if (state.breakProgressTicks < state.currentBlockBreakTicks) {
            return TaskStatus.RUNNING;
        }

        // Rechecked after the wait, because the block may have changed during it. The target is
        // cleared without touching the queue, and pickTarget's stale-head drain then removes it.
        if (!world.blockMatches(state.currentTarget, candidateIds)) {
            QuantumLogger.info("MINE_TASK", "Target " + state.currentTarget
                    + " vanished during fake-break delay — re-picking");
            state.currentTarget = null;
            state.breakProgressTicks = 0;
            return TaskStatus.RUNNING;
        }

        boolean ok = me.breakBlockAndCollect(state.currentTarget);
        if (!ok) {
            QuantumLogger.warn("MINE_TASK", "breakBlock returned false at " + state.currentTarget
                    + " — discarding target");
            // Polled as well when it is the queue head, or the next pick would take it again.
            if (!state.oreQueue.isEmpty()
                    && MineBlockGeometry.samePos(state.oreQueue.peek(), state.currentTarget)) {
                state.oreQueue.poll();
            }
            state.currentTarget = null;
            state.breakProgressTicks = 0;
            return TaskStatus.RUNNING;
        }

        // The broken count, lastBrokeTick and the companion's mined total change only after a
        // successful break.
        state.broken++;
        state.lastBrokeTick = ctx.globalTick();
        ctx.companion().recordMined(1);
        QuantumLogger.info("MINE_TASK", "Broke '" + blockId + "' at " + state.currentTarget
                + " (" + state.broken + "/" + targetCount + ")");

        // Progress is spoken only for ore, and not for the block that reaches targetCount.
        if (MineBlockAliases.isOreClass(candidateIds) && state.broken < targetCount) {
            speakProgress("Got " + state.broken + ".");
        }

        // Saved before currentTarget is cleared, because the vein check is centred on it.
        Pos3d justBroken = state.currentTarget;
        if (!state.oreQueue.isEmpty() && MineBlockGeometry.samePos(state.oreQueue.peek(), justBroken)) {
            state.oreQueue.poll();
        }

        if (MineBlockAliases.isOreClass(candidateIds)) {
            // veinCheckAndPush returns a count of adjacent ore positions added to oreQueue; the
            // log line appears only when that count is above zero.
            int veinHits = MiningPhases.veinCheckAndPush(state, world, justBroken, candidateIds);
            if (veinHits > 0) {
                QuantumLogger.info("MINE_TASK", "Vein-check at " + justBroken
                        + " — pushed " + veinHits + " adjacent ore(s) to queue front"
                        + " (size now " + state.oreQueue.size() + ")");
            }
        }

        // Clearing the target makes the next pickTarget choose again.
        state.currentTarget = null;
        state.breakProgressTicks = 0;
        return TaskStatus.RUNNING;
    }


    /**
     * The speech request is started and not waited on; its completion callback plays the audio. A
     * failed request, or an exception thrown while starting it, is only logged at debug level, so
     * mining never stops over speech. Null or empty audio plays nothing.
     */
    private static void speakProgress(String message) {
        if (message == null || message.isBlank()) return;
        try {
            com.priviza.quantum.llm.TTSProvider.get().tts(message, "nova")
                    .whenComplete((wavBytes, ex) -> {
                        if (ex != null) {
                            QuantumLogger.debug("MINE_TASK", "progress-speech TTS failed — "
                                    + ex.getClass().getSimpleName());
                            return;
                        }
                        if (wavBytes != null && wavBytes.length > 0) {
                            com.priviza.quantum.voice.AudioPlaybackProvider.get().play(wavBytes);
                        }
                    });
        } catch (Throwable t) {
            QuantumLogger.debug("MINE_TASK", "speakProgress threw — "
                    + t.getClass().getSimpleName());
        }
    }

    private static double distance(Pos3d a, Pos3d b) {
        double dx = a.x() - b.x();
        double dy = a.y() - b.y();
        double dz = a.z() - b.z();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
