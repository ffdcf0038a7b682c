/*
 * Holds the single process-wide STT client: set installs it, get reads it, and get fails until set
 * has run once.
 */
package com.priviza.quantum.llm;

import com.priviza.quantum.core.QuantumLogger;

/**
 * Static holder for the active {@link STTClient}. Mirrors {@link TTSProvider}.
 */
public final class STTProvider {

    private STTProvider() {}

    /**
     * Volatile so a client set on one thread is seen by get on others.
     */
    private static volatile STTClient CURRENT;

    public static STTClient get() {
        STTClient s = CURRENT;
        if (s == null) {
            throw new IllegalStateException(
                "STTProvider.get() called before set(). "
                + "QuantumCommon.init() must call STTProvider.set(...) first.");
        }
        return s;
    }

    public static void set(STTClient client) {
        if (client == null) {
            throw new IllegalArgumentException("client must not be null");
        }
        // The prior value is captured before overwriting so the warning can name both providers; a
        // first set logs nothing.
        STTClient prior = CURRENT;
        CURRENT = client;
        if (prior != null) {
            QuantumLogger.warn("LLM",
                "STTProvider.set() called twice — replaced "
                + prior.providerName() + " with " + client.providerName()
                + ". Hot-reload? Test override? Investigate if unexpected.");
        }
    }
}
