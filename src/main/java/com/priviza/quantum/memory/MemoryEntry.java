package com.priviza.quantum.memory;

/**
 * A single entry in the per-player conversation history. Stored as JSON
 * in {@code config/quantum/memory/<worldId>_<uuid>.json}.
 *
 * <p>Speakers come in four flavours:
 * <ul>
 *   <li>{@link Speaker#PLAYER} – raw player chat / voice input.</li>
 *   <li>{@link Speaker#NOVA} – the assistant's reply (or the spoken text).</li>
 *   <li>{@link Speaker#SYSTEM} – server-side notes (world joins, scans
 *       kicked off, etc.) that should be visible in the conversation
 *       but never repeated to the LLM as a "user" utterance.</li>
 *   <li>{@link Speaker#SUMMARY} – a rolled-up summary of earlier turns.</li>
 * </ul>
 *
 * <p>Text is hard-capped to 500 chars at construction
 * so a single runaway turn can't blow the file-size budget.
 */
public record MemoryEntry(
        long ts,
        Speaker speaker,
        String text,
        MemoryStore.Intent intent,
        MemoryStore.Outcome outcome
) {

    /**
     * Persisted by name through name(); renaming or removing a constant makes old files load that
     * field as the fallback SYSTEM.
     */
    public enum Speaker { PLAYER, NOVA, SYSTEM, SUMMARY }

    /**
     * Normalises every field so later code never sees null: a missing speaker becomes SYSTEM,
     * which keeps it out of the LLM transcript.
     */
    public MemoryEntry {
        if (speaker == null) speaker = Speaker.SYSTEM;
        if (intent == null) intent = MemoryStore.Intent.NONE;
        if (outcome == null) outcome = MemoryStore.Outcome.NA;
        if (text == null) text = "";
        // Cuts by UTF-16 char count, so a 700-char text keeps its first 500 chars and a surrogate
        // pair at the boundary can be split.
        if (text.length() > 500) {
            text = text.substring(0, 500);
        }
    }

    /** Convenience: a player turn. */
    public static MemoryEntry player(String text, MemoryStore.Intent intent) {
        return new MemoryEntry(System.currentTimeMillis(), Speaker.PLAYER, text,
                intent, MemoryStore.Outcome.NA);
    }

    /** Convenience: an assistant reply. */
    public static MemoryEntry nova(String text, MemoryStore.Intent intent) {
        return new MemoryEntry(System.currentTimeMillis(), Speaker.NOVA, text,
                intent, MemoryStore.Outcome.NA);
    }

    /** Convenience: an internal note that should not be replayed to the LLM. */
    public static MemoryEntry system(String text) {
        return new MemoryEntry(System.currentTimeMillis(), Speaker.SYSTEM, text,
                MemoryStore.Intent.NONE, MemoryStore.Outcome.NA);
    }

    /** Convenience: a summary marker. */
    public static MemoryEntry summary(String text) {
        return new MemoryEntry(System.currentTimeMillis(), Speaker.SUMMARY, text,
                MemoryStore.Intent.NONE, MemoryStore.Outcome.NA);
    }
}
