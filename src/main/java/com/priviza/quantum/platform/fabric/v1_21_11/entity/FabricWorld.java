package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.data.BlockType;
import com.priviza.quantum.entity.CompanionBrain;
import com.priviza.quantum.entity.FusingCreeperHandle;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformTarget;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.entity.RemovedItems;
import com.priviza.quantum.platform.fabric.v1_21_11.data.BlockCatalog;
import com.priviza.quantum.platform.fabric.v1_21_11.menu.QuantumMenu;
import com.priviza.quantum.platform.fabric.v1_21_11.menu.QuantumMenuFactory;
import com.priviza.quantum.platform.fabric.v1_21_11.multiplayer.QuantumSyncClient;
import com.priviza.quantum.tasks.Task;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_746;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric-side PlatformWorld impl. Tracks the active companion entity and routes world
 * queries, block/furnace/campfire ops and task calls either to it, to helper classes, or
 * (in multiplayer with the sync bridge) to the client-side phantom driver.
 */
public final class FabricWorld implements PlatformWorld {

    /**
     * Holds at most one companion. It is shared by reference with CompanionLifecycleOps, so spawn
     * and despawn there change what every method here sees. Reads happen on both the client and
     * the server thread, so it is never cached in a field.
     */
    private final AtomicReference<FabricCompanionEntity> active = new AtomicReference<>(null);

    /**
     * Inventory persistence store for the companion; see {@link InventoryPersistenceStore}.
     */
    private final InventoryPersistenceStore inventoryPersistence = new InventoryPersistenceStore();

    /**
     * Static reference to the most recently constructed instance, so package code can reach
     * the live world without holding the PlatformWorld interface.
     */
    private static volatile FabricWorld INSTANCE;

    public FabricWorld() {
        // Each new instance overwrites the static, so instance() returns whichever FabricWorld was
        // built last, not necessarily the one the platform holds.
        INSTANCE = this;
    }

    /** Internal accessor for the current instance. */
    static FabricWorld instance() { return INSTANCE; }

    /**
     * Delegates the inventory capture to {@link InventoryPersistenceStore}.
     */
    void captureInventorySilent(UUID ownerUuid, FabricCompanionEntity ent) {
        // Nothing is checked here: null owner or entity handling is whatever
        // InventoryPersistenceStore does.
        inventoryPersistence.captureSilent(ownerUuid, ent);
    }

    @Override
    public void openEquipmentMenu() {
        FabricCompanionEntity ent = active.get();
        if (ent == null) {
            QuantumLogger.info("MENU",
                "openEquipmentMenu — no active companion (Quantum despawned); ignoring G key");
            return;
        }
        // This runs on the client thread, which is why the menu open is handed to the server below
        // instead of being done directly.
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        MinecraftServer server = mc.method_1576();
        if (server == null) {
            QuantumLogger.warn("MENU",
                "openEquipmentMenu — no integrated server; multiplayer not yet supported");
            return;
        }
        // Opening a screen handler must happen on the server thread. Failures inside are caught
        // and logged so the task cannot fail silently inside the server executor.
        server.execute(() -> {
            try {
                // Take the first server-side player (the single-player host).
                if (server.method_3760().method_14571().isEmpty()) {
                    QuantumLogger.warn("MENU", "openEquipmentMenu — no server-side player; ignoring");
                    return;
                }
                // Index 0 is taken as the host. This is correct only while a single player is on
                // the integrated server.
                class_3222 sp =
                    server.method_3760().method_14571().get(0);
                // The menu shares the entity's raw inventory, so slot edits act on the companion's
                // live items, not on a copy.
                sp.method_17355(new class_747(
                    (id, playerInv, p) -> new QuantumMenu(id, playerInv, ent.inventoryRaw(),
                            QuantumMenuFactory.entityBackedData(ent)),
                    class_2561.method_43470("Quantum's Equipment")
                ));
                QuantumLogger.info("MENU",
                    "Equipment menu opened by player=" + sp.method_5477().getString()
                    + " (entityId=" + ent.method_5628() + ", G keybind)");
            } catch (Throwable t) {
                QuantumLogger.warn("MENU",
                    "openEquipmentMenu threw — " + t.getClass().getSimpleName() + ": " + t.getMessage());
            }
        });
    }

