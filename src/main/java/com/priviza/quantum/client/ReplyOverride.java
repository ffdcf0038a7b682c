package com.priviza.quantum.client;

import com.priviza.quantum.core.QuantumLogger;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Per-turn override for the companion's "spoken reply" (TTS).
 *
 * <p>Background: {@code IntentRouter} returns a single brief reply string
 * per player turn. Most handlers want that brief string spoken aloud
 * as-is. But a few handlers compute their real reply at dispatch time;
 * those results have to replace the router's placeholder for TTS to say
 * anything useful.
 *
 * <p>Discipline: handlers set the slot only when they override their
 * normal reply. {@link QuantumClientCommon} resets the slot before
 * dispatch and afterwards calls {@link #consume(String)}, which returns
 * the override (or the fallback if no override was set) and clears the
 * slot atomically.
 */
public final class ReplyOverride
{
    /**
     * Sentinel for "TTS is silent" override. A handler calls
     * {@link #suppress()} when its own dispatch already notifies the
     * player, or when it wants the brief pre-dispatch reply skipped.
     *
     * <p>{@link #consume(String)} checks for this sentinel before returning
     * an override so {@code suppress()} reliably silences TTS regardless of
     * what the pre-dispatch reply text was.
     */
    private static final String SUPPRESSED = "\u0000QUANTUM_TTS_SUPPRESSED\u0000";

    private static final AtomicReference<String> PENDING = new AtomicReference<>();

    private ReplyOverride() {}

    /**
     * Override the spoken reply with a handler-computed string. Empty /
     * null / blank values are ignored.
     */
    public static void set(String newReply)
    {
        if (newReply == null || newReply.isBlank())
        {
            return;
        }
        PENDING.set(newReply);
    }

    /**
     * Mark the spoken reply as suppressed — TTS should NOT play this turn.
     */
    public static void suppress()
    {
        PENDING.set(SUPPRESSED);
    }

    /**
     * Clear any pending override without consuming. Called before dispatch
     * starts so stale state from a prior turn can't bleed forward.
     */
    public static void reset()
    {
        PENDING.set(null);
    }

    /**
     * Resolve the reply to speak via TTS. Returns the handler override if
     * one was set, null if a handler suppressed TTS, and the fallback
     * otherwise.
     *
     * <p>Atomically clears the slot — double-reads cannot double-speak.
     *
     * @param fallback the IntentRouter's reply, returned when no override
     *                 is pending
     * @return the resolved spoken string, or {@code null} when the handler
     *         explicitly suppressed TTS
     */
    public static String consume(String fallback)
    {
        String ovr = PENDING.getAndSet(null);
        if (ovr == null)
        {
            return fallback;
        }
        if (SUPPRESSED.equals(ovr))
        {
            QuantumLogger.info("INTENT",
                "Reply suppressed by handler — task will speak outcome "
                + "(LLM said: '" + fallback + "')");
            return null;
        }

        QuantumLogger.info("INTENT",
            "Reply overridden by handler: original='" + fallback
            + "' → spoken='" + ovr + "'");
        return ovr;
    }
}
