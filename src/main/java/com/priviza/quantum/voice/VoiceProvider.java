/*
 * Keeps the single VoiceCapture used for push-to-talk: set stores it and get hands it out. get
 * throws IllegalStateException until set has run once, and a repeat set replaces the held capture
 * and logs a warning with both provider names.
 */
package com.priviza.quantum.voice;

import com.priviza.quantum.core.QuantumLogger;

/**
 * Singleton holder for the active {@link VoiceCapture}. Bootstrap registers
 * the platform impl during {@code QuantumCommon.init()}.
 */
public final class VoiceProvider {

    private static volatile VoiceCapture CURRENT;

    private VoiceProvider() {}

    public static VoiceCapture get() {
        // One volatile read into a local, so the null check and the return use the same instance.
        VoiceCapture c = CURRENT;
        if (c == null) {
            throw new IllegalStateException(
                    "VoiceProvider.get() called before set(). "
                    + "QuantumCommon.init() must call VoiceProvider.set(...) first.");
        }
        return c;
    }

    public static void set(VoiceCapture capture) {
        if (capture == null) {
            throw new IllegalArgumentException("capture must not be null");
        }
        VoiceCapture prior = CURRENT;
        CURRENT = capture;
        if (prior != null) {
            QuantumLogger.warn("VOICE", "VoiceProvider.set() called twice — replaced "
                    + prior.providerName() + " with " + capture.providerName());
        }
    }
}