    /**
     * Binds the persistence store to the server's registries and claims the active slot for
     * an already-live entity when no companion is active yet.
     */
    void ensureInitializedForLiveEntity(FabricCompanionEntity ent, class_3218 serverLevel) {
        // Registries are rebound on every call, even when the active slot is already taken. The
        // store then always uses the current server's registries.
        inventoryPersistence.setRegistries(serverLevel.method_30349());

        // Only claim the active slot if it is currently empty.
        if (active.get() == null) {
            // Check-then-set is not atomic. If two entities race here, the later set wins. A
            // companion that is already active is never replaced.
            active.set(ent);
        }
    }

    /**
     * Task parked by {@link #assignTask} while no companion is active; shared with the
     * lifecycle ops so the next spawn can pick it up.
     */
    private final AtomicReference<Task> pendingTask = new AtomicReference<>(null);

    /**
     * Spawn / despawn / lookup operations for the companion.
     */
    private final CompanionLifecycleOps lifecycle = new CompanionLifecycleOps(active, pendingTask, inventoryPersistence);

    @Override
    public java.util.Optional<PlatformEntity> spawnCompanion(Pos3d at, UUID ownerUuid, String ownerName) {
        return lifecycle.spawnCompanion(at, ownerUuid, ownerName);
    }

    @Override
    public void despawnActiveCompanion() {
        lifecycle.despawnActiveCompanion();
    }

    @Override
    public java.util.Optional<PlatformEntity> getActiveCompanion() {
        return lifecycle.getActiveCompanion();
    }

    @Override
    public java.util.Optional<Pos3d> currentPlayerPosition() {
        class_310 mc = class_310.method_1551();
        if (mc == null) return java.util.Optional.empty();
        class_746 player = mc.field_1724;
        if (player == null) return java.util.Optional.empty();
        // These are client-side player coordinates. In single player they may lag the server
        // position by a tick.
        return java.util.Optional.of(new Pos3d(player.method_23317(), player.method_23318(), player.method_23321()));
    }

    @Override
    public java.util.Optional<Pos3d> currentPlayerSpawnPos() {
        return WorldQueries.currentPlayerSpawnPos();
    }

    @Override
    public java.util.Optional<Pos3d> currentPlayerLookingAtBlock(int maxDistance) {
        return WorldQueries.currentPlayerLookingAtBlock(maxDistance);
    }

    @Override
    public boolean currentPlayerIsSprinting() {
        class_310 mc = class_310.method_1551();
        if (mc == null) return false;
        class_746 player = mc.field_1724;
        if (player == null) return false;
        // Any failure reads as "not sprinting".
        try { return player.method_5624(); } catch (Throwable t) { return false; }
    }

    @Override
    public java.util.Optional<Pos3d> findNearestBlock(java.util.List<String> blockIds, Pos3d origin, int radius, int minBlockY, java.util.List<Pos3d> excludedBlockPositions) {
        // Uses the default flag variant. The two methods below pass explicit flags to the
        // 9-argument overload.
        return WorldQueries.findNearestBlock(readableLevel(), active.get(), blockIds, origin, radius, minBlockY, excludedBlockPositions);
    }

    /**
     * Same scan as {@link #findNearestBlock} with the expansive flag set.
     */
    @Override
    public java.util.Optional<Pos3d> findNearestBlockExpansive(java.util.List<String> blockIds, Pos3d origin, int radius, int minBlockY, java.util.List<Pos3d> excludedBlockPositions) {
        return WorldQueries.findNearestBlock(readableLevel(), active.get(), blockIds, origin, radius, minBlockY, excludedBlockPositions, false, true);
    }

