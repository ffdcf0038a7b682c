/*
 * Checks push-to-talk capture, which reads a WAV file named by a system property as the
 * microphone, and Clip playback, which writes what it plays into the directory named by another
 * property. Capture returns a WAV with a 44-byte header whose length tracks how long the key was
 * held.
 */
package com.priviza.quantum.voice;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod's capture and opt-in Clip playback on the stand-in microphone and speaker (stubs/standin/sound). */
class VoiceDevicesTest {

    /**
     * JUnit gives each test method a new directory, so the playback test can expect exactly one
     * file.
     */
    @TempDir Path dir;

    /**
     * Builds a 440 Hz sine at amplitude 8000 as 16-bit little-endian mono PCM, 2 bytes per sample;
     * tone(16000, 8000) is 16000 bytes, half a second.
     */
    private static byte[] tone(int rate, int samples) {
        ByteBuffer b = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return b.array();
    }

    @Test
    void pushToTalkCapturesTheHeldTimeAndFailsWithoutAMicrophone() throws Exception {
        JavaSoundVoiceCapture capture = new JavaSoundVoiceCapture();
        System.setProperty("standin.sound.mic", dir.resolve("absent.wav").toString());
        // The microphone file does not exist, so starting fails.
        assertFalse(capture.startCapture());

        byte[] pcm = tone(16000, 8000);
        Path mic = dir.resolve("mic.wav");
        Files.write(mic, WavBuilder.wrap(pcm, 16000, 16, 1));
        System.setProperty("standin.sound.mic", mic.toString());
        assertTrue(capture.startCapture());
        // 1.5 s at 16000 samples/s × 2 bytes is 48000 PCM bytes, checked against the WAV length
        // less its 44-byte header, within 8192 bytes.
        Thread.sleep(1500);
        CompletableFuture<byte[]> stopped = capture.stopCapture();
        // Pressed again at once: each session keeps its own line and audio.
        assertTrue(capture.startCapture());
        byte[] wav = stopped.get(5, TimeUnit.SECONDS);
        Thread.sleep(1000);
        // The second session was held 1 s, so 32000 bytes.
        assertEquals(32000, capture.stopCapture().get(5, TimeUnit.SECONDS).length - 44, 8192);

        AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(wav));
        // 16 kHz, 16-bit, mono, signed, little-endian, which matches the microphone file.
        assertTrue(in.getFormat().matches(new AudioFormat(16000f, 16, 1, true, false)), in.getFormat().toString());
        assertEquals(48000, wav.length - 44, 8192);
        // The first 16000 bytes after the header are the microphone file's own samples.
        assertArrayEquals(pcm, Arrays.copyOfRange(wav, 44, 44 + pcm.length));
    }

    @Test
    void rawSpeechPcmPlaysThroughTheClip() throws Exception {
        System.setProperty("standin.sound.speaker", dir.toString());
        // 12000 samples at 24 kHz is half a second, or 24000 bytes.
        byte[] pcm = tone(24000, 12000);
        new JavaSoundAudioPlayback().play(pcm).get(5, TimeUnit.SECONDS);

        File[] written = dir.toFile().listFiles();
        assertEquals(1, written.length);
        AudioInputStream in = AudioSystem.getAudioInputStream(written[0]);
        assertEquals(24000f, in.getFormat().getSampleRate());
        // The written file keeps the sample rate and every PCM byte unchanged.
        assertArrayEquals(pcm, in.readAllBytes());
    }
}
