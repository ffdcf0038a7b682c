package com.priviza.quantum.entity;

import com.priviza.quantum.data.BlockType;
import com.priviza.quantum.tasks.Task;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Platform-agnostic window into the world the Companion lives in.
 */
public interface PlatformWorld {
    // ── Entity lifecycle ──────────────────────────────────────────────────────

    /**
     * Spawn the companion at {@code at}. Returns the spawned entity if successful,
     * empty if the platform impl did not spawn one.
     *
     * @param at         world position
     * @param ownerUuid  owner player UUID
     * @param ownerName  owner display name
     * @return the spawned entity, or empty if not spawned this call
     */
    Optional<PlatformEntity> spawnCompanion(Pos3d at, UUID ownerUuid, String ownerName);

    /** Despawn the active companion if one exists. */
    void despawnActiveCompanion();

    /** Open the equipment GUI for the active companion. No-op default. */
    default void openEquipmentMenu() {}

    /** Currently active companion entity, if any. */
    Optional<PlatformEntity> getActiveCompanion();

    // ── Player lookup ─────────────────────────────────────────────────────────

    /** Current position of the owner player. */
    Optional<Pos3d> currentPlayerPosition();

    /** The player's spawn position, if known. */
    Optional<Pos3d> currentPlayerSpawnPos();

    /** The block the player is looking at within {@code maxReach}. */
    Optional<Pos3d> currentPlayerLookingAtBlock(int maxReach);

    /** True if the player is currently sprinting. */
    boolean currentPlayerIsSprinting();

    // ── Block lookup ──────────────────────────────────────────────────────────

    /**
     * Search for the nearest block of any of the given types within (hRad, vRad)
     * of {@code origin}, skipping {@code excludePositions}. Returns empty if no match found.
     */
    Optional<Pos3d> findNearestBlock(List<String> blockIds, Pos3d origin, int hRad, int vRad, List<Pos3d> excludePositions);

    /** Variant of {@link #findNearestBlock} with a wider search strategy. */
    Optional<Pos3d> findNearestBlockExpansive(List<String> blockIds, Pos3d origin, int hRad, int vRad, List<Pos3d> excludePositions);

    /** Variant of {@link #findNearestBlock} that accounts for occlusion. */
    Optional<Pos3d> findNearestBlockOccluded(List<String> blockIds, Pos3d origin, int hRad, int vRad, List<Pos3d> excludePositions);

    /** True if the block at {@code pos} is passable. */
    boolean isPassable(Pos3d pos);

    /** True if the block at {@code pos} is lava or water. */
    boolean isLavaOrWater(Pos3d pos);

    /** True if the block at {@code pos} matches one of the given block ids. */
    boolean blockMatches(Pos3d pos, List<String> ids);

    /** The {@code BlockType} category at {@code pos}. */
    BlockType getBlockTypeAt(Pos3d pos);

    // ── Entity lookup ─────────────────────────────────────────────────────────

    /** Nearest mob matching {@code mobName} within {@code radius}. */
    Optional<PlatformTarget> findNearestMob(String mobName, Pos3d origin, int radius);

    /** Nearest hostile mob within {@code radius}. */
    Optional<PlatformTarget> findNearestHostile(Pos3d origin, int radius);

    /** Every hostile mob within {@code radius}. */
    List<PlatformTarget> findAllHostilesInRadius(Pos3d origin, int radius);

    /** Nearest fusing creeper within {@code radius}. Default returns empty. */
    default Optional<FusingCreeperHandle> findFusingCreeper(Pos3d origin, double radius) {
        // With this default no creeper is ever reported, so fuse-avoidance callers see nothing
        // unless the platform overrides it.
        return Optional.empty();
    }

    /** Find an entity by id. */
    Optional<PlatformTarget> findTargetById(int entityId);

    // ── Block placement ───────────────────────────────────────────────────────

    /** Place a block of {@code blockId} near {@code me}. Returns the placed position, if any. */
    Optional<Pos3d> placeBlockNear(PlatformEntity me, String blockId);

