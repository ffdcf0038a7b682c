package com.priviza.quantum.tasks.subclasses;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.Task;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

public final class MineBlockTask extends Task {

    private final String blockId;
    private final List<String> candidateIds;
    private final int targetCount;
    private final MiningState state = new MiningState();

    /**
     * True while the task is running and is either in dig-down mode or has a
     * current block target. False while it is still picking a target or
     * otherwise not engaged with a block.
     */
    public boolean isActivelyMining() {
        return status() == TaskStatus.RUNNING
            && (state.digDownMode || state.currentTarget != null);
    }

    /**
     * Tick on which the task most recently broke a block, as tracked by the
     * mining state.
     */
    public long getLastBrokeTick() { return state.lastBrokeTick; }

    public MineBlockTask(String blockId, int targetCount) {
        // A null id falls back to cobblestone. Other ids are lowercased and trimmed, so alias
        // expansion sees a normalized id.
        this.blockId = blockId == null ? "cobblestone" : blockId.toLowerCase(Locale.ROOT).trim();
        this.candidateIds = MineBlockAliases.expandAliases(this.blockId);
        // Ore-class requests for one block or fewer are raised to a floor of 5;
        // every other request keeps its count, with a minimum of 1.
        int floor = MineBlockAliases.isOreClass(this.candidateIds) && targetCount <= 1 ? 5 : 1;
        this.targetCount = Math.max(floor, targetCount);
    }

    @Override
    protected void onStart(TaskContext ctx) {
        QuantumLogger.info("MINE_TASK", "onStart — target=" + targetCount + " of '" + blockId
            + "' (candidates=" + candidateIds + " scan radius=8)");
        // The first candidate chooses the tool. The raw id is used only when alias expansion
        // yields nothing.
        String toolHintId = (candidateIds != null && !candidateIds.isEmpty())
            ? candidateIds.get(0) : blockId;
        ctx.companion().equipBestToolFor(toolHintId);
    }

    @Override
    protected TaskStatus onTick(TaskContext ctx) {
        PlatformEntity me = ctx.companion();
        if (!me.method_5805()) return TaskStatus.CANCELLED;

        // The count is checked before anchoring, so a task that has met its target succeeds even
        // when no owner position is available.
        if (state.broken >= targetCount) {
            QuantumLogger.info("MINE_TASK", "SUCCESS — broke "
                + state.broken + "/" + targetCount + " '" + blockId + "'");
            return TaskStatus.SUCCESS;
        }

        PlatformWorld world = ctx.world();

        // Anchor scans to the OWNER's position, not the companion's, so the
        // search happens near the player who asked.
        if (!state.anchorComputed) {
            Optional<Pos3d> ownerPosOpt = world.currentPlayerPosition();
            // Without an owner position there is no scan center, so the task fails instead of
            // searching around the companion.
            if (ownerPosOpt.isEmpty()) {
                QuantumLogger.warn("MINE_TASK",
                    "FAILED — no owner position at task start; can't anchor scan center");
                return TaskStatus.FAILED;
            }
            Pos3d ownerPos = ownerPosOpt.get();
            // The block under the owner's feet is one below the floored Y, so an owner at y=64.5
            // gives a standing Y of 63.
            int ownerStandingY = (int) Math.floor(ownerPos.y()) - 1;
            state.ownerScanCenter = ownerPos;
            state.ownerAnchorY = ownerStandingY;
            state.ownerStandingPos = new Pos3d(ownerPos.x(), ownerStandingY, ownerPos.z());
            state.anchorComputed = true;
            QuantumLogger.info("MINE_TASK", "Anchored to OWNER — pos=" + ownerPos
                + " standingBlockY=" + ownerStandingY + " → ownerAnchorY=" + state.ownerAnchorY
                + " ownerStandingPos=" + state.ownerStandingPos
                + " (scan radius=8)");
        }

        // ── Phase handlers (top-to-bottom priority) ──

        Optional<TaskStatus> picked = MiningPipeline.pickTarget(state, ctx, me, world, candidateIds);
        if (picked.isPresent()) return picked.get();

        Optional<TaskStatus> routed = MiningPipeline.phaseRoute(state, ctx, me, world, candidateIds);
        if (routed.isPresent()) return routed.get();

        return MiningPipeline.breakCycle(state, ctx, me, world, candidateIds, blockId, targetCount);
    }

    @Override
    protected void onStop(TaskContext ctx) {
        QuantumLogger.info("MINE_TASK", "onStop status=" + status()
            + " broken=" + state.broken + "/" + targetCount
            + " ticksRun=" + ticksRun()
            + " digDownMode=" + state.digDownMode
            + " digDownTicks=" + state.digDownTicks);
        ctx.companion().stopMoving();
    }

    @Override
    public long maxTicks() {
        // Ore tasks always get the full window.
        //
        // For non-ore quantity tasks: a per-block estimate (~4.5s per block
        // + 60s overhead, capped at 5 min).
        if (MineBlockAliases.isOreClass(candidateIds)) {
            return 6000L;   // 5 minutes
        }
        // 90 ticks per block plus 1200 of overhead; 10 blocks gives 2100, and 54 or more blocks
        // exceed the 6000 cap.
        long est = targetCount * 90L + 1200L;
        return Math.min(est, 6000L);
    }

    @Override public String description() {
        return "Mine " + targetCount + " " + blockId;
    }

    @Override
    public String getFailureMessage() {
        // Two phrasings based on how much we found.
        if (state.broken == 0) {
            return "I don't see any " + blockId + " nearby.";
        }
        return "I only found " + state.broken + " " + blockId + " nearby.";
    }

    @Override
    public String getSuccessMessage() {
        // Ore-class tasks also ask whether to keep going.
        if (MineBlockAliases.isOreClass(candidateIds)) {
            // The success message reports the requested count, not the broken count, which may be
            // higher.
            return "Got " + targetCount + " " + blockId + ". Want more, or should I come back?";
        }
        return "Got " + targetCount + " " + blockId + ".";
    }

    @Override
    public String getStartMessage() {
        return "Mining " + targetCount + " " + blockId + ".";
    }
}
