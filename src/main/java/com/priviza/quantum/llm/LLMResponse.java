package com.priviza.quantum.llm;

/**
 * Result of a single LLM completion call.
 *
 * <p>{@code elapsedMillis} is wall-clock latency for the round-trip.</p>
 */
public record LLMResponse(
    String content,
    String modelUsed,
    int promptTokens,
    int completionTokens,
    long elapsedMillis
) {

    public LLMResponse {
        if (content == null) {
            throw new IllegalArgumentException("content must not be null");
        }
        if (modelUsed == null || modelUsed.isBlank()) {
            throw new IllegalArgumentException("modelUsed must not be null or blank");
        }
        // Zero is allowed for all three, which NoOpLLMClient relies on when it reports 0 tokens
        // and 0 ms.
        if (promptTokens < 0 || completionTokens < 0 || elapsedMillis < 0L) {
            throw new IllegalArgumentException("token counts and elapsedMillis must be non-negative");
        }
    }
}
