package com.priviza.quantum.memory;

import java.util.List;

/**
 * Renders a {@link MemoryStore} into a prompt-friendly block Quantum
 * inserts at the top of her system prompt. Two flavours:
 *
 * <ul>
 *   <li>{@link #renderMemoryContext(MemoryStore)} — full block for the
 *       live system prompt, including the first-session detection.</li>
 *   <li>{@link #render(String, MemoryStore)} — token-substitution for
 *       the {@code $MEMORY / $LAST_GOALS / $RECENT} template tokens.</li>
 * </ul>
 *
 * <p>Both helpers are pure functions — no I/O, no logging — so they
 * can run on any thread.
 */
public final class MemoryPromptRenderer {

    /** Fallback when the store is missing a summary on warm restart. */
    public static final String NO_MEMORY_FALLBACK =
            "Nothing yet — this is your first time playing with this player.";

    /** Fallback when {@code lastGoals} is empty. */
    public static final String NO_GOALS_FALLBACK = "(no recent goals)";

    /** Fallback when {@code recent} has no entries. */
    public static final String NO_RECENT_FALLBACK = "(no recent turns)";

    /** First-session block text. */
    public static final String FIRST_SESSION_PROMPT =
            "This is the player's first session with you. Greet them warmly, " +
            "introduce yourself as Quantum, and ask their name. From this turn " +
            "forward, you'll remember everything you do together.";

    private MemoryPromptRenderer() {}

    /**
     * Build the full {@code [Memory context]} block. First session
     * (empty store) gets the warm-onboarding {@link #FIRST_SESSION_PROMPT}
     * instead of a summary block; warm restarts get a summary +
     * goals + recent block.
     *
     * @param store The player's memory store. {@code null} is treated
     *              identically to an empty store (first session).
     */
    public static String renderMemoryContext(MemoryStore store) {
        StringBuilder sb = new StringBuilder("[Memory context]\n");

        // A store whose summary is set but whose turns were all compacted away is a warm restart,
        // not a first session.
        boolean firstSession = (store == null)
                || (store.currentSummary() == null && store.isEmpty());
        if (firstSession) {
            sb.append(FIRST_SESSION_PROMPT).append('\n');
            return sb.toString();
        }

        String summary = store.currentSummary();
        sb.append("Past summary: ")
          .append(summary == null || summary.isBlank() ? NO_MEMORY_FALLBACK : summary)
          .append('\n');

        // Each line of the goal log becomes its own bullet, so a goal description holding a
        // newline yields extra bullets.
        String goals = store.goalLog().renderForPrompt();
        sb.append("Recent goals:\n");
        if (goals.isEmpty()) {
            sb.append("  ").append(NO_GOALS_FALLBACK).append('\n');
        } else {
            for (String line : goals.split("\n")) {
                sb.append("  - ").append(line).append('\n');
            }
        }

        List<MemoryEntry> recent = store.recentTurns(MemoryStore.RECENT_FOR_PROMPT);
        sb.append("Recent conversation:\n");
        if (recent.isEmpty()) {
            sb.append("  ").append(NO_RECENT_FALLBACK).append('\n');
        } else {
            for (MemoryEntry e : recent) {
                // Keep this switch in step with formatRecent; both drop SYSTEM lines, and any new
                // Speaker constant breaks compilation here until it is handled.
                String line = switch (e.speaker()) {
                    case PLAYER  -> "Player: " + e.text();
                    case NOVA    -> "Nova: " + e.text();
                    case SUMMARY -> "(earlier: " + e.text() + ")";
                    case SYSTEM  -> null;   // system notes are not shown to the LLM
                };
                // SYSTEM turns still take up slots in the recent window, so fewer than
                // RECENT_FOR_PROMPT lines may be shown.
                if (line == null) continue;
                sb.append("  ").append(line).append('\n');
            }
        }

        return sb.toString();
    }

    /**
     * Substitute the {@code $MEMORY / $LAST_GOALS / $RECENT} template
     * tokens. Defaults are {@code currentSummary()} /
     * {@code goalLog().renderForPrompt()} / formatted recent — or the
     * matching {@code *_FALLBACK} string when those are empty.
     */
    public static String render(String template, MemoryStore store) {
        // A null template yields an empty string rather than a prompt with placeholders.
        if (template == null) return "";
        if (store == null) {
            return template
                    .replace("$MEMORY",       NO_MEMORY_FALLBACK)
                    .replace("$LAST_GOALS",   NO_GOALS_FALLBACK)
                    .replace("$RECENT",       NO_RECENT_FALLBACK);
        }

        String summary = store.currentSummary();
        String mem = (summary == null || summary.isBlank())
                ? NO_MEMORY_FALLBACK : summary;

        String goals = store.goalLog().renderForPrompt();
        if (goals.isEmpty()) goals = NO_GOALS_FALLBACK;

        String recent = formatRecent(store.recentTurns(MemoryStore.RECENT_FOR_PROMPT));
        if (recent.isEmpty()) recent = NO_RECENT_FALLBACK;

        // Plain literal replacement in order: if the summary text itself contains "$LAST_GOALS" or
        // "$RECENT", the later replaces substitute inside it too.
        return template
                .replace("$MEMORY",     mem)
                .replace("$LAST_GOALS", goals)
                .replace("$RECENT",     recent);
    }

    /**
     * Render a list of {@link MemoryEntry}s as a Player/Nova transcript.
     * SYSTEM entries are dropped (they're not LLM-visible). SUMMARY
     * entries are inlined as {@code (earlier: ...)} so they read
     * naturally inside a small block.
     */
    public static String formatRecent(List<MemoryEntry> turns) {
        if (turns == null || turns.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (MemoryEntry e : turns) {
            String line = switch (e.speaker()) {
                case PLAYER  -> "Player: " + e.text();
                case NOVA    -> "Nova: " + e.text();
                case SUMMARY -> "(earlier: " + e.text() + ")";
                case SYSTEM  -> null;
            };
            if (line == null) continue;
            // Lines are joined by newlines with no trailing newline, so an empty result means
            // every entry was SYSTEM or the list was empty.
            if (sb.length() > 0) sb.append('\n');
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * Render a wider transcript for the summariser prompt. Tags each
     * line explicitly so the LLM can tell the speakers apart, including
     * summary and system lines.
     */
    public static String renderForSummariser(List<MemoryEntry> turns) {
        if (turns == null || turns.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (MemoryEntry e : turns) {
            String prefix = switch (e.speaker()) {
                case PLAYER  -> "Player: ";
                case NOVA    -> "Nova: ";
                case SUMMARY -> "(earlier summary: ";
                case SYSTEM  -> "(system: ";
            };
            // Only SUMMARY and SYSTEM prefixes open a parenthesis, so only they get the closing
            // one.
            String suffix = (e.speaker() == MemoryEntry.Speaker.SUMMARY ||
                             e.speaker() == MemoryEntry.Speaker.SYSTEM) ? ")" : "";
            sb.append(prefix).append(e.text()).append(suffix).append('\n');
        }
        // trim removes the final newline and any leading or trailing whitespace of the first and
        // last texts.
        return sb.toString().trim();
    }
}
