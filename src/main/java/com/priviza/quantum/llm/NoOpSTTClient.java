package com.priviza.quantum.llm;

import java.util.concurrent.CompletableFuture;

/**
 * Fallback STT client used when no backend is configured.
 *
 * <p>Returns a fixed marker string for every transcription. Mirrors
 * {@link NoOpLLMClient} / {@link NoOpTTSClient}.
 */
public final class NoOpSTTClient implements STTClient {

    /** Marker returned for every transcription. */
    public static final String NOOP_TEXT = "[noop-stt: no API key configured]";

    @Override
    public String providerName() { return "noop"; }

    @Override
    public CompletableFuture<String> transcribe(byte[] audioBytes, String audioMimeType) {
        // Always succeeds, so callers see this marker as ordinary transcription text and must
        // compare against NOOP_TEXT to detect it.
        return CompletableFuture.completedFuture(NOOP_TEXT);
    }
}
