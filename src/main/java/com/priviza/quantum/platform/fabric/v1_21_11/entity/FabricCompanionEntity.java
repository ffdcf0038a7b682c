package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.CompanionBrain;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformTarget;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.entity.RemovedItems;
import com.priviza.quantum.tasks.chains.FallSafetyTask;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1347;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_7923;

/**
 * 1.21.11 entity wrapper. Owns a CompanionBrain. The entity's vanilla contract
 * is expressed through method_* names. Bridge methods forward to core
 * interfaces (PlatformEntity).
 */
public class FabricCompanionEntity extends class_1314 implements PlatformEntity {

    /** Skin identifier synced to the client. */
    public static final class_2940<String> SKIN_ID = class_2945.method_12791(FabricCompanionEntity.class,
            class_2943.field_13326);
    /** Stringified owner UUID, "" if unowned. */
    public static final class_2940<String> OWNER_UUID = class_2945.method_12791(FabricCompanionEntity.class,
            class_2943.field_13326);
    /**
     * Hunger level (0..20) synced to the client. Mirrors the server-side
     * {@link #hungerLevel} field — setHungerLevel keeps both in lock-step.
     */
    public static final class_2940<Integer> HUNGER_LEVEL = class_2945.method_12791(FabricCompanionEntity.class,
            class_2943.field_13327);

    /**
     * Starts with an all-zero owner UUID set in the constructor; replaced through
     * setCompanionBrain, which ignores null.
     */
    private CompanionBrain companionBrain;

    // Server-side hunger value; kept in sync with HUNGER_LEVEL whenever the server modifies it.
    int hungerLevel = MAX_HUNGER;

    /** Ticks since last hunger drain (server-side counter). */
    int ticksSinceHungerDrain = 0;

    /** Ticks since last passive HP heal. See {@link #HP_REGEN_TICKS}. */
    int ticksSinceHpRegen = 0;
    /** Passive HP regen interval in ticks. */
    static final int HP_REGEN_TICKS = 80;

    /** Ticks since last NBT auto-save. See {@link #INV_AUTOSAVE_TICKS}. */
    int ticksSinceInvAutoSave = 0;
    /** Auto-save every 30 seconds (600 ticks). */
    static final int INV_AUTOSAVE_TICKS = 600;

    /** True once the spawn bonus has been applied to this entity. */
    boolean spawnGrantApplied = false;

    private final CompanionInventory inventory = new CompanionInventory();
    private final CompanionStats stats = new CompanionStats();

    /**
     * Per-entity flag set by voice despawn commands so the despawn is treated
     * as deliberate.
     */
    private boolean despawningByVoice = false;

    /**
     * LIFO scaffolding stack of placed blocks, shared with {@link MobilityOps}.
     */
    private final Deque<class_2338> scaffoldStack = new ArrayDeque<>();

    /** Maximum hunger level. */
    public static final int MAX_HUNGER = 20;

    /**
     * Ticks between hunger drain steps.
     *
     * <p>Overridable via {@code -Dquantum.hunger_drain_ticks=N}; defaults to 120.
     */
    static final int HUNGER_DRAIN_TICKS = Integer.parseInt(
            System.getProperty("quantum.hunger_drain_ticks", "120"));

    /**
     * The type parameter is widened to class_1314, so the registry's
     * FabricCompanionEntity::new reference fits this signature.
     */
    public FabricCompanionEntity(class_1299<? extends class_1314> type, class_1937 level) {
        super(type, level);
        // The placeholder brain has no owner data synced, because OWNER_UUID is written only in
        // setCompanionBrain.
        this.companionBrain = new CompanionBrain(new java.util.UUID(0L, 0L), "Owner");

        this.method_5971();
        this.method_5952(true);
    }

    /** Never despawns based on distance. */
    public boolean method_5974(double distanceSquared) { return false; }

    /** Accepts any non-empty item. */
    public boolean method_20820(class_3218 level, class_1799 stack) {
        // Every non-empty stack is accepted; filtering, if any, is left to
        // CompanionEntityOps.pickUpItem.
        return !stack.method_7960();
    }

    /** Item pickup is handled by {@link CompanionEntityOps#pickUpItem}. */
    protected void method_5949(class_3218 level, class_1542 itemEntity) {
        CompanionEntityOps.pickUpItem(this, level, itemEntity);
    }

