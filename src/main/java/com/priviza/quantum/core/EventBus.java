package com.priviza.quantum.core;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * In-process typed event bus. Minimal subscribe/publish, no priority
 * ordering, no async dispatch.
 *
 * <p>Why Java typed generics + class-keyed lookup: catches mismatches at
 * subscribe time (compile error if you subscribe a {@code Consumer<X>} to
 * {@code Class<Y>}), and dispatch is a single map lookup by class name.
 *
 * <p>Subscribers run on the publishing thread.
 */
public final class EventBus {

    private EventBus() {
        // static singleton
    }

    /** Subscribers by event class name. CopyOnWriteArrayList because iteration
     *  (publish) is far more common than writes (subscribe). */
    private static final Map<String, List<Consumer<?>>> SUBS = new ConcurrentHashMap<>();

    /**
     * Register a callback for events of exactly the given type. Handlers are
     * dispatched in subscription order. Null type or handler is logged and
     * ignored.
     */
    @SuppressWarnings("unchecked")
    public static <E> void subscribe(Class<E> type, Consumer<E> handler) {
        if (type == null || handler == null) {
            QuantumLogger.warn("EVENT", "subscribe() called with null type or handler — ignored");
            return;
        }
        // Keyed by the binary class name rather than the Class object, so dispatch matches only
        // the exact runtime class and never a supertype or interface.
        String key = type.getName();
        // computeIfAbsent creates the list atomically, so two threads subscribing to a new type at
        // once end up in one shared list. Subscribing the same handler twice adds it twice, and it
        // then runs twice per event.
        SUBS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>())
            .add(handler);
        QuantumLogger.debug("EVENT", "Subscribed: " + type.getSimpleName());
    }

    /**
     * Publish an event to all subscribers of its exact runtime class. Each
     * subscriber's {@code accept} call is wrapped in try/catch — one
     * misbehaving subscriber shouldn't break the rest.
     *
     * <p>Subclass dispatch is not supported — each event class has to be
     * subscribed-to explicitly.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <E> void publish(E event) {
        if (event == null) {
            QuantumLogger.warn("EVENT", "publish(null) — ignored");
            return;
        }
        String key = event.getClass().getName();
        List<Consumer<?>> subs = SUBS.get(key);
        if (subs == null || subs.isEmpty()) {
            QuantumLogger.debug("EVENT", "No subscribers for " + event.getClass().getSimpleName());
            return;
        }
        QuantumLogger.debug("EVENT", "Publishing " + event.getClass().getSimpleName()
            + " to " + subs.size() + " subscribers");
        // Iterates a snapshot of the copy-on-write list, so a handler that subscribes during
        // dispatch does not receive the event already being published.
        for (Consumer<?> s : subs) {
            // Catching Throwable keeps later handlers running even after an Error. Nothing is
            // rethrown, so the publisher never sees a handler's failure.
            try {
                ((Consumer) s).accept(event);
            } catch (Throwable t) {
                // Defensive — one bad subscriber can't break the chain
                QuantumLogger.error("EVENT",
                    "Subscriber threw on " + event.getClass().getSimpleName()
                    + " — continuing to next subscriber", t);
            }
        }
    }

    /** Drop all subscribers. Called from the shutdown hook installed by
     *  QuantumCommon.init(). */
    public static void shutdown() {
        int total = SUBS.values().stream().mapToInt(List::size).sum();
        // The count is read before clearing. A subscribe racing with shutdown can land in either
        // state, so the logged total may not match what was actually removed.
        SUBS.clear();
        QuantumLogger.info("EVENT", "Shutdown — cleared " + total + " subscribers");
    }

    /** For diagnostics — how many subscribers are registered for
     *  this event class? */
    public static int subscriberCount(Class<?> type) {
        if (type == null) return 0;
        List<Consumer<?>> subs = SUBS.get(type.getName());
        return subs == null ? 0 : subs.size();
    }

    /** Total event types with at least one subscriber. For diagnostics. */
    public static int eventTypeCount() {
        // Counts map keys. A key stays once created, because no method removes a single
        // subscriber, so only shutdown() lowers this number.
        return SUBS.size();
    }
}
