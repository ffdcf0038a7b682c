package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.core.QuantumLogger;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Registers the `quantum:companion` entity type and its default attributes.
 *
 * Two-phase registration:
 *   1. {@link #ensureLoaded()} touches the {@link #TYPE} constant, which
 *      registers the entity type during class initialization.
 *   2. {@link #registerAttributes()} registers the default attribute
 *      container; a guard makes repeated calls a no-op.
 */
public final class FabricEntityRegistry {

    private FabricEntityRegistry() {}

    public static final class_2960 ID =
            class_2960.method_60655("quantum", "companion");

    public static final class_5321<class_1299<?>> TYPE_KEY =
            class_5321.method_29179(class_7924.field_41266, ID);

    /**
     * Registration happens during class initialization, so the first access to this class
     * registers the type exactly once.
     */
    @SuppressWarnings("unchecked")
    public static final class_1299<FabricCompanionEntity> TYPE =
            (class_1299<FabricCompanionEntity>) class_2378.method_10230(
                    class_7923.field_41177,
                    ID,
                    class_1299.class_1300
                            .<FabricCompanionEntity>method_5903(FabricCompanionEntity::new, class_1311.field_17715)
                            .method_17687(0.6f, 1.8f)
                            .method_5905(TYPE_KEY)
            );

    /** Idempotence flag for {@link #registerAttributes()}. */
    private static boolean attributesRegistered = false;

    /**
     * Registers the companion's default attributes once; later calls only log.
     */
    public static synchronized void registerAttributes() {
        // The check and set are inside a synchronized method, so concurrent calls cannot register
        // twice.
        if (attributesRegistered) {
            QuantumLogger.info("ENTITY", "Companion attributes already registered — idempotent no-op");
            return;
        }
        FabricDefaultAttributeRegistry.register(TYPE, FabricCompanionEntity.createAttributes());
        // The flag is set only after register returns, so a failed registration can be tried
        // again.
        attributesRegistered = true;
        // The logged values are literals and must be updated alongside createAttributes.
        QuantumLogger.info("ENTITY",
                "Companion type registered: " + ID + " (MAX_HEALTH=20, MOVEMENT_SPEED=0.3, FOLLOW_RANGE=48, ATTACK_DAMAGE=2)");
    }

    /** Forces class init so the TYPE field is initialised. */
    public static void ensureLoaded() {
        // Reading TYPE forces class init; null here means registration produced no type.
        if (TYPE == null) QuantumLogger.error("ENTITY", "FabricEntityRegistry.TYPE is null after class init — registration failed", null);
    }
}
