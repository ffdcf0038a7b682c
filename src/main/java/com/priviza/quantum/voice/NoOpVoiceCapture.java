package com.priviza.quantum.voice;

import java.util.concurrent.CompletableFuture;

/**
 * No-op {@link VoiceCapture} — for environments that can't open a
 * microphone or when voice is explicitly disabled. Never starts capturing
 * and always yields an empty result.
 */
public final class NoOpVoiceCapture implements VoiceCapture {

    @Override
    public String providerName() {
        return "noop";
    }

    @Override
    public boolean startCapture() {
        // Always false so callers treat voice input as unavailable.
        return false;
    }

    @Override
    public CompletableFuture<byte[]> stopCapture() {
        // Matches the contract for a stop with no active capture: an empty array, never null.
        return CompletableFuture.completedFuture(new byte[0]);
    }

    @Override
    public boolean isCapturing() {
        return false;
    }
}
