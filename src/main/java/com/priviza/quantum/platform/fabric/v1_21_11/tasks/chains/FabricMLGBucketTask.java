package com.priviza.quantum.platform.fabric.v1_21_11.tasks.chains;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.platform.fabric.v1_21_11.entity.FabricCompanionEntity;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.chains.FallSafetyTask;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3612;
import net.minecraft.server.MinecraftServer;

/**
 * {@link FallSafetyTask} for the Fabric 1.21.11 backend. Predicts the impact
 * block below the owner and places water ONE BLOCK ABOVE that solid top so the
 * companion lands in water instead of taking full fall damage. Once the owner
 * has landed (on ground or in water) and a short delay has passed, the water
 * source is collected back into the bucket.
 *
 * <h3>Algorithm</h3>
 * <ol>
 *   <li>If no water has been placed yet: require a water bucket in inventory,
 *       predict the impact block, require the block above it to be air, water
 *       or lava, then place water there and swap the water bucket for an
 *       empty bucket.</li>
 *   <li>Wait until the owner is on the ground or in water and record that
 *       tick as the landing tick.</li>
 *   <li>More than {@link #COLLECT_DELAY_TICKS} ticks after landing, replace
 *       the water with air (if it is still water) and swap the empty bucket
 *       back for a water bucket.</li>
 *   <li>{@link #isFinished} returns true more than
 *       {@link #COLLECT_WAIT_TICKS} ticks after landing, on landing when no
 *       water was placed, or when the owner is missing or dead.</li>
 * </ol>
 */
public final class FabricMLGBucketTask implements FallSafetyTask {

    /** How far below the owner to search for the impact surface. */
    private static final int IMPACT_SCAN_DEPTH = 64;

    /** Ticks after landing before the placed water is collected. */
    private static final int COLLECT_DELAY_TICKS = 5;

    /** Ticks after landing before the task reports itself finished. */
    private static final int COLLECT_WAIT_TICKS = 80;

    private final FabricCompanionEntity owner;
    private boolean waterPlaced = false;
    private class_2338 placedAt = null;
    /**
     * -1 means not landed yet; tick() and isFinished() both test for this value.
     */
    private long landingTick = -1L;

    public FabricMLGBucketTask(FabricCompanionEntity owner) {
        this.owner = owner;
    }

    @Override
    public void tick(TaskContext ctx) {
        // A missing owner, or one for which method_5805() is false, makes tick do nothing.
        // isFinished reports true in that case.
        if (owner == null || !owner.method_5805()) return;
        class_3218 world = serverLevel();
        if (world == null) return;

        if (!waterPlaced) {
            // Need at least one water bucket in inventory.
            if (owner.inventoryCountOf("water_bucket") <= 0) return;
            // Runs on every tick until placement succeeds, so a surface that comes into range
            // later is still found.
            class_2338 impact = predictImpactBlock(world);
            if (impact == null) return; // no impact surface within scan depth
            // Only place if the block directly above impact is air, water or lava.
            if (!isAirAbove(world, impact)) return;
            // The water goes one block above the impact block, the cell the owner will fall into.
            placedAt = impact.method_10084();
            // Set the block state directly rather than going through item use.
            placeWater(world, placedAt);
            // Swap 1 water bucket for 1 empty bucket in inventory.
            owner.inventoryRemoveByName("water_bucket", 1);
            // The inventory swap happens at once, even though the block change is only queued on
            // the server thread.
            owner.inventoryInsertById("bucket", 1);
            waterPlaced = true;
            QuantumLogger.info("FALL_MLG",
                    "placed water at " + placedAt
                    + " (owner pos=" + owner.method_24515()
                    + ", scan depth=" + IMPACT_SCAN_DEPTH + ")");
            return;
        }

        // Placed water stage — wait for landing, then collect.
        if (landingTick < 0L) {
            if (owner.method_24828() || owner.method_5799()) {
                // Holds the first tick on which method_24828() or method_5799() is true. Later
                // ticks are measured from it.
                landingTick = ctx.globalTick();
            }
            return;
        }
        // The test is strict. If landing is at tick 100, collection runs at tick 106 or later. The
        // task finishes at tick 181 or later.
        if (placedAt != null && ctx.globalTick() - landingTick > COLLECT_DELAY_TICKS) {
            QuantumLogger.info("FALL_MLG",
                    "collecting water at " + placedAt
                    + " (" + (ctx.globalTick() - landingTick) + " ticks since landing)");
            collectWater(world, placedAt);
            // Cleared so that the water is collected only once, here or in stop(), not in both.
            placedAt = null;
        }
    }

