package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.entity.PlatformTarget;
import com.priviza.quantum.entity.Pos3d;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_1309;

/**
 * Wrapper exposing a vanilla living entity ({@link net.minecraft.class_1309})
 * as a {@link PlatformTarget}.
 */
public final class FabricLivingTarget implements PlatformTarget {

    private final class_1309 entity;

    public FabricLivingTarget(class_1309 entity) {
        // Rejecting null here lets every accessor below dereference entity without checks.
        if (entity == null) throw new IllegalArgumentException("entity must not be null");
        this.entity = entity;
    }

    /** Identity bridge back to the live MC entity, for callers that need vanilla dispatch. */
    public class_1309 raw() { return entity; }

    @Override public int entityId() { return entity.method_5628(); }
    @Override public UUID uuid() { return entity.method_5667(); }
    @Override public Pos3d pos3d() {
        return new Pos3d(entity.method_23317(), entity.method_23318(), entity.method_23321());
    }
    @Override public boolean isAlive() {
        // Removed entities count as dead even when vanilla still reports them alive.
        return entity.method_5805() && !entity.method_31481();
    }
    @Override public String displayName() {
        // Takes the entity type's string form and keeps the part after the last '.'.
        try {
            String key = entity.method_5864().toString();
            int dot = key.lastIndexOf('.');
            // Keeps the text after the last dot, lowercased with ROOT so the locale cannot change
            // it; any failure falls back to "mob".
            return dot >= 0 ? key.substring(dot + 1).toLowerCase(java.util.Locale.ROOT) : key.toLowerCase(java.util.Locale.ROOT);
        } catch (Throwable ignored) {
            return "mob";
        }
    }

    @Override public float health() {
        // Read failures give 0, which callers see as no health.
        try { return entity.method_6032(); }
        catch (Throwable ignored) { return 0f; }
    }

    @Override public boolean isUsingItem() {
        try { return entity.method_6115(); }
        catch (Throwable ignored) { return false; }
    }

    @Override public int ticksUsingItem() {
        try { return entity.method_6048(); }
        catch (Throwable ignored) { return 0; }
    }
}
