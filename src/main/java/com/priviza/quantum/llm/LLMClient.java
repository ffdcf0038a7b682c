package com.priviza.quantum.llm;

import java.util.concurrent.CompletableFuture;

/**
 * LLM provider abstraction.
 *
 * <p>Every entry point returns a {@link CompletableFuture}; callers just
 * compose futures.</p>
 */
public interface LLMClient {

    /** Provider id — e.g. "noop". Used by {@link LLMProvider#set}
     *  for the replaced-warning diagnostic. */
    String providerName();

    /** Embedding vector dimension this provider returns from {@link #embed(String)}. */
    int embeddingDimension();

    /**
     * Perform a single chat completion. Returns a future that resolves with the
     * model's response.
     */
    CompletableFuture<LLMResponse> complete(LLMRequest request);

    /**
     * Embed a text snippet into a dense vector.
     *
     * <p>The returned {@link Embedding} carries the dimension + model so callers can
     * validate consistency.
     *
     * @param text snippet to embed
     * @return future resolving with the dense vector + metadata
     */
    CompletableFuture<Embedding> embed(String text);
}
