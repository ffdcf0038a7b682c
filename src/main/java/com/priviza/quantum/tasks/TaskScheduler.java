package com.priviza.quantum.tasks;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformTarget;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.llm.TTSProvider;
import com.priviza.quantum.memory.ConversationMemory;
import com.priviza.quantum.memory.MemoryStore;
import com.priviza.quantum.platform.Platform;
import com.priviza.quantum.platform.PlatformProvider;
import com.priviza.quantum.tasks.subclasses.CombatTask;
import com.priviza.quantum.tasks.subclasses.FollowPlayerTask;
import com.priviza.quantum.voice.AudioPlaybackProvider;

import java.util.Optional;

/**
 * Tick-driver for the {@link TaskQueue}. Drives the current task per tick.
 *
 * <p>Lifecycle per tick: if {@link TaskQueue#currentTask()} is null, a
 * default task is installed (a {@link CombatTask} against a nearby hostile,
 * otherwise a {@link FollowPlayerTask}). Otherwise, call {@code doStart}
 * on the first tick (status=PENDING) and {@code doTick} thereafter. When
 * status transitions to a terminal value, call {@code doStop} then
 * {@link TaskQueue#clearCurrent()}.
 */
public final class TaskScheduler {

    private final TaskQueue       queue;
    private final PlatformEntity  companion;

    private long ticksDriven     = 0;
    private long tasksCompleted  = 0;

    /**
     * Ticks to wait after a default-installed task fails before
     * default-follow becomes eligible again.
     */
    private static final long DEFAULT_FOLLOW_COOLDOWN_TICKS = 100L;
    private long defaultFollowSuppressedUntil = 0L;
    /** The current task when it was installed by the scheduler itself
     *  (default follow or protective combat). Such tasks stay silent and
     *  their failure triggers the default-follow cooldown instead of a
     *  spoken failure line. */
    private Task defaultInstalledTask = null;

    /** Radius around the companion scanned for hostiles. */
    private static final int PROTECTIVE_SCAN_RADIUS = 16;
    /** Ticks between hostile scans while the default follow runs. */
    private static final long PROTECTIVE_RESCAN_TICKS = 40L;

    public TaskScheduler(TaskQueue queue, PlatformEntity companion) {
        this.queue     = queue;
        this.companion = companion;
    }

    /**
     * Drive one server tick. {@code globalTick} should be a monotonically-
     * incrementing server tick count.
     */
    public void tick(long globalTick) {
        Task task = queue.currentTask();
        if (task == null) {
            installDefaultFollowIfApplicable(globalTick);
            return;
        }

        // While the default follow runs, rescan for hostiles every
        // PROTECTIVE_RESCAN_TICKS ticks; a found threat replaces the follow.
        if (task == defaultInstalledTask && task instanceof FollowPlayerTask
                && globalTick - lastProtectiveScanTick >= PROTECTIVE_RESCAN_TICKS) {
            lastProtectiveScanTick = globalTick;
            // When a CombatTask has just been installed, this tick ends without driving it; its
            // doStart runs on the next tick.
            if (tryProtectivePreempt(globalTick)) return;
        }

        // This counter increases even when the context below is null and nothing runs, so it
        // counts attempted ticks rather than driven ones.
        ticksDriven++;

        TaskContext ctx = buildContext(globalTick);
        if (ctx == null) {
            // World not yet ready. Bail out of the tick; we'll retry next turn.
            return;
        }
        // A running task replaced by a new command is stopped before the new one starts.
        Task replaced = queue.takeReplaced();
        if (replaced != null) replaced.doStop(ctx);

        if (task.status() == TaskStatus.PENDING) {
            // doStart runs once, while the status is PENDING; the task must leave PENDING itself,
            // or it will be started again on every tick.
            task.doStart(ctx);
            if (ctx.memory() != null) {
                try {
                    // A throwing goal log must not abort the tick; the task would stay registered
                    // in the queue in a half-started state.
                    ctx.memory().goalLog().onTaskStart(task.description());
                } catch (Throwable t) {
                    QuantumLogger.warn("TASK_SCHED", "GoalLog.onTaskStart threw — " + t.getClass().getSimpleName());
                }
            }
            // Scheduler-installed tasks start silently.
            if (task != defaultInstalledTask) {
                speakOutcomeMessage(task.getStartMessage(), ctx.memory(), "Start");
            }
            // doTick begins next turn; a start that already ended the task
            // is stopped right away below.
            if (!task.status().isTerminal()) return;
        }

        if (task.status() == TaskStatus.RUNNING) {
            task.doTick(ctx);
        }

        if (task.status().isTerminal()) {
            // doStop always runs before the queue is cleared, so the task can release what it
            // holds while it is still current.
            task.doStop(ctx);
            if (ctx.memory() != null) {
                try {
                    ctx.memory().goalLog().onTaskFinish(toMemoryOutcome(task.status()));
                } catch (Throwable t) {
                    QuantumLogger.warn("TASK_SCHED", "GoalLog.onTaskFinish threw — " + t.getClass().getSimpleName());
                }
            }
            if (task.status() == TaskStatus.FAILED) {
                if (task == defaultInstalledTask) {
                    // Scheduler-installed failure: silently suppress
                    // default-follow for a cooldown, then retry.
                    defaultFollowSuppressedUntil = globalTick + DEFAULT_FOLLOW_COOLDOWN_TICKS;
                    QuantumLogger.info("TASK_SCHED", "Default FollowPlayerTask failed in "
                            + task.ticksRun() + " ticks — suppressing default-follow until tick "
                            + defaultFollowSuppressedUntil);
                } else {
                    // User-issued failure: speak the outcome message.
                    speakFailureMessage(task.getFailureMessage(), ctx.memory());
                }
            } else if (task.status() == TaskStatus.SUCCESS && task != defaultInstalledTask) {
                speakOutcomeMessage(task.getSuccessMessage(), ctx.memory(), "Success");
            }
            if (task == defaultInstalledTask) {
                // Clearing the marker keeps a later user task from being mistaken for a default
                // one, since defaults are recognized by identity.
                defaultInstalledTask = null;
            }
            tasksCompleted++;
            queue.clearCurrent();
        }
    }

