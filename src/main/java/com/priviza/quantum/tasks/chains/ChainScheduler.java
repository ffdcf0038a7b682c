package com.priviza.quantum.tasks.chains;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.tasks.TaskContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Scheduler that ticks the highest-priority chain every game tick.
 *
 * <p>Calling pattern (per companion tick):
 *
 * <pre>{@code
 * boolean ran = scheduler.tickHighestPriority(taskContext);
 * // After this, the chain owns task ticks for whatever behavior it picked.
 * }</pre>
 */
public final class ChainScheduler {

    /**
     * Registration order breaks ties: the scan uses a strict '>', so the earliest registered chain
     * wins at equal priority.
     */
    private final List<Chain> chains = new ArrayList<>();
    /**
     * Null until the first tick and after resetAll; it may also be a chain that returned
     * NO_PRIORITY on the last tick.
     */
    private Chain current = null;

    /** Tick throttle so the "FIRE" diagnostic doesn't spam the log every tick. */
    private long lastFiredChainTick = -1L;
    /**
     * Compared by name rather than by identity, so a chain renamed at runtime triggers a fresh
     * FIRE log.
     */
    private String lastFiredChainName = null;

    /**
     * Null is ignored and duplicates are not checked; a chain registered twice is polled twice per
     * tick.
     */
    public void register(Chain chain) {
        if (chain == null) return;
        this.chains.add(chain);
        QuantumLogger.info("CHAIN_SCHED", "Registered chain '" + chain.name()
                + "' (total=" + chains.size() + ")");
    }

    /**
     * Returns the live list, so callers that mutate it change scheduling directly.
     */
    public List<Chain> chains() {
        return chains;
    }

    public Chain currentChain() {
        return current;
    }

    /**
     * Iterate all active chains, get priorities, pick the highest, tick it,
     * and notify the previous chain of preemption if changed.
     *
     * @return true if a chain ran; false if every chain returned NO_PRIORITY.
     */
    public boolean tickHighestPriority(TaskContext ctx) {
        // Returns before any chain is polled, so no onInterrupt fires and current is left
        // unchanged.
        if (ctx == null) return false;

        Chain max = null;
        float maxPriority = Float.NEGATIVE_INFINITY;
        for (Chain c : chains) {
            if (!c.isActive()) continue;
            float p;
            try {
                p = c.getPriority(ctx);
            } catch (Throwable t) {
                QuantumLogger.warn("CHAIN_SCHED", "getPriority threw on chain '"
                        + c.name() + "' — " + t.getClass().getSimpleName()
                        + ": " + t.getMessage());
                // A throwing chain is treated as not needed this tick rather than aborting the
                // scan for the other chains.
                p = Float.NEGATIVE_INFINITY;
            }
            // Strict comparison: a chain at NO_PRIORITY never replaces null, so max stays null
            // when every chain opts out.
            if (p > maxPriority) {
                maxPriority = p;
                max = c;
            }
        }

        // Preempted — let the old chain know.
        if (current != null && current != max) {
            try {
                // Runs before the new chain ticks so the old one can release controls first; 'max'
                // may be null when nothing won.
                current.onInterrupt(ctx, max);
            } catch (Throwable t) {
                QuantumLogger.warn("CHAIN_SCHED", "onInterrupt threw on chain '"
                        + current.name() + "' — " + t.getClass().getSimpleName()
                        + ": " + t.getMessage());
            }
        }

        current = max;
        // Current is stored before this check, so a later winner is not told it preempted a chain
        // that was already idle.
        if (max == null || maxPriority == Float.NEGATIVE_INFINITY) {
            return false;
        }
        try {
            // An exception here is only logged; the chain remains current and is polled again next
            // tick.
            max.tick(ctx);
        } catch (Throwable t) {
            QuantumLogger.warn("CHAIN_SCHED", "tick threw on chain '"
                    + max.name() + "' — " + t.getClass().getSimpleName()
                    + ": " + t.getMessage());
        }

        // Fire diagnostic — only log when chain identity changes
        // OR every 100 ticks to confirm a chain is still actively firing.
        if (!max.name().equals(lastFiredChainName)
                || ctx.globalTick() - lastFiredChainTick > 100L) {
            // Worked example: chain A fires at tick 1000 and is logged; it is logged again only at
            // tick 1101 or later unless another chain fires first.
            QuantumLogger.info("CHAIN_SCHED", "FIRE — chain='" + max.name()
                    + "' priority=" + String.format(Locale.ROOT, "%.1f", maxPriority)
                    + " tick=" + ctx.globalTick());
            lastFiredChainName = max.name();
            lastFiredChainTick = ctx.globalTick();
        }
        return true;
    }

    /** Reset every chain's internal state (e.g. on world reload). */
    public void resetAll() {
        for (Chain c : chains) {
            try {
                c.reset();
            } catch (Throwable t) {
                QuantumLogger.warn("CHAIN_SCHED", "reset threw on chain '"
                        + c.name() + "' — " + t.getClass().getSimpleName());
            }
        }
        // No onInterrupt is sent to the dropped current chain; reset() is expected to clear its
        // state instead.
        current = null;
        lastFiredChainName = null;
        lastFiredChainTick = -1L;
    }
}
