// Stand-in for Fabric Loader, written from the mod's callers only (not the real code): just the members the mod uses.
package net.fabricmc.api;

public interface ModInitializer { void onInitialize(); }
