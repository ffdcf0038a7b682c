// Stand-in for a sound card and microphone (Java Sound lines backed by WAV files), not real devices.
package standin.sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/** The stand-in sound card's lines: what they share, the microphone and the speaker. */
abstract class FileLine implements DataLine {
    private final Line.Info info;
    private final List<LineListener> listeners = new CopyOnWriteArrayList<>();
    AudioFormat format;
    volatile boolean open;
    volatile boolean running;

    FileLine(Line.Info info) { this.info = info; }

    public abstract void open(AudioFormat fmt, int bufferSize) throws LineUnavailableException;
    public void open(AudioFormat fmt) throws LineUnavailableException { open(fmt, AudioSystem.NOT_SPECIFIED); }
    @Override public void open() throws LineUnavailableException { open(new AudioFormat(16000f, 16, 1, true, false)); }
    /**
     * Only stop() notifies listeners here; open, start and close send no OPEN, START or CLOSE
     * event, though Java Sound lines do.
     */
    @Override public void start() { running = true; }
    @Override public void stop() {
        if (!running) return;
        running = false;
        for (LineListener l : listeners) l.update(new LineEvent(this, LineEvent.Type.STOP, 0));
    }
    @Override public void close() { running = false; open = false; }
    @Override public boolean isOpen() { return open; }
    @Override public boolean isRunning() { return running; }
    @Override public boolean isActive() { return running; }
    @Override public AudioFormat getFormat() { return format; }
    @Override public Line.Info getLineInfo() { return info; }
    @Override public void drain() {}
    @Override public void flush() {}
    @Override public int getBufferSize() { return AudioSystem.NOT_SPECIFIED; }
    @Override public int available() { return 0; }
    /**
     * Always 0 here, whereas a Java Sound line counts the frames it has captured or rendered.
     */
    @Override public int getFramePosition() { return 0; }
    @Override public long getLongFramePosition() { return 0; }
    @Override public long getMicrosecondPosition() { return 0; }
    @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    @Override public Control[] getControls() { return new Control[0]; }
    @Override public boolean isControlSupported(Control.Type control) { return false; }
    @Override public Control getControl(Control.Type control) { throw new IllegalArgumentException(); }
    @Override public void addLineListener(LineListener listener) { listeners.add(listener); }
    @Override public void removeLineListener(LineListener listener) { listeners.remove(listener); }

    /** Plays the WAV file named by -Dstandin.sound.mic (read at every open) in real time, then silence. */
    static final class Microphone extends FileLine implements TargetDataLine {
        private byte[] pcm;
        private long startNanos;
        private long delivered;

        Microphone(Line.Info info) { super(info); }

        /**
         * bufferSize is ignored here, unlike a Java Sound line, which sizes its buffer from it.
         */
        @Override
        public void open(AudioFormat fmt, int bufferSize) throws LineUnavailableException {
            String path = System.getProperty("standin.sound.mic");
            try (AudioInputStream src = AudioSystem.getAudioInputStream(new File(path));
                 AudioInputStream in = src.getFormat().matches(fmt) ? src : AudioSystem.getAudioInputStream(fmt, src)) {
                pcm = in.readAllBytes();
            } catch (Exception e) {
                throw (LineUnavailableException) new LineUnavailableException("no microphone file " + path).initCause(e);
            }
            format = fmt;
            delivered = 0;
            open = true;
        }

        @Override public void start() { startNanos = System.nanoTime(); super.start(); }

        /**
         * Unlike TargetDataLine.read, a len that is not whole frames is not rejected, and past the
         * file's end this pads with zero bytes and still returns len.
         */
        @Override
        public int read(byte[] b, int off, int len) {
            if (!open) return -1;
            if (!running) return 0;
            double bytesPerSecond = format.getFrameRate() * format.getFrameSize();
            LockSupport.parkNanos(startNanos + (long) ((delivered + len) * 1e9 / bytesPerSecond) - System.nanoTime());
            int n = (int) Math.max(0, Math.min(len, pcm.length - delivered));
            System.arraycopy(pcm, (int) Math.min(delivered, pcm.length), b, off, n);
            Arrays.fill(b, off + n, off + len, (byte) 0);
            delivered += len;
            return len;
        }
    }

    /** Writes what it plays as WAV files into -Dstandin.sound.speaker: a Clip at start(), a SourceDataLine at close(). */
    static final class Speaker extends FileLine implements Clip, SourceDataLine {
        private static final AtomicInteger COUNT = new AtomicInteger();
        private final ByteArrayOutputStream data = new ByteArrayOutputStream();
        private File dir;
        private boolean clip;

        Speaker(Line.Info info) { super(info); }

        @Override
        public void open(AudioFormat fmt, int bufferSize) throws LineUnavailableException {
            String path = System.getProperty("standin.sound.speaker");
            if (path == null) throw new LineUnavailableException("no speaker folder (-Dstandin.sound.speaker)");
            dir = new File(path);
            format = fmt;
            data.reset();
            open = true;
        }

        @Override
        public void open(AudioFormat fmt, byte[] b, int off, int len) throws LineUnavailableException {
            open(fmt);
            data.write(b, off, len);
            clip = true;
        }

        @Override
        public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
            byte[] b = stream.readAllBytes();
            open(stream.getFormat(), b, 0, b.length);
        }

        /**
         * Returns at once and takes any len, unlike SourceDataLine.write, which blocks during
         * playback and rejects a len that is not whole frames.
         */
        @Override public int write(byte[] b, int off, int len) { data.write(b, off, len); return len; }

        @Override
        public void start() {
            super.start();
            if (!clip) return;
            save();
            long nanos = getMicrosecondLength() * 1000;
            Thread t = new Thread(() -> { LockSupport.parkNanos(nanos); stop(); }, "standin-speaker");
            t.setDaemon(true);
            t.start();
        }

        @Override
        public void close() {
            if (open && !clip && data.size() > 0) save();
            super.close();
        }

        private void save() {
            byte[] pcm = data.toByteArray();
            dir.mkdirs();
            File f = new File(dir, String.format("%s-%04d.wav", clip ? "clip" : "line", COUNT.incrementAndGet()));
            try {
                AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, getFrameLength()),
                        AudioFileFormat.Type.WAVE, f);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override public int getFrameLength() { return data.size() / format.getFrameSize(); }
        @Override public long getMicrosecondLength() { return (long) (getFrameLength() * 1e6 / format.getFrameRate()); }
        @Override public void setFramePosition(int frames) {}
        @Override public void setMicrosecondPosition(long microseconds) {}
        @Override public void setLoopPoints(int start, int end) {}
        /**
         * loop and the position setters do nothing here, whereas a Java Sound Clip would replay or
         * seek.
         */
        @Override public void loop(int count) {}
    }
}
