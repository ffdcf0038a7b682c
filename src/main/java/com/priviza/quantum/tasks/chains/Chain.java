package com.priviza.quantum.tasks.chains;

import com.priviza.quantum.tasks.TaskContext;

/**
 * Base class for all chains in the priority-scheduler layer.
 *
 * <p>A chain is an entire behavior (mob defense, items, building, etc.)
 * that can be paused, resumed, and prioritized. Chains register with the
 * {@link ChainScheduler} which calls {@code tick()} on the highest-priority
 * active chain every tick.
 *
 * <p>Chains are stateful — they own their internal sub-task references
 * and decide when to release them. {@link #getPriority(TaskContext)}
 * is the scheduler's only way to know what to run; the chain may return
 * {@link Float#NEGATIVE_INFINITY} to mean "not needed right now."
 */
public abstract class Chain {

    /** Returned by {@link #getPriority(TaskContext)} when the chain has nothing to do. */
    public static final float NO_PRIORITY = Float.NEGATIVE_INFINITY;

    /**
     * Compute this chain's current priority given world state. Higher number =
     * more urgent. The scheduler will only tick the highest-priority active
     * chain.
     *
     * <p>Returning {@link #NO_PRIORITY} means "I'm not needed this tick";
     * the scheduler will skip to the next chain.
     */
    public abstract float getPriority(TaskContext ctx);

    /**
     * Run one tick of this chain's behavior. Called by the scheduler after
     * {@code getPriority} returns the highest priority.
     */
    public abstract void tick(TaskContext ctx);

    /**
     * Called by the scheduler when this chain is being preempted by another
     * chain. This is a courtesy cleanup hook (e.g. release pathfinding controls).
     */
    public abstract void onInterrupt(TaskContext ctx, Chain preemptedBy);

    /**
     * Used as the key for the scheduler's log throttle, so two chains sharing a name log as one;
     * keep names distinct.
     */
    public abstract String name();

    /**
     * Inactive chains are skipped before getPriority is called, so they can neither run nor
     * preempt the current chain.
     */
    public boolean isActive() {
        return true;
    }

    /**
     * Called by ChainScheduler.resetAll; a throw here is logged and the remaining chains are still
     * reset.
     */
    public void reset() {
    }
}
