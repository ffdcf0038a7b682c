/*
 * Runs the companion's suitUp once, using the same single-tick pattern. onStart stores the text
 * the call returns, the first tick returns SUCCESS, and the stored text becomes the success
 * message. An exception from suitUp is logged and replaced by a fixed apology, and the task still
 * reports SUCCESS.
 */
package com.priviza.quantum.tasks.subclasses;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.tasks.Task;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;

public final class SuitUpTask extends Task {

    private String summary = null;

    @Override
    protected void onStart(TaskContext ctx) {
        QuantumLogger.info("SUIT_UP_TASK", "onStart");
        try {
            summary = ctx.companion().suitUp();
        } catch (Throwable t) {
            QuantumLogger.warn("SUIT_UP_TASK",
                    "suitUp threw — " + t.getClass().getSimpleName() + ": " + t.getMessage());
            summary = "I couldn't suit up — something went wrong.";
        }
    }

    @Override
    protected TaskStatus onTick(TaskContext ctx) {
        return TaskStatus.SUCCESS;
    }

    @Override
    protected void onStop(TaskContext ctx) {
        QuantumLogger.info("SUIT_UP_TASK",
                "onStop status=" + status() + " ticksRun=" + ticksRun());
    }

    @Override
    public long maxTicks() { return 5L; }

    @Override
    public String description() { return "Suit up"; }

    @Override
    public String getStartMessage() { return "Suiting up."; }

    @Override
    public String getSuccessMessage() {
        // A null or blank summary falls back to the default line.
        return summary != null && !summary.isBlank() ? summary : "Suited up.";
    }

    @Override
    public String getFailureMessage() { return "I couldn't suit up."; }
}
