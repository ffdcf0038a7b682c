package com.priviza.quantum.entity;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.memory.ConversationMemory;
import com.priviza.quantum.memory.MemoryStore;
import com.priviza.quantum.platform.Platform;
import com.priviza.quantum.platform.PlatformProvider;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskQueue;
import com.priviza.quantum.tasks.TaskScheduler;
import com.priviza.quantum.tasks.chains.ChainScheduler;
import com.priviza.quantum.tasks.chains.EmergencyUnstuckChain;
import com.priviza.quantum.tasks.chains.FallSafetyChain;
import com.priviza.quantum.tasks.chains.FoodChain;
import com.priviza.quantum.tasks.chains.LowHpFleeChain;
import com.priviza.quantum.tasks.chains.MobDefenseChain;

import java.util.UUID;

/**
 * Per-companion state container.
 *
 * One brain per spawned companion. NOT a singleton.
 *
 * Holds:
 *  - owner identity (UUID + name)
 *  - current behavior mode
 *  - the {@link TaskQueue}
 */
public final class CompanionBrain {

    private final UUID ownerUuid;
    private final String ownerName;
    private final long spawnTimeMs;
    private final TaskQueue queue = new TaskQueue();
    private BehaviorMode mode = BehaviorMode.STANDING;
    private long ticks = 0L;

    /**
     * Lazy-initialized on the first tick() call where the entity is alive, so no
     * placeholder scheduler is cached when no real world is attached. Null until then.
     */
    private TaskScheduler scheduler;
    /** Priority chain evaluator that runs BEFORE the scheduler each tick. */
    private ChainScheduler chainScheduler;

    /** Placeholder UUID for contexts where no real player is available (tests, dev harness). */
    private static final UUID PLACEHOLDER_UUID = new UUID(0L, 0L);

    public CompanionBrain(UUID ownerUuid, String ownerName) {
        this.ownerUuid = ownerUuid;
        // A null or blank name falls back to "Owner". The UUID is stored exactly as given,
        // including null.
        this.ownerName = (ownerName == null || ownerName.isBlank()) ? "Owner" : ownerName;
        this.spawnTimeMs = System.currentTimeMillis();
        // Scheduler is initialized lazily on the first tick() call.
        if (!PLACEHOLDER_UUID.equals(ownerUuid)) {
            // Placeholder brains are created without a log line.
            QuantumLogger.info("ENTITY", "CompanionBrain created for owner=" + this.ownerName + " uuid=" + ownerUuid + " mode=" + mode);
        }
    }

    public UUID ownerUuid() { return ownerUuid; }
    public String ownerName() { return ownerName; }
    public long spawnTimeMs() { return spawnTimeMs; }
    public BehaviorMode mode() { return mode; }
    public TaskQueue queue() { return queue; }

    public void setMode(BehaviorMode m) {
        if (m == null) return;
        if (m != this.mode) {
            QuantumLogger.info("ENTITY", "CompanionBrain mode " + this.mode + " -> " + m + " (owner=" + ownerName + ")");
            this.mode = m;
        }
    }

    /** Per-tick hook — runs the highest-priority chain, or else the task scheduler. */
    public void tick(PlatformEntity self, long globalTick) {
        // Counted before the alive and placeholder checks, so this also counts ticks on which
        // nothing ran.
        ticks++;
        if (self == null || !self.method_5805()) return;

        // Skip scheduler init if we have a placeholder brain (test harness, no real player).
        if (PLACEHOLDER_UUID.equals(ownerUuid)) return;

        // Lazy scheduler init on first real tick.
        if (scheduler == null) {
            // Both schedulers are created together, so chainScheduler is non-null whenever
            // scheduler is. The chain call below depends on that.
            scheduler = new TaskScheduler(queue, self);
            chainScheduler = new ChainScheduler();
            registerChains(self);
            QuantumLogger.info("ENTITY", "TaskScheduler + ChainScheduler armed for owner=" + ownerName + " on first tick");
        }

        // Build per-tick context once for the chain evaluator.
        TaskContext ctx = buildContext(self, globalTick);
        // With no platform or world, neither chains nor tasks run this tick. The schedulers stay
        // armed and resume once a world appears.
        if (ctx == null) return;

        // Chain scheduler runs FIRST. If a chain fires this tick, the scheduler is skipped.
        boolean chainFired = chainScheduler.tickHighestPriority(ctx);
        // A firing chain pre-empts scheduler.tick for the whole tick, so queued tasks pause for as
        // long as chains keep firing.
        if (chainFired) return;

        scheduler.tick(globalTick);
    }

    /** Register the safety chains with the chain scheduler. */
    private void registerChains(PlatformEntity self) {
        chainScheduler.register(new FoodChain());
        chainScheduler.register(new FallSafetyChain());
        chainScheduler.register(new LowHpFleeChain());
        chainScheduler.register(new MobDefenseChain());
        chainScheduler.register(new EmergencyUnstuckChain());
    }

    /** Build a per-tick task context. Returns null if no platform or world is available. */
    private TaskContext buildContext(PlatformEntity self, long globalTick) {
        // The alive check is repeated here so this method holds its null contract even when called
        // outside tick().
        if (self == null || !self.method_5805()) return null;
        Platform p;
        try {
            p = PlatformProvider.get();
        } catch (Throwable t) {
            // Any Throwable from the provider ends the tick quietly. For getWorld below, only
            // IllegalStateException is caught, and anything else propagates out of tick().
            return null;
        }
        PlatformWorld world;
        try {
            world = p.getWorld();
        } catch (IllegalStateException ex) {
            return null;
        }
        if (world == null) return null;
        // The store is read fresh every tick, so activate/deactivate in EntitySpawner takes effect
        // on the next context.
        MemoryStore memory = ConversationMemory.activeStore();
        return new TaskContext(self, world, memory, globalTick, queue);
    }

    /** Useful for diagnostics + tests. */
    public long ticks() { return ticks; }
}