    /** Block id at {@code at}. Default reports air. */
    default String getBlockId(Pos3d at) {
        // The default ignores at and reports air for every position.
        return "minecraft:air";
    }

    default boolean isAir(Pos3d at) {
        // The default answers false for every position.
        return false;
    }

    default boolean isReplaceable(Pos3d at) {
        // The default answers false for every position, so nothing is treated as replaceable
        // unless overridden.
        return false;
    }

    default boolean isNaturalReplaceable(Pos3d at) {
        // Same default: false everywhere, so natural blocks are never treated as replaceable
        // unless overridden.
        return false;
    }

    /**
     * Place one block of {@code blockId} at {@code target} for {@code me}.
     * Returns true on successful placement. Default returns false.
     */
    default boolean tryPlaceBuildBlock(PlatformEntity me, Pos3d target, String blockId, boolean creative) {
        // The default never places, whatever creative is. Callers must treat false as "nothing
        // placed" and not retry forever on it.
        return false;
    }

    // ── Owner writeback ───────────────────────────────────────────────────────

    /** Give up to {@code count} items of {@code itemId} to the owner. Returns the count given. */
    int giveToOwner(String itemId, int count);

    /** Take up to {@code count} items of {@code itemId} from the owner. Returns the count taken. */
    int takeFromOwner(String itemId, int count);

    /** Distance between the player and the companion. */
    double playerToCompanionDistance();

    // ── Tree scan ─────────────────────────────────────────────────────────────

    /** Scan for up to {@code maxCount} log positions connected to {@code origin}. */
    List<Pos3d> scanConnectedLogs(Pos3d origin, int maxCount);

    // ── Ground items ──────────────────────────────────────────────────────────

    /** Nearest item drop matching {@code itemTypeKey} within {@code radius} of {@code origin}. */
    Optional<ItemDropRef> findNearestItemDrop(String itemTypeKey, Pos3d origin, int radius);

    /** Move the item drop into {@code recipient}'s inventory. Returns the number of items absorbed. */
    int absorbItemDrop(int itemEntityId, PlatformEntity recipient);

    // ── Furnace interaction ───────────────────────────────────────────────────

    /**
     * Place input into the furnace at {@code pos} from the companion's inventory.
     * @return count of items transferred.
     */
    default int loadFurnaceInput(PlatformEntity me, Pos3d pos, String itemId, int count) { return 0; }
    /**
     * Loads up to wantedItems fuel items into the furnace at pos and returns the count moved. Like
     * the other furnace and campfire defaults, zero, false or empty means nothing happened.
     */
    default int loadFurnaceFuel(PlatformEntity me, Pos3d pos, int wantedItems) { return 0; }

    /** Start the furnace at {@code pos}. Returns true on success. */
    default boolean activateFurnace(Pos3d pos) { return false; }

    /** Peek at the furnace output slot without removing. */
    default Optional<RemovedItems> peekFurnaceOutput(Pos3d pos) { return Optional.empty(); }

    /** Take up to {@code maxCount} items from the furnace output slot into the companion's inventory. */
    default Optional<RemovedItems> takeFurnaceOutput(PlatformEntity me, Pos3d pos, int maxCount) {
        // The default takes nothing, so an unimplemented platform always reports an empty output
        // slot.
        return Optional.empty();
    }

    /** Grant {@code amount} XP to the owner. No-op default. */
    default void grantOwnerXp(PlatformEntity companion, int amount) {}

    // ── Campfire ──────────────────────────────────────────────────────────────

    /** Place up to {@code count} items of {@code itemId} into the campfire at {@code pos}. Returns the count placed. */
    default int placeCampfireItem(PlatformEntity me, Pos3d pos, String itemId, int count) { return 0; }

    /**
     * Clear every campfire slot at {@code pos}.
     * @return total items unloaded.
     */
    default int clearCampfireSlots(Pos3d pos) { return 0; }

    // ── Task dispatch ─────────────────────────────────────────────────────────

    /** Assign a prebuilt task. */
    void assignTask(Task task);

    /** Cancel a task by id. */
    void cancelTask(String progressId);

    /** Enqueue a prebuilt task. */
    void enqueueTask(Task task);
}
