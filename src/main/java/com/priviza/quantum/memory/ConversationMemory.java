package com.priviza.quantum.memory;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.platform.Platform;
import com.priviza.quantum.platform.PlatformClientState;
import com.priviza.quantum.platform.PlatformProvider;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide registry of per-player {@link MemoryStore}s + the
 * "active store" pointer the chat path uses.
 *
 * <p>Per-(world, player) store cache + active-store pointer + daemon
 * compactor that folds the oldest 48 turns into a {@code currentSummary} once
 * a store reports {@code shouldCompact()}.
 */
public final class ConversationMemory {

    private ConversationMemory() {}

    /** Per (worldId, playerUuid) — concurrent because multiple ticks may touch different keys. */
    private static final ConcurrentHashMap<String, MemoryStore> STORES = new ConcurrentHashMap<>();

    /** Currently active store. Volatile because it is read and written from different threads. */
    private static volatile MemoryStore activeStore;

    /** Optional summariser hook. When null, the compactor still trims the oldest
     *  turns but only stamps a placeholder currentSummary so memory bounds stay
     *  honoured. */
    private static volatile Summariser summariser;

    /** Single-threaded daemon executor that serialises compaction tasks. */
    private static final ExecutorService COMPACTOR = Executors.newSingleThreadExecutor(r -> {
        // Daemon thread so a queued compaction never keeps the JVM alive on exit; pending work
        // then relies on the flush hook.
        Thread t = new Thread(r, "Quantum-Memory-Compactor");
        t.setDaemon(true);
        return t;
    });

    /** Shutdown flush so a quit still preserves unsaved tail turns. Installed
     *  lazily on first {@link #forPlayer} call. */
    private static final AtomicBoolean SHUTDOWN_HOOK_INSTALLED =
            new AtomicBoolean(false);

    public static void installSummariser(Summariser s) {
        summariser = s;
        QuantumLogger.info("MEMORY", "Summariser installed: "
                + (s == null ? "null" : s.getClass().getSimpleName()));
    }

    private static void ensureShutdownHook() {
        // compareAndSet ensures exactly one flush hook is registered even when forPlayer races on
        // several threads.
        if (SHUTDOWN_HOOK_INSTALLED.compareAndSet(false, true)) {
            Runtime.getRuntime().addShutdownHook(new Thread(
                    ConversationMemory::flushAll, "Quantum-Memory-Flush"));
        }
    }

    /** Fetch (or lazy-load + create) the store for {@code (worldId, uuid)}.
     *  Returns null when either argument is null. */
    public static MemoryStore forPlayer(String worldId, UUID uuid, String displayName) {
        if (worldId == null || uuid == null) return null;
        ensureShutdownHook();
        String key = keyOf(worldId, uuid);
        // load() runs inside computeIfAbsent, so concurrent callers for one key get a single
        // instance loaded once; a slow load blocks others on that key.
        return STORES.computeIfAbsent(key, k -> {
            MemoryStore s = new MemoryStore(worldId, uuid, displayName);
            // If load throws, computeIfAbsent stores nothing and the next call retries.
            s.load();
            return s;
        });
    }

    /** Set {@code (worldId, uuid)} as the active store. Lazy-loads on first
     *  access; the store is cached after the first call. */
    public static MemoryStore activate(String worldId, UUID uuid, String displayName) {
        MemoryStore s = forPlayer(worldId, uuid, displayName);
        if (s != null) {
            // Runs on every activate, even for a cached store, so a renamed player is picked up.
            s.updatePlayerName(displayName);
            activeStore = s;
            QuantumLogger.info("MEMORY", "Activated store player=" + displayName
                    + " uuid=" + uuid + " world=" + worldId
                    + " turns=" + s.turnCount()
                    + " summary=" + (s.currentSummary() == null ? "none" : "present"));
        }
        return s;
    }

