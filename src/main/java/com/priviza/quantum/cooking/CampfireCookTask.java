package com.priviza.quantum.cooking;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.Task;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;

import java.util.List;
import java.util.Optional;

/**
 * Walk to campfire → place raw items → wait for cook window →
 * collect + give to owner. The whole flow is one Task tick state
 * machine.
 *
 * <p>Enqueued by {@link ChainSmeltTask} on its campfire route, either
 * directly or as the trailing task of a campfire-crafting chain.
 *
 * <h2>Auto-place campfire</h2>
 *
 * If no campfire is found in the nearby scan AND the companion
 * has a {@code campfire} in inventory, the task places one near
 * itself via {@link PlatformWorld#placeBlockNear}. If no
 * campfire is anywhere (scan or inventory), the task fails fast
 * with {@code no_campfire}.
 *
 * <h2>Failure codes</h2>
 *
 * <ul>
 *   <li>{@code unreachable_campfire} — walk timed out</li>
 *   <li>{@code no_campfire} — not nearby, not in inventory</li>
 *   <li>{@code missing_input} — no matching raw item in inventory</li>
 * </ul>
 */
public final class CampfireCookTask extends Task {

    /** Radius (in blocks) scanned for a nearby campfire at start. */
    static final int CAMPFIRE_SCAN_RADIUS = 8;

    private final CampfireCookState s;

    /**
     * Chain-mode flag — when true, {@link #getStartMessage()} returns
     * null because the caller has already announced the cook.
     */
    private final boolean suppressStart;

    /**
     * Normal entry — handles both prespecified-position and discovery
     * paths. The task announces its own start.
     */
    public CampfireCookTask(Pos3d campfirePos, String rawItemId, int targetCount) {
        // Delegates with suppressStart false, so this task announces its own start.
        this(campfirePos, rawItemId, targetCount, false);
    }

    /**
     * Entry with control over the start message.
     *
     * @param suppressStart when true, the task does not announce its start
     */
    public CampfireCookTask(Pos3d campfirePos, String rawItemId, int targetCount, boolean suppressStart) {
        this.s = new CampfireCookState(campfirePos, rawItemId, targetCount);
        this.suppressStart = suppressStart;
    }

    @Override
    protected void onStart(TaskContext ctx) {
        QuantumLogger.info("CAMPFIRE_TASK",
            "onStart — input='" + s.rawItemId + "' count=" + s.targetCount
                + " campfirePos=" + s.campfirePos);
        PlatformEntity me = ctx.companion();
        PlatformWorld world = ctx.world();

        // 1. Resolve campfire — scan first, fall back to inventory + auto-place.
        if (s.campfirePos == null) {
            Optional<Pos3d> found = world.findNearestBlock(
                List.of("minecraft:campfire", "minecraft:soul_campfire"),
                me.pos3d(), CAMPFIRE_SCAN_RADIUS, Integer.MIN_VALUE, List.of());
            if (found.isPresent()) {
                s.campfirePos = found.get();
                QuantumLogger.info("CAMPFIRE_TASK",
                    "Found campfire at " + s.campfirePos + " (scan)");
            } else if (me.inventoryCountOf("campfire") > 0) {
                // Placement is only attempted if an item was really removed; if removal returns 0,
                // campfirePos stays null and no failure flag is set here.
                int removed = me.inventoryRemoveByName("campfire", 1);
                if (removed > 0) {
                    Optional<Pos3d> placed = world.placeBlockNear(me, "minecraft:campfire");
                    if (placed.isPresent()) {
                        s.campfirePos = placed.get();
                        s.campfireAutoPlaced = true;
                        QuantumLogger.info("CAMPFIRE_TASK",
                            "Auto-placed campfire at " + s.campfirePos + " (consumed 1 from inventory)");
                    } else {
                        // Placement failed — refund the campfire item so we don't
                        // eat a campfire we couldn't put down.
                        me.inventoryInsertById("minecraft:campfire", 1);
                        // Returns before the input check, so only no_campfire is reported even if
                        // the input is also missing.
                        s.noCampfireFailure = true;
                        return;
                    }
                }
            } else {
                s.noCampfireFailure = true;
                return;
            }
        }

        // 2. Pre-validate raw input — fail fast with missing_input if
        //    we have nothing to cook. Avoids walking to a campfire
        //    only to discover we can't load it.
        if (me.inventoryCountOf(stripPrefix(s.rawItemId)) <= 0) {
            QuantumLogger.info("CAMPFIRE_TASK",
                "Inventory has no " + s.rawItemId + " — failing 'missing input'");
            s.missingInputFailure = true;
        }
    }

