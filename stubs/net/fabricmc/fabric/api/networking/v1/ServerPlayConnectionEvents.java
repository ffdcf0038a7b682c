// Stand-in for Fabric API, written from the mod's callers only (not the real code): just the members the mod uses.
package net.fabricmc.fabric.api.networking.v1;

public final class ServerPlayConnectionEvents {
    public static final unnamed.Event<Disconnect> DISCONNECT = new unnamed.Event<>();
    @FunctionalInterface public interface Disconnect {
        void onPlayDisconnect(unnamed.ServerPlayNetworkHandler handler, net.minecraft.server.MinecraftServer server);
    }
}
