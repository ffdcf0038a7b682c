package com.priviza.quantum.tasks;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.memory.ConversationMemory;
import com.priviza.quantum.memory.MemoryStore;
import com.priviza.quantum.platform.Platform;
import com.priviza.quantum.platform.PlatformProvider;

/**
 * Steps phantom-assigned tasks each client tick during multiplayer. Owns a
 * {@link TaskQueue} filled through {@link #assignTask} / {@link #enqueueTask};
 * each tick it builds a {@link TaskContext} and steps {@code queue.currentTask()}
 * through the {@link Task} lifecycle.
 */
public final class PhantomTaskDriver {

    @FunctionalInterface
    public interface OnTickCallback {
        void run();
    }

    /**
     * Supplies every TaskContext; the driver never replaces it, so all queued tasks act on this
     * one entity.
     */
    private final PlatformEntity phantom;
    private final OnTickCallback perTickHook;
    private final TaskQueue queue = new TaskQueue();
    /**
     * Incremented before anything else each tick, so the first ticked task sees globalTick 1, and
     * a task's startedAtTick is the tick it started on.
     */
    private long globalTick = 0L;
    /** Most-recently-started instance. Lets callers find the driver
     *  without having to plumb a reference through every callsite. Set on
     *  construction, cleared on {@link #shutdown}. */
    private static volatile PhantomTaskDriver INSTANCE;

    public static PhantomTaskDriver current() {
        return INSTANCE;
    }

    public PhantomTaskDriver(PlatformEntity phantom, OnTickCallback perTickHook) {
        this.phantom = phantom;
        this.perTickHook = perTickHook;
        // A later driver overwrites this; shutdown of an older driver then leaves the newer one in
        // place.
        INSTANCE = this;
        QuantumLogger.info("MP_PHANTOM",
            "PhantomTaskDriver started — phantom uuid=" + phantom.uuid()
            + ". Owner-dispatched tasks will route here instead of the (null) integrated server.");
    }

    /**
     * Tear down phantom-owned state.
     *
     * <p>Order of operations:</p>
     * <ol>
     *   <li><b>Cancel the queue.</b> A RUNNING task transitions to CANCELLED.
     *       {@code task.doStop} is not called synchronously here.</li>
     *   <li><b>Stop phantom movement</b> so no input is left held after
     *       disconnect.</li>
     *   <li><b>Clear the singleton</b> (only if it still points at this driver),
     *       so new dispatches no longer route to this phantom.</li>
     * </ol>
     */
    public void shutdown(String reason) {
        // Step 1 — cancel queue. Wrap in try so any task that throws on
        // terminal-state mutation can't leave us in a half-shut-down state.
        try {
            // A null reason becomes "disconnect" so the cancellation log always names a cause.
            queue.cancelCurrent(reason == null ? "disconnect" : reason);
        } catch (Throwable t) {
            QuantumLogger.warn("MP_PHANTOM",
                "PhantomTaskDriver shutdown cancelCurrent threw — "
                + t.getClass().getSimpleName());
        }
        // Step 2 — force-stop any in-flight phantom move.
        try {
            // Runs even when cancelling threw, so the phantom is still stopped.
            phantom.stopMoving();
        } catch (Throwable t) {
            QuantumLogger.warn("MP_PHANTOM",
                "phantom.stopMoving() on shutdown threw — "
                + t.getClass().getSimpleName());
        }
        // Step 3 — clear the singleton last.
        if (INSTANCE == this) INSTANCE = null;
        // Logs the raw reason, which may be null, unlike the one handed to the queue.
        QuantumLogger.info("MP_PHANTOM", "PhantomTaskDriver shutdown (reason=" + reason + ")");
    }

