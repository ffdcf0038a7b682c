// Stand-in for Fabric API, written from the mod's callers only (not the real code): just the members the mod uses.
package net.fabricmc.fabric.api.client.rendering.v1;

@FunctionalInterface
public interface HudRenderCallback {
    unnamed.Event<HudRenderCallback> EVENT = new unnamed.Event<>();
    void onHudRender(net.minecraft.class_332 context, net.minecraft.class_9779 tickCounter);
}
