/*
 * Equips the owner in one step. onStart asks the companion to do it and keeps the text the call
 * returns, the first tick reports SUCCESS, and getSuccessMessage shows that text. If the call
 * throws, the exception is logged and an apology becomes the summary, so the task still ends in
 * SUCCESS with that message.
 */
package com.priviza.quantum.tasks.subclasses;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.tasks.Task;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;

public final class SuitOwnerUpTask extends Task {

    /**
     * Set only in onStart; it stays null if onStart has not run.
     */
    private String summary = null;

    @Override
    protected void onStart(TaskContext ctx) {
        QuantumLogger.info("SUIT_OWNER_TASK", "onStart");
        try {
            summary = ctx.companion().suitOwnerUp();
        } catch (Throwable t) {
            QuantumLogger.warn("SUIT_OWNER_TASK",
                    "suitOwnerUp threw — " + t.getClass().getSimpleName() + ": " + t.getMessage());
            summary = "I couldn't kit you out — something went wrong.";
        }
    }

    @Override
    protected TaskStatus onTick(TaskContext ctx) {
        return TaskStatus.SUCCESS;
    }

    @Override
    protected void onStop(TaskContext ctx) {
        QuantumLogger.info("SUIT_OWNER_TASK",
                "onStop status=" + status() + " ticksRun=" + ticksRun());
    }

    @Override
    public long maxTicks() { return 5L; }

    @Override
    public String description() { return "Suit up player"; }

    @Override
    public String getStartMessage() { return "Kitting you out."; }

    @Override
    public String getSuccessMessage() {
        // A null or blank summary falls back to a fixed line.
        return summary != null && !summary.isBlank() ? summary : "Here's your gear.";
    }

    @Override
    public String getFailureMessage() { return "I couldn't get your gear ready."; }
}
