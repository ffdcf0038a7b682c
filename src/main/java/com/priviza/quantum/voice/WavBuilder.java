package com.priviza.quantum.voice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * In-memory PCM-to-WAV builder.
 *
 * <p>Writes the 44-byte RIFF header and concatenates the caller-supplied
 * PCM bytes. Sample rate, bit depth and channel count are parameters.
 */
final class WavBuilder {

    private WavBuilder() {}

    /**
     * @param pcm            raw PCM bytes (no header)
     * @param sampleRate     e.g. 16000
     * @param bitsPerSample  e.g. 16
     * @param channels       1 for mono, 2 for stereo
     * @return complete WAV file bytes (header + PCM)
     */
    static byte[] wrap(byte[] pcm, int sampleRate, int bitsPerSample, int channels) {
        if (pcm == null) pcm = new byte[0];

        // For 16 kHz 16-bit mono: byteRate = 16000 × 1 × 16 / 8 = 32000, blockAlign = 2.
        final int byteRate = sampleRate * channels * bitsPerSample / 8;
        final int blockAlign = channels * bitsPerSample / 8;
        final int dataLen = pcm.length;
        // The RIFF size excludes the 8-byte RIFF id and size field; the remaining 36 header bytes
        // plus data give 36 + dataLen.
        final int riffLen = 36 + dataLen;

        // Little-endian layout as the WAV format requires; header is always 44 bytes.
        ByteBuffer hdr = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF chunk
        hdr.put((byte) 'R').put((byte) 'I').put((byte) 'F').put((byte) 'F');
        hdr.putInt(riffLen);
        hdr.put((byte) 'W').put((byte) 'A').put((byte) 'V').put((byte) 'E');
        // fmt sub-chunk
        hdr.put((byte) 'f').put((byte) 'm').put((byte) 't').put((byte) ' ');
        hdr.putInt(16);                  // PCM sub-chunk size
        hdr.putShort((short) 1);         // audio format = linear PCM
        hdr.putShort((short) channels);
        hdr.putInt(sampleRate);
        hdr.putInt(byteRate);
        hdr.putShort((short) blockAlign);
        hdr.putShort((short) bitsPerSample);
        // data sub-chunk
        hdr.put((byte) 'd').put((byte) 'a').put((byte) 't').put((byte) 'a');
        hdr.putInt(dataLen);

        // Null PCM yields a valid header-only 44-byte WAV with dataLen 0.
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + dataLen);
        try {
            out.write(hdr.array());
            out.write(pcm);
        } catch (IOException ex) {
            // ByteArrayOutputStream never throws IOException in practice.
            throw new IllegalStateException("Unexpected IO on ByteArrayOutputStream", ex);
        }
        return out.toByteArray();
    }
}
