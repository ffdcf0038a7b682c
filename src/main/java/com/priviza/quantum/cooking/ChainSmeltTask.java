package com.priviza.quantum.cooking;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.crafting.ChainCraftTask;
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
 * Multi-step cooking: enqueue a station craft (if none is present) before
 * cooking.
 *
 * Wraps ChainCraftTask (for furnace or campfire if missing) + SmeltTask or
 * CampfireCookTask (for cooking). If a station is already present or in
 * inventory, just enqueues the cook.
 */
public final class ChainSmeltTask extends Task {

    private final String inputId;
    private final int targetCount;
    /**
     * When true and the input is food, a campfire is considered before
     * the furnace; if both are in the world, the closer one wins.
     *
     * <p>Default false keeps the furnace-default behavior.
     */
    private final boolean preferCampfire;
    private int childrenEnqueued = 0;
    private boolean noResources = false;
    /** Set when we routed to a campfire-cook path; flips start/description verb. */
    private boolean routedToCampfire = false;

    /**
     * Default constructor — furnace-first behavior.
     */
    public ChainSmeltTask(String inputId, int targetCount) {
        this(inputId, targetCount, false);
    }

    /**
     * Constructor with explicit preference flag. With
     * {@code preferCampfire=true}, a food input may be cooked on a
     * campfire instead of a furnace.
     */
    public ChainSmeltTask(String inputId, int targetCount, boolean preferCampfire) {
        // Null input becomes "", which isFood rejects, so such a request always takes the furnace
        // route.
        this.inputId = inputId == null ? "" : inputId;
        // Only a lower bound here; CampfireCookTask further caps the count to 4, SmeltTask
        // receives it unchanged.
        this.targetCount = Math.max(1, targetCount);
        this.preferCampfire = preferCampfire;
    }

    @Override
    protected void onStart(TaskContext ctx) {
        QuantumLogger.info("CHAIN_SMELT",
            "onStart — inputId='" + inputId + "' count=" + targetCount
                + " preferCampfire=" + preferCampfire);
        PlatformEntity me = ctx.companion();
        PlatformWorld world = ctx.world();

        // ---- STEP 1: campfire-preference decision ----
        //
        // When the caller opted into campfire targeting AND the input is
        // a food input, try the campfire route first. Otherwise fall
        // through to the furnace-default path.
        if (preferCampfire && isFood(inputId)) {
            // Returning true also covers the fail-fast case where noResources was set; in that
            // case no furnace route is tried.
            if (tryCampfireRoute(me, world)) return;
            // Campfire route isn't viable — fall through to the furnace default.
            QuantumLogger.info("CHAIN_SMELT",
                "Campfire path not viable — falling through to furnace path");
        }

        // ---- STEP 2: furnace-default path ----
        tryFurnaceRoute(me, world);
    }

