package com.priviza.quantum.voice;

import com.priviza.quantum.core.QuantumLogger;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * {@link VoiceCapture} implementation using
 * {@link javax.sound.sampled.TargetDataLine} — ships with the JVM, no
 * external deps.
 *
 * <p>A daemon worker thread reads PCM frames into a byte buffer;
 * {@link #stopCapture()} joins the worker, closes the line, and wraps the
 * buffered bytes as WAV via {@link WavBuilder}.
 *
 * <p>Thread safety: {@link #startCapture()} / {@link #stopCapture()}
 * may be called from any thread; the internal capture thread is
 * owned by this class and shut down on stop. A failed mic-access
 * attempt logs a warning and leaves the provider in "not capturing"
 * state, so {@code startCapture()} can simply be called again.
 */
public final class JavaSoundVoiceCapture implements VoiceCapture {

    /**
     * 16 kHz, 16-bit mono gives 32000 bytes per second; the 64000-byte initial buffer holds about
     * 2 s.
     */
    private static final int SAMPLE_RATE = 16_000;
    private static final int BITS_PER_SAMPLE = 16;
    private static final int CHANNELS = 1;
    private static final int READ_CHUNK_BYTES = 4096;

    private static final AudioFormat FORMAT = new AudioFormat(
            SAMPLE_RATE, BITS_PER_SAMPLE, CHANNELS,
            /*signed=*/ true, /*bigEndian=*/ false);

    private final AtomicBoolean capturing = new AtomicBoolean(false);
    private final AtomicReference<TargetDataLine> activeLine = new AtomicReference<>();
    private final AtomicReference<ByteArrayOutputStream> activeBuffer = new AtomicReference<>();
    private final AtomicReference<Thread> worker = new AtomicReference<>();
    /** Pending stop-drain future, so concurrent stopCapture calls share one
     *  drain instead of running a second one against already-closed
     *  resources. Cleared when the drain completes. */
    private final AtomicReference<CompletableFuture<byte[]>> pendingStop = new AtomicReference<>();

    @Override
    public String providerName() {
        return "javasound";
    }

    @Override
    public boolean isCapturing() {
        return capturing.get();
    }

    @Override
    public synchronized boolean startCapture() {
        if (capturing.get()) {
            // Already capturing — idempotent, no-op.
            return true;
        }

        DataLine.Info info = new DataLine.Info(TargetDataLine.class, FORMAT);
        if (!AudioSystem.isLineSupported(info)) {
            QuantumLogger.warn("VOICE", "Audio system reports input line unsupported (no mic? sandboxed?). "
                    + "VoiceCapture disabled for this session.");
            return false;
        }

        TargetDataLine line;
        try {
            line = (TargetDataLine) AudioSystem.getLine(info);
            line.open(FORMAT);
            line.start();
        } catch (LineUnavailableException ex) {
            QuantumLogger.warn("VOICE", "Audio line unavailable (" + ex.getMessage()
                    + "). Another app may be using the mic. VoiceCapture disabled for this session.");
            return false;
        } catch (SecurityException ex) {
            QuantumLogger.warn("VOICE", "Mic access denied by security manager (" + ex.getMessage() + ").");
            return false;
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream(64000); // ~2s initial

        // Line and buffer are published before the flag, so a stop that sees capturing=true finds
        // them set.
        activeLine.set(line);
        activeBuffer.set(buffer);
        capturing.set(true);

        Thread t = new Thread(() -> {
            byte[] chunk = new byte[READ_CHUNK_BYTES];
            try {
                // Exits within one blocking read after stopCapture clears the flag and takes this
                // session's line, even if a new session has set the flag again; 4096 bytes is
                // about 128 ms at this format.
                while (capturing.get() && activeLine.get() == line) {
                    int n = line.read(chunk, 0, chunk.length);
                    if (n > 0) {
                        // The drainer takes the same lock before copying, so it never reads a
                        // half-written chunk.
                        synchronized (buffer) {
                            buffer.write(chunk, 0, n);
                        }
                    } else if (n < 0) {
                        break; // line closed from under us
                    }
                }
            } catch (Throwable th) {
                QuantumLogger.error("VOICE", "Capture worker exception ("
                        + th.getClass().getSimpleName() + ") — buffer preserved up to error", th);
            }
        }, "quantum-voice-capture");
        t.setDaemon(true);
        worker.set(t);
        t.start();

        QuantumLogger.info("VOICE", "Capture started (16 kHz / 16-bit / mono, mixer="
                + line.getLineInfo() + ")");
        return true;
    }

    @Override
    public CompletableFuture<byte[]> stopCapture() {
        // Unsynchronized with startCapture; a stop racing a start may see false and return empty.
        if (!capturing.get()) {
            // A stop whose drain is still running shares that drain's future.
            CompletableFuture<byte[]> draining = pendingStop.get();
            return draining != null ? draining : CompletableFuture.completedFuture(new byte[0]);
        }

        // A drain already in progress: share its future.
        CompletableFuture<byte[]> existing = pendingStop.get();
        if (existing != null) return existing;

        CompletableFuture<byte[]> future = new CompletableFuture<>();
        // Only the CAS winner runs a drain; losers share its future.
        if (!pendingStop.compareAndSet(null, future)) {
            // Lost the CAS race — another thread inserted first. Return theirs.
            return pendingStop.get();
        }

        // Take this session's worker, line and buffer while the flag still keeps startCapture
        // out, so a later start cannot have its fresh line or buffer taken by this drain.
        Thread t = worker.getAndSet(null);
        TargetDataLine line = activeLine.getAndSet(null);
        ByteArrayOutputStream buffer = activeBuffer.getAndSet(null);

        // Flip the capture flag so the worker thread's loop exits
        // at its next iteration, and isCapturing() returns false
        // immediately.
        capturing.set(false);

        // The drain (worker join + line stop/close) runs on a separate
        // short-lived thread so the caller isn't blocked.
        Thread drainer = new Thread(() -> {
            byte[] result = new byte[0];
            try {
                if (t != null) {
                    // Give the worker time to flush its final line.read blocks.
                    t.join(1500);
                }

                if (line != null) {
                    try { line.stop(); } catch (Throwable ignored) {}
                    try { line.close(); } catch (Throwable ignored) {}
                }

                if (buffer != null) {
                    byte[] pcm;
                    synchronized (buffer) {
                        pcm = buffer.toByteArray();
                    }
                    // Empty capture yields byte[0] instead of a header-only WAV.
                    if (pcm.length > 0) {
                        result = WavBuilder.wrap(pcm, SAMPLE_RATE, BITS_PER_SAMPLE, CHANNELS);
                    }
                }
            } catch (Throwable th) {
                // The future is still completed in finally so callers never hang.
                QuantumLogger.error("VOICE", "Capture stop drain exception ("
                        + th.getClass().getSimpleName() + ") — returning whatever bytes were preserved", th);
            } finally {
                // Cleared before completing, so a stop triggered from a completion callback does
                // not get this finished drain.
                pendingStop.set(null);
                future.complete(result);
            }
        }, "quantum-voice-capture-stop");
        drainer.setDaemon(true);
        drainer.start();
        return future;
    }
}