    /**
     * Same scan as {@link #findNearestBlock} with both extra flags cleared.
     */
    @Override
    public java.util.Optional<Pos3d> findNearestBlockOccluded(java.util.List<String> blockIds, Pos3d origin, int radius, int minBlockY, java.util.List<Pos3d> excludedBlockPositions) {
        return WorldQueries.findNearestBlock(readableLevel(), active.get(), blockIds, origin, radius, minBlockY, excludedBlockPositions, false, false);
    }

    // Resolves the block, walks the horizontal neighbours at feet and feet+1 Y plus the cell
    // above the feet, finds the first empty+replaceable cell with a sturdy neighbor, places
    // the block via setBlockState and returns the placement position.
    @Override
    public java.util.Optional<Pos3d> placeBlockNear(PlatformEntity me, String blockId) {
        if (me == null || blockId == null || blockId.isBlank()) return java.util.Optional.empty();
        FabricCompanionEntity ent = active.get();
        // Placement needs a server level. On a client level, including remote multiplayer, nothing
        // is placed and the result is empty.
        if (ent == null || !(ent.method_73183() instanceof class_3218 sl)) {
            return java.util.Optional.empty();
        }
        // Resolve the block; unknown or malformed ids bail cleanly.
        class_2248 block;
        try {
            // Bare ids get the minecraft namespace: "stone" becomes "minecraft:stone". A malformed
            // id throws and is caught below.
            class_2960 rl = class_2960.method_60654(
                blockId.contains(":") ? blockId : "minecraft:" + blockId);
            // The containment check comes first, so an unknown id returns empty instead of falling
            // back to the registry's default block.
            if (!class_7923.field_41175.method_10250(rl)) {
                return java.util.Optional.empty();
            }
            block = class_7923.field_41175.method_63535(rl);
        } catch (Throwable t) {
            QuantumLogger.warn("WORLD",
                "placeBlockNear — failed to resolve blockId='" + blockId + "': " + t.getMessage());
            return java.util.Optional.empty();
        }
        // Default state only, so facing and other properties take their defaults.
        class_2680 placeState = block.method_9564();

        // Coordinates are floored to the block that contains the entity. For example, x=-0.3 gives
        // block -1, not 0.
        class_2338 feet = class_2338.method_49637(
            ent.method_23317(), ent.method_23318(), ent.method_23321());
        // Candidate ring — 4 horizontal neighbours at feet Y, then 4 at feet+1 Y, then feet+1
        // directly above. No diagonals.
        java.util.List<class_2338> candidates = new java.util.ArrayList<>(9);
        // Order matters: the first valid cell wins, so feet-level neighbours are preferred over
        // the raised ring and the cell overhead.
        for (class_2350 dir : class_2350.class_2353.field_11062) {
            candidates.add(feet.method_10093(dir));
        }
        for (class_2350 dir : class_2350.class_2353.field_11062) {
            candidates.add(feet.method_10084().method_10093(dir));
        }
        // Placing at feet+1 directly above can enclose the companion's head cell. It is tried
        // last.
        candidates.add(feet.method_10084());

        // Find first valid spot. "Valid" = (a) target cell empty OR replaceable, (b) canSurvive
        // — the block's own rules about what its support looks like — and (c) at least one
        // sturdy neighbor (so the block has SOMETHING holding it). (c) is heuristic — without
        // it blocks could be placed floating in mid-air.
        for (class_2338 candidate : candidates) {
            class_2680 cur = sl.method_8320(candidate);
            boolean emptyOrReplaceable = cur.method_26215() || cur.method_45474();
            if (!emptyOrReplaceable) continue;
            if (!placeState.method_26184(sl, candidate)) continue;
            // At least one face must be sturdy.
            boolean hasSturdy = false;
            for (class_2350 dir : class_2350.values()) {
                class_2338 nb = candidate.method_10093(dir);
                class_2680 nbState = sl.method_8320(nb);
                // Sturdiness is tested on the neighbour's face that points back at the candidate,
                // hence the opposite direction.
                if (!nbState.method_26215() && nbState.method_26206(sl, nb, dir.method_10153())) {
                    hasSturdy = true;
                    break;
                }
            }
            if (!hasSturdy) continue;
            // If the world rejects the set, the loop goes on to the next candidate instead of
            // failing outright.
            if (sl.method_8501(candidate, placeState)) {
                QuantumLogger.info("WORLD",
                    "placeBlockNear — placed " + block + " at " + candidate
                    + " (near companion feet=" + feet + ")");
                // The returned point is the block's horizontal centre at its bottom Y. For
                // example, block (3,64,-2) gives (3.5,64,-1.5).
                return java.util.Optional.of(new Pos3d(
                    candidate.method_10263() + 0.5,
                    candidate.method_10264(),
                    candidate.method_10260() + 0.5));
            }
        }
        QuantumLogger.info("WORLD",
            "placeBlockNear — no valid placement spot near feet=" + feet
            + " for " + block);
        return java.util.Optional.empty();
    }

