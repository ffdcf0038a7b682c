package com.priviza.quantum.entity;

import com.priviza.quantum.tasks.chains.FallSafetyTask;

import java.util.Map;
import java.util.UUID;

/**
 * Platform-agnostic view of the Companion entity as seen from the task layer.
 *
 * <p>The task layer calls only into this interface, so a concrete platform
 * implementation can be swapped without touching task code.
 */
public interface PlatformEntity {
    // ── Identity + position ───────────────────────────────────────────────────

    /** Per-instance entity id. */
    int entityId();

    /** Entity UUID. */
    UUID uuid();

    /** Current world position as a Pos3d snapshot. */
    Pos3d pos3d();

    /** Equivalent of vanilla {@code Entity.isAlive()}. */
    boolean method_5805();

    // ── Movement ──────────────────────────────────────────────────────────────

    /** Path toward {@code target} at {@code speed}. */
    void moveTo(Pos3d target, double speed);

    /** Stop any in-flight pathing. */
    void stopMoving();

    /** True if pathing is currently active. */
    boolean isPathing();

    // ── Aiming + interaction ──────────────────────────────────────────────────

    /** Turn to face {@code target}. */
    void lookAt(Pos3d target);

    /** Current eye position. */
    Pos3d eyePos();

    /** Play the main-arm swing animation. */
    void swingMainArm();

    /** Break the block at {@code pos}. Returns true on success. */
    boolean breakBlock(Pos3d pos);

    /** Instantly relocate the entity to {@code pos}. */
    void teleportTo(Pos3d pos);

    // ── Combat ────────────────────────────────────────────────────────────────

    /** Melee attack. Returns true if the attack fired. */
    boolean attack(PlatformTarget target);

    /** True if the entity has line of sight to {@code target}. */
    boolean hasLineOfSightTo(PlatformTarget target);

    // ── Vitals ────────────────────────────────────────────────────────────────

    /** True if current health is at max. */
    boolean isAtFullHealth();

    /** Current absolute HP. */
    float getCurrentHp();

    /** Trigger a jump. No-op default. */
    default void triggerJump() {}

    // ── Hunger ────────────────────────────────────────────────────────────────

    /** Current hunger level. */
    int getHungerLevel();

    /** Force-set hunger level. */
    void setHungerLevel(int level);

    // ── Inventory ─────────────────────────────────────────────────────────────

    /** True if main-hand currently holds an edible item. */
    boolean hasFoodInMainHand();

    /** True if the inventory holds an edible item; nothing is moved. */
    boolean hasFoodInInventory();

    /** Attempt to consume the currently-held main-hand edible. Returns true if the action fired. */
    boolean tryEatMainHandFood();

    /** True if the companion is in the middle of eating. */
    boolean isEating();

    /** Total slot count in the main inventory. */
    int inventorySize();

    /** Number of slots that hold a non-empty stack. */
    int inventoryUsedSlots();

    /** Compact human-readable inventory summary. */
    String inventoryVerbalSummary();

    /** Fuller inventory summary for prompt context. */
    String inventoryContextSummary();

    /** Count of items matching {@code itemIdSubstring} across the main inventory. */
    int inventoryCountOf(String itemIdSubstring);

    /** Insert up to {@code count} items of {@code itemId}. Returns the actual insertion count. */
    int inventoryInsertById(String itemId, int count);

    /** Snapshot of the inventory as {@code itemId -> totalCount}. */
    Map<String, Integer> inventorySnapshot();

    /** Remove up to {@code count} items matching {@code itemName}. Returns the count removed. */
    int inventoryRemoveByName(String itemName, int count);

    /**
     * Like {@link #inventoryRemoveByName} but also reports the item id of the removed stack.
     */
    RemovedItems inventoryRemoveByNameDetailed(String itemName, int count);

    /** Drop up to {@code count} items of {@code itemIdSubstring} into the world. Returns the count dropped. */
    int dropFromInventory(String itemIdSubstring, int count);

    /** Drop every inventory stack at the companion's feet. */
    void dropAllAtFeet();

    /**
     * Equip the best food in inventory to main hand.
     *
     * @return true if food was found and equipped (or already equipped)
     */
    boolean equipBestFoodToMainHand();

    /**
     * Break a block at {@code pos} and collect its drops.
     *
     * @param pos block to break
     * @return true if the block was broken
     */
    boolean breakBlockAndCollect(Pos3d pos);

    /**
     * Place scaffolding towards {@code pos}.
     *
     * @return true if a block was placed
     */
    boolean scaffoldTowards(Pos3d pos);

    /**
     * Clear leaves around the companion's feet.
     *
     * @param radius horizontal radius in blocks
     * @param height how far above feet to scan
     * @return count of leaf blocks cleared
     */
    int clearLeavesAroundFeet(int radius, int height);

    /**
     * Break the block below the entity's feet.
     *
     * @return true if a block was broken
     */
    boolean pillarDown();

    /** Equip the best tool for {@code blockId} to main hand. Returns true if a suitable tool is held. */
    boolean equipBestToolFor(String blockId);

    /**
     * Equip the best weapon in inventory to main hand.
     *
     * @return true if a weapon was equipped (or already in main hand); false if none.
     */
    boolean equipBestWeapon();

    /** Try to place a torch. Returns true if one was placed. */
    boolean tryPlaceTorch();

    // ── Mining pacing ─────────────────────────────────────────────────────────

    /** Estimated ticks to break the block at {@code pos} with the current main-hand item. */
    int estimatedBreakTicks(Pos3d pos);

    // ── Shield ────────────────────────────────────────────────────────────────

    /** True if the companion has a shield. */
    boolean hasShield();

    /** True if the companion's shield is currently raised. */
    boolean isShieldRaised();

    /** Begin raising the shield. */
    void raiseShield();

    /** Lower the shield. */
    void lowerShield();

    /** True if the companion has a ranged weapon. */
    boolean hasRangedWeapon();

    /** Fire one shot at {@code target}. Returns true if a shot was fired. */
    boolean fireArrowAt(PlatformTarget target);

    // ── Weapon durability ─────────────────────────────────────────────────────

    /** Item id of the main-hand item. */
    String getMainHandItemId();

    /** Durability damage of the main-hand item. */
    int getMainHandDurabilityDamage();

    /** Apply one swing's worth of durability damage to the main-hand item. */
    void damageMainHandFromSwing();

    /** Equip the companion with armor. Returns a summary string. */
    String suitUp();

    /** Equip the owner with armor. Returns a summary string. */
    String suitOwnerUp();

    // ── Playtime stats ────────────────────────────────────────────────────────

    /** Adds {@code items} to the mined counters. */
    void recordMined(int items);

    /** Increments the eaten counter. */
    void recordEaten();

    /** Increments the kill counter. */
    void recordKill();

    /** Increments the death counter. */
    void recordDeath();

    /** Adds {@code items} to the crafted counters. */
    void recordCrafted(int items);

    /** Adds {@code items} to the smelted counters. */
    void recordSmelted(int items);

    // ── Fall-safety primitives ────────────────────────────────────────────────

    /** Vertical velocity. Negative = falling. */
    double getVelocityY();

    /** Vanilla fall-distance accumulator. */
    float getFallDistance();

    /** True if the entity is standing on the ground. */
    boolean isOnGround();

    /** True if the entity is in water. */
    boolean method_5799();

    /** True if the entity is climbing. */
    boolean isClimbing();

    /** Distance from the entity down to the ground. */
    int getDistanceToGround();

    /** Return the FallSafetyTask instance, creating it if needed. */
    FallSafetyTask createOrGetFallSafetyTask();
}
