package com.priviza.quantum.tasks;

import com.priviza.quantum.core.QuantumLogger;

/**
 * Base class for every companion task — pathfinding, mining, crafting, combat,
 * follow, farming, etc. A task has a small lifecycle and exposes its current
 * status. The exclusivity rule ("new command kills current task") is enforced
 * by {@link TaskQueue}, not by tasks themselves.
 *
 * <p><b>Threading:</b> tasks are stepped once per client tick by the driver.
 * Implementations should be cheap per tick — no blocking I/O. For goals that
 * need a long computation, the goal kicks off async work and polls a future
 * each tick.
 *
 * <p><b>Lifecycle:</b>
 * <ol>
 *   <li>{@link #onStart(TaskContext)} — called once when the task is set active.</li>
 *   <li>{@link #onTick(TaskContext)} — called once per client tick while RUNNING.
 *       Returns the new status; if the new status is not {@link TaskStatus#RUNNING},
 *       {@link #onStop(TaskContext)} is called and the task is removed.</li>
 *   <li>{@link #onStop(TaskContext)} — called once when the task transitions to
 *       a terminal status (success / failure / cancellation). Use this to
 *       release resources (cancel pathfinder, drop input holds, etc.).</li>
 * </ol>
 *
 * <p><b>Exception safety:</b> any Throwable thrown from onStart / onTick is
 * caught, logged at ERROR, and the task is treated as FAILED. A Throwable from
 * onStop is logged at WARN and ignored, since the task is already terminal.
 * Tasks should not call {@link #onStop} themselves.</p>
 *
 * <p><b>Opt-in defaults.</b> {@link #maxTicks()} defaults to 6000 ticks
 * (~5 minutes at 20 TPS) to bound runaway tasks (e.g. goal that never
 * satisfies). Subclasses with naturally-long runtimes override to a higher
 * cap, or return {@link Long#MAX_VALUE} to disable the watchdog entirely.</p>
 */
public abstract class Task {

    /**
     * Moves PENDING to RUNNING in doStart, then to a terminal status in doTick, doStart or
     * markCancelled; it never leaves a terminal status.
     */
    private TaskStatus status = TaskStatus.PENDING;
    /**
     * Stays -1 until doStart runs.
     */
    private long startedAtTick = -1L;
    private long ticksRun = 0L;

    // ---------------------------------------------------------------------
    // Subclass overrides
    // ---------------------------------------------------------------------

    /** One-time setup. The task is already RUNNING when this is called;
     *  if it throws, the task becomes FAILED. */
    protected void onStart(TaskContext ctx) {}

    /** Per-tick step. Return RUNNING to keep going; SUCCESS / FAILED /
     *  CANCELLED to terminate. Returning null is treated as FAILED. */
    protected abstract TaskStatus onTick(TaskContext ctx);

    /** Cleanup. Called after the task reaches a terminal status, including
     *  when onStart threw. */
    protected void onStop(TaskContext ctx) {}

    /** Human-readable task description (for chat feedback + logs).
     *  Default: simple class name. */
    public String description() { return getClass().getSimpleName(); }

    /** Message the phantom should speak when this task terminates with
     *  {@link TaskStatus#FAILED}. Subclasses may override with task-specific
     *  phrasing. */
    public String getFailureMessage() { return "Sorry, I couldn't finish that."; }

    /** Optional override for the success message. {@code null} (the default)
     *  means the caller should fall back to its own message. */
    public String getSuccessMessage() { return null; }

    /** Optional override for the "starting now" cue message. Returns
     *  {@code null} (the default) to skip the cue. */
    public String getStartMessage() { return null; }

    /** Watchdog cap in ticks. Defaults to 6000 (≈ 5 minutes at 20 TPS).
     *  Override for tasks with naturally long runtimes — return
     *  {@link Long#MAX_VALUE} for tasks that explicitly opt out of the
     *  watchdog (e.g. infinite follow). */
    public long maxTicks() { return 6000L; }

    // ---------------------------------------------------------------------
    // Driver-internal hooks (not for subclasses)
    // ---------------------------------------------------------------------

