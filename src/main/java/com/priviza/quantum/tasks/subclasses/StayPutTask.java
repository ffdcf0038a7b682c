/*
 * Holds the companion still: onStart stops movement once, and every tick then reports RUNNING
 * while maxTicks sets no practical limit. The task therefore ends only when something outside
 * stops it, and onStop then logs the release.
 */
package com.priviza.quantum.tasks.subclasses;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.tasks.Task;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;

public final class StayPutTask extends Task {

    @Override
    protected void onStart(TaskContext ctx) {
        QuantumLogger.info("STAY_TASK", "Stopping movement and standing in place");
        ctx.companion().stopMoving();
    }

    @Override
    protected TaskStatus onTick(TaskContext ctx) {

        return TaskStatus.RUNNING;
    }

    @Override
    protected void onStop(TaskContext ctx) {
        QuantumLogger.info("STAY_TASK", "Cancelled — released stay-put");
    }

    @Override public long maxTicks() { return Long.MAX_VALUE; }
    @Override public String description() { return "Stay put"; }
    @Override public String getStartMessage() { return "Staying put."; }
}