    /** Polling fallback: re-derives the active store from the platform's
     *  client state. Returns null when not on a client or when the player
     *  uuid / world id can't be resolved yet — the next call retries.
     *
     *  <p>activate() is only invoked when the store identity changes. */
    public static MemoryStore refreshActiveFromPlatform() {
        PlatformClientState state;
        // Any failure reaching the platform, including an uninitialised provider, is treated as
        // "not ready yet" and yields null.
        try {
            Platform p = PlatformProvider.get();
            if (p == null || !p.isClient()) return null;
            state = p.getClientState();
        } catch (Throwable t) {
            return null;  // PlatformProvider not initialised yet
        }
        Optional<UUID> uuid = state.currentPlayerUuid();
        Optional<String> name = state.currentPlayerName();
        Optional<String> worldId = state.currentWorldId();
        if (uuid.isEmpty() || worldId.isEmpty()) return null;
        String displayName = name.orElse("");
        MemoryStore current = activeStore;
        // Compared against the sanitised world id because stores keep the sanitised form;
        // comparing raw ids would reactivate on every poll.
        if (current != null
                && current.getPlayerUuid().equals(uuid.get())
                && current.getWorldId().equals(
                        MemoryStore.sanitiseWorldId(worldId.get()))) {
            // Already active for this exact store — just refresh the display name
            // in case it changed. No re-load needed.
            if (!displayName.isBlank()) current.updatePlayerName(displayName);
            return current;
        }
        return activate(worldId.get(), uuid.get(), displayName);
    }

    /** Clear active store pointer + persist. Cache stays — re-activating the
     *  same key is fast (no disk re-read) and returns the same instance. */
    public static void deactivate() {
        MemoryStore s = activeStore;
        // Pointer is cleared before persisting so new turns stop landing in the store while it is
        // being written.
        activeStore = null;
        if (s != null) {
            s.persistQuiet();
            QuantumLogger.info("MEMORY", "Deactivated active store (player="
                    + s.getPlayerName() + " world=" + s.getWorldId()
                    + " turns=" + s.turnCount() + ")");
        }
    }

    public static MemoryStore activeStore() { return activeStore; }

