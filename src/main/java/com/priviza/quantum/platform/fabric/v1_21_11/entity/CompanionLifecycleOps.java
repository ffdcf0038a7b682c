package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.CompanionBrain;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.Task;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_5575;
import net.minecraft.server.MinecraftServer;

/**
 * Spawn / despawn / singleton-lifecycle plumbing for the Fabric companion entity.
 *
 * <p>These helpers reach into the client's integrated server directly and share state with the
 * entity only through the two {@link AtomicReference} fields and the inventory persistence store.
 * The lazy-scan path walks the server's levels for already-NBT-loaded companions so a companion
 * loaded from disk is recognized instead of left untracked in the world.
 */
final class CompanionLifecycleOps {

    /** The tracked singleton companion: at most one live companion. */
    private final AtomicReference<FabricCompanionEntity> active;

    /** Task parked until a companion exists to receive it; handed over on spawn or adoption. */
    private final AtomicReference<Task> pendingTask;

    /** Persistence store the spawn path restores from and the despawn path captures to. */
    private final InventoryPersistenceStore inventoryPersistence;

    CompanionLifecycleOps(
        AtomicReference<FabricCompanionEntity> active,
        AtomicReference<Task> pendingTask,
        InventoryPersistenceStore inventoryPersistence
    ) {
        this.active = active;
        this.pendingTask = pendingTask;
        this.inventoryPersistence = inventoryPersistence;
    }

    /**
     * Spawns the singleton companion at {@code at}.
     *
     * <p>If a live companion is already tracked, the spawn is a no-op and the existing entity is
     * returned. If one already exists in the level, it is adopted and teleported to {@code at}.
     * Otherwise a fresh spawn is scheduled on the server thread and empty is returned.
     */
    Optional<PlatformEntity> spawnCompanion(Pos3d at, UUID ownerUuid, String ownerName) {
        if (at == null || ownerUuid == null) {
            QuantumLogger.warn("ENTITY", "spawnCompanion called with null arg(s) — at=" + at + " owner=" + ownerUuid);
            return Optional.empty();
        }
        FabricCompanionEntity existing = active.get();
        // A tracked reference that is dead does not block the spawn; the code goes on to adopt or
        // spawn fresh.
        if (existing != null && existing.method_5805()) {
            QuantumLogger.info("ENTITY", "spawnCompanion — singleton already alive (id="
                + existing.method_5628() + "), no-op");
            return Optional.of(existing);
        }
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            QuantumLogger.warn("ENTITY", "spawnCompanion — no Minecraft instance");
            return Optional.empty();
        }
        MinecraftServer server = mc.method_1576();
        if (server == null) {
            QuantumLogger.warn("ENTITY", "spawnCompanion — no integrated server (multiplayer not supported)");
            return Optional.empty();
        }
        class_3218 serverLevel = pickServerLevel(server, mc);
        if (serverLevel == null) {
            QuantumLogger.warn("ENTITY", "spawnCompanion — couldn't resolve a ServerLevel from MC's current dimension");
            return Optional.empty();
        }

