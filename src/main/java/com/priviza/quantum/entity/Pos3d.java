package com.priviza.quantum.entity;

/**
 * Minimal 3D position record used across the platform abstraction layer.
 *
 * <p>Used in {@link PlatformEntity} and {@link PlatformWorld} signatures in place
 * of platform-specific position types.
 */
public record Pos3d(double x, double y, double z) {}
