package com.priviza.quantum.platform;

/**
 * Keybinding category (groups the binding in the Controls settings screen).
 *
 * <p>Neutral enum; the platform layer translates it to its loader's
 * category type when registering.
 */
public enum PlatformKeyCategory {
    /**
     * Sole category; a new constant needs a matching case in each platform's translation.
     */
    MISC
}
