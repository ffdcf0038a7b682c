package com.priviza.quantum.voice;

import com.priviza.quantum.core.QuantumLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;
import org.lwjgl.openal.ALCapabilities;

/**
 * {@link AudioPlayback} that routes TTS bytes into MC's current OpenAL
 * context via LWJGL's OpenAL bindings, instead of opening a separate
 * JavaSound mixer.
 *
 * <p>Accepts either a WAV (44-byte header stripped) or raw 16-bit
 * little-endian mono PCM at 24 kHz. Clips below a minimum PCM size are
 * dropped. Playback runs sequentially on a single daemon thread, which
 * polls the source until it stops and then deletes the source and buffer.
 */
public final class OpenALAudioPlayback implements AudioPlayback {

    private static final int WAV_HEADER_SIZE = 44;

    /** Most recently created ALCapabilities; refreshed on every
     *  {@link #ensureCaps()} call. */
    private static final AtomicReference<ALCapabilities> AL_CAPS = new AtomicReference<>();

    /** Min PCM bytes a clip must have to be played; shorter clips are
     *  dropped. Set from system property quantum.tts_min_pcm_bytes
     *  (default 24000). */
    private static final int MIN_PCM_BYTES_FOR_PLAYBACK = Integer.parseInt(
        System.getProperty("quantum.tts_min_pcm_bytes", "24000"));

