package com.priviza.quantum.platform;

/**
 * Platform-neutral key-name enum.
 *
 * <p>Shared code passes these through the platform's keybinding registry;
 * platform impls translate the enum to their loader-specific keycode.
 */
public enum PlatformKey {
    /**
     * Constant names are the only contract with platform impls; renaming one breaks their
     * translation.
     */
    Y,
    Z,
    G,
    H
}
