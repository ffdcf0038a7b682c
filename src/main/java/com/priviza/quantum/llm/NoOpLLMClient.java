/*
 * Answers completions and embeddings with futures that are already complete, so callers composing
 * them proceed without any backend.
 */
package com.priviza.quantum.llm;

import java.util.concurrent.CompletableFuture;

/**
 * Fallback {@link LLMClient} that needs no backend. Returns canned text plus
 * a zero-vector embedding of dimension 1536.
 */
public final class NoOpLLMClient implements LLMClient {

    private static final int NOOP_DIMENSION = 1536;
    private static final String NOOP_NAME = "noop";

    @Override public String providerName() { return NOOP_NAME; }

    @Override public int embeddingDimension() { return NOOP_DIMENSION; }

    @Override
    public CompletableFuture<LLMResponse> complete(LLMRequest req) {
        // Echoes the request's shape back, e.g. three messages yield "3 messages received", so
        // callers can see what reached the client.
        String received = req.messages().size() + " messages received";
        String canned = "[NoOp LLM] " + received
            + " (model=" + req.model() + ", responseFormat=" + req.responseFormat()
            + "). No API key configured. Edit config/quantum/secrets.json to enable real LLM.";
        return CompletableFuture.completedFuture(
            new LLMResponse(canned, NOOP_NAME, 0, 0, 0L));
    }

    @Override
    public CompletableFuture<Embedding> embed(String text) {
        // Ignores the text; the zero vector's length equals NOOP_DIMENSION, passing Embedding's
        // length check.
        return CompletableFuture.completedFuture(Embedding.noOp(NOOP_DIMENSION));
    }
}
