package com.priviza.quantum.entity;

import java.util.UUID;

/**
 * Platform-agnostic view of an entity the companion can target (mob, player, etc).
 */
public interface PlatformTarget {
    /** Per-instance entity id. */
    int entityId();

    /** Entity UUID. */
    UUID uuid();

    /** Current world position. */
    Pos3d pos3d();

    /** True if the entity is alive. */
    boolean isAlive();

    /** Display name. */
    String displayName();

    /** Current HP. */
    float health();

    /** True if the target is currently using an item. */
    boolean isUsingItem();

    /** Number of ticks the target has been using the current item. */
    int ticksUsingItem();
}