    @Override
    protected TaskStatus onTick(TaskContext ctx) {
        PlatformEntity me = ctx.companion();
        // A false result from method_5805 cancels the task before any success or failure checks.
        if (!me.method_5805()) return TaskStatus.CANCELLED;
        // Checked before the failure flags so a finished cook keeps returning SUCCESS on any
        // further tick.
        if (s.done) {
            me.stopMoving();
            return TaskStatus.SUCCESS;
        }
        if (s.noCampfireFailure || s.missingInputFailure || s.unreachableFailure) {
            return TaskStatus.FAILED;
        }
        // Walk-to-campfire phase.
        if (!s.placed) {
            // Straight-line distance including height, so a campfire directly below or above still
            // needs to be within 2.5 blocks in 3D.
            double dist = distance(me.pos3d(), s.campfirePos);
            if (dist > CampfireCookTactics.CAMPFIRE_REACH_DIST) {
                return CampfireCookTactics.handleWalkToCampfire(s, ctx, dist);
            }
            me.stopMoving();
            me.lookAt(s.campfirePos);
            // Place-items phase — runs on the arrival tick.
            TaskStatus placeResult = CampfireCookTactics.handlePlaceItems(s, ctx);
            if (placeResult != TaskStatus.RUNNING) return placeResult;
        }
        // Wait + collect phases — handled by handleWaitForCook.
        return CampfireCookTactics.handleWaitForCook(s, ctx);
    }

    @Override
    protected void onStop(TaskContext ctx) {
        ctx.companion().stopMoving();
    }

    /**
     * 1200 ticks must cover up to 201 walk ticks plus the 580-tick cook window and placement.
     */
    @Override public long maxTicks() { return 1200L; }

    @Override public String description() {
        return "Cook " + s.targetCount + " " + humanItem() + " on campfire";
    }

    @Override public String getStartMessage() {
        // A wrapping caller already announced the cook.
        if (suppressStart) return null;
        return "Cooking " + s.targetCount + " " + humanItem() + " on the campfire.";
    }

    @Override public String getSuccessMessage() {
        // Reports placedCount, which may be lower than the requested targetCount.
        return "Cooked " + s.placedCount + " " + humanItem() + ".";
    }

    @Override public String getFailureMessage() {
        // Checked in this order, so when several flags are set the unreachable message wins.
        if (s.unreachableFailure) return "I can't reach the campfire.";
        if (s.noCampfireFailure) return "I don't see a campfire nearby.";
        if (s.missingInputFailure) return "I don't have any " + humanItem() + " to cook.";
        return "The campfire cook didn't work out.";
    }

    // ---- accessors ----

    public Pos3d campfirePos() { return s.campfirePos; }

    // ---- helpers ----

    private String humanItem() {
        String t = stripPrefix(s.rawItemId);
        // Reached by a null or blank rawItemId, since stripPrefix turns null into "".
        if (t == null || t.isBlank()) return "item";
        return t.replace('_', ' ');
    }

    private static String stripPrefix(String s) {
        if (s == null) return "";
        return s.startsWith("minecraft:") ? s.substring("minecraft:".length()) : s;
    }

    private static double distance(Pos3d a, Pos3d b) {
        double dx = a.x() - b.x(), dy = a.y() - b.y(), dz = a.z() - b.z();
        return Math.sqrt(dx*dx + dy*dy + dz*dz);
    }
}
