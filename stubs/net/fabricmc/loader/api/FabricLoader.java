// Stand-in for Fabric Loader, written from the mod's callers only (not the real code): just the members the mod uses.
package net.fabricmc.loader.api;

public interface FabricLoader {
    /** Stand-in: a client; the game directory is the run folder (-Dstandin.gameDir, else the current directory); no mod containers. */
    static FabricLoader getInstance() {
        return new FabricLoader() {
            @Override public net.fabricmc.api.EnvType getEnvironmentType() { return net.fabricmc.api.EnvType.CLIENT; }
            @Override public java.nio.file.Path getGameDir() { return java.nio.file.Path.of(System.getProperty("standin.gameDir", "")).toAbsolutePath(); }
            @Override public java.util.Optional<unnamed.ModContainer> getModContainer(String modId) { return java.util.Optional.empty(); }
        };
    }
    net.fabricmc.api.EnvType getEnvironmentType();
    java.nio.file.Path getGameDir();
    java.util.Optional<unnamed.ModContainer> getModContainer(String modId);
}
