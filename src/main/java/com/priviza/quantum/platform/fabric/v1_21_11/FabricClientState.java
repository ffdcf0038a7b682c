package com.priviza.quantum.platform.fabric.v1_21_11;

import com.priviza.quantum.platform.PlatformClientState;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_642;
import net.minecraft.class_746;

/**
 * Fabric adapter: reads the local player and the joined world from the
 * client singleton. Polled from the client tick, so every query is cheap
 * and answers empty instead of throwing.
 */
public final class FabricClientState implements PlatformClientState {

    /** World id of the single-player (integrated server) world. */
    private static final String SINGLEPLAYER_WORLD_ID = "singleplayer";

    @Override
    public Optional<UUID> currentPlayerUuid() {
        try {
            class_746 player = localPlayer();
            return player == null ? Optional.empty() : Optional.ofNullable(player.method_5667());
        } catch (Throwable t) {
            return Optional.empty();
        }
    }

    @Override
    public Optional<String> currentPlayerName() {
        try {
            class_746 player = localPlayer();
            return player == null ? Optional.empty() : Optional.ofNullable(player.method_5477().getString());
        } catch (Throwable t) {
            return Optional.empty();
        }
    }

    /**
     * Single player answers one fixed id; multiplayer answers the server
     * address, so each server keeps its own memory files. Empty until a
     * world is joined.
     */
    @Override
    public Optional<String> currentWorldId() {
        try {
            if (localPlayer() == null) return Optional.empty();
            class_310 mc = class_310.method_1551();
            if (mc.method_1576() != null) return Optional.of(SINGLEPLAYER_WORLD_ID);
            class_642 srv = mc.method_1558();
            // A null or blank address leaves the id empty, so callers treat the world as not ready.
            if (srv == null || srv.field_3761 == null || srv.field_3761.isBlank()) return Optional.empty();
            return Optional.of(srv.field_3761.trim());
        } catch (Throwable t) {
            return Optional.empty();
        }
    }

    /** The local player, or null before a world is joined. */
    private static class_746 localPlayer() {
        class_310 mc = class_310.method_1551();
        return mc == null ? null : mc.field_1724;
    }
}
