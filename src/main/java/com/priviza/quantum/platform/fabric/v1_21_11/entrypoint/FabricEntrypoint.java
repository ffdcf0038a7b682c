/*
 * Sets up the mod on both sides: it installs the Fabric platform, runs the shared initialisation,
 * logs how many blocks the catalog holds, and hooks player disconnects to despawn the companion.
 * The platform must be installed first, because later callers such as the HUD fetch it through
 * PlatformProvider.get().
 */
package com.priviza.quantum.platform.fabric.v1_21_11.entrypoint;

import com.priviza.quantum.core.QuantumCommon;
import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.data.BlockType;
import com.priviza.quantum.entity.EntitySpawner;
import com.priviza.quantum.platform.PlatformProvider;
import com.priviza.quantum.platform.fabric.v1_21_11.FabricPlatform;
import com.priviza.quantum.platform.fabric.v1_21_11.data.BlockCatalog;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

/**
 * Common entrypoint. Registers the platform singleton, runs the common init,
 * logs the block catalog summary and despawns the companion on player
 * disconnect. See {@link FabricClientEntrypoint} for the client-specific
 * registrations.
 */
public final class FabricEntrypoint implements ModInitializer {

    @Override
    public void onInitialize() {
        // Installed before QuantumCommon.init so that anything reached from common init or later
        // can already fetch the platform.
        PlatformProvider.set(new FabricPlatform());
        QuantumCommon.init();
        // Reading each catalog's size also loads BlockCatalog, so it is populated at startup
        // rather than on first use.
        QuantumLogger.info("DATA", "BlockCatalog loaded "
                + BlockCatalog.CRAFTING_TABLES.size() + " crafting + "
                + BlockCatalog.FURNACES.size() + " furnace + "
                + BlockCatalog.CHESTS.size() + " chest + "
                + BlockCatalog.LOGS.size() + " log + "
                + BlockCatalog.ORES.size() + " ore blocks; BlockType has "
                + BlockType.values().length + " values");
        // Despawn the active companion on player-connection drop so a
        // fresh rejoin starts clean.
        ServerPlayConnectionEvents.DISCONNECT.register(
                (handler, server) -> {
                    // Catching Throwable keeps a failed lookup or despawn from escaping the
                    // disconnect callback; it only logs a warning.
                    try {
                        QuantumLogger.info("ENTITY",
                                "ServerPlayConnectionEvents.DISCONNECT fired for player="
                                + handler.method_32311().method_5477().getString()
                                + " — despawning Quantum so a fresh spawn is needed on rejoin");
                        // No player is passed, so the despawn runs on every disconnect, whoever
                        // left.
                        EntitySpawner.despawn();
                    } catch (Throwable t) {
                        QuantumLogger.warn("ENTITY",
                                "DISCONNECT despawn failed — "
                                + t.getClass().getSimpleName() + ": " + t.getMessage());
                    }
                });
    }
}
