// Stand-in for Fabric API, written from the mod's callers only (not the real code): just the members the mod uses.
package net.fabricmc.fabric.api.client.networking.v1;

public final class ClientPlayConnectionEvents {
    public static final unnamed.Event<Join> JOIN = new unnamed.Event<>();
    public static final unnamed.Event<Disconnect> DISCONNECT = new unnamed.Event<>();
    @FunctionalInterface public interface Join {
        void onPlayReady(net.minecraft.class_634 handler, net.fabricmc.fabric.api.networking.v1.PacketSender sender, net.minecraft.class_310 client);
    }
    @FunctionalInterface public interface Disconnect {
        void onPlayDisconnect(net.minecraft.class_634 handler, net.minecraft.class_310 client);
    }
}
