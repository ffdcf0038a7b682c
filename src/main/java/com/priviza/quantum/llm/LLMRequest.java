package com.priviza.quantum.llm;

import java.util.List;
import java.util.Optional;

/**
 * Inputs for a single LLM completion call.
 */
public record LLMRequest(
    List<Message> messages,
    String model,
    Optional<Integer> maxTokens,
    Optional<Double> temperature,
    ResponseFormat responseFormat,
    Optional<String> jsonSchema
) {

    public LLMRequest {
        if (messages == null || messages.isEmpty()) {
            throw new IllegalArgumentException("messages must not be null or empty");
        }
        if (model == null || model.isBlank()) {
            throw new IllegalArgumentException("model must not be null or blank");
        }
        // Null optionals and format are normalised here, so accessors never return null for these
        // fields.
        if (maxTokens == null)      maxTokens = Optional.empty();
        if (temperature == null)    temperature = Optional.empty();
        if (responseFormat == null) responseFormat = ResponseFormat.TEXT;
        if (jsonSchema == null)     jsonSchema = Optional.empty();
        // Defensive immutable copy; List.copyOf also throws if any message is null.
        messages = List.copyOf(messages);
    }

    /**
     * Convenience: build a TEXT-format request with no token / temperature overrides.
     */
    public static LLMRequest of(List<Message> messages, String model) {
        return new LLMRequest(messages, model,
            Optional.empty(), Optional.empty(),
            ResponseFormat.TEXT, Optional.empty());
    }

    /**
     * Convenience: build a JSON-format request with a JSON Schema body that the
     * model must conform to. Schema is the raw JSON literal (not a schema object).
     */
    public static LLMRequest withSchema(List<Message> messages, String model, String schemaJson) {
        // A null schemaJson makes Optional.of throw, so this factory requires a schema.
        return new LLMRequest(messages, model,
            Optional.empty(), Optional.empty(),
            ResponseFormat.JSON, Optional.of(schemaJson));
    }
}
