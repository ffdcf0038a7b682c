package com.priviza.quantum.llm;

import com.priviza.quantum.core.QuantumLogger;

/**
 * Static holder for the active {@link LLMClient}. Diagnostic-warns on repeat
 * {@code set()} calls so accidental hot-reload / test-imported overrides
 * leave a visible trail.
 */
public final class LLMProvider {

    private LLMProvider() {}

    private static volatile LLMClient CURRENT;

    /**
     * @return the active client — never null after {@link #set} has been called once.
     * @throws IllegalStateException if {@link #set} hasn't been called yet.
     */
    public static LLMClient get() {
        // Read the volatile once into a local so the null check and the return see the same value.
        LLMClient c = CURRENT;
        if (c == null) {
            throw new IllegalStateException(
                "LLMProvider.get() called before set(). "
                + "QuantumCommon.init() must call LLMProvider.set(...) after Config loads.");
        }
        return c;
    }

    /**
     * Install the active client. Warns if a client was already set.
     */
    public static void set(LLMClient client) {
        if (client == null) {
            throw new IllegalArgumentException("client must not be null");
        }
        // Read and write are two separate volatile operations, so two racing set() calls can both
        // see the same prior and one replacement goes unlogged.
        LLMClient prior = CURRENT;
        CURRENT = client;
        if (prior != null) {
            // The new client is already installed before the warning, so a throwing providerName()
            // cannot undo the replacement.
            QuantumLogger.warn("LLM",
                "LLMProvider.set() called twice — replaced "
                + prior.providerName() + " with " + client.providerName()
                + ". Hot-reload? Test override? Investigate if unexpected.");
        }
    }
}
