package com.priviza.quantum.platform;

import java.util.Optional;
import java.util.UUID;

/**
 * Read-only client-state queries surfaced to shared code.
 *
 * <p>Lets shared code know "who is logged in" / "is a world currently loaded"
 * without dipping into platform-specific Minecraft accessors.
 */
public interface PlatformClientState {

    /** Local player's UUID, or {@code Optional.empty()} before a world is joined. */
    Optional<UUID> currentPlayerUuid();

    /** Local player's display name, or {@code Optional.empty()} before a world is joined. */
    Optional<String> currentPlayerName();

    /** Stable world identifier for guild storage paths. */
    Optional<String> currentWorldId();
}
