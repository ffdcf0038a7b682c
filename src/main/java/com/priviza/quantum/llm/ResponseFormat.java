package com.priviza.quantum.llm;

/**
 * Whether the model is asked to return free-form prose or a JSON object that
 * conforms to a {@link LLMRequest#jsonSchema()}.
 */
public enum ResponseFormat {
    /** Plain prose; the model picks its own structure. */
    TEXT,
    /** JSON object that must match {@link LLMRequest#jsonSchema()}. */
    JSON
}