        // ADOPT any existing companion in this level (e.g. loaded from NBT) before creating
        // a fresh one, so a second companion isn't spawned alongside it.
        class_5575<class_1297, FabricCompanionEntity> typeTest = class_5575.method_31795(FabricCompanionEntity.class);
        // Only this level is searched for adoption; a companion loaded in another dimension is not
        // seen and a second one can be spawned.
        List<? extends FabricCompanionEntity> existingMatches = serverLevel.method_18198(typeTest,
            e -> e.method_5805());
        if (!existingMatches.isEmpty()) {
            FabricCompanionEntity adopted = existingMatches.get(0);
            active.set(adopted);
            QuantumLogger.info("ENTITY", "spawnCompanion — adopted existing companion id=" + adopted.method_5628()
                + " (loaded from NBT, found " + existingMatches.size() + " in world)"
                + " — no fresh spawn, teleporting to " + at);
            // If duplicates exist, discard the extras so we converge to a single companion.
            if (existingMatches.size() > 1) {
                // Extras are discarded on the server thread; the list is captured at call time, so
                // entities removed in between are discarded again, each inside its own try.
                server.execute(() -> {
                    for (int i = 1; i < existingMatches.size(); i++) {
                        try {
                            existingMatches.get(i).method_31472();
                            QuantumLogger.info("ENTITY", "Removed duplicate companion id="
                                + existingMatches.get(i).method_5628());
                        } catch (Throwable t) {
                            QuantumLogger.warn("ENTITY", "Failed to discard duplicate — "
                                + t.getClass().getSimpleName());
                        }
                    }
                });
            }
            // Re-assert the command owner and teleport the adopted companion to the requested position.
            double tx = at.x(), ty = at.y(), tz = at.z();
            server.execute(() -> {
                try {
                    // The brain is replaced with a new one, so the adopted companion's earlier
                    // queue and state are dropped before the parked task is handed over.
                    adopted.setCompanionBrain(new CompanionBrain(ownerUuid, ownerName));
                    adopted.teleportTo(new Pos3d(tx, ty, tz));
                    // Hand over any task that was parked before a companion was available.
                    Task parked = pendingTask.getAndSet(null);
                    if (parked != null) {
                        QuantumLogger.info("ENTITY", "Pending task delivered to adopted companion: " + parked.description());
                        adopted.getCompanionBrain().queue().setCurrent(parked);
                    }
                } catch (Throwable t) {
                    QuantumLogger.warn("ENTITY", "Adopted-entity teleport threw — "
                        + t.getClass().getSimpleName() + ": " + t.getMessage());
                }
            });
            // The adopted entity is returned right away, before the queued owner reset and
            // teleport have run.
            return Optional.of(adopted);
        }