    /**
     * Try the campfire-cook route. Returns true if it produced a chain
     * (campfire in world, campfire in inventory, or auto-craft) or if it
     * decided to fail fast for lack of materials. Returns false if a
     * furnace is closer or otherwise available, signalling the caller to
     * fall through to the furnace default.
     */
    private boolean tryCampfireRoute(PlatformEntity me, PlatformWorld world) {
        // Scan for campfire + furnace in the world first so we can
        // compare distances if both exist.
        Optional<Pos3d> campfireInWorld = world.findNearestBlock(
            List.of("minecraft:campfire", "minecraft:soul_campfire"),
            me.pos3d(), CampfireCookTask.CAMPFIRE_SCAN_RADIUS, Integer.MIN_VALUE, List.of());
        Optional<Pos3d> furnaceInWorld = world.findNearestBlock(
            List.of("minecraft:furnace"), me.pos3d(), SmeltTask.FURNACE_SCAN_RADIUS, Integer.MIN_VALUE, List.of());

        // Both in world → pick by distance.
        if (campfireInWorld.isPresent() && furnaceInWorld.isPresent()) {
            double campDist = distance(me.pos3d(), campfireInWorld.get());
            double furnDist = distance(me.pos3d(), furnaceInWorld.get());
            // Ties go to the campfire.
            if (campDist <= furnDist) {
                routeToCampfire(world, campfireInWorld.get(),
                    "campfire closer (" + fmt(campDist) + " vs " + fmt(furnDist) + ")");
                return true;
            }
            QuantumLogger.info("CHAIN_SMELT",
                "Both stations in world; furnace closer (" + fmt(furnDist)
                    + " vs " + fmt(campDist) + ") — using furnace");
            return false;   // fall through to furnace default
        }

        // Only campfire available → use campfire.
        if (campfireInWorld.isPresent()) {
            routeToCampfire(world, campfireInWorld.get(), "campfire in world");
            return true;
        }

        // Only a furnace station is available → stay on the furnace-default path.
        if (furnaceInWorld.isPresent()) {
            QuantumLogger.info("CHAIN_SMELT",
                "No campfire in world, furnace found — falling through to furnace path");
            return false;
        }

        // No campfire in world — try inventory.
        if (me.inventoryCountOf("campfire") > 0) {
            // Null position makes CampfireCookTask scan again and, failing that, auto-place from
            // inventory.
            routeToCampfire(world, null, "campfire in inventory (auto-place)");
            return true;
        }

        // No campfire anywhere — if a furnace is in inventory, defer to the
        // furnace default path. Otherwise try to auto-craft a campfire.
        if (me.inventoryCountOf("furnace") > 0) return false;

        int sticks = me.inventoryCountOf("stick");
        int coal = me.inventoryCountOf("coal");
        int logs = me.inventoryCountOf("log");
        int planks = me.inventoryCountOf("planks");
        int cobble = me.inventoryCountOf("cobblestone");
        // Rough material check for auto-crafting a campfire; in effect it
        // requires at least 3 logs.
        boolean canCraftCampfire = (sticks >= 3 || planks >= 2 || logs >= 1)
            && (coal >= 1 || logs >= 1 || planks >= 0)
            && logs >= 3;
        if (canCraftCampfire) {
            routedToCampfire = true;
            QuantumLogger.info("CHAIN_SMELT",
                "No station anywhere — auto-crafting campfire (sticks=" + sticks
                    + " coal=" + coal + " logs=" + logs + ")");
            CampfireCookTask terminalCook =
                new CampfireCookTask(null, inputId, targetCount, true);
            world.enqueueTask(new ChainCraftTask("campfire", 1, terminalCook));
            // Counts two so getStartMessage speaks for the chain instead of deferring to a child.
            childrenEnqueued += 2;  // craft + cook
            return true;
        }

        // Cannot auto-craft a campfire — if there is enough cobblestone for a
        // furnace, let the furnace path handle it.
        if (cobble >= 8) return false;
        QuantumLogger.info("CHAIN_SMELT",
            "No station + insufficient mats for either"
                + " (sticks=" + sticks + " logs=" + logs + " cobble=" + cobble + ") — failing fast");
        // routedToCampfire is still false here, so the failure message used is the furnace
        // wording.
        noResources = true;
        return true;
    }

    private void routeToCampfire(PlatformWorld world, Pos3d campfirePos, String reason) {
        routedToCampfire = true;
        QuantumLogger.info("CHAIN_SMELT",
            "Routing to campfire — " + reason);
        world.enqueueTask(new CampfireCookTask(campfirePos, inputId, targetCount));
        childrenEnqueued++;
    }

