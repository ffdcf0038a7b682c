package com.priviza.quantum.entity;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.memory.ConversationMemory;
import com.priviza.quantum.platform.Platform;
import com.priviza.quantum.platform.PlatformProvider;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Spawn / despawn dispatcher.
 *
 * Delegates spawn/despawn to the active {@link PlatformWorld} via {@link Platform#getWorld()}.
 *
 * <p>Singleton enforcement: a summon while a companion is already alive no-ops with
 * a log entry and returns the existing companion.
 */
public final class EntitySpawner {

    private EntitySpawner() {}

    /**
     * Spawn a companion for {@code ownerUuid} at {@code at}.
     * Returns the already-alive companion if one exists, empty if there is no owner
     * or no world, otherwise whatever {@link PlatformWorld#spawnCompanion} returns.
     */
    public static Optional<PlatformEntity> spawnForOwner(UUID ownerUuid, String ownerName, Pos3d at) {
        // Returns before touching the platform, so no memory activation happens for a null owner.
        if (ownerUuid == null) {
            QuantumLogger.warn("ENTITY", "spawnForOwner called with null ownerUuid — ignoring");
            return Optional.empty();
        }
        // This call sits outside the try. Only IllegalStateException from getWorld is turned into
        // an empty result.
        Platform p = PlatformProvider.get();
        PlatformWorld world;
        try {
            world = p.getWorld();
        } catch (IllegalStateException ex) {
            QuantumLogger.warn("ENTITY", "spawnForOwner — no world available (player not in a world?): " + ex.getMessage());
            return Optional.empty();
        }

        // Singleton: block duplicate summons if one is already alive.
        Optional<PlatformEntity> existing = world.getActiveCompanion();
        // A registered but dead companion does not block the summon; a new one is spawned.
        if (existing.isPresent() && existing.get().method_5805()) {
            QuantumLogger.info("ENTITY",
                "spawnForOwner — companion already alive for owner=" + ownerName
                    + " at id=" + existing.get().entityId() + " — singleton enforced, no-op");
            return existing;
        }

        // at is dereferenced here, after the singleton check. A null position therefore still
        // returns a live companion, but throws when a spawn is needed.
        QuantumLogger.info("ENTITY",
            "spawnForOwner queueing spawn at (" + at.x() + ", " + at.y() + ", " + at.z()
                + ") for owner=" + ownerName + " uuid=" + ownerUuid);

        // Activate memory store for this owner+world before spawning. Best effort:
        // a failure is logged and the spawn proceeds.
        try {
            // Without a world id, memory is keyed under "unknown".
            String worldId = p.getClientState().currentWorldId().orElse("unknown");
            // Activation happens before spawnCompanion and is not undone if the spawn then yields
            // empty.
            ConversationMemory.activate(worldId, ownerUuid, ownerName);
            QuantumLogger.info("ENTITY", "ConversationMemory.activate fired for spawn (worldId="
                + worldId + ", owner=" + ownerName + ")");
        } catch (Throwable t) {
            QuantumLogger.warn("ENTITY", "ConversationMemory.activate failed during spawn — "
                + t.getClass().getSimpleName() + ": " + t.getMessage());
        }

        // An empty result here leaves the memory store active.
        return world.spawnCompanion(at, ownerUuid, ownerName);
    }

    /**
     * Despawn the active companion (if any). No-op if none.
     */
    public static void despawn() {
        Platform p = PlatformProvider.get();
        PlatformWorld world;
        try {
            world = p.getWorld();
        } catch (IllegalStateException ex) {
            QuantumLogger.warn("ENTITY", "despawn — no world available: " + ex.getMessage());
            return;
        }

        Optional<PlatformEntity> active = world.getActiveCompanion();
        // A dead companion counts as none, so neither despawn nor memory deactivation runs.
        if (active.isEmpty() || !active.get().method_5805()) {
            QuantumLogger.info("ENTITY", "despawn — no active companion, no-op");
            return;
        }
        QuantumLogger.info("ENTITY", "despawn queueing — entity id=" + active.get().entityId());
        world.despawnActiveCompanion();

        // Deactivate memory store.
        try {
            // Runs after the despawn request. A failure here is only logged and does not undo the
            // despawn.
            ConversationMemory.deactivate();
            QuantumLogger.info("ENTITY", "ConversationMemory.deactivate fired for despawn");
        } catch (Throwable t) {
            QuantumLogger.warn("ENTITY", "ConversationMemory.deactivate failed during despawn — "
                + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    /**
     * Returns true if a companion is currently active and alive in the local world.
     *
     * <p>Callers that should also count the multiplayer phantom use
     * {@link #isCompanionOrMpPhantomAlive()} instead.
     */
    public static boolean isCompanionAlive() {
        Platform p = PlatformProvider.get();
        PlatformWorld world;
        try {
            world = p.getWorld();
        } catch (IllegalStateException ex) {
            return false;
        }
        // No companion, or a dead one, reports false.
        return world.getActiveCompanion()
            .map(PlatformEntity::method_5805)
            .orElse(false);
    }

    /**
     * Reports whether a multiplayer phantom companion is alive. Defaults to false;
     * client code can replace it.
     */
    public static volatile Supplier<Boolean> mpPhantomAliveSupplier = () -> false;

    /**
     * Companion-presence check that includes the multiplayer phantom: tries
     * {@link #isCompanionAlive()} first, then {@link #mpPhantomAliveSupplier}.
     */
    public static boolean isCompanionOrMpPhantomAlive() {
        // The supplier is consulted only when no live local companion exists.
        if (isCompanionAlive()) return true;
        try {
            Boolean mp = mpPhantomAliveSupplier.get();
            // A null result counts as not alive.
            return Boolean.TRUE.equals(mp);
        } catch (Throwable t) {
            QuantumLogger.warn("ENTITY", "mpPhantomAliveSupplier threw — treating as not-alive: "
                + t.getClass().getSimpleName() + ": " + t.getMessage());
            // A supplier that keeps throwing logs a warning on every call.
            return false;
        }
    }
}