    @Override
    public boolean isFinished(TaskContext ctx) {
        if (owner == null || !owner.method_5805()) return true;
        // Landed without placing (no bucket or no surface found): nothing is left to collect.
        if (!waterPlaced) return owner.method_24828() || owner.method_5799();
        if (landingTick < 0L) return false; // still falling
        // Done once the wait period after landing has passed.
        return ctx.globalTick() - landingTick > COLLECT_WAIT_TICKS;
    }

    @Override
    public void interrupt(TaskContext ctx) {
        // No-op: any placed water is collected in stop().
    }

    @Override
    public void stop(TaskContext ctx) {
        // Collect any water that is still placed, then reset state.
        class_3218 world = serverLevel();
        if (placedAt != null && world != null) {
            collectWater(world, placedAt);
            placedAt = null;
        }
        // Resetting these lets the same instance place water again if it is reused.
        waterPlaced = false;
        landingTick = -1L;
    }

    private class_3218 serverLevel() {
        if (owner == null) return null;
        // Returns null for any level that is not a class_3218, so tick and stop skip all block
        // work.
        if (owner.method_73183() instanceof class_3218 sw) return sw;
        return null;
    }

    /**
     * Step down from the owner's feet until hitting a block that is not air,
     * water or lava. Returns that block's position; NULL if we pass the
     * world's min-Y or scan more than {@link #IMPACT_SCAN_DEPTH} blocks
     * without finding anything.
     */
    private class_2338 predictImpactBlock(class_3218 world) {
        class_2338 start = owner.method_24515();
        // dy = 0 tests the owner's own block, so the loop checks 65 positions in total.
        for (int dy = 0; dy <= IMPACT_SCAN_DEPTH; dy++) {
            class_2338 test = start.method_10087(dy);
            // The min-Y check comes before the block read, so no block below the world floor is
            // ever read.
            if (test.method_10264() < world.method_31607()) return null;
            class_2248 b = world.method_8320(test).method_26204();
            if (b == class_2246.field_10124
                    || b == class_2246.field_10543
                    || b == class_2246.field_10243) {
                // Fluids are skipped, so the impact block is the first block that is not one of
                // these three.
                continue; // air / water / lava — keep scanning past fluids
            }
            return test;
        }
        return null;
    }

    private boolean isAirAbove(class_3218 world, class_2338 impact) {
        class_2338 above = impact.method_10084();
        class_2248 top = world.method_8320(above).method_26204();
        return top == class_2246.field_10124
                || top == class_2246.field_10543
                || top == class_2246.field_10243;
    }

    private void placeWater(class_3218 world, class_2338 waterPos) {
        // Schedule the block change on the server thread, setting the
        // block state directly.
        MinecraftServer server = world.method_8503();
        if (server == null) return;
        // The block is set later, on the server thread, not during this call. A failure is only
        // logged, and tick() has already marked the water as placed.
        server.execute(() -> {
            try {
                world.method_8501(waterPos, class_2246.field_10382.method_9564());
            } catch (Exception e) {
                QuantumLogger.warn("FALL_MLG", "place failed: " + e.getClass().getSimpleName()
                        + " " + e.getMessage());
            }
        });
    }

    private void collectWater(class_3218 world, class_2338 waterPos) {
        MinecraftServer server = world.method_8503();
        if (server == null) return;
        server.execute(() -> {
            try {
                // Only replaces the block if it still holds the class_3612.field_15910 fluid.
                // Anything else at that spot is left alone.
                if (world.method_8316(waterPos).method_15772() == class_3612.field_15910) {
                    world.method_8501(waterPos, class_2246.field_10124.method_9564());
                }
            } catch (Exception e) {
                QuantumLogger.warn("FALL_MLG", "collect failed: " + e.getClass().getSimpleName()
                        + " " + e.getMessage());
            }
        });
        // Swap the empty bucket back for a water bucket. This happens
        // regardless of whether the scheduled removal found water.
        owner.inventoryRemoveByName("bucket", 1);
        owner.inventoryInsertById("water_bucket", 1);
    }
}
