package com.priviza.quantum.memory;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Sliding-window log of recent task starts + their terminal outcomes,
 * rendered into short prompt lines like
 * "You recently successfully completed: mine 64 cobblestone."
 *
 * <p>A lock guards an {@link ArrayDeque} of {@link GoalEntry} records;
 * reads return {@link List#copyOf} snapshots so callers can iterate without
 * holding the lock. Size is bounded to {@link #MAX_GOALS}.
 */
public final class GoalLog {

    /** Sliding-window cap. */
    public static final int MAX_GOALS = 5;

    /** One goal record. {@code outcome}=PENDING while the task is still
     *  running; terminal otherwise. */
    public record GoalEntry(long startedTs, long endedTs, String description,
                             MemoryStore.Outcome outcome) {
        /**
         * Only PENDING counts; NA and terminal outcomes are treated as closed.
         */
        public boolean isPending() { return outcome == MemoryStore.Outcome.PENDING; }
    }

    private final ReentrantLock lock =
            new ReentrantLock();

    /** Newest entries appended at TAIL; size bounded to {@link #MAX_GOALS}
     *  by dropping from the head. snapshot() returns a copy in insertion order
     *  (oldest first). */
    private final Deque<GoalEntry> goals = new ArrayDeque<>();

    /** Open a new goal slot. If a previous slot is still PENDING, it is
     *  marked CANCELLED so the deque never holds two PENDING entries.
     *  {@code description} is clamped to 120 chars. */
    public void onTaskStart(String description) {
        if (description == null || description.isBlank()) return;
        // E.g. a 150-char description is kept as its first 120 chars; null or blank descriptions
        // open no slot.
        String trimmed = description.length() > 120 ? description.substring(0, 120) : description;
        lock.lock();
        try {
            // Close any prior PENDING slot as CANCELLED before opening a fresh one.
            GoalEntry head = goals.peekLast();
            // Only the newest entry is checked; this works because this method never leaves an
            // older PENDING behind it.
            if (head != null && head.isPending()) {
                goals.removeLast();
                goals.addLast(new GoalEntry(head.startedTs, System.currentTimeMillis(),
                        head.description, MemoryStore.Outcome.CANCELLED));
            }
            // endedTs of 0 marks a still-open slot until onTaskFinish or the next start closes it.
            goals.addLast(new GoalEntry(System.currentTimeMillis(), 0L, trimmed,
                    MemoryStore.Outcome.PENDING));
            // Trim to MAX_GOALS by dropping oldest.
            while (goals.size() > MAX_GOALS) {
                goals.removeFirst();
            }
        } finally {
            lock.unlock();
        }
    }

    /** Close the newest PENDING slot with {@code outcome}. No-op if the newest
     *  entry isn't PENDING, if no entry exists, or if {@code outcome} is null,
     *  PENDING or NA. */
    public void onTaskFinish(MemoryStore.Outcome outcome) {
        if (outcome == null || outcome == MemoryStore.Outcome.PENDING
                || outcome == MemoryStore.Outcome.NA) {
            return;
        }
        lock.lock();
        try {
            GoalEntry head = goals.peekLast();
            // A finish with no open slot, such as a second finish for one task, is ignored rather
            // than overwriting a terminal outcome.
            if (head == null || !head.isPending()) return;
            goals.removeLast();
            goals.addLast(new GoalEntry(head.startedTs, System.currentTimeMillis(),
                    head.description, outcome));
        } finally {
            lock.unlock();
        }
    }

    /** Up to {@link #MAX_GOALS} entries, oldest first. Snapshot under the lock. */
    public List<GoalEntry> snapshot() {
        lock.lock();
        try {
            return List.copyOf(goals);
        } finally {
            lock.unlock();
        }
    }

    public int size() {
        lock.lock();
        try { return goals.size(); } finally { lock.unlock(); }
    }

    public void clear() {
        lock.lock();
        try { goals.clear(); } finally { lock.unlock(); }
    }

    /** Replaces the log with {@code loaded}, keeping only the newest
     *  {@link #MAX_GOALS} entries. */
    void replaceAll(List<GoalEntry> loaded) {
        lock.lock();
        try {
            goals.clear();
            // E.g. 8 loaded entries skip the first 3 and keep the newest 5; loaded must not be
            // null or contain nulls.
            int skip = Math.max(0, loaded.size() - MAX_GOALS);
            for (int i = skip; i < loaded.size(); i++) {
                // Loaded entries are not checked, so more than one PENDING may be restored.
                goals.addLast(loaded.get(i));
            }
        } finally {
            lock.unlock();
        }
    }

    /** Render the goal log as a prompt-ready block. Empty string when no goals.
     *  Lines are grouped by outcome (success / fail / cancel), followed by
     *  the latest pending entry. */
    public String renderForPrompt() {
        List<GoalEntry> snap = snapshot();
        if (snap.isEmpty()) return "";
        List<String> success = new ArrayList<>();
        List<String> fail    = new ArrayList<>();
        List<String> cancel  = new ArrayList<>();
        String pending = null;
        for (GoalEntry g : snap) {
            // NA and any other outcome render nothing but still occupy a window slot.
            switch (g.outcome) {
                case SUCCESS   -> success.add(g.description);
                case FAIL      -> fail.add(g.description);
                case CANCELLED -> cancel.add(g.description);
                // Later PENDING entries overwrite earlier ones, so only the newest pending task is
                // shown.
                case PENDING   -> pending = g.description;
                default -> {}
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String d : success) sb.append("You recently successfully completed: ").append(d).append(".\n");
        for (String d : fail)    sb.append("You recently failed to complete: ").append(d).append(".\n");
        for (String d : cancel)  sb.append("The player cancelled: ").append(d).append(".\n");
        if (pending != null)     sb.append("You are currently working on: ").append(pending).append(".\n");
        // trim() drops the final newline; the result is empty only when every entry produced no
        // line.
        return sb.toString().trim();
    }
}