    /**
     * Furnace-default route: detect what's reachable, build the shortest
     * chain.
     */
    private void tryFurnaceRoute(PlatformEntity me, PlatformWorld world) {
        Optional<Pos3d> furnaceInWorld = world.findNearestBlock(
            List.of("minecraft:furnace"),
            me.pos3d(), SmeltTask.FURNACE_SCAN_RADIUS, Integer.MIN_VALUE, List.of());
        boolean furnaceInInv = me.inventoryCountOf("furnace") > 0;

        if (furnaceInWorld.isPresent() || furnaceInInv) {
            QuantumLogger.info("CHAIN_SMELT",
                "Single-step furnace path: " + (furnaceInWorld.isPresent() ? "in world" : "in inventory"));
            // Furnace already available — skip ChainCraftTask, just smelt.
            world.enqueueTask(new SmeltTask(
                furnaceInWorld.orElse(null),
                inputId,
                targetCount));
            childrenEnqueued++;
            return;
        }

        // No furnace anywhere — multi-step path. Check cobblestone availability.
        int cobble = me.inventoryCountOf("cobblestone");
        // Eight cobblestone is the threshold for crafting a furnace; below it the task fails
        // without enqueuing anything.
        if (cobble < 8) {
            QuantumLogger.info("CHAIN_SMELT",
                "No furnace + insufficient cobble (" + cobble + ") — failing fast");
            noResources = true;
            return;
        }

        QuantumLogger.info("CHAIN_SMELT",
            "Multi-step furnace path: ChainCraftTask(furnace, trailing=SmeltTask(suppressStart=true))");
        // suppressStart true: the chained smelt stays quiet because this task announces the chain
        // start.
        SmeltTask terminalSmelt = new SmeltTask(null, inputId, targetCount, true);
        world.enqueueTask(new ChainCraftTask("furnace", 1, terminalSmelt));
        childrenEnqueued += 2;  // craft + smelt
    }

    /**
     * Food-input check: true for raw items that a campfire can cook.
     */
    private static boolean isFood(String itemId) {
        String base = stripPrefix(itemId);
        // Must stay in step with cookedNameFor, otherwise a campfire route could be chosen for an
        // item that yields nothing.
        return switch (base) {
            case "beef", "porkchop", "chicken", "mutton", "rabbit",
                 "salmon", "cod", "potato", "kelp" -> true;
            default -> false;
        };
    }

    @Override
    protected TaskStatus onTick(TaskContext ctx) {
        // Children were enqueued during onStart, so the first tick finishes this sequencer; only
        // the fail-fast path reports FAILED.
        if (noResources) return TaskStatus.FAILED;
        // Children have been enqueued; this task is a sequencer and finishes now.
        return TaskStatus.SUCCESS;
    }

    @Override
    public long maxTicks() { return 5; }

    @Override
    public String description() {
        return (routedToCampfire ? "ChainCook " : "ChainSmelt ")
            + stripPrefix(inputId).replace('_', ' ') + " x" + targetCount;
    }

    @Override
    public String getStartMessage() {
        // Only chained routes (craft plus cook or smelt) count 2; a single child announces itself,
        // so this returns null.
        if (childrenEnqueued > 1) {
            String verb = routedToCampfire ? "Cooking" : "Smelting";
            return verb + " " + targetCount + " "
                + stripPrefix(inputId).replace('_', ' ') + ".";
        }
        return null; // SmeltTask / CampfireCookTask handles its own phrasing
    }

    @Override
    public String getSuccessMessage() {
        return null; // children phrase their own outcomes
    }

    @Override
    public String getFailureMessage() {
        if (noResources) {
            // Only the auto-craft chain and routeToCampfire set routedToCampfire, and neither sets
            // noResources, so in practice the furnace wording is the one shown.
            return routedToCampfire
                ? "I don't have a campfire or furnace and can't craft one."
                : "I don't have a furnace and not enough cobblestone to craft one.";
        }
        return "I can't figure out how to cook that.";
    }

    /** Compact distance helper used for the campfire-vs-furnace decision. */
    private static double distance(Pos3d a, Pos3d b) {
        double dx = a.x() - b.x(), dy = a.y() - b.y(), dz = a.z() - b.z();
        return Math.sqrt(dx*dx + dy*dy + dz*dz);
    }

    private static String fmt(double d) {
        return String.format(java.util.Locale.ROOT, "%.1f", d);
    }

    private static String stripPrefix(String s) {
        if (s == null) return "";
        return s.startsWith("minecraft:") ? s.substring("minecraft:".length()) : s;
    }
}