    /** Persist + drop every store keyed by {@code worldId}.
     *
     *  <p>The compactor may have an in-flight {@link #doCompact(MemoryStore)}
     *  task holding a store of this world, so it is drained first (with a
     *  5 s timeout) before iterating {@link #STORES}.
     *
     *  <p>Reuses {@link #COMPACTOR} as the sentinel queue: submitting a no-op
     *  runnable and waiting on its {@link Future#get} guarantees that every
     *  earlier task on the same single-thread executor has completed. */
    public static void unloadWorld(String worldId) {
        if (worldId == null) return;
        String sanitised = MemoryStore.sanitiseWorldId(worldId);
        try {
            // Every task queued before this sentinel finishes before it runs, so no compaction of
            // this world is still running when eviction starts, unless the wait times out.
            Future<?> drain = COMPACTOR.submit(() -> { /* sentinel */ });
            drain.get(5, TimeUnit.SECONDS);
        } catch (InterruptedException ie) {
            // Restore the interrupt flag; eviction still proceeds without a completed drain.
            Thread.currentThread().interrupt();
        } catch (TimeoutException te) {
            QuantumLogger.warn("MEMORY", "Compactor drain timed out at 5 s during unloadWorld("
                    + sanitised + ") — proceeding");
        } catch (Throwable t) {
            // ExecutionException, RejectedExecutionException, etc.
            // — non-fatal; eviction proceeds either way.
            QuantumLogger.warn("MEMORY", "Compactor drain failed during unloadWorld("
                    + sanitised + ") — " + t.getClass().getSimpleName() + ": "
                    + t.getMessage());
        }

        int removed = 0;
        // Iterating a ConcurrentHashMap view is weakly consistent; a store created concurrently
        // for this world may survive the sweep.
        Iterator<Map.Entry<String, MemoryStore>> it = STORES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, MemoryStore> e = it.next();
            if (e.getValue().getWorldId().equals(sanitised)) {
                e.getValue().persistQuiet();
                it.remove();
                removed++;
            }
        }
        // The active pointer is checked separately because an active store is also in STORES and
        // was just persisted there.
        if (activeStore != null && activeStore.getWorldId().equals(sanitised)) {
            activeStore = null;
        }
        QuantumLogger.info("MEMORY", "unloadWorld(" + sanitised + ") — persisted + removed "
                + removed + " store(s)");
    }

    /** Persist every cached store. Also run by the shutdown hook. */
    public static void flushAll() {
        int n = 0;
        // Runs on the shutdown thread too, concurrently with any compaction still in flight on the
        // daemon executor.
        for (MemoryStore s : STORES.values()) {
            s.persistQuiet();
            n++;
        }
        QuantumLogger.info("MEMORY", "flushAll — persisted " + n + " store(s)");
    }

    /** Player turn into active store. No-op when no store is active. */
    public static void recordPlayerIfActive(String text, MemoryStore.Intent intent) {
        // Local copy so a concurrent deactivate cannot null the store between the check and the
        // call.
        MemoryStore s = activeStore;
        if (s != null) s.recordPlayer(text, intent);
    }

    /** Nova reply into active store + trigger compaction if the store
     *  asks for it. */
    public static void recordNovaIfActive(String text, MemoryStore.Intent intent) {
        MemoryStore s = activeStore;
        if (s == null) return;
        s.recordNova(text, intent);
        // Compaction is only triggered after a reply, never after player or system turns.
        onNovaReply(s);
    }

    /** System annotation into active store. */
    public static void recordSystemIfActive(String text) {
        MemoryStore s = activeStore;
        if (s != null) s.recordSystem(text);
    }

    /** Compaction trigger. When the store reports {@code shouldCompact()},
     *  schedules a compaction task on the daemon executor. */
    public static void onNovaReply(MemoryStore store) {
        if (store == null) return;
        // Checked on the caller thread to avoid enqueuing work; doCompact checks again because
        // state can change before it runs.
        if (!store.shouldCompact()) return;
        compactAsync(store);
    }

    /** Schedules compaction on the daemon executor. Multiple calls just
     *  enqueue further work; {@code doCompact} re-checks shouldCompact()
     *  at the top. */
    static void compactAsync(MemoryStore store) {
        COMPACTOR.submit(() -> {
            try {
                doCompact(store);
            } catch (Exception e) {
                QuantumLogger.warn("MEMORY", "Compaction failed — "
                        + e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        });
    }

    private static void doCompact(MemoryStore store) {
        // Re-check because several queued tasks may target one store; after the first compacts,
        // later ones return here.
        if (!store.shouldCompact()) return;
        // At most 48 turns are folded per task; an empty result skips the rewrite entirely.
        List<MemoryEntry> oldest = store.oldestTurns(MemoryStore.SUMMARY_BATCH);
        if (oldest.isEmpty()) return;
        Summariser s = summariser;
        String existing = store.currentSummary();
        long started = System.currentTimeMillis();
        String summary;
        if (s != null) {
            summary = s.summarise(oldest, existing, store.getPlayerName());
        } else {
            // Placeholder so memory bounds still hold without a summariser.
            summary = "Earlier conversation (" + oldest.size() + " turns) — summary unavailable.";
        }
        // A null or blank result from the summariser is replaced so the head is still trimmed and
        // memory stays bounded.
        if (summary == null || summary.isBlank()) {
            summary = "Earlier conversation (" + oldest.size() + " turns) — summary failed.";
        }
        // Hard cap of 500 chars; e.g. a 730-char summary is stored as its first 500 chars,
        // possibly mid-word.
        if (summary.length() > 500) {
            summary = summary.substring(0, 500);
        }
        // Passes oldest.size(), not 48, so a store holding fewer turns replaces only what was
        // read.
        store.replaceHeadWithSummary(oldest.size(), summary);
        QuantumLogger.info("MEMORY", "Compacted " + oldest.size()
                + " turns for player=" + store.getPlayerName()
                + " in " + (System.currentTimeMillis() - started) + "ms"
                + " — summary length=" + summary.length());
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private static String keyOf(String worldId, UUID uuid) {
        // Sanitising here keeps the key consistent with getWorldId(), so unloadWorld's comparisons
        // match the same stores.
        return MemoryStore.sanitiseWorldId(worldId) + "|" + uuid;
    }

    /** Hook for the summarisation call. */
    public interface Summariser {
        /** Given the oldest turns + an optional existing summary (for
         *  cumulative summarisation), return a new summary. */
        String summarise(List<MemoryEntry> oldest, String existingSummary, String playerName);
    }
}
