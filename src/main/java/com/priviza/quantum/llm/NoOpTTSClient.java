package com.priviza.quantum.llm;

import java.util.concurrent.CompletableFuture;

/**
 * Fallback TTS client used when no backend is configured.
 *
 * <p>Mirrors {@link NoOpLLMClient}: every call returns a successful
 * future with zero-byte audio.
 */
public final class NoOpTTSClient implements TTSClient {

    /** Empty audio buffer, kept as a single shared instance. */
    private static final byte[] EMPTY = new byte[0];

    @Override
    public String providerName() { return "noop"; }

    @Override
    public CompletableFuture<byte[]> tts(String text, String voiceId) {
        // The same array is returned on every call; it has length zero, so nothing can be written
        // into it.
        return CompletableFuture.completedFuture(EMPTY);
    }
}
