package com.priviza.quantum.memory;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.platform.PlatformProvider;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Per-player conversation history + rolling summary persistence.
 *
 * <p>Each (worldId, playerUuid) tuple has its own JSON file at
 * {@code config/quantum/memory/<sanitisedWorldId>_<uuid>.json}. The store
 * holds:
 * <ul>
 *   <li>A buffer of the player's {@link MemoryEntry} turns
 *       (player + nova + system + summary).</li>
 *   <li>A {@link GoalLog} of player-issued goals with outcomes.</li>
 *   <li>A nullable {@link #currentSummary()} string. When the buffer
 *       exceeds {@value #MAX_TURNS} turns, the oldest turns can be
 *       dropped and replaced by a summary string for the LLM.</li>
 * </ul>
 *
 * <p>Persistence uses the canonical save -> .tmp + atomic rename pattern.
 * If the written file is over {@value #MAX_FILE_BYTES} bytes the entries
 * are force-trimmed to the last 32 turns, the summary is capped, and the
 * file is re-written. A {@link QuantumLogger#warn warn} is emitted so the
 * user knows context was lost.
 *
 * <p>The store is thread-safe via an internal {@link ReentrantLock}. All
 * mutating methods are short and the lock is never held across file I/O;
 * saves share one .tmp file, so {@link #persist()} runs them one at a time.
 */
public final class MemoryStore {

    /** Compaction is due once the buffer exceeds this size. */
    public static final int MAX_TURNS         = 64;
    /** Number of oldest turns to roll into the summary on each compaction. */
    public static final int SUMMARY_BATCH     = 48;
    /** Number of recent turns rendered into the system prompt's "Recent conversation:" block. */
    public static final int RECENT_FOR_PROMPT = 16;
    /** Every Nth in-memory turn triggers a disk save even without summarisation. */
    public static final int CHECKPOINT_EVERY  = 8;
    /** Hard cap on the JSON file size; over-budget files are forced through eviction. */
    public static final int MAX_FILE_BYTES    = 200 * 1024;
    /** Schema version written to the JSON file. */
    public static final int CURRENT_VERSION = 1;

    /** Per-turn intent roll-up. */
    public enum Intent { CHAT, COMMAND, QUESTION, OBSERVATION, NONE }

    /** Per-turn outcome attribution. */
    public enum Outcome { SUCCESS, FAIL, CANCELLED, PENDING, NA }

    private static final Gson GSON = new Gson();

    private final ReentrantLock lock = new ReentrantLock();
    private final Deque<MemoryEntry> entries = new ArrayDeque<>();
    private final GoalLog goalLog = new GoalLog();

    private final String worldId;
    private final UUID playerUuid;
    /**
     * Volatile fields are read by toJson without the lock, so a save can mix a summary from one
     * update with entries from another.
     */
    private volatile String playerName;
    private volatile String summary;
    private volatile long summaryUpdatedTs;
    private volatile long createdTs;
    private volatile long updatedTs;

    /** Counts every {@link #appendAndSave} call so we can decide when to save. */
    private volatile int sinceCheckpoint = 0;

    /**
     * The world id is sanitised once here and reused for the file name; a null player UUID would
     * fail later in file() and toJson().
     */
    public MemoryStore(String worldId, UUID playerUuid, String playerName) {
        this.worldId = sanitiseWorldId(worldId);
        this.playerUuid = playerUuid;
        this.playerName = playerName == null ? "" : playerName;
        this.createdTs = System.currentTimeMillis();
        this.updatedTs = createdTs;
    }

    // ========================================================================
    //  Getters
    // ========================================================================

    public String getWorldId() { return worldId; }

    public UUID getPlayerUuid() { return playerUuid; }

    public String getPlayerName() { return playerName; }

    public GoalLog goalLog() { return goalLog; }

    public String currentSummary() { return summary; }

    // ========================================================================
    //  Mutating API
    // ========================================================================

    /** Append a player turn. Always triggers a save. */
    public void recordPlayer(String text, Intent intent) {
        // Player turns save at once; Nova and system turns wait for the checkpoint, so a crash can
        // lose up to seven of them.
        appendAndSave(MemoryEntry.player(text, intent), /*forceCheckpoint=*/ true);
    }

    /** Append a Nova turn. Saved every {@link #CHECKPOINT_EVERY} turns. */
    public void recordNova(String text, Intent intent) {
        appendAndSave(MemoryEntry.nova(text, intent), /*forceCheckpoint=*/ false);
    }

    /** Append a system note (joins, scans, etc.). Never replayed to the LLM. */
    public void recordSystem(String text) {
        appendAndSave(MemoryEntry.system(text), /*forceCheckpoint=*/ false);
    }

    private void appendAndSave(MemoryEntry entry, boolean forceCheckpoint) {
        // Blank turns are dropped without counting toward the checkpoint.
        if (entry == null || entry.text() == null || entry.text().isBlank()) return;
        boolean shouldPersist;
        lock.lock();
        try {
            entries.addLast(entry);
            updatedTs = entry.ts();
            sinceCheckpoint++;
            // With CHECKPOINT_EVERY 8, the 8th unforced append since the last save triggers one,
            // then the counter restarts.
            shouldPersist = forceCheckpoint || sinceCheckpoint >= CHECKPOINT_EVERY;
            if (shouldPersist) sinceCheckpoint = 0;
        } finally {
            lock.unlock();
        }
        // Saving runs after unlock so file I/O never happens while the lock is held.
        if (shouldPersist) persistQuiet();
    }

    // ========================================================================
    //  Read API
    // ========================================================================

    /** Snapshot every entry in the ring (in chronological order). */
    public List<MemoryEntry> snapshotAll() {
        lock.lock();
        try {
            return List.copyOf(entries);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Last {@code n} entries (oldest first within the slice). If the ring
     * is smaller than {@code n} the whole ring is returned.
     */
    public List<MemoryEntry> recentTurns(int n) {
        lock.lock();
        try {
            int sz = entries.size();
            // A non-positive n would make subList start past the end and throw; callers pass
            // positive counts.
            if (n >= sz) return List.copyOf(entries);
            List<MemoryEntry> all = new ArrayList<>(entries);
            // Copying into an ArrayList is needed because ArrayDeque has no indexed access; with
            // 70 entries and n 16 this returns indices 54 to 69.
            return List.copyOf(all.subList(sz - n, sz));
        } finally {
            lock.unlock();
        }
    }

    /**
     * First {@code n} entries (oldest first). Used by the compaction path
     * to pull a summary-sized batch off the head of the ring.
     */
    public List<MemoryEntry> oldestTurns(int n) {
        lock.lock();
        try {
            if (n >= entries.size()) return List.copyOf(entries);
            List<MemoryEntry> all = new ArrayList<>(entries);
            return List.copyOf(all.subList(0, n));
        } finally {
            lock.unlock();
        }
    }

    /** Current ring size. Cheap. */
    public int turnCount() {
        lock.lock();
        try { return entries.size(); } finally { lock.unlock(); }
    }

    /** {@code true} when {@link #turnCount} has exceeded {@link #MAX_TURNS}. */
    public boolean shouldCompact() {
        // True at 65 turns, not 64, since the check is strict.
        return turnCount() > MAX_TURNS;
    }

    /** {@code true} when the store has no entries at all. */
    public boolean isEmpty() {
        lock.lock();
        try { return entries.isEmpty(); } finally { lock.unlock(); }
    }

    // ========================================================================
    //  Summary helpers
    // ========================================================================

    /**
     * Pop the oldest {@code count} entries off the ring and set
     * {@link #summary} to {@code summaryText} (trimmed, capped at 600 chars)
     * so {@link #currentSummary()} reflects the rolled-up state.
     */
    public void replaceHeadWithSummary(int count, String summaryText) {
        // A blank summary leaves both the entries and the old summary untouched, so compaction
        // cannot drop turns without a replacement.
        if (summaryText == null || summaryText.isBlank()) return;
        lock.lock();
        try {
            // Drop the oldest count entries.
            int actual = Math.min(count, entries.size());
            for (int i = 0; i < actual; i++) {
                entries.removeFirst();
            }
            String trimmed = summaryText.trim();
            if (trimmed.length() > 600) {
                trimmed = trimmed.substring(0, 600);
            }
            summary = trimmed;
            summaryUpdatedTs = System.currentTimeMillis();
            updatedTs = summaryUpdatedTs;
            // The save just below covers all pending turns, so the checkpoint counter restarts.
            sinceCheckpoint = 0;
        } finally {
            lock.unlock();
        }
        persistQuiet();
    }

    // ========================================================================
    //  Persistence
    // ========================================================================

    /** Resolve the canonical {@code config/quantum/memory/} directory. */
    public static Path baseDir() {
        try {
            return PlatformProvider.get()
                .gameDir().resolve("config").resolve("quantum").resolve("memory");
        } catch (Throwable t) {
            // Any failure to reach the platform, including errors, falls back to a directory
            // relative to the working directory.
            return Path.of(".", "quantum-memory");
        }
    }

    /** The single-file path for this player + world tuple. */
    public Path file() {
        return baseDir().resolve(worldId + "_" + playerUuid + ".json");
    }

    /**
     * Load the store from disk, populating {@link #summary}, the entry ring,
     * the goal log, and the player name. Missing or blank files are silently
     * treated as a fresh store; read or parse errors are logged as a warning.
     */
    public void load() {
        Path f = file();
        if (!Files.exists(f)) return;
        try {
            String json = Files.readString(f, StandardCharsets.UTF_8);
            if (json.isBlank()) return;
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            int version = root.has("version") ? root.get("version").getAsInt() : 0;
            // Versions below CURRENT_VERSION step upward here one at a time; a file without a
            // version counts as 0.
            for (; version < CURRENT_VERSION; version++) {
                // No migrations to apply yet — version 1 is the first schema.
            }
            // Runs only after the whole file parsed, so a parse error leaves the in-memory store
            // as it was.
            applyJson(root);
            QuantumLogger.info("MEMORY", "Loaded " + entries.size() + " turns + "
                + goalLog.size() + " goals for player=" + playerUuid
                + " world=" + worldId
                + " (summary=" + (summary == null ? "none" : summary.length() + " chars") + ")");
        } catch (Exception e) {
            QuantumLogger.warn("MEMORY", "Load failed for " + f.getFileName()
                + " — " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    private void applyJson(JsonObject root) {
        lock.lock();
        try {
            // Clearing first means a load replaces state rather than merging; fields absent from
            // the file keep their current values.
            entries.clear();
            goalLog.clear();

            if (root.has("playerName")) playerName = root.get("playerName").getAsString();
            if (root.has("summary") && !root.get("summary").isJsonNull()) {
                // An explicit null summary keeps the existing summary, and an absent one does too.
                summary = root.get("summary").getAsString();
            }
            if (root.has("summaryUpdatedTs")) summaryUpdatedTs = root.get("summaryUpdatedTs").getAsLong();
            if (root.has("createdTs")) createdTs = root.get("createdTs").getAsLong();
            if (root.has("updatedTs")) updatedTs = root.get("updatedTs").getAsLong();

            if (root.has("entries") && root.get("entries").isJsonArray()) {
                JsonArray arr = root.getAsJsonArray("entries");
                for (JsonElement e : arr) {
                    if (!e.isJsonObject()) continue;
                    JsonObject o = e.getAsJsonObject();
                    long ts = o.has("ts") ? o.get("ts").getAsLong() : 0L;
                    // Unknown or missing speaker, intent and outcome names fall back to SYSTEM,
                    // NONE and NA instead of failing the load.
                    String sp = o.has("sp") ? o.get("sp").getAsString() : "SYSTEM";
                    String tx = o.has("tx") ? o.get("tx").getAsString() : "";
                    String in = o.has("in") ? o.get("in").getAsString() : "NONE";
                    String ou = o.has("ou") ? o.get("ou").getAsString() : "NA";
                    entries.addLast(new MemoryEntry(
                            ts,
                            parseEnum(MemoryEntry.Speaker.class, sp, MemoryEntry.Speaker.SYSTEM),
                            tx,
                            parseEnum(Intent.class, in, Intent.NONE),
                            parseEnum(Outcome.class, ou, Outcome.NA)));
                }
            }

            if (root.has("goals") && root.get("goals").isJsonArray()) {
                JsonArray arr = root.getAsJsonArray("goals");
                List<GoalLog.GoalEntry> ge = new ArrayList<>();
                for (JsonElement e : arr) {
                    if (!e.isJsonObject()) continue;
                    JsonObject o = e.getAsJsonObject();
                    long startedTs = o.has("startedTs") ? o.get("startedTs").getAsLong() : 0L;
                    long endedTs   = o.has("endedTs")   ? o.get("endedTs").getAsLong()   : 0L;
                    String description = o.has("description") ? o.get("description").getAsString() : "";
                    String ou = o.has("outcome") ? o.get("outcome").getAsString() : "NA";
                    ge.add(new GoalLog.GoalEntry(startedTs, endedTs, description,
                            parseEnum(Outcome.class, ou, Outcome.NA)));
                }
                // Goals are replaced only if the file has a goals array; otherwise the log stays
                // cleared from above.
                goalLog.replaceAll(ge);
            }
        } finally {
            lock.unlock();
        }
    }

    private static <E extends Enum<E>> E parseEnum(Class<E> type, String s, E fallback) {
        if (s == null) return fallback;
        try { return Enum.valueOf(type, s); }
        catch (IllegalArgumentException e) { return fallback; }
    }

    /** Save the store to disk via {@code .tmp + atomic rename}; saves run one at a time. */
    public synchronized void persist() throws IOException {
        Path dir = baseDir();
        Files.createDirectories(dir);
        Path live = file();
        // The temp file sits next to the live file in the same directory, which is what lets the
        // rename be atomic.
        Path tmp = dir.resolve(live.getFileName().toString() + ".tmp");
        JsonObject root = toJson();
        // 1. Write the .tmp file.
        try (BufferedWriter w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {
            w.write(GSON.toJson(root));
        }
        // 2. Over-budget? Force eviction (last 32 turns + capped summary)
        //    and rewrite the .tmp before the atomic rename.
        if (Files.size(tmp) > MAX_FILE_BYTES) {
            // Eviction changes the in-memory store too, so turns dropped here are gone from memory
            // as well as disk.
            evictUnderBudget();
            root = toJson();
            try (BufferedWriter w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {
                w.write(GSON.toJson(root));
            }
        }
        // 3. Atomic rename -> canonical path.
        try {
            // Replacing the live file only after the temp write completes means a crash mid-write
            // leaves the old file intact.
            Files.move(tmp, live, StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            // Fall back to a plain replace where atomic moves aren't supported.
            Files.move(tmp, live, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** {@link #persist()} that swallows I/O errors into a warn log. */
    public void persistQuiet() {
        try {
            persist();
        } catch (IOException e) {
            QuantumLogger.warn("MEMORY", "persistQuiet failed for "
                + file().getFileName() + " — " + e.getMessage());
        }
    }

    private void evictUnderBudget() {
        lock.lock();
        try {
            // Keep the last K turns (chronological). Eviction logs so the
            // user knows context trimmed away is not recoverable from disk.
            final int target = Math.max(RECENT_FOR_PROMPT * 2, 32);
            int trimmed = 0;
            while (entries.size() > target) {
                entries.removeFirst();
                trimmed++;
            }
            // Also cap the summary at 600 chars in case the loaded JSON
            // carried a runaway summary string.
            if (summary != null && summary.length() > 600) {
                summary = summary.substring(0, 600);
            }
            QuantumLogger.warn("MEMORY", "Over-budget eviction — trimmed " + trimmed
                + " entries (now " + entries.size() + ")");
        } finally {
            lock.unlock();
        }
    }

    private JsonObject toJson() {
        JsonObject root = new JsonObject();
        root.addProperty("version", CURRENT_VERSION);
        // Saves always write the current version, so a loaded file from an older version is
        // rewritten in the new schema.
        root.addProperty("app", "quantum");
        root.addProperty("playerUuid", playerUuid.toString());
        root.addProperty("playerName", playerName);
        root.addProperty("worldId", worldId);
        root.addProperty("createdTs", createdTs);
        root.addProperty("updatedTs", updatedTs);
        // summaryUpdatedTs is written only with a summary; applyJson reads it only when present.
        if (summary != null) {
            root.addProperty("summary", summary);
            root.addProperty("summaryUpdatedTs", summaryUpdatedTs);
        }
        JsonArray arr = new JsonArray();
        // snapshotAll takes the lock itself, so toJson can run without holding it.
        for (MemoryEntry me : snapshotAll()) {
            JsonObject o = new JsonObject();
            o.addProperty("ts", me.ts());
            o.addProperty("sp", me.speaker().name());
            o.addProperty("tx", me.text());
            o.addProperty("in", me.intent().name());
            o.addProperty("ou", me.outcome().name());
            arr.add(o);
        }
        root.add("entries", arr);

        JsonArray ga = new JsonArray();
        for (GoalLog.GoalEntry g : goalLog.snapshot()) {
            JsonObject o = new JsonObject();
            o.addProperty("startedTs", g.startedTs());
            o.addProperty("endedTs", g.endedTs());
            o.addProperty("description", g.description());
            o.addProperty("outcome", g.outcome().name());
            ga.add(o);
        }
        root.add("goals", ga);
        return root;
    }

    /** Drop all memory for this player and delete its file. */
    public void clear() {
        lock.lock();
        try {
            entries.clear();
            goalLog.clear();
            summary = null;
            summaryUpdatedTs = 0L;
            sinceCheckpoint = 0;
        } finally {
            lock.unlock();
        }
        try {
            // A checkpoint save already in progress on another thread can recreate the file after
            // this delete.
            Files.deleteIfExists(file());
        } catch (IOException e) {
            // Silent — we already cleared in-memory state; the next save
            // attempt will rewrite the file.
        }
    }

    /** Resolve the on-disk size in bytes, or {@code 0} on I/O error. */
    public long fileSizeBytes() {
        try {
            return Files.exists(file()) ? Files.size(file()) : 0L;
        } catch (IOException e) {
            return 0L;
        }
    }

    /** {@code true} when the on-disk file is over {@link #MAX_FILE_BYTES}. */
    public boolean overBudget() {
        return fileSizeBytes() > MAX_FILE_BYTES;
    }

    /** Update the captured player name; null or blank names are ignored. */
    public void updatePlayerName(String name) {
        if (name == null || name.isBlank()) return;
        this.playerName = name;
    }

    /**
     * Sanitise a worldId for filenames: unsafe chars and dot runs become
     * underscores, so no malformed or traversing file path can result.
     */
    static String sanitiseWorldId(String raw) {
        if (raw == null || raw.isBlank()) return "unknown";
        // Order matters: dot runs become underscores before underscore runs collapse, so "a/../b"
        // becomes "a_b".
        String clean = raw.replaceAll("[^a-zA-Z0-9._-]", "_")
                          .replaceAll("\\.{2,}", "_")
                          .replaceAll("_+", "_")
                          .replaceAll("^_+", "")
                          .replaceAll("_+$", "");
        // Leading and trailing underscores are stripped, so a name of only unsafe characters ends
        // up blank and maps to "unknown".
        if (clean.isBlank() || ".".equals(clean) || "..".equals(clean)) return "unknown";
        return clean;
    }
}
