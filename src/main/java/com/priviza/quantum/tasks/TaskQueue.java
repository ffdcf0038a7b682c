package com.priviza.quantum.tasks;

import com.priviza.quantum.core.QuantumLogger;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Single-slot task queue. Only one task is "current" at a time; new
 * assignments cancel and replace the current task. A pending list holds
 * follow-ups that should run after the current task finishes
 * (e.g. "come here then punch what you see").
 *
 * <p><b>Exclusivity is the only policy.</b> No priorities, no preemption,
 * no interrupt layer. A new dispatch call always wins.</p>
 *
 * <p>Thread-safety: mutations are guarded by a lock; {@link #currentTask()}
 * is a lock-free volatile read.</p>
 */
public final class TaskQueue {

    /** The currently-running task. Null when idle. */
    private volatile Task current;

    /** Tasks queued to run after the current one finishes, in FIFO order. */
    private final Deque<Task> pending = new ArrayDeque<>();

    /** Lock for {@link #pending} mutation. {@link #current} is volatile so
     *  reads are cheap and writes from the dispatcher race-safe. */
    private final Object mutLock = new Object();

    /** A started task that {@link #setCurrent} replaced; the driver runs its stop hook on its
     *  next tick ({@link #takeReplaced()}). */
    private Task replaced;

    /**
     * Unlocked read; the result may already be replaced by the time the caller uses it.
     */
    public Task currentTask() { return current; }

    public int pendingCount() {
        synchronized (mutLock) { return pending.size(); }
    }

    /**
     * Replace the current task. The previous task, if still active, is
     * marked cancelled. Pending list is cleared — a new primary command
     * resets the backlog.
     *
     * @param next the new task, or null to clear without dispatching
     */
    public void setCurrent(Task next) {
        // Holding the lock makes cancel, backlog clear and replace one step against enqueue and
        // clearCurrent.
        synchronized (mutLock) {
            Task prev = current;
            if (prev != null && !prev.status().isTerminal()) {
                QuantumLogger.info("TASK_QUEUE", "setCurrent(" + (next == null ? "null" : next.description())
                    + ") — cancelling prior " + prev.description() + " (was " + prev.status() + ")");
                // Current is overwritten before the driver sees the task terminal, so a started
                // one is kept for the driver to stop.
                if (prev.status() == TaskStatus.RUNNING) replaced = prev;
                prev.markCancelled();
            }
            if (!pending.isEmpty()) {
                QuantumLogger.info("TASK_QUEUE", "setCurrent — discarding " + pending.size()
                    + " pending follow-up(s) for fresh command");
                pending.clear();
            }
            // Null leaves the queue idle with an empty backlog.
            current = next;
            if (next != null) {
                QuantumLogger.info("TASK_QUEUE", "setCurrent — new task=" + next.description()
                    + " status=" + next.status());
            } else {
                QuantumLogger.info("TASK_QUEUE", "setCurrent — cleared (idle)");
            }
        }
    }

    /**
     * Append a task to the pending list. If the queue is currently idle,
     * the task is promoted to current immediately. Otherwise it runs after
     * the tasks ahead of it complete.
     */
    public void enqueue(Task next) {
        if (next == null) return;
        synchronized (mutLock) {
            // A terminal but not yet cleared task counts as idle, so it is overwritten here and
            // the driver never calls its onStop.
            if (current == null || current.status().isTerminal()) {
                // Idle — promote directly to current.
                current = next;
                QuantumLogger.info("TASK_QUEUE", "enqueue (idle) — promoted to current: "
                    + next.description());
                return;
            }
            // Append to the FIFO backlog.
            pending.addLast(next);
            QuantumLogger.info("TASK_QUEUE", "enqueue — pending follow-up: "
                + next.description() + " (pending size=" + pending.size() + ")");
        }
    }

    /** Cancel the current task and clear the pending list. */
    public void cancelCurrent(String reason) {
        synchronized (mutLock) {
            Task t = current;
            // Nothing to cancel and nothing to log beyond the idle note.
            if (t == null && pending.isEmpty()) {
                QuantumLogger.info("TASK_QUEUE", "cancelCurrent — already idle (reason=" + reason + ")");
                return;
            }
            if (t != null) {
                QuantumLogger.info("TASK_QUEUE", "cancelCurrent — " + t.description()
                    + " (reason=" + reason + ")");
                t.markCancelled();
                // Don't null `current` here — the driver runs doStop against the cancelled
                // task on the next tick, THEN clears current. Set current=null and the
                // driver never sees a terminal-status task to call doStop on.
            }
            if (!pending.isEmpty()) {
                QuantumLogger.info("TASK_QUEUE", "cancelCurrent — discarding " + pending.size()
                    + " pending (reason=" + reason + ")");
                pending.clear();
            }
        }
    }

    /** True iff there's no active current task and no pending. */
    public boolean isIdle() {
        synchronized (mutLock) {
            Task t = current;
            // Both conditions are read under the lock so an enqueue cannot slip between them.
            return (t == null || t.status().isTerminal()) && pending.isEmpty();
        }
    }

    /** Driver internal — clear the current slot after a task reaches a
     *  terminal status. Promotes the next pending task to current. */
    void clearCurrent() {
        synchronized (mutLock) {
            // A task installed after the driver saw the old one terminal has not started yet; it
            // is kept, not overwritten.
            if (current != null && current.status() == TaskStatus.PENDING) return;
            // Takes the oldest pending task, so follow-ups run in the order they were enqueued.
            Task next = pending.pollFirst();
            if (next != null) {
                QuantumLogger.info("TASK_QUEUE", "clearCurrent — promoting pending: "
                    + next.description() + " (pending remaining=" + pending.size() + ")");
                current = next;
            } else {
                current = null;
            }
        }
    }

    /** Driver internal — takes the started task {@link #setCurrent} replaced, or null. */
    Task takeReplaced() {
        synchronized (mutLock) {
            Task t = replaced;
            replaced = null;
            return t;
        }
    }
}
