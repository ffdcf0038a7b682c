/*
 * Takes items from a companion's inventory and places them on a campfire, or empties the
 * campfire's cooking slots. Both public calls hand their work to the integrated server thread
 * through runOnServerInt and wait up to 200 ms for the count. On that thread, each body finds the
 * level with currentServerLevel and the campfire block entity with campfireAt, changes it, then
 * logs the outcome. A missing client, server, level or campfire, an unknown item, a timeout or a
 * thrown error all yield 0.
 */
package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.Pos3d;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3924;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class CampfireOps {
    /**
     * doClearSlots reads indexes 0 to 3 of the campfire's item list, so that list must hold at
     * least this many entries.
     */
    private static final int MAX_COOK_SLOTS = 4;
    /**
     * The caller waits no longer than this. After a timeout it reports 0, but the queued task can
     * still run later and change the campfire.
     */
    private static final long SERVER_OP_TIMEOUT_MS = 200;

    private CampfireOps() {}

    /** Places up to {@code count} of {@code itemId} from the companion's inventory
     * onto the campfire at {@code blockPos}, one item per free cook slot.
     * Runs on the server thread; returns the number of items placed.
     */
    public static int placeCampfireItem(PlatformEntity pe, Pos3d blockPos, String itemId, int count) {
        if (!(pe instanceof FabricCompanionEntity me)) return 0;
        // Bad requests return here, so no server work is ever queued for them.
        if (count <= 0 || itemId == null || itemId.isBlank()) return 0;
        // For example, "beef" becomes "minecraft:beef", while "mymod:thing" is kept as it is.
        final String normalized = normalizeId(itemId);
        return runOnServerInt(() -> doPlaceItems(me, blockPos, normalized, count));
    }

    public static int clearCampfireSlots(Pos3d blockPos) {
        return runOnServerInt(() -> doClearSlots(blockPos));
    }

    private static int doPlaceItems(FabricCompanionEntity me, Pos3d pos, String itemId, int wantCount) {
        class_2338 bp = blockPos(pos);
        class_3218 sl = currentServerLevel();
        if (sl == null) return 0;
        class_3924 campfire = campfireAt(bp);
        if (campfire == null) return 0;
        class_2960 id;
        // An id that fails to parse throws, and the catch turns that into 0 placed.
        try { id = class_2960.method_60654(itemId); }
        catch (Throwable t) { return 0; }
        // Ids missing from the registry are rejected before the lookup.
        if (!class_7923.field_41178.method_10250(id)) return 0;
        class_1792 want = class_7923.field_41178.method_63535(id);
        if (want == null || want == class_1802.field_8162) return 0;

        CompanionInventory inv = me.inventoryRaw();
        int placed = 0;
        int remaining = wantCount;
        // The loop walks the inventory in slot order. With 3 matching items in slot 2 and
        // wantCount 2, the i-- below offers slot 2 twice, and then remaining reaches 0 and the
        // loop ends.
        for (int i = 0; i < inv.method_5439() && remaining > 0; i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_7960()) continue;
            if (s.method_7909() != want) continue;
            // One item is offered per call. The inventory stack shrinks only after the campfire
            // accepts, so a refusal leaves the inventory unchanged.
            boolean ok = campfire.method_17503(sl, me, new class_1799(want, 1));
            // Once the campfire refuses, later slots are not tried. This happens for example when
            // all cook slots are full.
            if (!ok) break;
            s.method_7934(1);
            // A stack drained to zero is replaced with the shared empty stack, so the slot reads
            // as empty; a stack with items left is offered again on the next pass.
            if (s.method_7960()) inv.method_5447(i, class_1799.field_8037);
            else i--;
            placed++;
            remaining--;
        }
        if (placed > 0) {
            // The campfire is only updated when something actually changed.
            campfire.method_5431();
        }
        QuantumLogger.info("CAMPFIRE_OPS", "placeCampfireItem at "
                + bp.method_23854() + " item=" + itemId
                + " placed=" + placed + "/" + wantCount
                + " (placeFood API, recipe-driven cookingTime)");
        return placed;
    }

    private static int doClearSlots(Pos3d pos) {
        class_2338 bp = blockPos(pos);
        class_3218 sl = currentServerLevel();
        if (sl == null) return 0;
        class_3924 campfire = campfireAt(bp);
        if (campfire == null) return 0;
        class_2371<class_1799> cookingItems = campfire.method_17505();
        int cleared = 0;
        // Only filled slots are counted, so the returned number is how many items were removed.
        for (int slot = 0; slot < MAX_COOK_SLOTS; slot++) {
            if (!cookingItems.get(slot).method_7960()) {
                cookingItems.set(slot, class_1799.field_8037);
                cleared++;
            }
        }
        if (cleared > 0) {
            campfire.method_5431();
            // Push the emptied slots to clients so the items disappear visually.
            class_2680 state = sl.method_8320(bp);
            // The old and new states are the same state, so only the update notification is sent.
            sl.method_8413(bp, state, state, 3);
        }
        QuantumLogger.info("CAMPFIRE_OPS", "clearCampfireSlots at "
                + bp.method_23854() + " cleared=" + cleared
                + (cleared > 0 ? " (+ sendBlockUpdated for client visual refresh)" : ""));
        return cleared;
    }

    private static class_3924 campfireAt(class_2338 bp) {
        class_3218 sl = currentServerLevel();
        if (sl == null) return null;
        if (!sl.method_8477(bp)) return null;
        class_2586 be = sl.method_8321(bp);
        // A block entity of any other type, or none, yields null.
        return (be instanceof class_3924 c) ? c : null;
    }

    private static class_2338 blockPos(Pos3d pos) {
        // Flooring rather than casting keeps negative coordinates in the right block. For example,
        // x = -0.5 becomes -1, while a plain cast would give 0.
        return new class_2338((int) Math.floor(pos.x()),
                (int) Math.floor(pos.y()), (int) Math.floor(pos.z()));
    }

    private static class_3218 currentServerLevel() {
        class_310 mc = class_310.method_1551();
        if (mc == null) return null;
        MinecraftServer server = mc.method_1576();
        // Uses the integrated server from the client instance, so this returns null on a dedicated
        // server or when no world is open. The active companion's level comes first, so a campfire
        // in another dimension is found there; the overworld when no companion is active.
        if (server == null) return null;
        FabricWorld world = FabricWorld.instance();
        if (world != null && world.getActiveCompanion().orElse(null) instanceof FabricCompanionEntity c
                && c.method_73183() instanceof class_3218 sl) return sl;
        return server.method_30002();
    }

    private static String normalizeId(String s) {
        if (s == null) return null;
        return s.contains(":") ? s : "minecraft:" + s;
    }

    private static int runOnServerInt(IntSupplier body) {
        class_310 mc = class_310.method_1551();
        MinecraftServer server = (mc == null) ? null : mc.method_1576();
        // Without an integrated server the body is never queued, and the caller gets 0.
        if (server == null) return 0;
        CompletableFuture<Integer> fut = new CompletableFuture<>();
        server.execute(() -> {
            // An exception in the body reaches the waiting caller as an ExecutionException, which
            // is logged and turned into 0.
            try { fut.complete(body.get()); } catch (Throwable t) { fut.completeExceptionally(t); }
        });
        try { return fut.get(SERVER_OP_TIMEOUT_MS, TimeUnit.MILLISECONDS); }
        catch (TimeoutException te) {
            QuantumLogger.warn("CAMPFIRE_OPS", "server op timeout");
            return 0;
        } catch (InterruptedException | ExecutionException e) {
            QuantumLogger.warn("CAMPFIRE_OPS", "server op threw: " + e.getMessage());
            return 0;
        }
    }

    @FunctionalInterface private interface IntSupplier { int get(); }
}
