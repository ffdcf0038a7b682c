// Stand-in for Fabric API, written from the mod's callers only (not the real code): just the members the mod uses.
package net.fabricmc.fabric.api.object.builder.v1.entity;

public final class FabricDefaultAttributeRegistry {
    private static final java.util.Map<net.minecraft.class_1299<?>, net.minecraft.class_5132.class_5133> BUILDERS = new java.util.HashMap<>();
    public static void register(net.minecraft.class_1299<? extends net.minecraft.class_1309> type,
            net.minecraft.class_5132.class_5133 builder) { BUILDERS.put(type, builder); }
    /** Stand-in: the attribute builder registered for an entity type (its base values), or null. */
    public static net.minecraft.class_5132.class_5133 get(net.minecraft.class_1299<?> type) { return BUILDERS.get(type); }
}
