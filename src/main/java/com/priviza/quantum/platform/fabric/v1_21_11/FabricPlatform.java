/*
 * Implements the shared Platform contract on Fabric. Version strings come from the loader's mod
 * metadata and the game directory from the loader. The client-only slices (keybindings, tick hook,
 * client state, world) are built once per instance, and only when the loader reports a client
 * environment. On a dedicated server those slices stay null and their getters throw, while
 * gameDir, the version methods, describe, isClient and registerEntities work on either side.
 * Callers should check isClient before asking for a client slice.
 */
package com.priviza.quantum.platform.fabric.v1_21_11;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.platform.Platform;
import com.priviza.quantum.platform.PlatformClientState;
import com.priviza.quantum.platform.fabric.v1_21_11.entity.FabricEntityRegistry;
import com.priviza.quantum.platform.fabric.v1_21_11.entity.FabricWorld;
import com.priviza.quantum.platform.fabric.v1_21_11.keybinding.FabricKeyBindingRegistry;
import com.priviza.quantum.platform.fabric.v1_21_11.lifecycle.FabricClientTickHook;
import com.priviza.quantum.platform.fabric.v1_21_11.menu.FabricMenuRegistry;
import com.priviza.quantum.platform.keybinding.PlatformKeyBindingRegistry;
import com.priviza.quantum.platform.lifecycle.PlatformClientTickHook;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Fabric impl for MC 1.21.11.
 *
 * <p>Provides gameDir + version strings + typed access to the Fabric-backed
 * sub-platform slices (keybindings, client tick, client state, world).
 */
public final class FabricPlatform implements Platform {

    // Client-only slices are constructed only on the client; on a dedicated
    // server they stay null and the getters below throw.
    private final boolean clientSide = FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
    /**
     * Field initializers run in textual order, so clientSide is already set when these lines run;
     * moving them above it would read the default false and leave every slice null even on a
     * client.
     */
    private final FabricKeyBindingRegistry keyBindings = clientSide ? new FabricKeyBindingRegistry() : null;
    private final FabricClientTickHook clientTickHook = clientSide ? new FabricClientTickHook() : null;

    private final FabricClientState clientState = clientSide ? new FabricClientState() : null;

    /**
     * Each slice is created once per FabricPlatform, so the getters return the same instance on
     * every call.
     */
    private final FabricWorld fabricWorld = clientSide ? new FabricWorld() : null;

    @Override public Path gameDir() {
        return FabricLoader.getInstance().getGameDir();
    }

    /**
     * Falls back to "unknown" when the loader has no container with this id, so describe() then
     * yields "fabric.v1_21_11 (MC unknown)".
     */
    @Override public String mcVersion() {
        return modVer("minecraft", "unknown");
    }

    @Override public String loaderVersion() {
        return modVer("fabricloader", "unknown");
    }

    /**
     * Uses "absent" rather than "unknown" as its fallback, so a missing Fabric API container reads
     * differently in logs from a missing game or loader entry.
     */
    @Override public String fabricApiVersion() {
        return modVer("fabric-api", "absent");
    }

    @Override public String describe() {
        return "fabric.v1_21_11 (MC " + mcVersion() + ")";
    }

    @Override public boolean isClient() {
        return clientSide;
    }

    /**
     * Each client-slice getter fails fast with IllegalStateException instead of returning null, so
     * a server-side caller gets a clear message at the call site rather than a later
     * NullPointerException.
     */
    @Override public PlatformKeyBindingRegistry getKeyBindings() {
        if (keyBindings == null) {
            throw new IllegalStateException("getKeyBindings() called on dedicated-server platform — only available client-side");
        }
        return keyBindings;
    }

    @Override public PlatformClientTickHook getClientTickHook() {
        if (clientTickHook == null) {
            throw new IllegalStateException("getClientTickHook() called on dedicated-server platform — only available client-side");
        }
        return clientTickHook;
    }

    @Override public PlatformClientState getClientState() {
        if (clientState == null) {
            throw new IllegalStateException("getClientState() called on dedicated-server platform — only available client-side");
        }
        return clientState;
    }

    @Override public PlatformWorld getWorld() {
        if (fabricWorld == null) {
            throw new IllegalStateException("getWorld() called on dedicated-server platform — only available client-side");
        }
        return fabricWorld;
    }

    /**
     * Not gated on clientSide, so this runs on both client and server; the entity type and
     * attributes are registered and logged before the menu types are loaded.
     */
    @Override public void registerEntities() {
        // Register the entity type + its attributes, then the menu types.
        FabricEntityRegistry.ensureLoaded();
        FabricEntityRegistry.registerAttributes();
        QuantumLogger.info(
            "ENTITY",
            "Platform.registerEntities — type + attributes registered ("
                + FabricEntityRegistry.ID + ")"
        );
        FabricMenuRegistry.ensureLoaded();
    }

    /**
     * Asks the loader for the container on every call and maps it to its friendly version string;
     * an empty Optional yields the fallback instead.
     */
    private static String modVer(String modId, String fallback) {
        return FabricLoader.getInstance()
            .getModContainer(modId)
            .map(c -> c.getMetadata().getVersion().getFriendlyString())
            .orElse(fallback);
    }
}
