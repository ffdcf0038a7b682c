// Stand-in for Fabric API, written from the mod's callers only (not the real code): just the members the mod uses.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

@FunctionalInterface
public interface ClientCommandRegistrationCallback {
    unnamed.Event<ClientCommandRegistrationCallback> EVENT = new unnamed.Event<>();
    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, unnamed.CommandRegistryAccess registryAccess);
}
