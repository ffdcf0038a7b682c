package com.priviza.quantum.tasks;

/**
 * Life-cycle status of a {@link Task}. A task starts PENDING, runs while RUNNING
 * and ends in one of the terminal states SUCCESS, FAILED or CANCELLED.
 */
public enum TaskStatus {
    PENDING,
    RUNNING,
    SUCCESS,
    FAILED,
    CANCELLED;

    /** True for the final states (success / failure / cancellation). */
    public boolean isTerminal() {
        // A final state added to the enum must also be listed here, or it reads as still in
        // progress.
        return this == SUCCESS || this == FAILED || this == CANCELLED;
    }
}
