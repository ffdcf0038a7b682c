package com.priviza.quantum.platform.fabric.v1_21_11;

import com.priviza.quantum.platform.PlatformClientState;

import java.util.Optional;
import java.util.UUID;

public final class FabricClientState implements PlatformClientState {
    @Override public Optional<UUID> currentPlayerUuid() { return Optional.empty(); }
    @Override public Optional<String> currentPlayerName() { return Optional.empty(); }
    @Override public Optional<String> currentWorldId() { return Optional.empty(); }
}