    /** Tick of the most recent protective scan during the default follow. */
    private long lastProtectiveScanTick = -40L;

    /**
     * Scan within PROTECTIVE_SCAN_RADIUS of the companion for any hostile.
     * On detection, install a CombatTask targeted at the nearest hostile,
     * replacing the current task.
     *
     * <p>Returns {@code true} iff a CombatTask was installed. The caller
     * early-returns when true so the freshly-installed task isn't driven
     * this turn.
     */
    private boolean tryProtectivePreempt(long globalTick) {
        // A companion that is null, or that fails method_5805, skips the scan entirely.
        if (companion == null || !companion.method_5805()) return false;
        try {
            Platform platform = PlatformProvider.get();
            PlatformWorld world = platform.getWorld();
            if (world == null) return false;
            Optional<PlatformTarget> threatOpt = world.findNearestHostile(
                    companion.pos3d(), PROTECTIVE_SCAN_RADIUS);
            if (threatOpt.isEmpty()) return false;
            PlatformTarget threat = threatOpt.get();
            CombatTask defendTask = new CombatTask(threat);
            QuantumLogger.info(
                    "TASK_SCHED",
                    "PROTECTIVE preempt during Follow → engage " + threat.displayName()
                            + " (entityId=" + threat.entityId()
                            + ", radius=" + PROTECTIVE_SCAN_RADIUS + ")");
            defaultInstalledTask = defendTask;
            // Replaces the running follow; its doStop runs on the next driven tick, before the
            // combat task starts.
            queue.setCurrent(defendTask);
            return true;
        } catch (Throwable th) {
            QuantumLogger.warn(
                    "TASK_SCHED",
                    "PROTECTIVE preempt scan threw — " + th.getClass().getSimpleName() + ": " + th.getMessage());
        }
        return false;
    }

    /** Default behavior on an idle queue, evaluated top-down:
     *    1. PROTECTIVE — hostile within PROTECTIVE_SCAN_RADIUS → CombatTask
     *    2. otherwise → FollowPlayerTask
     *  Skipped while the default-follow cooldown is active. */
    private void installDefaultFollowIfApplicable(long globalTick) {
        if (companion == null || !companion.method_5805()) return;
        // The cooldown gates both the protective engage and the follow, so during it the companion
        // stays idle even when a hostile is near.
        if (globalTick < defaultFollowSuppressedUntil) return;
        try {
            Platform platform = PlatformProvider.get();
            PlatformWorld world = platform.getWorld();
            if (world != null) {
                Optional<PlatformTarget> threat =
                        world.findNearestHostile(companion.pos3d(), PROTECTIVE_SCAN_RADIUS);
                if (threat.isPresent()) {
                    PlatformTarget t = threat.get();
                    CombatTask defendTask = new CombatTask(t);
                    QuantumLogger.info(
                            "TASK_SCHED",
                            "Idle queue → PROTECTIVE engage " + t.displayName()
                                    + " (entityId=" + t.entityId()
                                    + ", radius=" + PROTECTIVE_SCAN_RADIUS + ")");
                    defaultInstalledTask = defendTask;
                    queue.setCurrent(defendTask);
                    return;
                }
            }
        } catch (Throwable th) {
            // If the scan fails, fall through to the default-follow path.
            QuantumLogger.warn(
                    "TASK_SCHED",
                    "PROTECTIVE scan threw — " + th.getClass().getSimpleName()
                            + ": " + th.getMessage());
        }
        FollowPlayerTask defaultTask = new FollowPlayerTask();
        QuantumLogger.info(
                "TASK_SCHED",
                "Idle queue → installing default FollowPlayerTask");
        // The marker is set before the task is queued, so the next tick already treats this task
        // as silent.
        defaultInstalledTask = defaultTask;
        queue.setCurrent(defaultTask);
    }