    /** Single-thread executor for OpenAL playback: keeps the caller thread
     *  free and plays clips in submission order. */
    private final ExecutorService playbackExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "quantum-openal-mc-playback");
        t.setDaemon(true);
        return t;
    });

    @Override
    public String providerName() {
        return "openal-mc-context";
    }

    /**
     * Binds LWJGL's ALCapabilities to the current OpenAL context + device.
     *
     * @throws IllegalStateException if no current context (MC booting) or
     *         the context's device can't be queried
     */
    private static ALCapabilities ensureCaps() {
        // Uses the context current on this thread; zero means none is bound and playback fails
        // into the catch.
        long currentContext = ALC10.alcGetCurrentContext();
        if (currentContext == 0L) {
            throw new IllegalStateException(
                "alcGetCurrentContext returned 0 — MC's OpenAL context not yet initialized. Try after MC has fully booted (in-game, not at title screen).");
        }
        long device = ALC10.alcGetContextsDevice(currentContext);
        if (device == 0L) {
            throw new IllegalStateException(
                "alcGetContextsDevice returned 0 — context " + currentContext + " has no device");
        }
        // Capabilities are rebuilt on every clip so they match whatever device the current context
        // now uses.
        ALCCapabilities alcCaps = ALC.createCapabilities(device);
        ALCapabilities created = AL.createCapabilities(alcCaps);
        AL_CAPS.set(created);
        return created;
    }

    @Override
    public CompletableFuture<Void> play(byte[] audioBytes) {
        if (audioBytes == null || audioBytes.length == 0) {
            return CompletableFuture.completedFuture(null);
        }

        // Audio format: WAV (44-byte header + PCM int16 LE) OR raw int16 LE
        // samples. Strip the WAV header if present and pass the body
        // directly to OpenAL as AL_FORMAT_MONO16.
        boolean hasRiffHeader = audioBytes.length > WAV_HEADER_SIZE
            && audioBytes[0] == 'R' && audioBytes[1] == 'I'
            && audioBytes[2] == 'F' && audioBytes[3] == 'F';
        int pcmOffset = hasRiffHeader ? WAV_HEADER_SIZE : 0;
        int pcmLen = audioBytes.length - pcmOffset;
        if (pcmLen <= 0) {
            return CompletableFuture.completedFuture(null);
        }
        // Skip fragments below the minimum PCM size.
        if (pcmLen < MIN_PCM_BYTES_FOR_PLAYBACK) {
            QuantumLogger.info("VOICE", "play() — dropped sub-threshold fragment: "
                + pcmLen + " PCM bytes (~" + (pcmLen * 1000 / 48000) + "ms, threshold="
                + MIN_PCM_BYTES_FOR_PLAYBACK + " bytes / "
                + (MIN_PCM_BYTES_FOR_PLAYBACK * 1000 / 48000) + "ms, format="
                + (hasRiffHeader ? "wav" : "pcm") + ")");
            return CompletableFuture.completedFuture(null);
        }
        long submitTime = System.currentTimeMillis();

        // Submit to the playback executor so the caller thread doesn't block.
        return CompletableFuture.runAsync(() -> {
            int sourceId = 0;
            int bufferId = 0;
            try {
                ensureCaps();

                // Assemble PCM into a direct ByteBuffer sized to the payload
                // length exactly (no header padding).
                ByteBuffer pcm = ByteBuffer.allocateDirect(pcmLen)
                    .order(ByteOrder.LITTLE_ENDIAN);
                pcm.put(audioBytes, pcmOffset, pcmLen);
                pcm.flip();

                // Clear any leftover AL error so it isn't attributed to our
                // calls below.
                clearAlError();

                bufferId = AL10.alGenBuffers();
                checkAlError("alGenBuffers");

                // 16-bit mono PCM at 24 kHz.
                AL10.alBufferData(bufferId, AL10.AL_FORMAT_MONO16, pcm, 24000);
                checkAlError("alBufferData");

                sourceId = AL10.alGenSources();
                checkAlError("alGenSources");
                AL10.alSourcei(sourceId, AL10.AL_BUFFER, bufferId);
                AL10.alSourcef(sourceId, AL10.AL_GAIN, 1.0f);
                // Source-relative at default position, so playback does not depend on listener
                // position.
                AL10.alSourcei(sourceId, AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE);
                checkAlError("source params");

                AL10.alSourcePlay(sourceId);
                checkAlError("alSourcePlay");

                long playStarted = System.currentTimeMillis();
                long waitedInQueueMs = playStarted - submitTime;

                // Poll until OpenAL reports the source is no longer playing.
                int spinCount = 0;
                while (true) {
                    int state = AL10.alGetSourcei(sourceId, AL10.AL_SOURCE_STATE);
                    if (state != AL10.AL_PLAYING) break;
                    // Stops after 600 polls of 50 ms, about 30 s, so one stuck source cannot block
                    // every later clip.
                    if (++spinCount > 600) {
                        // 600 × 50ms = 30s safety valve.
                        QuantumLogger.warn("VOICE", "OpenAL playback poll timed out after 30s");
                        AL10.alSourceStop(sourceId);
                        break;
                    }
                    try { Thread.sleep(50); }
                    catch (InterruptedException ie) { Thread.currentThread().interrupt(); break; }
                }

                long playMs = System.currentTimeMillis() - playStarted;
                long totalMs = System.currentTimeMillis() - submitTime;
                QuantumLogger.info("VOICE", "OpenAL (MC context) playback DONE: "
                    + pcmLen + " PCM bytes (" + (hasRiffHeader ? "wav-stripped" : "raw-pcm") + "), "
                    + "queueWait=" + waitedInQueueMs + "ms, play=" + playMs + "ms, total=" + totalMs + "ms. "
                    + (playMs >= 100 ? "OK — drained for full audio duration on MC's device"
                        : "WARN: play <100ms — source didn't enter PLAYING (context unbound?)"));
            } catch (Throwable th) {
                QuantumLogger.error("VOICE", "OpenAL (MC context) playback failed: "
                    + th.getClass().getSimpleName() + " " + th.getMessage(), th);
            } finally {
                // Zero means the id was never generated; otherwise source and buffer are freed
                // even on failure, source first because it references the buffer.
                if (sourceId != 0) {
                    try { AL10.alDeleteSources(sourceId); } catch (Throwable ignored) {}
                }
                if (bufferId != 0) {
                    try { AL10.alDeleteBuffers(bufferId); } catch (Throwable ignored) {}
                }
            }
        }, playbackExecutor);
    }

    /** Clear the pending AL error state. */
    private static void clearAlError() {
        AL10.alGetError();
    }

    /** Throw if there's a pending AL error after a call. */
    private static void checkAlError(String stage) {
        // alGetError also resets the error state, so each check covers only calls since the
        // previous one.
        int err = AL10.alGetError();
        if (err != AL10.AL_NO_ERROR) {
            throw new IllegalStateException(
                "AL error during " + stage + ": code=0x" + Integer.toHexString(err));
        }
    }
}
