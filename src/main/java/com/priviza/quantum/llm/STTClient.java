package com.priviza.quantum.llm;

import java.util.concurrent.CompletableFuture;

/**
 * Speech-to-Text provider abstraction.
 *
 * <p>Mirrors {@link LLMClient} and {@link TTSClient}: every transcription
 * returns a {@link CompletableFuture} so callers compose futures without
 * blocking.</p>
 */
public interface STTClient {

    /** Provider id — e.g. "noop". Mirrors {@link LLMClient#providerName()} —
     *  used for the diagnostic warning on duplicate {@link STTProvider#set} calls. */
    String providerName();

    /**
     * Transcribe an opaque audio buffer to text.
     *
     * @param audioBytes      raw audio buffer
     * @param audioMimeType   MIME type of the audio (e.g. {@code "audio/wav"})
     * @return a future containing the transcribed text
     */
    CompletableFuture<String> transcribe(byte[] audioBytes, String audioMimeType);

    /**
     * Transcribe with a free-text prompt that may bias the decoder.
     *
     * <p>Default impl ignores the prompt and delegates to
     * {@link #transcribe(byte[], String)}.
     *
     * @param audioBytes      raw audio buffer
     * @param audioMimeType   MIME type
     * @param promptBias      nullable prompt text
     * @return a future containing the transcribed text
     */
    default CompletableFuture<String> transcribe(byte[] audioBytes, String audioMimeType,
                                                  String promptBias) {
        // Overrides that honour promptBias must accept null, since the parameter is documented as
        // nullable.
        return transcribe(audioBytes, audioMimeType);
    }
}
