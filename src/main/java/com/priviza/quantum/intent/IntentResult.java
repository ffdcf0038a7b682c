package com.priviza.quantum.intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Output of a single intent-classification call. Records are immutable; the canonical
 * constructor copies and sanitizes its collections and validates {@code confidence}.
 *
 * <p>Downstream code should branch on {@link IntentType} and never string-match {@code reply}.
 * The {@code reply} field is the conversational line written for the player and is meant
 * for display / TTS, not for driving downstream behaviour.</p>
 *
 * @param type raw intent class — MUST NOT be {@code null}
 * @param confidence probability in {@code [0.0, 1.0]}
 * @param reply conversational line for TTS; may be empty
 * @param entities extracted slots per the prompt schema (action, verb, item, count, mob, target, mode); never {@code null}
 * @param additionalActions extra actions beyond the first when the message is a compound command; never {@code null}.
 *        Each nested map has the same slot keys as {@link #entities()}. Empty list for single-action commands.
 * @param source where this came from, e.g. {@code "llm"} or {@code "rule"}; {@code "unknown"} if blank
 */
public record IntentResult(
        IntentType type,
        double confidence,
        String reply,
        Map<String, Object> entities,
        List<Map<String, Object>> additionalActions,
        String source
) {

    /** Primary constructor — validates, coerces nulls to empties, and defensively copies mutable collections. */
    public IntentResult {
        if (type == null) throw new IllegalArgumentException("type must not be null");
        // The check also lets NaN through, since every comparison with NaN is false; the [0,1]
        // range is enforced only for ordinary values.
        if (confidence < 0.0 || confidence > 1.0) {
            throw new IllegalArgumentException("confidence must be in [0,1], got " + confidence);
        }
        if (reply == null) reply = "";
        if (entities == null) entities = Map.of();
        if (additionalActions == null) additionalActions = List.of();
        // A blank source becomes "unknown", so the audit trail never carries an empty source.
        if (source == null || source.isBlank()) source = "unknown";

        // Defensive copy — LLM response map may be mutated by caller.
        entities = Map.copyOf(entities);
        // Each nested map is copied on its own, so a caller mutating one of its action maps after
        // construction cannot change this record.
        List<Map<String, Object>> actCopy = new ArrayList<>(additionalActions.size());
        for (Map<String, Object> a : additionalActions) {
            // Map.copyOf throws on null keys or values, and so does List.copyOf on a null list
            // element. Callers must pass maps without nulls; parseResponse satisfies this by
            // dropping JSON nulls.
            actCopy.add(Map.copyOf(a));
        }
        additionalActions = List.copyOf(actCopy);
    }

    /**
     * Constructor for callers that don't need the additional-actions
     * array (QuickRules, parse-error fallbacks, single-action paths).
     */
    public IntentResult(IntentType type, double confidence, String reply,
                        Map<String, Object> entities, String source) {
        // Delegates with an empty action list, so compact-constructor validation still runs.
        this(type, confidence, reply, entities, List.of(), source);
    }

    /**
     * Convenience downstream helper — reads a string-typed entity slot or empty.
     * Returns empty on a missing or non-string slot.
     *
     * @param key slot name, e.g. {@code "item"}, {@code "target"}
     */
    public Optional<String> entityString(String key) {
        Object v = entities.get(key);
        // A numeric slot such as "count" stored as Integer yields empty here; use entityInt for
        // it.
        return v instanceof String s ? Optional.of(s) : Optional.empty();
    }

    /**
     * Convenience downstream helper — reads an integer-typed entity slot or empty.
     * Accepts {@link Number} and numeric {@link String}; returns empty on mismatch.
     *
     * @param key slot name, e.g. {@code "count"}
     */
    public Optional<Integer> entityInt(String key) {
        Object v = entities.get(key);
        // intValue truncates toward zero and wraps when out of int range, e.g. 3.9 gives 3.
        if (v instanceof Number n) return Optional.of(n.intValue());
        if (v instanceof String s) {
            try {
                // The value is trimmed first, so " 12 " parses to 12; "12.5" or "" yields empty
                // rather than throwing.
                return Optional.of(Integer.parseInt(s.trim()));
            } catch (NumberFormatException ignored) {
                return Optional.empty();
            }
        }
        return Optional.empty();
    }

    /** Factory — builds an {@link IntentType#UNCLEAR} result with the supplied reply. */
    public static IntentResult unclear(String reply, String source) {
        // Confidence 0.0 with empty entities and no additional actions; the reply may be empty,
        // which signals a silent drop.
        return new IntentResult(IntentType.UNCLEAR, 0.0, reply, Map.of(), source);
    }

    /** Factory — builds a quick-rule hit (confidence 0.99, no LLM cost). */
    public static IntentResult quickRule(IntentType type, String action) {
        // This skips the router's 0.7 demotion, because quick rules never pass through
        // parseResponse.
        return new IntentResult(type, 0.99, "", Map.of("action", action), "rule");
    }
}