    // Furnace ops delegate to {@link FurnaceOps}.
    @Override
    public int loadFurnaceInput(PlatformEntity me, Pos3d pos, String itemId, int count) {
        return FurnaceOps.loadFurnaceInput(me, pos, itemId, count);
    }


    @Override
    public int loadFurnaceFuel(PlatformEntity me, Pos3d pos, int wantedItems) {
        return FurnaceOps.loadFurnaceFuel(me, pos, wantedItems);
    }


    @Override
    public boolean activateFurnace(Pos3d pos) {
        return FurnaceOps.activateFurnace(pos);
    }


    @Override
    public java.util.Optional<RemovedItems> peekFurnaceOutput(Pos3d pos) {
        return FurnaceOps.peekFurnaceOutput(pos);
    }


    @Override
    public java.util.Optional<RemovedItems> takeFurnaceOutput(PlatformEntity me, Pos3d pos, int maxCount) {
        return FurnaceOps.takeFurnaceOutput(me, pos, maxCount);
    }


    @Override
    public void grantOwnerXp(PlatformEntity companion, int amount) {
        FurnaceOps.grantOwnerXp(companion, amount);
    }


    // Campfire items-on-top ops. Delegates to {@link CampfireOps}.
    @Override
    public int placeCampfireItem(PlatformEntity me, Pos3d pos, String itemId, int count) {
        return CampfireOps.placeCampfireItem(me, pos, itemId, count);
    }

    @Override
    public int clearCampfireSlots(Pos3d pos) {
        return CampfireOps.clearCampfireSlots(pos);
    }

    @Override
    public String getBlockId(Pos3d at) {
        return BuildOps.getBlockId(readableLevel(), at);
    }

    @Override
    public boolean isAir(Pos3d at) {
        return BuildOps.isAir(readableLevel(), at);
    }

    @Override
    public boolean isReplaceable(Pos3d at) {
        return BuildOps.isReplaceable(readableLevel(), at);
    }

    @Override
    public boolean isNaturalReplaceable(Pos3d at) {
        // Strict-natural subset of isReplaceable; see {@link BuildOps#isNaturalReplaceable}.
        return BuildOps.isNaturalReplaceable(readableLevel(), at);
    }

    @Override
    public boolean tryPlaceBuildBlock(PlatformEntity me, Pos3d target, String blockId, boolean creative) {
        // MP-with-bridge branch: relay the placement to the server through QuantumSyncClient.
        if (isMultiplayerWithBridge()) {
            // Only in this branch is input validated here. True means the relay was sent, not that
            // the server placed the block.
            if (target == null || blockId == null || blockId.isEmpty()) return false;
            QuantumSyncClient.relayPlaceBlock(target.x(), target.y(), target.z(), blockId);
            return true;
        }
        return BuildOps.tryPlaceBuildBlock(me, target, blockId, creative);
    }