    /** Called by the driver. Wraps the subclass onStart with state
     *  tracking + exception safety. */
    final void doStart(TaskContext ctx) {
        // Guards against restarting; a task that is already RUNNING or terminal keeps its status.
        if (status != TaskStatus.PENDING) {
            QuantumLogger.warn("TASK", "doStart called on non-PENDING task " + description()
                + " (status=" + status + ") — skipping");
            return;
        }
        startedAtTick = ctx.globalTick();
        // Set before onStart so the subclass already sees RUNNING and can be cancelled during
        // setup.
        status = TaskStatus.RUNNING;
        QuantumLogger.info("TASK", "[" + description() + "] onStart at tick=" + startedAtTick);
        try {
            onStart(ctx);
        } catch (Throwable t) {
            QuantumLogger.error("TASK", "[" + description() + "] onStart threw — "
                + t.getClass().getSimpleName() + ": " + t.getMessage()
                + " — task will FAIL", t);
            status = TaskStatus.FAILED;
        }
    }

    /** Called by the driver per tick. Wraps the subclass onTick with
     *  state tracking + exception safety + watchdog cap. */
    final TaskStatus doTick(TaskContext ctx) {
        if (status != TaskStatus.RUNNING) return status;
        // Counted before onTick, so the first call sees ticksRun 1 and a throw is still counted.
        ticksRun++;
        TaskStatus result;
        try {
            result = onTick(ctx);
        } catch (Throwable t) {
            QuantumLogger.error("TASK", "[" + description() + "] onTick threw at tick=" + ticksRun
                + " — " + t.getClass().getSimpleName() + ": " + t.getMessage()
                + " — task will FAIL", t);
            status = TaskStatus.FAILED;
            return status;
        }
        if (result == null) {
            QuantumLogger.warn("TASK", "[" + description() + "] onTick returned null at tick="
                + ticksRun + " — coercing to FAILED");
            result = TaskStatus.FAILED;
        }
        // Strictly greater: with the default 6000, onTick runs 6001 times and the 6001st RUNNING
        // result becomes CANCELLED. Long.MAX_VALUE can never be exceeded.
        if (result == TaskStatus.RUNNING && ticksRun > maxTicks()) {
            QuantumLogger.warn("TASK", "[" + description() + "] exceeded maxTicks=" + maxTicks()
                + " — cancelling via watchdog");
            result = TaskStatus.CANCELLED;
        }
        // A terminal result returned by onTick is kept as is; only RUNNING is overridden by the
        // watchdog.
        status = result;
        return result;
    }

    /** Called by the driver when the task reaches a terminal status.
     *  Wraps the subclass onStop with exception safety. */
    final void doStop(TaskContext ctx) {
        // Forces a terminal status so onStop always sees one, even if called on a RUNNING or
        // PENDING task.
        if (!status.isTerminal()) status = TaskStatus.CANCELLED;
        QuantumLogger.info("TASK", "[" + description() + "] onStop status=" + status
            + " ticksRun=" + ticksRun);
        try {
            onStop(ctx);
        } catch (Throwable t) {
            QuantumLogger.warn("TASK", "[" + description() + "] onStop threw — "
                + t.getClass().getSimpleName() + ": " + t.getMessage()
                + " — non-fatal, task is already terminal");
        }
    }

    /** Called by {@link TaskQueue} when this task is being cancelled.
     *  Marks the task CANCELLED unless it is already terminal. */
    final void markCancelled() {
        // A finished SUCCESS or FAILED result is never overwritten by a later cancel.
        if (status.isTerminal()) return;
        // Don't call doStop here directly — that's the driver's job. Just flip
        // the status; doTick will then skip onTick.
        status = TaskStatus.CANCELLED;
    }

    // ---------------------------------------------------------------------
    // Accessors
    // ---------------------------------------------------------------------

    public final TaskStatus status() { return status; }
    public final long ticksRun() { return ticksRun; }
    public final long startedAtTick() { return startedAtTick; }
}
