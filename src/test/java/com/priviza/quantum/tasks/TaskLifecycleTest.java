/*
 * Checks the Task state machine and TaskQueue without a game. task builds a Task whose onTick
 * result comes from a supplier and whose maxTicks limit is given. The tests call doStart, doTick
 * and doStop directly and check status changes, watchdog cancellation and failure on a throw or a
 * null. They also check how the queue promotes, replaces and cancels its tasks.
 */
package com.priviza.quantum.tasks;

import org.junit.jupiter.api.Test;

import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TaskLifecycleTest {

    /**
     * Tick 7 lets startedAtTick be checked against a nonzero value, and the other arguments are
     * null because these tasks never read them.
     */
    private static final TaskContext CTX = new TaskContext(null, null, null, 7L, null);

    private static Task task(Supplier<TaskStatus> tick, long maxTicks) {
        return new Task() {
            @Override protected TaskStatus onTick(TaskContext ctx) { return tick.get(); }
            @Override public long maxTicks() { return maxTicks; }
        };
    }

    @Test
    void statusRunsFromPendingToTerminal() {
        Task t = task(() -> TaskStatus.SUCCESS, 10);
        // Ticking before doStart leaves the task PENDING.
        assertEquals(TaskStatus.PENDING, t.doTick(CTX));
        t.doStart(CTX);
        assertEquals(TaskStatus.RUNNING, t.status());
        assertEquals(7L, t.startedAtTick());
        assertEquals(TaskStatus.SUCCESS, t.doTick(CTX));
        // Cancelling after a terminal status leaves it unchanged, so SUCCESS stays.
        t.markCancelled();
        t.doStop(CTX);
        assertEquals(TaskStatus.SUCCESS, t.status());
    }

    @Test
    void watchdogThrowAndNullEndTheTask() {
        Task slow = task(() -> TaskStatus.RUNNING, 2);
        slow.doStart(CTX);
        assertEquals(TaskStatus.RUNNING, slow.doTick(CTX));
        assertEquals(TaskStatus.RUNNING, slow.doTick(CTX));
        // With maxTicks 2, two ticks run and the third is cancelled.
        assertEquals(TaskStatus.CANCELLED, slow.doTick(CTX));

        Task throwing = task(() -> { throw new IllegalStateException("boom"); }, 10);
        throwing.doStart(CTX);
        // An exception from onTick becomes FAILED instead of propagating.
        assertEquals(TaskStatus.FAILED, throwing.doTick(CTX));

        Task nulls = task(() -> null, 10);
        nulls.doStart(CTX);
        // A null status is treated as FAILED.
        assertEquals(TaskStatus.FAILED, nulls.doTick(CTX));

        Task stopped = task(() -> TaskStatus.RUNNING, 10);
        // Stopping a task that was never started marks it CANCELLED.
        stopped.doStop(CTX);
        assertEquals(TaskStatus.CANCELLED, stopped.status());
    }

    @Test
    void queuePromotesReplacesAndCancels() {
        TaskQueue q = new TaskQueue();
        Task a = task(() -> TaskStatus.RUNNING, 10), b = task(() -> TaskStatus.RUNNING, 10),
             c = task(() -> TaskStatus.RUNNING, 10);
        q.enqueue(a);
        // Enqueueing into an empty queue makes the task current at once.
        assertSame(a, q.currentTask());
        a.doStart(CTX);
        q.enqueue(b);
        // While a task is current, b waits as pending.
        assertEquals(1, q.pendingCount());

        // setCurrent cancels the running current task and drops every pending one.
        q.setCurrent(c);
        assertEquals(TaskStatus.CANCELLED, a.status());
        assertEquals(0, q.pendingCount());

        q.enqueue(b);
        c.doStart(CTX);
        q.enqueue(a);
        // c is still running, and clearCurrent promotes the first pending task, b.
        q.clearCurrent();
        assertSame(b, q.currentTask());
        // cancelCurrent cancels b and also empties pending, so a is dropped.
        q.cancelCurrent("test");
        assertEquals(TaskStatus.CANCELLED, b.status());
        assertEquals(0, q.pendingCount());
        q.clearCurrent();
        assertNull(q.currentTask());
        // With the slot cleared and nothing pending, the queue is idle.
        assertTrue(q.isIdle());

        // b is terminal when the driver clears the slot, but a new command has landed meanwhile.
        Task d = task(() -> TaskStatus.RUNNING, 10);
        q.enqueue(b);
        q.setCurrent(d);
        // clearCurrent must keep d, the task set after b, rather than clear the slot or promote
        // anything.
        q.clearCurrent();
        assertSame(d, q.currentTask());
    }
}
