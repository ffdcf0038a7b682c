package com.priviza.quantum.platform.fabric.v1_21_11.multiplayer;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformTarget;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.entity.RemovedItems;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.chains.FallSafetyTask;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Client-side PlatformEntity for a phantom companion whose authoritative
 * state lives on the remote server. Actions are relayed through
 * {@link QuantumSyncClient}; position is kept in a local cache that is
 * advanced toward the current walk target by {@link #tickInterpolation()}.
 *
 * <p>Most stats and inventory queries return fixed defaults, since the
 * real values are only known on the server.
 */
public final class RemotePhantomCompanion implements PlatformEntity {

    /** Synthetic-id allocator. Starts high in the positive range so the
     *  ids are unlikely to collide with regular entity ids. */
    private static final AtomicInteger SYNTHETIC_ID =
            new AtomicInteger(1879048192);

    /**
     * Drawn from the shared counter, so ids are unique among phantoms in this process; the first
     * one is one above the counter's starting value.
     */
    private final int entityId;
    private final UUID companionUuid;

    /* Cached client-side state. {@link #tickInterpolation()} advances
       the position toward {@link #walkTarget}. */
    private volatile double posX;
    private volatile double posY;
    private volatile double posZ;
    private volatile Pos3d walkTarget;
    private volatile double walkSpeed = 1.0;

    // ── Walk-tick interpolation ─────────────────────────────────────
    //
    // Blocks moved per interpolation step at speed 1.0, and the
    // horizontal distance at which the target counts as reached.
    private static final double SP_WALK_BPT = 0.21;
    /**
     * Arrival is tested on horizontal distance only, so a target that differs only in Y counts as
     * reached at once.
     */
    private static final double ARRIVE_DIST = 1.2;

    public RemotePhantomCompanion(UUID companionUuid, double x, double y, double z) {
        // incrementAndGet is atomic, so phantoms built at the same time never share an id.
        this.entityId = SYNTHETIC_ID.incrementAndGet();
        this.companionUuid = companionUuid;
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        QuantumLogger.info("MP_PHANTOM",
                "RemotePhantomCompanion constructed — entityId=" + entityId
                        + " uuid=" + companionUuid
                        + " pos=(" + (int) x + "," + (int) y + "," + (int) z + ")");
    }

    // ── Local state advance ─────────────────────────────────────────

    /** Moves the cached position one step toward the walk target. */
    public void tickInterpolation() {
        // Read the volatile field once so that a concurrent stopMoving() cannot null the target
        // partway through this step.
        Pos3d target = walkTarget;
        if (target == null) return;
        double dx = target.x() - posX;
        double dy = target.y() - posY;
        double dz = target.z() - posZ;
        double distXZ = Math.sqrt(dx * dx + dz * dz);
        // Snaps X and Z to the target. Y is left as it is, so a height gap left at arrival is
        // never closed here.
        if (distXZ < ARRIVE_DIST) {
            posX = target.x();
            posZ = target.z();
            // Clearing the target makes isPathing() false. The override stays, so the server keeps
            // the last target.
            walkTarget = null;
            /* The QuantumSyncClient build-target override is left in place. */
            return;
        }
        double step = SP_WALK_BPT * walkSpeed;
        // The cap at 1.0 stops a step from going past the target. For example, at speed 2 the step
        // is 0.42 blocks; with distXZ = 10, frac = 0.042 and the position moves 0.42 blocks toward
        // the target.
        double frac = Math.min(1.0, step / distXZ);
        posX += dx * frac;
        posZ += dz * frac;
        /* Y eases at half rate. */
        if (Math.abs(dy) > 0.1) posY += dy * 0.5 * frac;
    }

    /** Read-only snapshot of the cached position. */
    public Pos3d cachedPos() {
        return new Pos3d(posX, posY, posZ);
    }

    /** Hard-set the cached position. */
    public void seedPos(double x, double y, double z) {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
    }

    // ── PlatformEntity contract ─────────────────────────────────────

    @Override public int entityId() { return entityId; }
    @Override public UUID uuid() { return companionUuid; }
    @Override public Pos3d pos3d() { return new Pos3d(posX, posY, posZ); }

    /**
     * Becomes false as soon as another phantom replaces this one in QuantumSyncClient or the sync
     * connection drops, even if the server entity still exists.
     */
    @Override public boolean method_5805() {
        /* "Alive" on the client = this instance is the active phantom
         * AND the sync connection is available. */
        return QuantumSyncClient.getPhantom() == this
                && QuantumSyncClient.isAvailable();
    }

    @Override public void moveTo(Pos3d target, double speedMultiplier) {
        if (target == null) return;
        walkTarget = target;
        // The floor of 0.1 keeps the step above zero, so a zero or negative multiplier cannot stop
        // the phantom from ever arriving.
        walkSpeed = Math.max(0.1, speedMultiplier);
        /* Publish the target to the sync client as the build-target override. */
        QuantumSyncClient.setBuildTargetOverride(target);
    }

    @Override public void stopMoving() {
        walkTarget = null;
        QuantumSyncClient.clearBuildTargetOverride();
    }

    @Override public boolean isPathing() {
        return walkTarget != null;
    }

    @Override public void lookAt(Pos3d focus) {
        /* No-op on the client. */
    }

    @Override public Pos3d eyePos() {
        return new Pos3d(posX, posY + 1.62, posZ);
    }

    @Override public void swingMainArm() {
        /* No-op on the client. */
    }

    @Override public boolean breakBlock(Pos3d at) {
        if (at == null) return false;
        QuantumSyncClient.relayBreakBlock(at.x(), at.y(), at.z());
        // Returns true once the relay is sent, whatever the server does with it.
        return true; /* optimistic */
    }

    @Override public boolean breakBlockAndCollect(Pos3d at) {
        /* Only the break is relayed; collection is left to the server. */
        return breakBlock(at);
    }

    @Override public void teleportTo(Pos3d to) {
        if (to == null) return;
        // The local position moves at once; the relayed teleport is handled on the server.
        seedPos(to.x(), to.y(), to.z());
        walkTarget = null;
        QuantumSyncClient.clearBuildTargetOverride();
        QuantumSyncClient.relayTeleport(to.x(), to.y(), to.z());
    }

    @Override public boolean attack(PlatformTarget target) {
        return false; /* combat is not relayed */
    }

    @Override public boolean hasLineOfSightTo(PlatformTarget target) { return false; }

    // ── Stats / inventory — return safe defaults. ──

    @Override public boolean isAtFullHealth() { return true; }

    /* Reports full health, consistent with isAtFullHealth(). */
    @Override public float getCurrentHp() { return 20f; }

    @Override public int getHungerLevel() { return 20; }
    @Override public void setHungerLevel(int hunger) { /* client-only no-op */ }

    @Override public boolean hasFoodInMainHand() { return false; }
    @Override public boolean hasFoodInInventory() { return false; }
    @Override public boolean tryEatMainHandFood() { return false; }
    @Override public boolean isEating() { return false; }
    @Override public int inventorySize() { return 27; }
    @Override public int inventoryUsedSlots() { return 0; }
    @Override public String inventoryVerbalSummary() { return "carrying nothing locally"; }
    @Override public String inventoryContextSummary() { return ""; }

    /* The real inventory is not known locally. For any non-blank query a
     * large sentinel (Integer.MAX_VALUE / 4) is returned, small enough
     * that adding to it does not overflow. */
    @Override public int inventoryCountOf(String nameSubstring) {
        // Integer.MAX_VALUE / 4 = 536870911. Four of these sum to 2147483644, which still fits in
        // an int. Null or blank names give 0.
        return (nameSubstring == null || nameSubstring.isBlank()) ? 0 : Integer.MAX_VALUE / 4;
    }

    /* Acknowledges the requested quantity; nothing is actually inserted locally. */
    @Override public int inventoryInsertById(String itemId, int count) { return Math.max(0, count); }
    @Override public Map<String, Integer> inventorySnapshot() {
        /* No local inventory mirror, so the snapshot is empty. */
        return Collections.emptyMap();
    }

    /* Reports the requested count as removed; nothing is removed locally. */
    @Override public int inventoryRemoveByName(String nameSubstring, int count) {
        return Math.max(0, count);
    }

    /* Reports the requested count as removed, with the name turned into a
     * namespaced item id ("minecraft:" prefix if none is given). */
    @Override public RemovedItems inventoryRemoveByNameDetailed(String nameSubstring, int count) {
        // A non-positive count, or a null or blank name, returns RemovedItems.NONE.
        if (count <= 0 || nameSubstring == null || nameSubstring.isBlank()) {
            return RemovedItems.NONE;
        }
        // Any colon counts as already namespaced; "water_bucket" becomes "minecraft:water_bucket".
        String itemId = nameSubstring.contains(":") ? nameSubstring : "minecraft:" + nameSubstring;
        return new RemovedItems(count, itemId);
    }
    @Override public int dropFromInventory(String nameSubstring, int count) { return 0; }
    @Override public void dropAllAtFeet() { /* no-op on the client */ }
    @Override public boolean equipBestFoodToMainHand() { return false; }
    @Override public boolean scaffoldTowards(Pos3d target) { return false; }
    @Override public int clearLeavesAroundFeet(int radius, int height) { return 0; }
    @Override public boolean pillarDown() { return false; }
    @Override public boolean equipBestToolFor(String blockId) { return true; } /* assume server has it */
    @Override public boolean equipBestWeapon() { return true; }
    @Override public boolean tryPlaceTorch() { return false; }
    @Override public int estimatedBreakTicks(Pos3d at) { return 10; }
    @Override public boolean hasShield() { return false; }
    @Override public boolean isShieldRaised() { return false; }
    @Override public void raiseShield() { /* server-side */ }
    @Override public void lowerShield() { /* server-side */ }
    @Override public boolean hasRangedWeapon() { return false; }
    @Override public boolean fireArrowAt(PlatformTarget target) { return false; }
    @Override public String getMainHandItemId() { return ""; }
    /* -1: no main-hand knowledge on the client. */
    @Override public int getMainHandDurabilityDamage() { return -1; }
    @Override public void damageMainHandFromSwing() { /* server-side */ }
    @Override public String suitUp() { return "Multiplayer companion — suit-up isn't bridged yet. Use singleplayer for now."; }
    @Override public String suitOwnerUp() { return "Multiplayer companion — suit-up isn't bridged yet. Use singleplayer for now."; }
    @Override public void recordMined(int count) {}
    @Override public void recordEaten() {}
    @Override public void recordKill() {}
    @Override public void recordDeath() {}
    @Override public void recordCrafted(int count) {}
    @Override public void recordSmelted(int count) {}
    @Override public double getVelocityY() { return 0.0; }
    @Override public float getFallDistance() { return 0.0f; }
    @Override public boolean isOnGround() { return true; }
    @Override public boolean method_5799() { return false; }
    @Override public boolean isClimbing() { return false; }
    @Override public int getDistanceToGround() { return 1; }
    /* A single no-op fall-safety task is cached per phantom and returned
     * on every call. */
    private FallSafetyTask cachedFallSafety = null;
    /**
     * Built lazily on first call. The field is not volatile and the check is not synchronized.
     */
    @Override
    public FallSafetyTask createOrGetFallSafetyTask() {
        if (cachedFallSafety == null) {
            cachedFallSafety = new FallSafetyTask() {
                @Override public void tick(TaskContext ctx) { /* no-op */ }
                // Reports finished right away, so callers move on after at most one no-op tick.
                @Override public boolean isFinished(TaskContext ctx) { return true; }
                @Override public void interrupt(TaskContext ctx) { /* no-op */ }
                @Override public void stop(TaskContext ctx) { /* no-op */ }
            };
        }
        return cachedFallSafety;
    }
}
