/*
 * Runs a build as a task: onStart resolves the requested name through BlueprintRegistry and
 * anchors the blueprint where the companion stands, each tick hands the shared BuildState to
 * BuildTactics, and the message methods read the flags those ticks leave. A setup failure does not
 * throw; it sets unknownBlueprintFailure, which the first tick turns into FAILED.
 */
package com.priviza.quantum.building;

import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.Task;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;

public final class BuildTask extends Task {

    /**
     * Read by BuildTactics: this many skips in a row, with no placement between them, abandons the
     * build.
     */
    public static final int MAX_CONSECUTIVE_SKIPS = 15;

    private static final long BUILD_MAX_TICKS = 36_000L;

    private final String requestedName;
    private final BuildState state;

    public BuildTask(String blueprintName) {
        this.requestedName = blueprintName == null ? "" : blueprintName;
        this.state = new BuildState();
    }

    @Override
    public String description() {
        return "Build " + requestedName;
    }

    @Override
    public long maxTicks() {
        return BUILD_MAX_TICKS;
    }

    @Override
    protected void onStart(TaskContext ctx) {

        Blueprint bp = BlueprintRegistry.findBlueprint(requestedName);
        if (bp == null) {
            com.priviza.quantum.core.QuantumLogger.warn("BUILD_TASK",
                "onStart — unknown blueprint '" + requestedName
                + "' (registry has " + BlueprintRegistry.loadedCount()
                + " canonical + " + BlueprintRegistry.aliasCount()
                + " aliases)");
            state.unknownBlueprintFailure = true;
            return;
        }
        state.blueprint = bp;

        PlatformEntity me = ctx.companion();
        Pos3d here = me == null ? null : me.pos3d();
        if (here == null) {
            com.priviza.quantum.core.QuantumLogger.warn("BUILD_TASK",
                "onStart — companion has no position; failing build");
            // Reuses the unknown-blueprint flag, so a companion with no position gets the "don't
            // know how to build" message.
            state.unknownBlueprintFailure = true;
            return;
        }

        // The blueprint is anchored at the block the companion stands on.
        state.blueprintOrigin = new Pos3d(
            Math.floor(here.x()), Math.floor(here.y()), Math.floor(here.z()));
        state.buildStartTick = ctx.globalTick();
        com.priviza.quantum.core.QuantumLogger.info("BUILD_TASK",
            "onStart — blueprint='" + bp.name()
            + "' size=" + bp.sizeX() + "x" + bp.sizeY() + "x" + bp.sizeZ()
            + " blocks=" + bp.blockCount()
            + " origin=" + state.blueprintOrigin);
    }

    @Override
    protected TaskStatus onTick(TaskContext ctx) {
        return BuildTactics.tickBuildStep(state, ctx);
    }

    @Override
    protected void onStop(TaskContext ctx) {
        com.priviza.quantum.core.QuantumLogger.info("BUILD_TASK",
            "onStop — blueprint='"
            + (state.blueprint == null ? requestedName : state.blueprint.name())
            + "' index=" + state.blueprintBlockIndex
            + "/" + (state.blueprint == null ? "?" : state.blueprint.blockCount())
            + " totalSkips=" + state.buildTotalSkips
            + " status=" + status());
    }

    @Override
    public String getStartMessage() {
        // Echoes the name as requested, not the resolved blueprint, so "pier" stays pier;
        // underscores become spaces.
        String name = requestedName.isBlank()
            ? "this" : requestedName.replace('_', ' ');
        return "Building the " + name + ".";
    }

    @Override
    public String getSuccessMessage() {
        if (state.blueprint == null) return null;
        String name = state.blueprint.name().replace('_', ' ');
        // Skips left after the second pass. Example: 4 main-pass skips and 3 second-pass
        // placements leave 1, giving "1 block couldn't be placed".
        int finalSkips = state.buildTotalSkips - state.secondPassSuccesses;
        if (finalSkips <= 0) return "Built the " + name + ".";
        return "Built the " + name
            + " — but " + finalSkips + " block"
            + (finalSkips == 1 ? "" : "s") + " couldn't be placed. Check materials.";
    }

    @Override
    public String getFailureMessage() {
        // Any other failure, such as the companion vanishing mid-build, falls through to the
        // generic message.
        if (state.unknownBlueprintFailure) {
            if (requestedName.isBlank()) return "I don't know what to build.";
            return "I don't know how to build a "
                + requestedName.replace('_', ' ') + ".";
        }
        if (state.tooManySkipsFailure) {
            return "I gave up — too many blocks I couldn't place. Check materials and terrain.";
        }
        return "Build failed.";
    }

}
