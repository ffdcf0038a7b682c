/*
 * Keeps the one active TTS client in a volatile static; callers must call set before get, which
 * otherwise throws IllegalStateException.
 */
package com.priviza.quantum.llm;

import com.priviza.quantum.core.QuantumLogger;

/**
 * Static holder for the active {@link TTSClient}. Mirrors {@link LLMProvider}:
 * diagnostic-warn on duplicate sets.
 */
public final class TTSProvider {

    private TTSProvider() {}

    private static volatile TTSClient CURRENT;

    public static TTSClient get() {
        // One read into a local keeps the null check and returned value consistent under a
        // concurrent set.
        TTSClient c = CURRENT;
        if (c == null) {
            throw new IllegalStateException(
                "TTSProvider.get() called before set(). "
                + "QuantumCommon.init() must call TTSProvider.set(...) first.");
        }
        return c;
    }

    public static void set(TTSClient client) {
        if (client == null) {
            throw new IllegalArgumentException("client must not be null");
        }
        TTSClient prior = CURRENT;
        CURRENT = client;
        // The new client is already installed; a repeat set only adds a warning, never a
        // rejection.
        if (prior != null) {
            QuantumLogger.warn("LLM",
                "TTSProvider.set() called twice — replaced "
                + prior.providerName() + " with " + client.providerName()
                + ". Hot-reload? Test override? Investigate if unexpected.");
        }
    }
}
