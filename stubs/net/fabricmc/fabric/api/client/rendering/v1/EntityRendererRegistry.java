// Stand-in for Fabric API, written from the mod's callers only (not the real code): just the members the mod uses.
package net.fabricmc.fabric.api.client.rendering.v1;

public final class EntityRendererRegistry {
    public static <E extends net.minecraft.class_1297> void register(net.minecraft.class_1299<? extends E> type,
            net.minecraft.class_5617<E> factory) { }
}
