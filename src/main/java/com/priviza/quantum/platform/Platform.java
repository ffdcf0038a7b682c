package com.priviza.quantum.platform;

import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.platform.keybinding.PlatformKeyBindingRegistry;
import com.priviza.quantum.platform.lifecycle.PlatformClientTickHook;

import java.nio.file.Path;

/**
 * Platform abstraction.
 *
 * <p>Shared code reads Minecraft state through this interface. Each
 * loader-version slice supplies one implementation; {@link PlatformProvider}
 * hands the right instance to client code at runtime.
 */
public interface Platform {

    /**
     * Absolute filesystem path to the running game's directory.
     */
    Path gameDir();

    /** Minecraft version of the running game. */
    String mcVersion();

    /** Loader version — for diagnostic logs. */
    String loaderVersion();

    /** Fabric API module version. */
    String fabricApiVersion();

    /** Human-readable platform identifier. */
    String describe();

    /** Is the active platform client-side? */
    boolean isClient();

    /** Access to this slice's keybinding API. */
    PlatformKeyBindingRegistry getKeyBindings();

    /** Access to this slice's client-tick lifecycle hook. */
    PlatformClientTickHook getClientTickHook();

    /** Access to this slice's read-only client state queries. */
    PlatformClientState getClientState();

    /**
     * Access to this slice's companion-world data layer.
     */
    PlatformWorld getWorld();

    /**
     * Register the companion entity type + attribute supplier.
     */
    void registerEntities();
}
