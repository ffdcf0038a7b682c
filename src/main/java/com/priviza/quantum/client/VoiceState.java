package com.priviza.quantum.client;

/**
 * Companion-voice state for the HUD.
 *
 * <p>The phases map to the Push-To-Talk → STT → LLM → TTS chain:
 *
 * <ul>
 *   <li>{@link Phase#IDLE} — no activity.</li>
 *   <li>{@link Phase#LISTENING} — Z is held and the mic is recording.
 *       Set from {@code handlePushToTalkPress} once
 *       {@code VoiceProvider.startCapture()} succeeds.</li>
 *   <li>{@link Phase#THINKING} — Z is released, audio is being
 *       STT-ed / sent to the intent router. Set on the tick thread inside
 *       {@code handlePushToTalkRelease} before the
 *       {@code VoiceProvider.stopCapture()} future chain fires.</li>
 *   <li>{@link Phase#SPEAKING} — TTS output is playing. Set just before
 *       {@code AudioPlaybackProvider.play()}; cleared back to IDLE when the
 *       play future resolves.</li>
 *   <li>{@link Phase#ERROR} — a failure fired mid-chain.
 *       Auto-clears to IDLE {@link #ERROR_AUTO_CLEAR_MS} after entry
 *       (see {@link #tickAutoClear()}).</li>
 * </ul>
 *
 * <p>Thread model: {@link #setPhase(Phase)} / {@link #setPhase(Phase, String)}
 * are called from the tick thread AND from CompletableFuture callbacks
 * (off-thread). The fields are {@code volatile} for visibility; setPhase and
 * {@link #tickAutoClear()} hold the class lock, so the auto-clear never acts on a half-set phase.
 */
public final class VoiceState
{
    public enum Phase { IDLE, LISTENING, THINKING, SPEAKING, ERROR }

    private static volatile Phase phase = Phase.IDLE;
    /**
     * This is 0 until the first setPhase, so it carries no meaning while the phase is still the
     * initial IDLE.
     */
    private static volatile long phaseStartedMs = 0L;
    private static volatile String detail = "";

    /** ERROR banner is visible for this long after entry, then auto-clears. */
    public static final long ERROR_AUTO_CLEAR_MS = 3_000L;

    private VoiceState() {}

    /** Current phase. */
    public static Phase phase() { return phase; }

    /** {@code System.currentTimeMillis()} at the last setPhase(...) call. */
    public static long phaseStartedMs() { return phaseStartedMs; }

    /**
     * Short human-readable detail — for {@link Phase#ERROR} it carries
     * the failure reason, otherwise it is usually empty.
     */
    public static String detail() { return detail; }

    /** Set phase; reset startedMs; detail is cleared. */
    public static void setPhase(Phase p) { setPhase(p, ""); }

    /**
     * Set phase + detail. A null detail is stored as empty.
     */
    public static synchronized void setPhase(Phase p, String detailText)
    {
        // The three fields are written separately, not as one atomic unit. Writers and the
        // auto-clear check are serialised, but a plain reader on another thread can briefly see
        // the new phase together with the old timestamp or detail.
        phase = p;
        // The timestamp resets on every call, even when the phase is unchanged. Repeated ERROR
        // calls therefore restart the auto-clear window.
        phaseStartedMs = System.currentTimeMillis();
        detail = (detailText == null) ? "" : detailText;
    }

    /**
     * If the current phase is ERROR and it has been sitting in that
     * phase for more than {@link #ERROR_AUTO_CLEAR_MS}, drop back to
     * IDLE.
     */
    public static synchronized void tickAutoClear()
    {
        // The comparison is strictly greater than. An ERROR set at time 10,000 clears on the first
        // tickAutoClear call at 13,001 or later, not at exactly 13,000.
        if (phase == Phase.ERROR
            && (System.currentTimeMillis() - phaseStartedMs) > ERROR_AUTO_CLEAR_MS)
        {
            setPhase(Phase.IDLE);
        }
    }
}
