package com.priviza.quantum.voice;

import java.util.concurrent.CompletableFuture;

/**
 * Voice-capture abstraction for push-to-talk. The active implementation is
 * registered through {@link VoiceProvider}.
 */
public interface VoiceCapture {

    /**
     * Human-readable plumbing identifier. Surfaced in the status command
     * + debug logs, e.g. {@code "javasound"} or {@code "noop"}.
     */
    String providerName();

    /**
     * Start PCM capture. Idempotent — calling while already capturing
     * is a no-op.
     *
     * @return {@code true} if capture is now running (either fresh-start
     *         or already in progress); {@code false} if the platform
     *         couldn't open an audio input (mic access denied, no input
     *         devices, sandboxed environment).
     */
    boolean startCapture();

    /**
     * Stop capture and return a Future that completes only after:
     * <ol>
     *   <li>the capture thread has been joined</li>
     *   <li>the recording line has been closed</li>
     *   <li>a WAV has been constructed from the captured PCM</li>
     * </ol>
     *
     * <p>Calling {@code stopCapture()} when no capture is active
     * completes the Future immediately with an empty {@code byte[]}.
     *
     * @return a Future resolving to WAV-wrapped PCM or {@code byte[0]}
     *         if nothing was captured
     */
    CompletableFuture<byte[]> stopCapture();

    /**
     * {@code true} while capture is in progress. Flipped false at the
     * instant {@link #stopCapture()} is called, before bytes are done
     * flushing.
     */
    boolean isCapturing();
}
