// Stand-in for Fabric API, written from the mod's callers only (not the real code): just the members the mod uses.
package net.fabricmc.fabric.api.client.rendering.v1;

public final class EntityRendererRegistry {
    private static final java.util.Map<net.minecraft.class_1299<?>, net.minecraft.class_5617<?>> FACTORIES = new java.util.HashMap<>();
    public static <E extends net.minecraft.class_1297> void register(net.minecraft.class_1299<? extends E> type,
            net.minecraft.class_5617<E> factory) { FACTORIES.put(type, factory); }
    /** Stand-in: the renderer factory registered for an entity type, or null. */
    public static net.minecraft.class_5617<?> get(net.minecraft.class_1299<?> type) { return FACTORIES.get(type); }
}
