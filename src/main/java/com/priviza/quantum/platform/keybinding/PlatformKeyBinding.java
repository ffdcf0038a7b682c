package com.priviza.quantum.platform.keybinding;

/**
 * A keybinding the mod has declared with the host platform.
 */
public interface PlatformKeyBinding {

    /** True if the binding is currently held. */
    boolean isDown();

    /**
     * Drains queued presses. Returns true if at least one press was pending —
     * the conventional "fire once per press" idiom for `while (bind.consumeClick())`.
     */
    boolean consumeClick();

    /** The translation key that identifies this binding to the platform. */
    String getTranslationKey();
}