    /**
     * True when there is no integrated server (remote multiplayer) and the sync bridge
     * is available.
     */
    private static boolean isMultiplayerWithBridge() {
        class_310 mc = class_310.method_1551();
        if (mc == null) return false;
        // A present integrated server means single player or LAN host, so the local path is used
        // even if the bridge exists.
        if (mc.method_1576() != null) return false;
        return QuantumSyncClient.isAvailable();
    }

    @Override
    public boolean isPassable(Pos3d at) {
        // Air or replaceable blocks count as passable; unloaded positions do not.
        if (at == null) return false;
        class_1937 level = readableLevel();
        if (level == null) return false;
        class_2338 pos = class_2338.method_49637(at.x(), at.y(), at.z());
        // Unloaded chunks are never read, so querying them does not trigger chunk loading.
        if (!level.method_22340(pos)) return false;
        class_2680 state = level.method_8320(pos);
        return state.method_26215() || state.method_45474();
    }

    @Override
    public boolean isLavaOrWater(Pos3d at) {
        // True iff the cell holds water or lava, still or flowing. Falls back to false on
        // unloaded chunks.
        if (at == null) return false;
        class_1937 level = readableLevel();
        if (level == null) return false;
        class_2338 pos = class_2338.method_49637(at.x(), at.y(), at.z());
        if (!level.method_22340(pos)) return false;
        class_3610 fluid = level.method_8316(pos);
        // Covers still and flowing forms of both fluids. Other fluids return false.
        return fluid.method_39360(class_3612.field_15908) || fluid.method_39360(class_3612.field_15907)
            || fluid.method_39360(class_3612.field_15910) || fluid.method_39360(class_3612.field_15909);
    }

    @Override
    public boolean blockMatches(Pos3d at, java.util.List<String> blockIds) {
        return WorldQueries.blockMatches(readableLevel(), at, blockIds);
    }

    @Override
    public BlockType getBlockTypeAt(Pos3d at) {
        // Single block-state read returns the categorical BlockType; missing input, level or
        // unloaded positions read as AIR.
        if (at == null) return BlockType.AIR;
        class_1937 level = readableLevel();
        if (level == null) return BlockType.AIR;
        class_2338 pos = class_2338.method_49637(at.x(), at.y(), at.z());
        // Unloaded cells read as AIR, so callers cannot tell them apart from real air.
        if (!level.method_22340(pos)) return BlockType.AIR;
        class_2680 state = level.method_8320(pos);
        return BlockCatalog.categorize(state.method_26204());
    }

    /**
     * Resolve the read-only level we should consult for any world query:
     *
     * <p>1. Active companion's level first.</p>
     * <p>2. Integrated server overworld (SP host) when no companion level is available.</p>
     * <p>3. Client level otherwise (multiplayer).</p>
     */
    private class_1937 readableLevel() {
        FabricCompanionEntity ent = active.get();
        // The companion's level comes first, so queries follow its dimension rather than the
        // overworld.
        if (ent != null && ent.method_73183() != null) return ent.method_73183();
        // Fall through: SP integrated-server level
        class_310 mc = class_310.method_1551();
        if (mc == null) return null;
        MinecraftServer server = mc.method_1576();
        // This is always the overworld, even if the player is in another dimension, while no
        // companion exists.
        if (server != null) return server.method_30002();
        // Fallback: multiplayer client level
        if (mc.field_1687 != null) return mc.field_1687;
        return null;
    }

    @Override
    public java.util.Optional<PlatformTarget> findNearestMob(String mobId, Pos3d origin, int radius) {
        return EntityQueries.findNearestMob(readableLevel(), active.get(), mobId, origin, radius);
    }