    /** Build the per-tick context, or {@code null} if the world isn't ready.
     *  Resolves the MemoryStore on demand via
     *  {@link ConversationMemory#activeStore()}. */
    private TaskContext buildContext(long globalTick) {
        // A null return means the tick is skipped, and the current task keeps its status until a
        // later tick gets a context.
        if (companion == null || !companion.method_5805()) return null;
        final Platform platform;
        try {
            platform = PlatformProvider.get();
        } catch (Throwable th) {
            return null;
        }
        final PlatformWorld world;
        try {
            world = platform.getWorld();
        } catch (IllegalStateException notYet) {
            return null;
        }
        if (world == null) return null;
        MemoryStore memory = ConversationMemory.activeStore();
        return new TaskContext(companion, world, memory, globalTick, queue);
    }

    /** Speaks a failure outcome through the shared outcome pipeline. */
    private void speakFailureMessage(String failureMessage, MemoryStore memory) {
        speakOutcomeMessage(failureMessage, memory, "Failure");
    }

    /**
     * Shared speak-outcome path: logs the line, appends it to active
     * conversation memory, and speaks it via TTS.
     *
     * @param outcomeMessage  the spoken-out-loud line, or null/blank to skip
     * @param memory          TaskContext memory; when null the line is not recorded
     * @param outcomeLabel    "Start", "Success" or "Failure" — used in log lines
     */
    private void speakOutcomeMessage(String outcomeMessage, MemoryStore memory,
                                      String outcomeLabel) {
        if (outcomeMessage == null || outcomeMessage.isBlank()) return;
        QuantumLogger.info("TASK_SCHED",
                "Task " + outcomeLabel.toLowerCase() + " — speaking via TTS: \""
                        + outcomeMessage + "\"");
        // The line is recorded only when the task context had a memory store, even though the
        // recording goes through the static ConversationMemory.
        if (memory != null) {
            try {
                ConversationMemory.recordNovaIfActive(outcomeMessage, MemoryStore.Intent.OBSERVATION);
            } catch (Throwable th) {
                QuantumLogger.warn("TASK_SCHED", "recordNovaIfActive threw during "
                        + outcomeLabel.toLowerCase() + " speech — "
                        + th.getClass().getSimpleName());
            }
        }
        // TTS is asynchronous. Playback happens in the completion callback, possibly after later
        // ticks, and failures there are only logged.
        TTSProvider.get().tts(outcomeMessage, "nova")
                .whenComplete((wavBytes, ex) -> {
                    if (ex != null) {
                        QuantumLogger.warn("TASK_SCHED", outcomeLabel + "-speech TTS failed — "
                                + ex.getClass().getSimpleName() + ": " + ex.getMessage());
                        return;
                    }
                    if (wavBytes == null || wavBytes.length == 0) {
                        QuantumLogger.warn("TASK_SCHED", outcomeLabel + "-speech TTS produced 0 bytes — skipping playback");
                        return;
                    }
                    AudioPlaybackProvider.get().play(wavBytes);
                });
    }

    /** Map TaskStatus → MemoryStore.Outcome for onTaskFinish. */
    private static MemoryStore.Outcome toMemoryOutcome(TaskStatus s) {
        return switch (s) {
            case SUCCESS   -> MemoryStore.Outcome.SUCCESS;
            case FAILED    -> MemoryStore.Outcome.FAIL;
            case CANCELLED -> MemoryStore.Outcome.CANCELLED;
            // PENDING and RUNNING are non-terminal and are not expected here; they map to NA so
            // that the switch is total.
            default        -> MemoryStore.Outcome.NA;
        };
    }

    /** Total ticks driven across all tasks. */
    public long ticksDriven()     { return ticksDriven; }
    /** Number of tasks that have terminated through the scheduler. */
    public long tasksCompleted()  { return tasksCompleted; }
}
