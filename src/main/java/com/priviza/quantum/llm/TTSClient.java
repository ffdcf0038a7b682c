package com.priviza.quantum.llm;

import java.util.concurrent.CompletableFuture;

/**
 * Text-to-Speech provider abstraction.
 *
 * <p>Mirrors {@link LLMClient}: every TTS call returns a
 * {@link CompletableFuture} so the caller composes futures without blocking.</p>
 */
public interface TTSClient {

    /** Provider id — e.g. "noop". Mirrors {@link LLMClient#providerName()} —
     *  used for the diagnostic warning on duplicate {@link TTSProvider#set} calls. */
    String providerName();

    /**
     * Synthesize {@code text} into audio bytes.
     *
     * @param text     text to speak
     * @param voiceId  opaque voice identifier
     * @return a future containing the audio bytes
     */
    CompletableFuture<byte[]> tts(String text, String voiceId);
}
