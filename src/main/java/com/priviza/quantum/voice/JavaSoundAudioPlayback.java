/*
 * Plays each clip through a JavaSound Clip on its own daemon thread and returns a future that
 * completes when the clip stops. Input without a header is wrapped as 24 kHz 16-bit mono WAV. If
 * no Clip line supports the decoded format, the audio is converted to 16-bit signed little-endian
 * PCM. Failures are logged and still complete the future normally, so callers sequencing clips
 * never hang.
 */
package com.priviza.quantum.voice;

import com.priviza.quantum.core.QuantumLogger;

import java.io.ByteArrayInputStream;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;

/**
 * {@link AudioPlayback} impl using JavaSound's {@code Clip} API.
 *
 * <p>Each clip is decoded and played on its own daemon thread. The returned
 * future completes when the clip reports {@code LineEvent.Type.STOP}, or
 * immediately (normally) if playback fails. Formats the mixer can't play
 * directly are converted to 16-bit signed little-endian PCM first.
 */
public final class JavaSoundAudioPlayback implements AudioPlayback {

    @Override
    public String providerName() {
        return "javasound-clip";
    }

    @Override
    public CompletableFuture<Void> play(byte[] wavBytes) {
        // Null or empty input plays nothing and completes at once, with no thread started.
        if (wavBytes == null || wavBytes.length == 0) {
            return CompletableFuture.completedFuture(null);
        }

        CompletableFuture<Void> future = new CompletableFuture<>();
        long submitTime = System.currentTimeMillis();

        // Everything below runs off the caller's thread; the future is completed either by the
        // STOP listener or by the catch block.
        Thread t = new Thread(() -> {
            Clip clip = null;
            int totalBytes = 0;
            try {
                // Speech arrives as raw 24 kHz mono 16-bit PCM with no header; it is wrapped as WAV.
                boolean riff = wavBytes.length > 44 && wavBytes[0] == 'R' && wavBytes[1] == 'I'
                        && wavBytes[2] == 'F' && wavBytes[3] == 'F';
                // Because the length must exceed 44, a buffer that starts with RIFF but is too
                // short for a full header is treated as raw PCM and wrapped.
                AudioInputStream rawAis =
                        AudioSystem.getAudioInputStream(new ByteArrayInputStream(riff ? wavBytes
                                : WavBuilder.wrap(wavBytes, 24000, 16, 1)));
                AudioFormat format = rawAis.getFormat();
                byte[] audioBytes = rawAis.readAllBytes();
                rawAis.close();
                totalBytes = audioBytes.length;

                // Frame count for the in-memory stream, e.g. 48000 bytes of 16-bit mono (frame
                // size 2) gives 24000 frames; a non-positive frame size falls back to the byte
                // count.
                long frameCount = format.getFrameSize() > 0
                        ? audioBytes.length / format.getFrameSize()
                        : audioBytes.length;
                AudioInputStream ais = new AudioInputStream(
                        new ByteArrayInputStream(audioBytes), format, frameCount);

                DataLine.Info info = new DataLine.Info(Clip.class, format);
                if (!AudioSystem.isLineSupported(info)) {
                    // Keeps the sample rate and channel count but forces 16-bit signed
                    // little-endian, so the frame size is channels × 2 bytes, e.g. 2 for mono.
                    AudioFormat pcm = new AudioFormat(
                            AudioFormat.Encoding.PCM_SIGNED,
                            format.getSampleRate(),
                            16,
                            format.getChannels(),
                            format.getChannels() * 2,
                            format.getSampleRate(),
                            false);
                    AudioInputStream converted = AudioSystem.getAudioInputStream(pcm, ais);
                    try {
                        AudioFormat pcmFmt = converted.getFormat();
                        byte[] pcmBytes = converted.readAllBytes();
                        long pcmFrames = pcmFmt.getFrameSize() > 0
                                ? pcmBytes.length / pcmFmt.getFrameSize()
                                : pcmBytes.length;
                        ais = new AudioInputStream(new ByteArrayInputStream(pcmBytes), pcmFmt, pcmFrames);
                        info = new DataLine.Info(Clip.class, ais.getFormat());
                    } finally {
                        converted.close();
                    }
                }

                clip = (Clip) AudioSystem.getLine(info);
                final Clip clipRef = clip;
                // Registered before start, so the STOP that ends playback reaches this listener,
                // which closes the clip and completes the future.
                clip.addLineListener(event -> {
                    if (event.getType() == LineEvent.Type.STOP) {
                        try { clipRef.close(); } catch (Throwable ignored) {}
                        future.complete(null);
                    }
                });
                // The source stream is closed even if open throws.
                try {
                    clip.open(ais);
                } finally {
                    ais.close();
                }
                clip.start();

                // Time from submission to start, covering thread start-up, decoding and any
                // conversion.
                long startMs = System.currentTimeMillis() - submitTime;
                QuantumLogger.info("VOICE", "Clip playback started: " + totalBytes
                        + " bytes, format=" + clip.getFormat()
                        + ", open+start=" + startMs + "ms (Nova-ported recipe). "
                        + "LineEvent.STOP listener will complete the future when audio ends.");
            } catch (Throwable th) {
                QuantumLogger.error("VOICE", "Clip playback failed: "
                        + th.getClass().getSimpleName() + " " + th.getMessage(), th);
                // clip is set only once getLine succeeds, so this close covers failures in open or
                // start.
                if (clip != null) {
                    try { clip.close(); } catch (Throwable ignored) {}
                }
                future.complete(null);
            }
        }, "quantum-clip-playback");
        t.setDaemon(true);
        t.start();

        return future;
    }
}