    /**
     * Each tracked value gets its default here, so later reads of SKIN_ID, OWNER_UUID or
     * HUNGER_LEVEL always find a value, even before any setter runs.
     */
    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // Default to the bundled "default" skin id.
        builder.method_56912(SKIN_ID, "default");
        // An empty string means unowned; setCompanionBrain writes the owner UUID's string form.
        builder.method_56912(OWNER_UUID, "");
        // Initial hunger = full.
        builder.method_56912(HUNGER_LEVEL, MAX_HUNGER);
    }

    /**
     * Internal sink for {@link #setHungerLevel(int)}. Writes the clamped value
     * to the tracked data so the client sees it, and mirrors it to the local
     * field for server-side reads.
     */
    void setHungerLevelInternal(int level) {
        // Clamps to 0..MAX_HUNGER, so -5 is stored as 0 and 25 as 20.
        int clamped = Math.max(0, Math.min(MAX_HUNGER, level));
        // The field is written before the tracked data, so a server read stays correct even if the
        // tracked write throws.
        hungerLevel = clamped;
        try {
            field_6011.method_12778(HUNGER_LEVEL, clamped);
        } catch (Throwable ignored) {
            // Tracked data failures are ignored; the {@link #hungerLevel} field carries the value.
        }
    }

    protected void method_5959() {
        // Swim goal so the companion stays afloat in water.
        this.field_6201.method_6277(0, new class_1347(this));
    }

    /**
     * Attribute values must match the text logged by FabricEntityRegistry.registerAttributes,
     * which repeats them as literals.
     */
    public static class_5132.class_5133 createAttributes() {
        return class_1314.method_26828()
                .method_26868(class_5134.field_23716, 20.0)
                .method_26868(class_5134.field_23719, 0.3)
                .method_26868(class_5134.field_23717, 48.0)
                .method_26868(class_5134.field_23721, 2.0);
    }

    public boolean method_5810() { return false; }

    protected float method_6120() { return 0.95f; }

    /**
     * Per-tick update: vitals, brain tick (failures are logged, not rethrown),
     * then inventory auto-save.
     */
    @Override
    public void method_5773() {
        // Vanilla ticks first, then vitals, then the brain, then auto-save, so the brain sees
        // vitals for this tick and the save sees the brain's changes.
        super.method_5773();
        CompanionVitalsOps.tickVitals(this);
        // A brain error is logged and swallowed, so auto-save still runs on that tick and the
        // entity keeps ticking.
        if (this.companionBrain != null) {
            try { this.companionBrain.tick(this, this.field_6012); }
            catch (Throwable t) { QuantumLogger.warn("ENTITY", "brain.tick threw — " + t.getClass().getSimpleName() + ": " + t.getMessage()); }
        }
        CompanionStateOps.tickAutoSave(this);
    }

    @Override
    protected void method_5652(class_11372 view) {
        super.method_5652(view);
        // Companion state is written after vanilla data and read in the same order below.
        CompanionStateOps.writeNbt(this, view);
    }

    @Override
    protected void method_5749(class_11368 view) {
        super.method_5749(view);
        CompanionStateOps.readNbt(this, view);
    }

    public CompanionBrain getCompanionBrain() { return companionBrain; }

    /** Replaces the brain and syncs its owner UUID to the tracked data. */
    public void setCompanionBrain(CompanionBrain newBrain) {
        if (newBrain == null) return;
        this.companionBrain = newBrain;
        // A brain without an owner leaves the previous OWNER_UUID value in place.
        if (newBrain.ownerUuid() != null) {
            this.field_6011.method_12778(OWNER_UUID, newBrain.ownerUuid().toString());
        }
    }

    // ── PlatformEntity bridge (core-portable contract) ───────────────────────

    @Override public int entityId() { return this.method_5628(); }
    @Override public UUID uuid() { return this.method_5667(); }
    @Override public Pos3d pos3d() {
        return new Pos3d(this.method_23317(), this.method_23318(), this.method_23321());
    }
    /**
     * Alive also requires the entity not to be removed, matching FabricLivingTarget.isAlive.
     */
    @Override public boolean method_5805() { return super.method_5805() && !this.method_31481(); }

    @Override public void moveTo(Pos3d target, double speed) {
        CompanionEntityOps.moveTo(this, target, speed);
    }

    @Override public void stopMoving() {
        CompanionEntityOps.stopMoving(this);
    }

    @Override public boolean isPathing() {
        return CompanionEntityOps.isPathing(this);
    }

    @Override public void lookAt(Pos3d focus) {
        CompanionEntityOps.lookAt(this, focus);
    }

    @Override public Pos3d eyePos() { return CompanionEntityOps.eyePos(this); }

    @Override public void swingMainArm() {
        CompanionEntityOps.swingMainArm(this);
    }

    @Override public boolean breakBlock(Pos3d at) {
        return CompanionEntityOps.breakBlock(this, at);
    }

    @Override public void teleportTo(Pos3d to) {
        CompanionEntityOps.teleportTo(this, to);
    }

    // ── Actions surface ───────────────────────────────────────────────────────

    public CompanionStats stats() { return stats; }
    @Override public void recordMined(int stacks) { stats.logMined(stacks); }
    @Override public void recordEaten() { stats.logEaten(); }
    @Override public void recordKill() { stats.logKill(); }
    @Override public void recordDeath() { stats.logDeath(); }
    @Override public void recordCrafted(int outputs) { stats.logCrafted(outputs); }
    @Override public void recordSmelted(int outputs) { stats.logSmelted(outputs); }

    @Override public boolean hasShield() {
        return CompanionCombatOps.hasShield(this);
    }
    @Override public boolean isShieldRaised() { return this.method_6039(); }
    @Override public void raiseShield() {
        CompanionCombatOps.raiseShield(this);
    }
    @Override public void lowerShield() {
        CompanionCombatOps.lowerShield(this);
    }

    @Override public boolean hasRangedWeapon() {
        return CompanionCombatOps.hasRangedWeapon(this);
    }
    @Override public boolean fireArrowAt(PlatformTarget target) {
        return CompanionCombatOps.fireArrowAt(this, target);
    }

    @Override public String suitUp() {
        return SuitUpOps.suitUp(this, inventory);
    }

    @Override public String suitOwnerUp() {
        return SuitOwnerUpOps.suitOwnerUp(this, inventory);
    }

    @Override public String getMainHandItemId() {
        class_1799 m = this.method_6047();
        // An empty hand gives "", otherwise the registry id of the held item.
        return m.method_7960() ? "" : class_7923.field_41178.method_10221(m.method_7909()).toString();
    }

    @Override public int getMainHandDurabilityDamage() {
        class_1799 m = this.method_6047();
        // Returns -1 for an empty hand or an item with no durability, so 0 still means an
        // undamaged damageable item.
        if (m.method_7960() || m.method_7936() <= 0) return -1;
        return m.method_7919();
    }

    @Override public void damageMainHandFromSwing() {
        CompanionEntityOps.damageMainHandFromSwing(this);
    }

    // ── Equipment slots, damage and death hooks ───────────────────────────────

    @Override
    public void method_6078(class_1282 source) {
        // Deaths are counted before vanilla death handling runs.
        stats.logDeath();
        // Saved now, as the next spawn restores the last capture and the autosave may not run again.
        FabricWorld w = FabricWorld.instance();
        if (w != null && companionBrain != null) w.captureInventorySilent(companionBrain.ownerUuid(), this);
        super.method_6078(source);
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return CompanionStateOps.getItemBySlot(this, slot, super.method_6118(slot));
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        // CompanionStateOps handles the slot when it returns true; otherwise vanilla storage is
        // used.
        if (!CompanionStateOps.setItemSlotIfNamed(this, slot, stack)) {
            super.method_5673(slot, stack);
        }
    }

    @Override
    public void method_6116(class_1304 slot, class_1799 oldItem, class_1799 newItem) {
        super.method_6116(slot, oldItem, newItem);
        CombatHooksOps.logEquipUpdate(this, slot, oldItem, newItem);
    }

    @Override
    public boolean method_64397(class_3218 serverWorld, class_1282 source, float amount) {
        // Snapshot health and armor before vanilla applies the damage.
        float hpBefore = this.method_6032();
        // Health and armor are captured first, because super applies the damage and changes both
        // before the retaliation step reads them.
        int armorValue = this.method_6096();
        // Shield damage is applied before super, ahead of vanilla's own damage handling.
        CompanionVitalsOps.applyShieldDamageBeforeSuper(this, source, amount);
        boolean result = super.method_64397(serverWorld, source, amount);
        // When struck, retaliate immediately.
        if (result && amount > 0) {
            CompanionVitalsOps.afterHurtRetaliate(this, source, amount, hpBefore, armorValue);
        }
        return result;
    }

    @Override
    protected void method_6074(class_3218 world, class_1282 source, float amount) {
        // Recomputes the damage after armor, magic reduction and absorption, to decide whether a
        // totem save happens before vanilla applies it; e.g. 10 after reductions minus 4
        // absorption gives 6.
        if (!this.method_5679(world, source) && this.method_6032() > 0) {
            float postArmor = this.method_6132(source, amount);
            float postMagic = this.method_6036(source, postArmor);
            float postAbsorption = Math.max(0, postMagic - this.method_6067());
            // A totem save skips vanilla damage completely.
            if (CombatHooksOps.tryTotemSave(this, world, source, amount, postAbsorption)) {
                return;
            }
        }
        super.method_6074(world, source, amount);
    }

    @Override
    public boolean isAtFullHealth() {
        return this.method_6032() >= this.method_6063();
    }

    @Override
    public float getCurrentHp() {
        return super.method_6032();
    }

    @Override
    public void triggerJump() {
        try {
            // Failures are swallowed so a jump request can never break the caller.
            this.method_5993().method_6233();
        } catch (Throwable ignored) { /* keep going; never crash the goal */ }
    }

    @Override
    public boolean method_5874(class_3218 world, class_1309 target, class_1282 source) {
        boolean result = super.method_5874(world, target, source);
        // Only kills vanilla confirms are counted.
        if (result) {
            stats.logKill();
        }
        return result;
    }

    @Override
    public int getHungerLevel() {
        // On the client the local field is never updated; read the synced tracked data instead.
        return this.method_73183().method_8608()
                ? this.field_6011.method_12789(HUNGER_LEVEL)
                : this.hungerLevel;
    }

    @Override
    public void setHungerLevel(int level) {
        setHungerLevelInternal(level);
    }

    @Override
    public boolean hasFoodInMainHand() {
        return CompanionEntityOps.hasFoodInMainHand(this);
    }

    @Override
    public boolean hasFoodInInventory() {
        return inventory.countMatching(CompanionInventory.anyFood()) > 0;
    }

    @Override
    public boolean tryEatMainHandFood() {
        return CompanionEntityOps.tryEatMainHandFood(this);
    }

    @Override
    public boolean isEating() {
        return CompanionEntityOps.isEating(this);
    }

    /**
     * Wraps the vanilla finish-using-item path so the food's nutrition is
     * applied to the companion's hunger level.
     */
    @Override
    protected void method_6040() {
        // Nutrition is read before super, since finishing the use can consume or replace the held
        // stack.
        int restoredNutrition = CompanionVitalsOps.snapshotNutritionBeforeUse(this);
        super.method_6040();
        CompanionVitalsOps.applyNutritionAfterUse(this, restoredNutrition);
    }

    /**
     * Player right-click: on the server, tries to open the chest GUI and falls
     * back to vanilla handling when that passes.
     */
    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // On the client the click is reported as handled and no GUI is opened there.
        if (player.method_73183().method_8608()) {
            return class_1269.field_5812;
        }
        class_1269 r = CompanionEntityOps.openChestGui(this, player, hand);
        // A passing result from the GUI attempt falls back to vanilla interaction; any other
        // result is returned as is.
        return r == class_1269.field_5811 ? super.method_5992(player, hand) : r;
    }

    /** Spawn-time gift of bread, applied at most once via {@link #spawnGrantApplied}. */
    public void grantStarterBreadIfNeeded() {
        CompanionVitalsOps.grantStarterBreadIfNeeded(this);
    }

    // ---------- Inventory surface ----------

    /** Direct handle to the inventory object. Package-private
     *  so callers outside this package go through the
     *  {@link PlatformEntity} interface. */
    CompanionInventory inventoryRaw() { return inventory; }

    /** Set by the voice {@code despawn} command. */
    public void markDespawningByVoice() { this.despawningByVoice = true; }

    /** Whether the entity is being despawned by voice command. */
    public boolean isDespawningByVoice() { return this.despawningByVoice; }

    /**
     * A fixed 49, not taken from the inventory object.
     */
    @Override public int inventorySize() { return CompanionInventory.SIZE; }
    @Override public int inventoryUsedSlots() { return inventory.usedSlots(); }
    @Override public String inventoryVerbalSummary() { return inventory.verbalSummary(); }

    @Override public String inventoryContextSummary() { return inventory.contextSummary(); }
    @Override public int inventoryCountOf(String nameSubstring) {
        // A null or blank query returns 0 instead of matching every item.
        if (nameSubstring == null || nameSubstring.isBlank()) return 0;
        return inventory.countMatching(CompanionInventory.nameContains(nameSubstring));
    }

    /** See {@link PlatformEntity#inventoryInsertById}. */
    @Override public int inventoryInsertById(String itemId, int count) {
        return CompanionInventoryOps.insertById(this, inventory, itemId, count);
    }

    @Override
    public java.util.Map<String, Integer> inventorySnapshot() {
        return CompanionInventoryOps.snapshot(inventory);
    }

    @Override
    public int inventoryRemoveByName(String nameSubstring, int count) {
        return CompanionInventoryOps.removeByName(inventory, nameSubstring, count);
    }

    @Override
    public com.priviza.quantum.entity.RemovedItems
    inventoryRemoveByNameDetailed(String nameSubstring, int count) {
        return CompanionInventoryOps.removeByNameDetailed(inventory, nameSubstring, count);
    }

    /** Drops matching items from the inventory into the world. */
    @Override
    public int dropFromInventory(String nameSubstring, int count) {
        return CompanionInventoryOps.dropFromInventory(this, inventory, nameSubstring, count);
    }

    /** Drops the whole inventory at the companion's feet. */
    @Override public void dropAllAtFeet() {
        CompanionInventoryOps.dropAllAtFeet(this, inventory);
    }

    /** Moves the best food item from the inventory into the main hand. */
    @Override
    public boolean equipBestFoodToMainHand() {
        return CompanionInventoryOps.equipBestFoodToMainHand(this, inventory);
    }

    /** Breaks the block at {@code at} and collects its drops into {@link #inventory}. */
    @Override
    public boolean breakBlockAndCollect(Pos3d at) {
        return CompanionInventoryOps.breakBlockAndCollect(this, inventory, at);
    }

    /** Places scaffolding from the inventory towards {@code target}. */
    @Override
    public boolean scaffoldTowards(Pos3d target) {
        return MobilityOps.scaffoldTowards(this, inventory, target);
    }

    /** Clears leaves in a region around the feet; returns the count broken. */
    @Override
    public int clearLeavesAroundFeet(int radius, int height) {
        return MobilityOps.clearLeavesAroundFeet(this, radius, height);
    }

    /** Descends by removing scaffolding below the companion. */
    @Override
    public boolean pillarDown() {
        return MobilityOps.pillarDown(this);
    }

    /** Package-private accessor for {@link MobilityOps}
     *  so the scaffold-stack Deque can be mutated without exposing it on
     *  the wider PlatformEntity interface. */
    Deque<class_2338> scaffoldStack() { return scaffoldStack; }

    /** Equips the best tool from the inventory for the given block. */
    @Override
    public boolean equipBestToolFor(String blockNameContains) {
        return ToolSelectionOps.equipBestToolFor(this, inventory, blockNameContains);
    }

    @Override
    public boolean equipBestWeapon() {
        return ToolSelectionOps.equipBestWeapon(this, inventory);
    }

    @Override
    public int estimatedBreakTicks(Pos3d at) {
        return MobilityOps.estimatedBreakTicks(this, at);
    }

    /** Tries to place a torch from the inventory. */
    @Override
    public boolean tryPlaceTorch() {
        return MobilityOps.tryPlaceTorch(this, inventory);
    }

    /** Melee attack on {@code target}. */
    @Override
    public boolean attack(PlatformTarget target) {
        return CompanionEntityOps.attack(this, target);
    }

    @Override
    public boolean hasLineOfSightTo(PlatformTarget target) {
        return CompanionCombatOps.hasLineOfSightTo(this, target);
    }


    /** Cached so every call reuses one fall-safety task. */
    private final CompanionFallSafetyOps fallSafetyOps = new CompanionFallSafetyOps(this);

    @Override public double getVelocityY() { return method_18798().field_1351; }
    /**
     * The fall distance field is narrowed to float.
     */
    @Override public float getFallDistance() { return (float) field_6017; }

    @Override public boolean isOnGround() { return this.method_24828(); }

    @Override public boolean method_5799() { return super.method_5799(); }

    @Override public boolean isClimbing() { return this.method_6101(); }

    @Override
    public int getDistanceToGround() {
        return CompanionEntityOps.getDistanceToGround(this);
    }

    @Override
    public com.priviza.quantum.tasks.chains.FallSafetyTask createOrGetFallSafetyTask() {
        return fallSafetyOps.getOrCreate();
    }
}
