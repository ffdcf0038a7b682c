package com.priviza.quantum.voice;

import java.util.concurrent.CompletableFuture;

/**
 * No-op {@link AudioPlayback} — for environments where audio output can't
 * be opened. Side effect-free, completes immediately, reports its own name
 * so the status command doesn't lie.
 */
public final class NoOpAudioPlayback implements AudioPlayback {

    @Override
    public String providerName() {
        return "noop";
    }

    @Override
    public CompletableFuture<Void> play(byte[] wavBytes) {
        // Completes at once with no side effects for any input, including null.
        return CompletableFuture.completedFuture(null);
    }
}
