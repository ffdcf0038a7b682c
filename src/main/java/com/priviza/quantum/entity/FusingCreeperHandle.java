package com.priviza.quantum.entity;

/**
 * Platform-agnostic snapshot of a fusing creeper, scanned by {@link PlatformWorld#findFusingCreeper}.
 *
 * Carries the entity id, the fuse progress as a fraction, and the world position.
 */
public record FusingCreeperHandle(int entityId, double fuseFraction, Pos3d pos) {}