    @Override
    public java.util.Optional<PlatformTarget> findNearestHostile(Pos3d origin, int radius) {
        return EntityQueries.findNearestHostile(readableLevel(), active.get(), origin, radius);
    }

    @Override
    public java.util.List<PlatformTarget> findAllHostilesInRadius(Pos3d origin, int radius) {
        return EntityQueries.findAllHostilesInRadius(readableLevel(), active.get(), origin, radius);
    }

    @Override
    public java.util.Optional<FusingCreeperHandle> findFusingCreeper(Pos3d origin, double radius) {
        return EntityQueries.findFusingCreeper(readableLevel(), active.get(), origin, radius);
    }

    @Override
    public java.util.Optional<PlatformTarget> findTargetById(int entityId) {
        return EntityQueries.findTargetById(readableLevel(), entityId);
    }

    @Override
    public void assignTask(Task task) {
        // Three-way routing:
        //
        // 1. MP-with-bridge: no local companion entity — feed the client-local PhantomTaskDriver.
        // 2. Local live companion: bounce to the server thread and set the brain's current task.
        // 3. No companion alive: park as pendingTask.
        if (task == null) return;
        com.priviza.quantum.tasks.PhantomTaskDriver clientDriver =
            com.priviza.quantum.platform.fabric.v1_21_11.multiplayer.QuantumSyncClient.getPhantomDriver();
        // A phantom driver takes priority over any local entity, so in bridge mode the local
        // routes below are never reached.
        if (clientDriver != null) {
            QuantumLogger.info("ENTITY",
                "assignTask — MP-with-bridge mode; routing " + task.description()
                + " to PhantomTaskDriver (no local active companion in MP)");
            clientDriver.assignTask(task);
            return;
        }
        FabricCompanionEntity ent = active.get();
        // A dead but still-referenced companion is treated like no companion, and the task is
        // parked.
        if (ent != null && ent.method_5805()) {
            // Bounce to the server thread so we mutate the brain queue on the authoritative side.
            class_310 mc = class_310.method_1551();
            // With a live companion but no client or server, the task is dropped rather than
            // parked.
            if (mc == null) return;
            MinecraftServer server = mc.method_1576();
            if (server == null) {
                // No integrated server: not handled here.
                QuantumLogger.warn("ENTITY",
                    "assignTask — no integrated server (multiplayer not supported)");
                return;
            }
            server.execute(() -> {
                // Re-check; the entity may have died between caller's read and server tick.
                FabricCompanionEntity stillThere = active.get();
                // The entity is re-read from the active slot, not the captured one, so a companion
                // respawned in between receives the task.
                if (stillThere == null || !stillThere.method_5805()) {
                    QuantumLogger.warn("ENTITY",
                        "assignTask (server-thread) — companion gone before task could land");
                    return;
                }
                CompanionBrain brain = stillThere.getCompanionBrain();
                if (brain == null) {
                    QuantumLogger.warn("ENTITY",
                        "assignTask (server-thread) — companion has no brain; this is a bug");
                    return;
                }
                QuantumLogger.info("ENTITY",
                    "assignTask landing — " + task.description() + " for owner=" + brain.ownerName());
                // setCurrent replaces whatever task was running. enqueueTask is the appending
                // variant.
                brain.queue().setCurrent(task);
            });
            return;
        }
        // No companion alive. Park as pendingTask for the next spawn.
        pendingTask.set(task);
        QuantumLogger.info("ENTITY",
            "assignTask — no active companion yet; parking " + task.description() +
            " as pendingTask for the next spawn lambda");
    }

