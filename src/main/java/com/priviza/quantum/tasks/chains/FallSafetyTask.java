package com.priviza.quantum.tasks.chains;

import com.priviza.quantum.tasks.TaskContext;

/**
 * Stateful executor for the fall-safety priority-scheduler layer.
 *
 * <p>{@link FallSafetyChain} decides when to fire, obtains this task,
 * ticks it, and drops its reference once it is finished.
 */
public interface FallSafetyTask {

    /** Per-tick work. Called once per companion tick. */
    void tick(TaskContext ctx);

    /** Has the task reached a terminal state and should be dropped by the chain? */
    boolean isFinished(TaskContext ctx);

    /** Called by the scheduler when this task was preempted. */
    void interrupt(TaskContext ctx);

    /** Called by the chain to stop the task, e.g. on a new fall or reset. */
    void stop(TaskContext ctx);
}
