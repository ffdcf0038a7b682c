/*
 * Moves items between a companion entity's inventory and a furnace block entity, lights the
 * furnace, reads or collects its output, and grants experience to the companion's owner. Each
 * public entry point checks its arguments on the calling thread, then hands a private do* body to
 * a runOnServer* helper. The helper queues that body on the integrated server's executor and waits
 * up to SERVER_OP_TIMEOUT_MS for the result. The bodies find the furnace through furnaceAt, and
 * through currentServerLevel, in the active companion's level. A missing server, an unloaded
 * position, a non-furnace block, a timeout or an exception all give 0, false or an empty Optional.
 */
package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.entity.RemovedItems;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2609;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class FurnaceOps {
    private FurnaceOps() {}

    /**
     * Indexes into the furnace's own inventory: input at 0, fuel at 1, result at 2.
     */
    private static final int INPUT_SLOT = 0, FUEL_SLOT = 1, OUTPUT_SLOT = 2;
    /**
     * How long the calling thread blocks waiting for the server. On a timeout the queued body is
     * not cancelled, so it may still change the furnace after the caller has already been given 0,
     * false or empty.
     */
    private static final long SERVER_OP_TIMEOUT_MS = 200L;

    /**
     * Returns how many items moved. A non-Fabric entity, a count of zero or less, or a blank id
     * returns 0 without touching the server.
     */
    public static int loadFurnaceInput(PlatformEntity me, Pos3d pos, String itemId, int count) {
        if (!(me instanceof FabricCompanionEntity fce)) return 0;
        if (count <= 0 || itemId == null || itemId.isBlank()) return 0;
        // Ids are normalized before scheduling, so "iron_ore" is looked up as
        // "minecraft:iron_ore".
        return runOnServerInt(() -> doLoadInput(fce, pos, normalizeId(itemId), count));
    }

    public static int loadFurnaceFuel(PlatformEntity me, Pos3d pos, int wantedItems) {
        if (!(me instanceof FabricCompanionEntity fce)) return 0;
        if (wantedItems <= 0) return 0;
        return runOnServerInt(() -> doLoadFuel(fce, pos, wantedItems));
    }

    public static boolean activateFurnace(Pos3d pos) {
        return runOnServerBool(() -> doActivate(pos));
    }

    /**
     * Reads only and needs no companion. The stack is left in the furnace.
     */
    public static Optional<RemovedItems> peekFurnaceOutput(Pos3d pos) {
        return runOnServerOpt(() -> doPeekOutput(pos));
    }

    public static Optional<RemovedItems> takeFurnaceOutput(PlatformEntity me, Pos3d pos, int maxCount) {
        if (!(me instanceof FabricCompanionEntity fce)) return Optional.empty();
        if (maxCount <= 0) return Optional.empty();
        return runOnServerOpt(() -> doTakeOutput(fce, pos, maxCount));
    }

    /**
     * The lambda returns true only to reuse runOnServerBool. Its result is ignored, but the caller
     * still blocks until the server runs it or the timeout passes.
     */
    public static void grantOwnerXp(PlatformEntity companion, int amount) {
        if (amount <= 0) return;
        if (!(companion instanceof FabricCompanionEntity fce)) return;
        runOnServerBool(() -> { doGrantXp(fce, amount); return true; });
    }

    private static int doLoadInput(FabricCompanionEntity fce, Pos3d pos, String itemId, int wantCount) {
        class_2338 bp = blockPos(pos);
        class_2609 furnace = furnaceAt(bp);
        if (furnace == null) return 0;
        class_2960 id;
        try {
            id = class_2960.method_60654(itemId);
        } catch (Throwable t) { return 0; }
        // Ids that parse but are not in the item registry load nothing, as does an id that
        // resolves to the item excluded on the next line.
        if (!class_7923.field_41178.method_10250(id)) return 0;
        class_1792 want = class_7923.field_41178.method_63535(id);
        if (want == null || want == class_1802.field_8162) return 0;
        class_1799 existing = furnace.method_5438(INPUT_SLOT);
        // Loading stops before taking anything when the input slot already holds a different item,
        // so the furnace's current input is never replaced.
        if (!existing.method_7960() && !class_1799.method_31577(existing, new class_1799(want))) return 0;
        CompanionInventory inv = fce.inventoryRaw();
        int loaded = 0, remaining = wantCount;
        // Slots are scanned in order and drained until wantCount is met. With wantCount 20,
        // inventory stacks of 16 and 16, an empty input slot and a max stack of 64, the first
        // stack fills the slot with 16. The second then adds min(16, 4) = 4, and 20 is returned.
        for (int i = 0; i < inv.method_5439() && remaining > 0; i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_7960() || s.method_7909() != want) continue;
            int take = Math.min(s.method_7947(), remaining);
            if (existing.method_7960()) {
                furnace.method_5447(INPUT_SLOT, new class_1799(want, take));
                // The slot is read back so later iterations grow the stack the furnace actually
                // holds, not the one passed in.
                existing = furnace.method_5438(INPUT_SLOT);
            } else {
                int space = existing.method_7914() - existing.method_7947();
                take = Math.min(take, space);
                // The input slot is full, so no later inventory slot can add anything and the loop
                // ends.
                if (take <= 0) break;
                existing.method_7933(take);
            }
            s.method_7934(take);
            // A drained slot is reset to the shared empty stack rather than left as a zero-count
            // stack.
            if (s.method_7960()) inv.method_5447(i, class_1799.field_8037);
            loaded += take; remaining -= take;
        }
        // Marks the furnace changed only when something moved.
        if (loaded > 0) furnace.method_5431();
        QuantumLogger.info("SMELT_OPS", "loadFurnaceInput at " + bp.method_23854()
                + " item=" + itemId + " loaded=" + loaded + "/" + wantCount);
        return loaded;
    }

    /**
     * Must stay index-aligned with ITEMS_PER_FUEL, which is read through indexOf. A keyword added
     * without a matching rate makes doLoadFuel fail with an out-of-bounds index, and that failure
     * surfaces as 0 through runOnServerInt.
     */
    public static final List<String> FUEL_KEYWORDS = List.of(
        "coal", "charcoal", "planks", "_log", "stick", "blaze_rod", "lava_bucket", "dried_kelp_block"
    );
    /** Items one fuel item of each FUEL_KEYWORDS entry smelts, in the same order. */
    private static final double[] ITEMS_PER_FUEL = {8, 8, 1.5, 1.5, 0.5, 12, 100, 20};

    private static int doLoadFuel(FabricCompanionEntity fce, Pos3d pos, int wantedItems) {
        class_2338 bp = blockPos(pos);
        class_2609 furnace = furnaceAt(bp);
        if (furnace == null) return 0;
        // 1 coal/charcoal = 8 raw items burn, a plank or log 1.5, a stick 0.5 (ITEMS_PER_FUEL).
        // Each fuel kind loads as many items as cover what is left of wantedItems, at least one.
        double itemsLeft = wantedItems;
        CompanionInventory inv = fce.inventoryRaw();
        class_1799 fuelSlot = furnace.method_5438(FUEL_SLOT);
        int loaded = 0;
        // The list order sets the fuel priority, so the first matching keyword wins. Matching is
        // by suffix on the full registry id, so "coal" also matches "charcoal" but not
        // "coal_ore", and "_log" matches any id ending in it.
        for (String keyword : FUEL_KEYWORDS) {
            if (itemsLeft <= 0) break;
            double perFuel = ITEMS_PER_FUEL[FUEL_KEYWORDS.indexOf(keyword)];
            // With wantedItems 20 and coal at 8 per item, ceil(20 / 8) = 3 coal are sought. If
            // only 1 coal is found, itemsLeft drops to 12. The next keyword then seeks ceil(12 /
            // 8) = 2 charcoal, and then ceil(12 / 1.5) = 8 planks.
            int fuelNeeded = (int) Math.ceil(itemsLeft / perFuel);
            for (int i = 0; i < inv.method_5439() && fuelNeeded > 0; i++) {
                class_1799 s = inv.method_5438(i);
                if (s.method_7960()) continue;
                String id = class_7923.field_41178.method_10221(s.method_7909()).toString();
                if (!id.endsWith(keyword)) continue;
                int take = Math.min(s.method_7947(), fuelNeeded);
                // Whatever first fills an empty fuel slot fixes its item. Later matches of any
                // other item, even under a later keyword, fall to the else branch and are skipped.
                if (fuelSlot.method_7960()) {
                    fuelSlot = new class_1799(s.method_7909(), take);
                    furnace.method_5447(FUEL_SLOT, fuelSlot);
                    // re-fetch since setItem may copy
                    fuelSlot = furnace.method_5438(FUEL_SLOT);
                } else if (class_1799.method_31577(fuelSlot, s)) {
                    int space = fuelSlot.method_7914() - fuelSlot.method_7947();
                    take = Math.min(take, space);
                    // Unlike the input loop, this continues rather than breaks, but once the fuel
                    // slot is full every later stack of that item also gets no space.
                    if (take <= 0) continue;
                    fuelSlot.method_7933(take);
                } else {
                    continue; // fuel slot has a different item type
                }
                s.method_7934(take);
                if (s.method_7960()) inv.method_5447(i, class_1799.field_8037);
                loaded += take;
                fuelNeeded -= take;
                // itemsLeft can go negative when one fuel item covers more than is left. The check
                // at the top of the outer loop then stops further keywords.
                itemsLeft -= take * perFuel;
            }
        }
        if (loaded > 0) furnace.method_5431();
        QuantumLogger.info("SMELT_OPS", "loadFurnaceFuel at " + bp.method_23854()
            + " want=" + wantedItems + " fuel-items-loaded=" + loaded);
        return loaded;
    }

    private static boolean doActivate(Pos3d pos) {
        class_2338 bp = blockPos(pos);
        class_3218 sl = currentServerLevel();
        // Checks that the position is loaded before reading the block entity, as furnaceAt does.
        if (sl == null || !sl.method_8477(bp)) return false;
        class_2586 be = sl.method_8321(bp);
        if (!(be instanceof class_2609 furnace)) return false;
        // A furnace missing either input or fuel is not lit, and false is returned.
        if (furnace.method_5438(INPUT_SLOT).method_7960()
                || furnace.method_5438(FUEL_SLOT).method_7960()) return false;
        class_2680 state = sl.method_8320(bp);
        // A block state without this property, such as a block that only holds a furnace-like
        // block entity, is left unchanged.
        if (!state.method_28498(class_2741.field_12548)) return false;
        // Only the block state's flag is set. Nothing in this method changes the furnace's burn
        // counters.
        sl.method_8501(bp, state.method_11657(class_2741.field_12548, Boolean.TRUE));
        furnace.method_5431();
        QuantumLogger.info("SMELT_OPS", "activateFurnace at " + bp.method_23854() + " LIT=true");
        return true;
    }

    private static Optional<RemovedItems> doPeekOutput(Pos3d pos) {
        class_2338 bp = blockPos(pos);
        class_2609 furnace = furnaceAt(bp);
        if (furnace == null) return Optional.empty();
        class_1799 out = furnace.method_5438(OUTPUT_SLOT);
        if (out.method_7960()) return Optional.empty();
        String id = class_7923.field_41178.method_10221(out.method_7909()).toString();
        return Optional.of(new RemovedItems(out.method_7947(), id));
    }

    private static Optional<RemovedItems> doTakeOutput(FabricCompanionEntity fce, Pos3d pos, int maxCount) {
        class_2338 bp = blockPos(pos);
        class_2609 furnace = furnaceAt(bp);
        if (furnace == null) return Optional.empty();
        class_1799 out = furnace.method_5438(OUTPUT_SLOT);
        if (out.method_7960()) return Optional.empty();
        // Output is moved into the companion first, and only the amount actually inserted is
        // removed. With 10 in the slot, maxCount 64 and room for 6, 4 stay in the furnace and 6 is
        // reported.
        int take = Math.min(out.method_7947(), maxCount);
        String id = class_7923.field_41178.method_10221(out.method_7909()).toString();
        int inserted = fce.inventoryInsertById(id, take);
        // Nothing is taken when the companion has no room, and empty is returned rather than a
        // zero count.
        if (inserted <= 0) return Optional.empty();
        out.method_7934(inserted);
        if (out.method_7960()) furnace.method_5447(OUTPUT_SLOT, class_1799.field_8037);
        furnace.method_5431();
        QuantumLogger.info("SMELT_OPS", "takeFurnaceOutput at " + bp.method_23854()
                + " item=" + id + " taken=" + inserted);
        return Optional.of(new RemovedItems(inserted, id));
    }

    private static void doGrantXp(FabricCompanionEntity fce, int amount) {
        class_3218 sl = currentServerLevel();
        if (sl == null) return;
        // Target the owner known to the brain; fall back to the first online
        // player only when the owner can't be found.
        UUID ownerUuid = fce.getCompanionBrain() == null
                ? null : fce.getCompanionBrain().ownerUuid();
        class_3222 sp = ownerUuid == null
                ? null : sl.method_8503().method_3760().method_14602(ownerUuid);
        if (sp == null) {
            List<class_3222> players =
                    sl.method_8503().method_3760().method_14571();
            if (players.isEmpty()) return;
            // Falls back to the first player in the server's list. With no players online the
            // experience is dropped.
            sp = players.get(0);
        }
        sp.method_7255(amount);
        QuantumLogger.info("SMELT_OPS", "grantOwnerXp player="
                + sp.method_5477().getString() + " amount=" + amount);
    }

    private static class_2609 furnaceAt(class_2338 bp) {
        class_3218 sl = currentServerLevel();
        // An unloaded position is treated as no furnace rather than being loaded.
        if (sl == null || !sl.method_8477(bp)) return null;
        class_2586 be = sl.method_8321(bp);
        return (be instanceof class_2609 f) ? f : null;
    }

    /**
     * Flooring rather than casting keeps negative coordinates in the right block: -0.5 becomes -1,
     * where a cast would give 0.
     */
    private static class_2338 blockPos(Pos3d pos) {
        return new class_2338(
            (int) Math.floor(pos.x()),
            (int) Math.floor(pos.y()),
            (int) Math.floor(pos.z()));
    }

    /**
     * The server is reached through the client instance, so this only works while an integrated
     * server is running. Otherwise it is null. The active companion's level is used, so a furnace
     * in another dimension is found there; the overworld when no companion is active.
     */
    private static class_3218 currentServerLevel() {
        class_310 mc = class_310.method_1551();
        if (mc == null) return null;
        MinecraftServer server = mc.method_1576();
        if (server == null) return null;
        FabricWorld world = FabricWorld.instance();
        // Only a companion that is a FabricCompanionEntity standing in a server level is used.
        // Anything else falls through to the overworld.
        if (world != null && world.getActiveCompanion().orElse(null) instanceof FabricCompanionEntity c
                && c.method_73183() instanceof class_3218 sl) return sl;
        return server.method_30002();
    }

    private static String normalizeId(String s) {
        if (s == null) return null;
        // An id that already has a namespace passes through unchanged, and null stays null.
        return s.contains(":") ? s : "minecraft:" + s;
    }

    /**
     * Local single-method types so each runner's body can return its own result type.
     */
    @FunctionalInterface private interface IntSupplier { int get(); }
    @FunctionalInterface private interface BoolSupplier { boolean get(); }
    @FunctionalInterface private interface OptSupplier { Optional<RemovedItems> get(); }

    /**
     * Runs body on the server thread and blocks the caller for the result. Exceptions thrown
     * inside body are carried through the future and logged here rather than propagated. Called
     * from the server thread itself, body would only run after this wait ends, so such a call
     * times out.
     */
    private static int runOnServerInt(IntSupplier body) {
        MinecraftServer server = currentServer();
        if (server == null) return 0;
        CompletableFuture<Integer> fut = new CompletableFuture<>();
        server.execute(() -> {
            try { fut.complete(body.get()); }
            catch (Throwable t) { fut.completeExceptionally(t); }
        });
        try { return fut.get(SERVER_OP_TIMEOUT_MS, TimeUnit.MILLISECONDS); }
        catch (TimeoutException te) { QuantumLogger.warn("SMELT_OPS", "server op timed out > " + SERVER_OP_TIMEOUT_MS + "ms"); return 0; }
        catch (InterruptedException | ExecutionException e) { QuantumLogger.warn("SMELT_OPS", "server op threw: " + e.getClass().getSimpleName() + ": " + e.getMessage()); return 0; }
    }

    /**
     * Same scheduling and failure handling as runOnServerInt, with false as the failure value.
     */
    private static boolean runOnServerBool(BoolSupplier body) {
        MinecraftServer server = currentServer();
        if (server == null) return false;
        CompletableFuture<Boolean> fut = new CompletableFuture<>();
        server.execute(() -> {
            try { fut.complete(body.get()); }
            catch (Throwable t) { fut.completeExceptionally(t); }
        });
        try { return fut.get(SERVER_OP_TIMEOUT_MS, TimeUnit.MILLISECONDS); }
        catch (TimeoutException te) { QuantumLogger.warn("SMELT_OPS", "server op timed out > " + SERVER_OP_TIMEOUT_MS + "ms"); return false; }
        catch (InterruptedException | ExecutionException e) { QuantumLogger.warn("SMELT_OPS", "server op threw: " + e.getClass().getSimpleName() + ": " + e.getMessage()); return false; }
    }

    /**
     * Same scheduling and failure handling as runOnServerInt, with an empty Optional as the
     * failure value.
     */
    private static Optional<RemovedItems> runOnServerOpt(OptSupplier body) {
        MinecraftServer server = currentServer();
        if (server == null) return Optional.empty();
        CompletableFuture<Optional<RemovedItems>> fut = new CompletableFuture<>();
        server.execute(() -> {
            try { fut.complete(body.get()); }
            catch (Throwable t) { fut.completeExceptionally(t); }
        });
        try { return fut.get(SERVER_OP_TIMEOUT_MS, TimeUnit.MILLISECONDS); }
        catch (TimeoutException te) { QuantumLogger.warn("SMELT_OPS", "server op timed out > " + SERVER_OP_TIMEOUT_MS + "ms"); return Optional.empty(); }
        catch (InterruptedException | ExecutionException e) { QuantumLogger.warn("SMELT_OPS", "server op threw: " + e.getClass().getSimpleName() + ": " + e.getMessage()); return Optional.empty(); }
    }

    /**
     * Returns only the integrated server held by the client instance, so the runners do nothing
     * when none is running.
     */
    private static MinecraftServer currentServer() {
        class_310 mc = class_310.method_1551();
        return mc == null ? null : mc.method_1576();
    }
}