    @Override
    public void enqueueTask(Task task) {
        // Chain a follow-up onto the currently-active task instead of replacing it.
        if (task == null) return;
        com.priviza.quantum.tasks.PhantomTaskDriver clientDriver =
            com.priviza.quantum.platform.fabric.v1_21_11.multiplayer.QuantumSyncClient.getPhantomDriver();
        if (clientDriver != null) {
            QuantumLogger.info("ENTITY",
                "enqueueTask — MP-with-bridge; appending " + task.description() + " to phantom queue");
            clientDriver.enqueueTask(task);
            return;
        }
        FabricCompanionEntity ent = active.get();
        // Unlike assignTask, there is no parking, so follow-ups issued before spawn are lost.
        if (ent == null || !ent.method_5805()) {
            // No current task to chain onto; the follow-up is dropped.
            QuantumLogger.info("ENTITY",
                "enqueueTask — no companion alive; dropping follow-up " + task.description());
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        MinecraftServer server = mc.method_1576();
        if (server == null) {
            QuantumLogger.warn("ENTITY", "enqueueTask — no integrated server");
            return;
        }
        server.execute(() -> {
            FabricCompanionEntity stillThere = active.get();
            // The server-side drops are silent, unlike assignTask's logged warnings.
            if (stillThere == null || !stillThere.method_5805()) return;
            CompanionBrain brain = stillThere.getCompanionBrain();
            if (brain == null) return;
            brain.queue().enqueue(task);
        });
    }

    @Override
    public void cancelTask(String reason) {
        com.priviza.quantum.tasks.PhantomTaskDriver clientDriver =
            com.priviza.quantum.platform.fabric.v1_21_11.multiplayer.QuantumSyncClient.getPhantomDriver();
        if (clientDriver != null) {
            clientDriver.cancelCurrent(reason);
            return;
        }
        FabricCompanionEntity ent = active.get();
        if (ent == null || !ent.method_5805()) return;
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        MinecraftServer server = mc.method_1576();
        if (server == null) return;
        // Null is replaced before capture, so the queue never receives a null reason.
        String safeReason = reason == null ? "(no reason)" : reason;
        server.execute(() -> {
            FabricCompanionEntity stillThere = active.get();
            // There is no liveness re-check here, unlike the enqueue and assign paths. A dead but
            // still-active entity still has its task cancelled.
            if (stillThere == null) return;
            CompanionBrain brain = stillThere.getCompanionBrain();
            if (brain == null) return;
            brain.queue().cancelCurrent(safeReason);
        });
    }

    @Override
    public int takeFromOwner(String nameSubstring, int count) {
        return OwnerInventoryBridge.takeFromOwner(nameSubstring, count);
    }

    @Override
    public int giveToOwner(String itemId, int count) {
        return OwnerInventoryBridge.giveToOwner(itemId, count);
    }

    @Override
    public java.util.List<Pos3d> scanConnectedLogs(Pos3d startLog, int cap) {
        return WorldQueries.scanConnectedLogs(readableLevel(), startLog, cap);
    }

    @Override
    public java.util.Optional<com.priviza.quantum.entity.ItemDropRef> findNearestItemDrop(
            String nameSubstring, Pos3d origin, int radius) {
        return WorldQueries.findNearestItemDrop(readableLevel(), nameSubstring, origin, radius);
    }

    @Override
    public int absorbItemDrop(int entityId, PlatformEntity into) {
        return WorldQueries.absorbItemDrop(readableLevel(), entityId, into);
    }

    @Override
    public double playerToCompanionDistance() {
        class_310 mc = class_310.method_1551();
        // Infinity means no player or no live companion, so distance-threshold checks fail
        // naturally without a special case.
        if (mc == null || mc.field_1724 == null) return Double.POSITIVE_INFINITY;
        FabricCompanionEntity comp = active.get();
        if (comp == null || !comp.method_5805()) return Double.POSITIVE_INFINITY;
        double dx = mc.field_1724.method_23317() - comp.method_23317();
        double dy = mc.field_1724.method_23318() - comp.method_23318();
        double dz = mc.field_1724.method_23321() - comp.method_23321();
        // This is straight-line distance including vertical. For example, offsets (3,4,0) give
        // 5.0.
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