    /** Called once per client tick. Safe to call in any state — short-circuits
     *  for idle / failed-context cases. */
    public void onClientTick() {
        // Counts every call, including ticks skipped below for an idle queue or a missing context.
        globalTick++;
        if (perTickHook != null) {
            try {
                // The hook runs every tick whether or not a task is queued, and its failure never
                // stops the task step below.
                perTickHook.run();
            } catch (Throwable t) {
                QuantumLogger.warn("MP_PHANTOM",
                    "phantom per-tick hook threw — " + t.getClass().getSimpleName()
                    + ": " + t.getMessage());
            }
        }

        Task t = queue.currentTask();
        if (t == null) return;

        // Build the per-tick context. If the phantom is dead or the platform /
        // world isn't available yet, skip ticking — the next tick will retry.
        TaskContext ctx = buildContext();
        // A skipped tick leaves the task untouched; it does not count toward its watchdog, since
        // only doTick advances ticksRun.
        if (ctx == null) return;
        // A running task replaced by a new command is stopped before the new one starts.
        Task replaced = queue.takeReplaced();
        if (replaced != null) replaced.doStop(ctx);

        try {
            // A freshly assigned task starts this tick and gets its first
            // onTick on the next one, unless it already failed in onStart.
            if (t.status() == TaskStatus.PENDING) {
                t.doStart(ctx);
                // Returning here delays the first onTick by one tick; a task that failed in
                // onStart falls through so doStop runs this same tick.
                if (!t.status().isTerminal()) return;
            }
            // A task cancelled from another thread between ticks is no longer RUNNING, so onTick
            // is skipped and it goes straight to doStop.
            if (t.status() == TaskStatus.RUNNING) {
                t.doTick(ctx);
            }
            if (t.status().isTerminal()) {
                // doStop runs here for a task seen terminal in the slot; one that a new command
                // replaced while running was stopped above.
                t.doStop(ctx);
                // Release the current slot so the next pending task is promoted.
                if (queue.currentTask() == t) queue.clearCurrent();
                // Nothing left to run: stop the phantom's leftover motion from
                // the just-finished task. Wrapped in try so a phantom-already-dead
                // race can't tear the tick.
                if (queue.currentTask() == null) {
                    try { phantom.stopMoving(); }
                    catch (Throwable stopErr) {
                        QuantumLogger.warn("MP_PHANTOM",
                            "phantom.stopMoving() on task-completion-to-idle threw — "
                            + stopErr.getClass().getSimpleName());
                    }
                }
            }
        } catch (Throwable lifecycleErr) {
            // Any failure here leaves the task in its slot, so the same step is retried next tick.
            QuantumLogger.warn("MP_PHANTOM",
                "task lifecycle threw (" + t.description() + ") — "
                + lifecycleErr.getClass().getSimpleName() + ": " + lifecycleErr.getMessage());
        }
    }

    private TaskContext buildContext() {
        // Returns null while the entity check is false, which the tick loop treats as "skip this
        // tick".
        if (!phantom.method_5805()) {
            // dead
            return null;
        }
        Platform p;
        try {
            p = PlatformProvider.get();
        } catch (Throwable t) {
            return null; // platform not yet bootstrapped
        }
        PlatformWorld world;
        try { world = p.getWorld(); }
        catch (Throwable t) { return null; }
        if (world == null) return null;
        // May be null; TaskContext passes it through unchecked.
        MemoryStore memory = ConversationMemory.activeStore();
        return new TaskContext(phantom, world, memory, globalTick, queue);
    }

    /** Owner-dispatch entry — replaces any current task. */
    public void assignTask(Task task) {
        // A null assignment is dropped rather than clearing the queue; use cancelCurrent to stop
        // work.
        if (task == null) return;
        QuantumLogger.info("MP_PHANTOM", "assignTask routing to phantom queue — " + task.description());
        // Cancels the running task and discards the whole backlog before installing this one.
        queue.setCurrent(task);
    }

    /** Owner-dispatch entry — goes to back of backlog (or current if idle). */
    public void enqueueTask(Task task) {
        if (task == null) return;
        QuantumLogger.info("MP_PHANTOM", "enqueueTask routing to phantom queue — " + task.description());
        queue.enqueue(task);
    }

    /** Stop dispatch — cancel current + drop pending. */
    public void cancelCurrent(String reason) {
        // A null reason is logged as an empty string here, unlike shutdown's "disconnect".
        queue.cancelCurrent(reason == null ? "" : reason);
    }
}
