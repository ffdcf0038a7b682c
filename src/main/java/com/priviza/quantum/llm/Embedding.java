package com.priviza.quantum.llm;

/**
 * Result of {@link LLMClient#embed(String)}. Carries the dense vector
 * representation of a text snippet along with the dimension and the model
 * that produced it.
 *
 * <p>{@code Embedding.noOp(dim)} returns a zero-vector with {@code model="noop"} —
 * used by {@link NoOpLLMClient}.
 *
 * @param vector     the embedding values, length MUST equal {@link #dimension}
 * @param dimension  expected vector length
 * @param model      provider/model id used to produce the vector
 */
public record Embedding(float[] vector, int dimension, String model) {

    public Embedding {
        if (vector == null) {
            throw new IllegalArgumentException("vector must not be null");
        }
        if (dimension <= 0) {
            throw new IllegalArgumentException("dimension must be positive");
        }
        // Checked after dimension so a zero or negative dimension is reported as such rather than
        // as a length mismatch.
        if (vector.length != dimension) {
            throw new IllegalArgumentException(
                    "vector length " + vector.length + " != dimension " + dimension);
        }
        if (model == null || model.isBlank()) {
            throw new IllegalArgumentException("model must not be null or blank");
        }
    }

    /** No-op embedding — zero vector, {@code model="noop"}. */
    public static Embedding noOp(int dimension) {
        // A fresh array is zero-filled, so isNoOp() is true for this result; dimension must be
        // positive or the constructor throws.
        return new Embedding(new float[dimension], dimension, "noop");
    }

    /** True when every component of the vector is zero. */
    public boolean isNoOp() {
        // A real provider vector that happens to be all zeros also reads as no-op; this tests
        // content, not the model field.
        for (float v : vector) {
            if (v != 0F) return false;
        }
        return true;
    }
}
