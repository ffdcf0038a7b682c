// Stand-in for Fabric Loader, written from the mod's callers only (not the real code): just the members the mod uses.
package net.fabricmc.loader.api;

public interface FabricLoader {
    static FabricLoader getInstance() { return null; }
    net.fabricmc.api.EnvType getEnvironmentType();
    java.nio.file.Path getGameDir();
    java.util.Optional<unnamed.ModContainer> getModContainer(String modId);
}
