package com.priviza.quantum.crafting;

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

/**
 * Task for crafting an item from a recipe.
 *
 * <pre>{@code
 *   onStart:
 *     1. Tableless recipes skip the table scan and walk entirely
 *     2. Scan for nearest crafting_table within TABLE_SCAN_RADIUS
 *     3. If none found AND inventory has a crafting_table →
 *        auto-place it near the companion (left placed afterwards)
 *     4. If none found AND no table placed → fail "no table"
 *
 *   onTick WALK:
 *     distance-to-table check; if > reach → moveTo + lookAt; if reached →
 *     stopMoving + enter EXECUTE phase
 *
 *   onTick EXECUTE:
 *     1. Look up recipe; if unknown → fail "unknown"
 *     2. Count ingredients; if any missing → fail "missing ingredient"
 *     3. Consume ingredients, inventoryInsertById(output, count)
 *     4. Success on the next tick
 * }</pre>
 *
 * <p>The task is single-shot — CraftState.craftCompleted flips true after one
 * execute tick and the task SUCCESSes.
 */
public final class CraftTask extends Task {

    /** Search radius for the nearest crafting_table. */
    static final int TABLE_SCAN_RADIUS = 8;
    /** Distance threshold for "reachable to craft". */
    static final double TABLE_REACH_DIST = 2.5;
    /** Walk speed multiplier. */
    static final double WALK_SPEED = 1.0;
    /** Maximum ticks at walk phase before declaring the walk unreachable. */
    static final int TABLE_WALK_TIMEOUT_TICKS = 200;

    private final CraftState state;

    /** Phrasing overrides for composition hosts: when set, the start /
     *  success message is suppressed. Both default to false on the
     *  2-arg constructor. */
    private final boolean suppressStart;
    private final boolean suppressSuccess;

    public CraftTask(String targetItem, int targetCount) {
        this(targetItem, targetCount, false, false);
    }

    public CraftTask(String targetItem, int targetCount, boolean suppressStart, boolean suppressSuccess) {
        this.state = new CraftState(targetItem, targetCount);
        this.suppressStart = suppressStart;
        this.suppressSuccess = suppressSuccess;
    }

    @Override
    protected void onStart(TaskContext ctx) {
        QuantumLogger.info("CRAFT_TASK", "onStart — targetItem='" + state.targetItem
            + "' count=" + state.targetCount
            + " scanRadius=" + TABLE_SCAN_RADIUS);

        PlatformEntity me = ctx.companion();
        PlatformWorld world = ctx.world();

        // Tableless 2x2 recipes skip the table scan and walk entirely.
        if (isTablelessRecipe(state.targetItem)) {
            state.tableless = true;
            state.tableReached = true;
            QuantumLogger.info("CRAFT_TASK", "Tableless 2x2 recipe '"
                + state.targetItem + "' — skipping table scan/walk");
            return;
        }

        // 1. Scan for nearest crafting_table within radius.
        Optional<Pos3d> tableOpt = world.findNearestBlock(
            List.of("minecraft:crafting_table"),
            me.pos3d(), TABLE_SCAN_RADIUS,
            Integer.MIN_VALUE, List.of());

        if (tableOpt.isPresent()) {
            state.tablePos = tableOpt.get();
            QuantumLogger.info("CRAFT_TASK", "Found crafting_table at "
                + state.tablePos + " — walking");
            return;
        }

        // 2. None found — try auto-place from inventory.
        if (me.inventoryCountOf("crafting_table") > 0) {
            int removed = me.inventoryRemoveByName("crafting_table", 1);
            if (removed > 0) {
                Optional<Pos3d> placed =
                    world.placeBlockNear(me, "minecraft:crafting_table");
                if (placed.isPresent()) {
                    state.tablePos = placed.get();
                    state.tableAutoPlaced = true;
                    QuantumLogger.info("CRAFT_TASK", "Auto-placed crafting_table at "
                        + state.tablePos + " (consumed 1 from inventory)");
                    return;
                }
                // Couldn't place — return the table to inventory so we
                // don't lose it.
                me.inventoryInsertById("minecraft:crafting_table", 1);
                QuantumLogger.info("CRAFT_TASK", "Auto-place failed (no replaceable "
                    + "spot near companion) — returned table to inventory");
            }
        }

        // 3. Nothing worked — fail "no table".
        QuantumLogger.info("CRAFT_TASK",
            "No crafting_table within " + TABLE_SCAN_RADIUS + " blocks and none in inventory "
            + "— failing 'no table'");
        // onStart cannot fail the task itself, so onTick checks this flag first and returns
        // FAILED.
        state.noTableFailure = true;
    }

