// Stand-in for a sound card and microphone (Java Sound lines backed by WAV files), not real devices.
package standin.sound;

import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Offers one mixer: a microphone that plays the WAV named by {@code -Dstandin.sound.mic} and a speaker
 * ({@code Clip}, {@code SourceDataLine}) that writes WAV files into {@code -Dstandin.sound.speaker}.
 * Java Sound makes a new provider at every look-up, so the mixer and its info are singletons.
 */
public final class SoundCard extends MixerProvider {

    @Override
    public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] {Card.INFO}; }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info == Card.INFO) return Card.INSTANCE;
        throw new IllegalArgumentException("not this provider's mixer: " + info);
    }

    static final class Card implements Mixer {
        static final Mixer.Info INFO = new Mixer.Info("Stand-in sound card", "standin", "WAV files", "1") {};
        static final Card INSTANCE = new Card();
        private static final AudioFormat[] FORMATS = {pcm16(false), pcm16(true)};
        private static final Line.Info MIC = info(TargetDataLine.class);
        private static final Line.Info[] SPEAKER = {info(Clip.class), info(SourceDataLine.class)};

        private static AudioFormat pcm16(boolean bigEndian) {
            return new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16,
                    AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, bigEndian);
        }

        private static Line.Info info(Class<?> lineClass) {
            return new DataLine.Info(lineClass, FORMATS, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
        }

        private static Line.Info[] matching(Line.Info want, Line.Info... have) {
            return Arrays.stream(have).filter(want::matches).toArray(Line.Info[]::new);
        }

        @Override public Mixer.Info getMixerInfo() { return INFO; }
        @Override public Line.Info[] getSourceLineInfo() { return SPEAKER.clone(); }
        @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[] {MIC}; }
        @Override public Line.Info[] getSourceLineInfo(Line.Info info) { return matching(info, SPEAKER); }
        @Override public Line.Info[] getTargetLineInfo(Line.Info info) { return matching(info, MIC); }
        @Override public boolean isLineSupported(Line.Info info) {
            return info.matches(MIC) || matching(info, SPEAKER).length > 0;
        }

        @Override
        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) throw new IllegalArgumentException("not supported: " + info);
            return info.matches(MIC) ? new FileLine.Microphone(MIC) : new FileLine.Speaker(info);
        }

        @Override public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
        /**
         * Always empty here, while a Java Sound mixer lists its open lines.
         */
        @Override public Line[] getSourceLines() { return new Line[0]; }
        @Override public Line[] getTargetLines() { return new Line[0]; }
        @Override public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException(); }
        @Override public void unsynchronize(Line[] lines) { throw new IllegalArgumentException(); }
        @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        @Override public void open() {}
        @Override public void close() {}
        /**
         * Always open here, and open and close do nothing, unlike a Java Sound mixer, which stays
         * closed until opened.
         */
        @Override public boolean isOpen() { return true; }
        @Override public Control[] getControls() { return new Control[0]; }
        @Override public boolean isControlSupported(Control.Type control) { return false; }
        @Override public Control getControl(Control.Type control) { throw new IllegalArgumentException(); }
        /**
         * Listeners are dropped, so no mixer events ever arrive.
         */
        @Override public void addLineListener(LineListener listener) {}
        @Override public void removeLineListener(LineListener listener) {}
    }
}
