package com.priviza.quantum.intent;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Tiny rule-based shortcut layer that sits in front of {@link IntentRouter}. If the
 * transcript matches a known reflex word exactly (normalized), emit the intent without
 * hitting the LLM.
 *
 * <p>Constraints:
 * <ul>
 *   <li>Only bare reflexes and distress shouts are matched. Anything else returns
 *       {@code null} and lets the LLM decide.</li>
 *   <li>Every match emits {@code confidence=0.99, source="rule"} so the audit trail
 *       distinguishes reflex hits from LLM hits.</li>
 *   <li>Stop words route to {@link IntentType#COMMAND_MOVEMENT} with {@code action="stop"}.</li>
 * </ul></p>
 */
public final class QuickRules {

    /**
     * This is a static utility class and is not meant to be instantiated.
     */
    private QuickRules() {}

    /** Words that on their own are a full STOP directive — no context needed. */
    private static final Set<String> STOP_WORDS = Set.of(
            "stop", "halt", "freeze", "wait", "pause", "abort", "cancel"
    );

    /** Player confirmation words. */
    private static final Set<String> YES_WORDS = Set.of(
            "yes", "yeah", "yep", "yup", "ok", "okay", "sure", "affirmative"
    );

    /**
     * This list is checked after the stop list. "nevermind" is only one token, so "never mind"
     * goes to the LLM.
     */
    private static final Set<String> NO_WORDS = Set.of(
            "no", "nope", "nah", "nevermind"
    );

    // Distress-signal heads. Utterances made only of these, each optionally followed by "me"
    // (e.g. "help", "help me", "save me"), map directly to WARNING with high urgency.
    private static final Set<String> DISTRESS_HEADS = Set.of(
            "help", "save"
    );

    /**
     * Attempt a rule-based match. Returns {@code null} for anything ambiguous so the caller
     * can fall through to the LLM.
     *
     * @param transcript raw STT output — {@code null} returns {@code null}
     * @return a fully-populated {@link IntentResult}, or {@code null} if no rule applies
     */
    public static IntentResult tryClassify(String transcript) {
        if (transcript == null) return null;
        String normalized = normalize(transcript);
        // Input that is only punctuation, such as "?!", normalizes to empty and goes to the LLM.
        if (normalized.isEmpty()) return null;

        // Distress shout — matches only distress heads (each optionally followed by "me")
        // so longer compound utterances still reach the LLM path.
        if (isDistressShout(normalized)) {
            return new IntentResult(IntentType.WARNING, /*confidence=*/0.99,
                    /*reply=*/"I'm coming!",
                    /*entities=*/Map.of("urgency", "high"),
                    /*source=*/"rule");
        }

        // Only accept single-token rules — multi-word phrases go through the LLM so we
        // don't accidentally swallow "stop mining and bring wood".
        if (normalized.contains(" ")) return null;

        // Stop takes priority, but the three word lists don't overlap, so the order matters only
        // if they are edited.
        if (STOP_WORDS.contains(normalized)) {
            return new IntentResult(IntentType.COMMAND_MOVEMENT, /*confidence=*/0.99,
                    /*reply=*/"",
                    /*entities=*/Map.of("action", "stop"),
                    /*source=*/"rule");
        }
        if (YES_WORDS.contains(normalized)) {
            return new IntentResult(IntentType.CONFIRMATION_YES, /*confidence=*/0.99,
                    /*reply=*/"", /*entities=*/Map.of(), /*source=*/"rule");
        }
        if (NO_WORDS.contains(normalized)) {
            return new IntentResult(IntentType.CONFIRMATION_NO, /*confidence=*/0.99,
                    /*reply=*/"", /*entities=*/Map.of(), /*source=*/"rule");
        }
        return null;
    }

    /**
     * True when every non-empty token of the normalized utterance is a distress head,
     * each optionally followed by {@code "me"} (e.g. {@code [help, me]}, {@code [save]},
     * {@code [help, save, me]}). Any other token disqualifies the utterance so compound
     * commands fall through to the LLM.
     */
    private static boolean isDistressShout(String normalized) {
        if (normalized == null || normalized.isEmpty()) return false;
        // Splitting also breaks on inner punctuation, so "help, me!" tokenizes to [help, me].
        String[] tokens = normalized.split("[\\s,.!?]+");
        if (tokens.length == 0) return false;
        int i = 0;
        boolean any = false;
        while (i < tokens.length) {
            String t = tokens[i];
            // A leading separator produces an empty first token, which is skipped.
            if (t.isEmpty()) { i++; continue; }
            if (!DISTRESS_HEADS.contains(t)) return false;   // any other token disqualifies
            // The word "me" is consumed only right after a head; a bare "me" or "me help" fails at
            // the head check.
            if (i + 1 < tokens.length && tokens[i + 1].equals("me")) {
                i += 2;   // head followed by pronoun
            } else {
                i++;
            }
            // The flag ensures at least one head was seen, although a non-empty input always has
            // one by this point.
            any = true;
        }
        return any;
    }

    /** Lowercase, strip trailing punctuation so "Stop!" and "stop." match. */
    private static String normalize(String s) {
        if (s == null) return "";
        // Locale.ROOT keeps lower-casing stable regardless of the platform default locale.
        String trimmed = s.trim().toLowerCase(Locale.ROOT);
        while (!trimmed.isEmpty()) {
            char c = trimmed.charAt(trimmed.length() - 1);
            // Only trailing . ? ! , are removed, so "stop;" or "stop\"" will not match any word
            // list.
            if (c == '.' || c == '?' || c == '!' || c == ',') {
                trimmed = trimmed.substring(0, trimmed.length() - 1);
            } else {
                break;
            }
        }
        return trimmed;
    }
}
