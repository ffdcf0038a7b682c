/*
 * Keeps the single AudioPlayback that the voice code plays through: set stores it and get hands it
 * out. get throws IllegalStateException until set has run once, and a repeat set swaps in the new
 * instance and logs a warning naming both.
 */
package com.priviza.quantum.voice;

import com.priviza.quantum.core.QuantumLogger;

/**
 * Singleton holder for the active {@link AudioPlayback}. Bootstrap registers
 * the platform impl during {@code QuantumCommon.init()}.
 */
public final class AudioPlaybackProvider {

    /**
     * Volatile, so an instance stored by set on one thread is seen by get on any other.
     */
    private static volatile AudioPlayback CURRENT;

    private AudioPlaybackProvider() {}

    public static AudioPlayback get() {
        AudioPlayback c = CURRENT;
        if (c == null) {
            throw new IllegalStateException(
                    "AudioPlaybackProvider.get() called before set(). "
                    + "QuantumCommon.init() must call AudioPlaybackProvider.set(...) first.");
        }
        return c;
    }

    public static void set(AudioPlayback playback) {
        if (playback == null) {
            throw new IllegalArgumentException("playback must not be null");
        }
        AudioPlayback prior = CURRENT;
        CURRENT = playback;
        if (prior != null) {
            QuantumLogger.warn("VOICE", "AudioPlaybackProvider.set() called twice — replaced "
                    + prior.providerName() + " with " + playback.providerName());
        }
    }
}
