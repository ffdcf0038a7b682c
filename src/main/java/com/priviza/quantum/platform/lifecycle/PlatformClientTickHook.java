package com.priviza.quantum.platform.lifecycle;

/**
 * Registers a callback that fires every client tick. Used for things like
 * keybind press checking that need per-tick polling.
 */
public interface PlatformClientTickHook {
    /**
     * The callback takes no arguments and returns nothing, so any per-tick state must live in the
     * object it captures.
     */
    void register(Runnable tickCallback);
}
