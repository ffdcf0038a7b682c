package com.priviza.quantum.platform.keybinding;

import com.priviza.quantum.platform.PlatformKey;
import com.priviza.quantum.platform.PlatformKeyCategory;

/**
 * Registers a keybinding with the host platform and returns a reader handle.
 */
public interface PlatformKeyBindingRegistry {

    /**
     * Register a keybinding under the given category
     * (see {@link com.priviza.quantum.platform.PlatformKeyCategory}).
     */
    PlatformKeyBinding register(String translationKey, PlatformKey platformKey, PlatformKeyCategory category);
}
