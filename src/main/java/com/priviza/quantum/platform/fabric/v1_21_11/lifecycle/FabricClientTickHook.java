package com.priviza.quantum.platform.fabric.v1_21_11.lifecycle;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.platform.lifecycle.PlatformClientTickHook;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/**
 * Fabric adapter: wraps Fabric API's
 * {@link ClientTickEvents#END_CLIENT_TICK} with a try/catch shield so
 * an uncaught exception inside the caller's callback doesn't
 * propagate up through the client tick and crash the client.
 */
public final class FabricClientTickHook implements PlatformClientTickHook {

    @Override
    public void register(Runnable callback) {
        // Each call adds one more listener; registering the same callback twice runs it twice per
        // tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            try {
                callback.run();
            } catch (Throwable t) {
                QuantumLogger.error("QUANTUM", "Client tick callback exception (caught to keep client alive)", t);
            }
        });
    }
}
