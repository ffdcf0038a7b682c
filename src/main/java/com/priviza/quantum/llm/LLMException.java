package com.priviza.quantum.llm;

/**
 * Unchecked wrapper for LLM call failures, optionally carrying an HTTP status.
 */
public class LLMException extends RuntimeException {

    private final int httpStatus;

    public LLMException(String message, int httpStatus) {
        super(message);
        this.httpStatus = httpStatus;
    }

    public LLMException(String message, Throwable cause) {
        super(message, cause);
        // Zero marks "no HTTP status", so callers must treat 0 as absent rather than as a status
        // code.
        this.httpStatus = 0;
    }

    /** HTTP status code if the failure came from a response, else 0. */
    public int httpStatus() { return httpStatus; }
}