    /**
     * Returns true when {@code outputItem} is known to craft tableless.
     *
     * <p>Uses a name heuristic: crafting_table, stick and torch are listed
     * explicitly, plus a family-name fallback for {@code *_planks}.
     */
    static boolean isTablelessRecipe(String outputItem) {
        if (outputItem == null) return false;
        // Normalises like findRecipe: "Oak Planks" and "minecraft:oak_planks" both become
        // oak_planks.
        String name = outputItem.toLowerCase(Locale.ROOT).replace(' ', '_');
        if (name.startsWith("minecraft:")) name = name.substring("minecraft:".length());
        return name.equals("crafting_table")
            || name.equals("stick")
            || name.equals("torch")
            || name.endsWith("_planks");
    }

    @Override
    protected TaskStatus onTick(TaskContext ctx) {
        PlatformEntity me = ctx.companion();
        // Cancels once this check fails, before any failure or completion flag is consulted.
        if (!me.method_5805()) return TaskStatus.CANCELLED;
        if (state.noTableFailure) return TaskStatus.FAILED;
        // Checked before the walk, so the tick after crafting succeeds without moving again.
        if (state.craftCompleted) {
            me.stopMoving();
            return TaskStatus.SUCCESS;
        }

        // Tableless fast-path: skip walk-phase entirely, jump to craft.
        if (state.tableless) {
            return CraftTactics.handleCraftExecution(state, ctx);
        }

        // Reached only with tablePos set: onStart either found or placed a table, or raised
        // noTableFailure handled above.
        double dist = distance(me.pos3d(), state.tablePos);

        if (!state.tableReached) {
            if (dist > TABLE_REACH_DIST) {
                return CraftTactics.handleWalkToTable(state, ctx, dist);
            }
            // Latched: once reached, later ticks craft even if the companion drifts beyond reach
            // distance.
            state.tableReached = true;
            me.stopMoving();
            QuantumLogger.info("CRAFT_TASK", "Reached crafting_table at " + state.tablePos
                + " (dist=" + String.format(Locale.ROOT, "%.2f", dist) + ") — executing craft");
        }

        me.lookAt(state.tablePos);
        return CraftTactics.handleCraftExecution(state, ctx);
    }

    @Override
    protected void onStop(TaskContext ctx) {
        ctx.companion().stopMoving();
    }

    @Override public long maxTicks() {
        // Covers the 200 walk ticks plus the craft and success ticks with some margin.
        return 300L;
    }

    @Override public String description() { return "Craft " + humanItem(); }

    @Override public String getStartMessage() {
        if (suppressStart) return null;
        return "Crafting " + state.targetCount + " " + humanItem() + ".";
    }

    @Override public String getSuccessMessage() {
        if (suppressSuccess) return null;
        // Reports the requested count, not the possibly larger amount actually produced.
        return "Crafted " + state.targetCount + " " + humanItem() + ".";
    }

    @Override public String getFailureMessage() {
        if (state.noTableFailure) return "I don't see a crafting table nearby.";
        if (state.unknownRecipe) return "I don't know how to craft " + humanItem() + ".";
        if (state.unreachableFailure) return "I can't reach the crafting table.";
        if (state.missingIngredientFailure) {
            // Underscores become spaces, so "iron_ingot" reads as "iron ingot".
            String ing = state.missingIngredient == null ? "materials" : state.missingIngredient.replace('_', ' ');
            return "I need more " + ing + " to craft that.";
        }
        return "I couldn't finish the craft.";
    }

    public boolean failedOnNoTable() { return state.noTableFailure; }

    private String humanItem() {
        String item = state.targetItem;
        if (item == null || item.isBlank()) return "item";
        return item.replace('_', ' ');
    }

    private static double distance(Pos3d from, Pos3d to) {
        double dx = from.x() - to.x();
        double dy = from.y() - to.y();
        double dz = from.z() - to.z();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
