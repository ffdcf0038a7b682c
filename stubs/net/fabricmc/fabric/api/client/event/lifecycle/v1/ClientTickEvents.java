// Stand-in for Fabric API, written from the mod's callers only (not the real code): just the members the mod uses.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

public final class ClientTickEvents {
    public static final unnamed.Event<EndTick> END_CLIENT_TICK = new unnamed.Event<>();
    @FunctionalInterface public interface EndTick { void onEndTick(net.minecraft.class_310 client); }
}
