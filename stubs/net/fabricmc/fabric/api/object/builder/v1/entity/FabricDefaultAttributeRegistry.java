// Stand-in for Fabric API, written from the mod's callers only (not the real code): just the members the mod uses.
package net.fabricmc.fabric.api.object.builder.v1.entity;

public final class FabricDefaultAttributeRegistry {
    public static void register(net.minecraft.class_1299<? extends net.minecraft.class_1309> type,
            net.minecraft.class_5132.class_5133 builder) { type.setDefaultAttributes(builder); }
}
