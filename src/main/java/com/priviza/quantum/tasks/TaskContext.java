package com.priviza.quantum.tasks;

import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.memory.MemoryStore;
import com.priviza.quantum.tasks.subclasses.CombatTask;

/**
 * Per-tick context threaded into every task lifecycle method. Lets a running
 * task see shared state without exposing the full driver internals.
 *
 * <p>The {@code queue} field exposes the shared {@link TaskQueue} so tasks
 * can see which assignment is currently running and decide how to behave.</p>
 */
public record TaskContext(
    /** The AI Companion entity this task is driving. */
    PlatformEntity companion,

    /** Platform world wrapper for cross-version-safe queries. */
    PlatformWorld world,

    /** Active memory store, as reported by the conversation memory. Tasks
     *  that emit observations should null-check. */
    MemoryStore memory,

    /** The driver's tick counter. Used for watchdog timeouts and
     *  "every N ticks" cadence checks. */
    long globalTick,

    /** Shared task queue. Public so tasks can read its current/pending state
     *  for context-aware decisions. */
    TaskQueue queue
) {

    /** Returns the current non-terminal task, or null if there is none. */
    public Task getCurrentTaskIfAny() {
        // A context without a queue reports no current task.
        if (queue == null) return null;
        Task cur = queue.currentTask();
        // A task already terminal but not yet cleared by the driver counts as absent.
        return cur != null && !cur.status().isTerminal() ? cur : null;
    }

    /** True iff a CombatTask is the active running task. */
    public boolean hasActiveCombat() {
        Task cur = getCurrentTaskIfAny();
        // Relies on getCurrentTaskIfAny, so a finished CombatTask awaiting cleanup does not count
        // as active combat.
        return cur instanceof CombatTask;
    }
}