        // Enqueue the actual spawn on the server thread.
        server.execute(() -> {
            try {
                // A spawn queued before this one has already set the companion, so this one is a
                // no-op and the singleton holds.
                FabricCompanionEntity live = active.get();
                if (live != null && live.method_5805()) return;
                FabricCompanionEntity ent = new FabricCompanionEntity(FabricEntityRegistry.TYPE, serverLevel);
                ent.setCompanionBrain(new CompanionBrain(ownerUuid, ownerName));
                ent.method_5814(at.x(), at.y(), at.z());
                boolean added = serverLevel.method_8649(ent);
                if (!added) {
                    QuantumLogger.warn("ENTITY", "addFreshEntity refused the companion — already tracked? blocked spawn?");
                    return;
                }
                // The reference is set only after the level has accepted the entity, so a refused
                // spawn never becomes the active companion.
                active.set(ent);
                // Restore saved inventory for this owner, using this level's registries.
                inventoryPersistence.setRegistries(serverLevel.method_30349());
                inventoryPersistence.restore(ownerUuid, ent);
                ent.grantStarterBreadIfNeeded();
                QuantumLogger.info("ENTITY", "Companion spawned at (" + at.x() + ", " + at.y() + ", " + at.z()
                    + ") for owner=" + ownerName + " uuid=" + ownerUuid + " entityId=" + ent.method_5628());
                // Hand over any task that was parked before the entity was ready.
                Task parked = pendingTask.getAndSet(null);
                if (parked != null) {
                    QuantumLogger.info("ENTITY", "Pending task delivered to freshly-spawned companion: " + parked.description());
                    ent.getCompanionBrain().queue().setCurrent(parked);
                }
            } catch (Throwable t) {
                QuantumLogger.error("ENTITY", "Companion spawn FAILED — "
                    + t.getClass().getSimpleName() + ": " + t.getMessage(), t);
            }
        });
        // Callers must get the new companion later through getActiveCompanion.
        return Optional.empty(); // async — caller doesn't get a reference yet
    }

    /** Remove the active companion (server-thread discard), saving its inventory first. */
    void despawnActiveCompanion() {
        FabricCompanionEntity ent = active.get();
        if (ent == null) {
            QuantumLogger.info("ENTITY", "despawnActiveCompanion — none active, no-op");
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        MinecraftServer server = mc.method_1576();
        if (server == null) {
            QuantumLogger.warn("ENTITY", "despawnActiveCompanion — no integrated server; clearing reference only");
            active.set(null);
            return;
        }
        // Match by entity ID inside the enqueue: if a different companion became active
        // before the enqueued lambda ran, skip discard to avoid killing the new one and
        // don't clear the reference.
        final int idAtCall = ent.method_5628();
        server.execute(() -> {
            try {
                FabricCompanionEntity stillThere = active.get();
                if (stillThere != null && stillThere.method_5628() == idAtCall) {
                    // Save inventory BEFORE discard so the stored record matches the entity right now.
                    UUID ownerUuid = stillThere.getCompanionBrain() != null
                        ? stillThere.getCompanionBrain().ownerUuid() : null;
                    // The owner can be null when the entity has no brain; capture then gets a null
                    // key.
                    inventoryPersistence.capture(ownerUuid, stillThere);
                    stillThere.method_31472();
                    active.set(null);
                    QuantumLogger.info("ENTITY", "Companion despawned (id=" + idAtCall + ")");
                } else {
                    QuantumLogger.info("ENTITY", "despawn — entity already gone or replaced (id=" + idAtCall + ")");
                }
            } catch (Throwable t) {
                QuantumLogger.error("ENTITY", "despawn FAILED — "
                    + t.getClass().getSimpleName() + ": " + t.getMessage(), t);
            }
        });
    }

    /**
     * Returns the active companion or empty when none exists.
     *
     * <p>Primary check returns the held reference if it's still alive.
     * <b>Lazy-scan:</b> when the held ref is null OR dead, scan the integrated server's
     * levels for any loaded {@link FabricCompanionEntity}. This picks up companions
     * loaded from NBT that bypassed {@link #spawnCompanion}. Side effect: a found
     * companion is stored into {@link #active} if no other one was set meanwhile.
     */
    Optional<PlatformEntity> getActiveCompanion() {
        FabricCompanionEntity ent = active.get();
        if (ent != null) {
            if (ent.method_5805()) return Optional.of(ent);
            // compareAndSet clears only this dead instance, leaving alone a companion another
            // thread has set meanwhile.
            active.compareAndSet(ent, null);
            ent = null;
        }
        FabricCompanionEntity scanned = scanForLiveCompanion();
        if (scanned != null) {
            // Adopt the scanned companion; it may be an NBT-persisted one from a prior run.
            active.compareAndSet(null, scanned);
            QuantumLogger.info("ENTITY", "getActiveCompanion — lazy-scan found pre-existing companion id="
                + scanned.method_5628()
                + " (NBT-loaded, never adopted)");
            return Optional.of(scanned);
        }
        return Optional.empty();
    }

    /**
     * Walk every level on the integrated server looking for a live
     * {@link FabricCompanionEntity}. Returns {@code null} if none is currently loaded.
     * Entities already flagged as removed are skipped.
     */
    private static FabricCompanionEntity scanForLiveCompanion() {
        class_310 mc = class_310.method_1551();
        if (mc == null) return null;
        MinecraftServer server = mc.method_1576();
        if (server == null) return null;
        try {
            for (class_3218 sl : server.method_3738()) {
                class_5575<class_1297, FabricCompanionEntity> typeTest = class_5575.method_31795(
                    FabricCompanionEntity.class);
                List<? extends FabricCompanionEntity> hits = sl.method_18198(typeTest,
                    e -> e.method_5805()
                        && !e.method_31481()
                );
                if (!hits.isEmpty()) return hits.get(0);
            }
        } catch (Throwable t) {
            QuantumLogger.warn("ENTITY", "scanForLiveCompanion threw — "
                + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
        return null;
    }

    /**
     * Resolve a server level to spawn in. Prefers the client's current dimension via a
     * server-side lookup when a client world is available; falls back to the overworld
     * otherwise or when the lookup fails.
     */
    private static class_3218 pickServerLevel(MinecraftServer server, class_310 mc) {
        try {
            if (mc.field_1687 != null) {
                class_3218 sl = server.method_3847(mc.field_1687.method_27983());
                if (sl != null) return sl;
            }
        } catch (Throwable ignored) {}
        // method_30002 is used when there is no client world, when no server level matches its
        // dimension, or when the lookup throws.
        return server.method_30002();
    }
}
