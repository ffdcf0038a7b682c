package com.priviza.quantum.platform;

/**
 * Ambient Platform accessor.
 *
 * <p>Simple static holder (no DI framework / no classpath-scanning magic).
 * The loader entrypoint sets the {@link Platform}; client code reads it via
 * {@link #get()}.
 */
public final class PlatformProvider {

    /**
     * Volatile so a Platform set on one thread is visible to readers on any other thread.
     */
    private static volatile Platform CURRENT;

    private PlatformProvider() {}

    /**
     * Return the current {@link Platform}. Throws
     * {@link IllegalStateException} if {@link #set(Platform)} has not been
     * called.
     */
    public static Platform get() {
        // Read the field once so the null check and the return see the same instance.
        Platform p = CURRENT;
        if (p == null) {
            throw new IllegalStateException(
                "PlatformProvider.get() called before set(). "
                    + "FabricEntrypoint must call PlatformProvider.set(new FabricPlatform()) "
                    + "first."
            );
        }
        return p;
    }

    /**
     * Bind the current {@link Platform}. Setting twice overwrites — the last
     * write wins (no exception).
     */
    public static void set(Platform platform) {
        // Rejecting null here keeps get() from ever returning null after a set() call.
        if (platform == null) {
            throw new IllegalArgumentException("platform must not be null");
        }
        CURRENT = platform;
    }
}
