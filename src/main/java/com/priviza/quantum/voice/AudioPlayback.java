package com.priviza.quantum.voice;

import java.util.concurrent.CompletableFuture;

/**
 * Abstraction for playing audio bytes back to the listener. The active
 * implementation is registered through {@link AudioPlaybackProvider}.
 */
public interface AudioPlayback {

    /**
     * Play an audio clip. Returns a future that completes when the clip has
     * finished playing (so the caller can sequence the next clip).
     *
     * <p>Implementations handle null or empty input as a no-op that
     * completes normally, and report playback failures through the log
     * rather than throwing synchronously.
     */
    CompletableFuture<Void> play(byte[] wavBytes);

    /** Human-readable plumbing identifier, for status command + logs. */
    String providerName();
}
