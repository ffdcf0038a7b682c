package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.core.QuantumLogger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_5455;

/**
 * Persists companion inventory + stats across despawn → respawn cycles. Two storage layers:
 *
 * <ul>
 *   <li><strong>In-memory</strong> — ConcurrentHashMap keyed by owner UUID, the
 *       map the next spawn reads from.
 *   <li><strong>On-disk</strong> — config/quantum/despawned_inventories.dat,
 *       reloaded whenever new registry access is set, so a restart between
 *       despawn and respawn can still recover the loadout.
 * </ul>
 */
final class InventoryPersistenceStore {
    /**
     * Keyed by owner UUID; each value is a fixed 49-slot list indexed by storage slot, and empty
     * slots hold the empty stack.
     */
    private final Map<UUID, class_2371<class_1799>> snapshots = new ConcurrentHashMap<>();
    /**
     * Six ints per owner in the order kills, deaths, mined, crafted, smelted, eaten; restore and
     * disk I/O read them by position.
     */
    private final Map<UUID, int[]> statSnapshots = new ConcurrentHashMap<>();
    /** Path for the disk-persisted snapshot map, resolved once at construction; null disables disk persistence. */
    private final Path savePath = resolveSavePath();
    /** Registry access used to (de)serialize ItemStacks to NBT. */
    private class_5455 registries;

    /** Set the registry access the persistence layer uses to encode item stacks.
     *  Setting the same instance again does nothing. */
    void setRegistries(class_5455 access) {
        if (access == null) return;
        // An identity check, not equals, so a new access object always reloads even if it is
        // equivalent; without this guard a repeat call would clear and reload for nothing.
        if (this.registries == access) return;
        this.registries = access;
        // Replace the in-memory inventories with what is on disk.
        snapshots.clear();
        loadFromDisk();
    }

    /**
     * Capture variant that records to the same in-memory + disk store as {@link #capture}
     * without logging an info line.
     */
    void captureSilent(UUID ownerUuid, FabricCompanionEntity ent) {
        if (ownerUuid == null || ent == null) return;
        try {
            // This mirrors capture below, minus the used-slot count and the info log.
            class_2371<class_1799> snap = class_2371.method_10213(CompanionInventory.SIZE,
                    class_1799.field_8037);
            for (int i = 0; i < CompanionInventory.SIZE; i++) {
                class_1799 s = ent.inventoryRaw().getStack(i);
                if (!s.method_7960()) snap.set(i, s.method_7972());
            }
            class_1799 held = ent.method_6047();
            if (held != null && !held.method_7960()) {
                int preferredSlot = CompanionInventory.preferredEquipSlot(held);
                // Duplicate check: the held stack is skipped only when its preferred slot already
                // holds an equal stack, so a main-hand item that differs is still kept.
                boolean alreadyPreserved = preferredSlot >= 0
                        && !ent.inventoryRaw().getStack(preferredSlot).method_7960()
                        && class_1799.method_31577(ent.inventoryRaw().getStack(preferredSlot), held);
                if (!alreadyPreserved) {
                    for (int i = 0; i < CompanionInventory.SIZE; i++) {
                        // If all 49 slots are full, the held stack is silently not recorded.
                        if (snap.get(i).method_7960()) { snap.set(i, held.method_7972()); break; }
                    }
                }
            }
            snapshots.put(ownerUuid, snap);
            statSnapshots.put(ownerUuid, snapshotStats(ent.stats()));
            // Each capture rewrites the whole file with every owner's snapshot, not just this one.
            saveToDisk();
        } catch (Throwable t) {
            QuantumLogger.warn("ENTITY", "captureSilent threw — "
                    + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    void capture(UUID ownerUuid, FabricCompanionEntity ent) {
        if (ownerUuid == null || ent == null) return;
        try {
            // Snapshot its full storage as copies (so later changes to the live stacks can't mutate our record).
            class_2371<class_1799> snap = class_2371.method_10213(CompanionInventory.SIZE,
                    class_1799.field_8037);
            // Counts occupied snapshot slots for the log only; it has no effect on what is stored.
            int used = 0;
            for (int i = 0; i < CompanionInventory.SIZE; i++) {
                class_1799 s = ent.inventoryRaw().getStack(i);
                if (!s.method_7960()) { snap.set(i, s.method_7972()); used++; }
            }
            // Also keep the main-hand stack, placed into the first empty snapshot slot,
            // unless its preferred equip slot already holds a matching stack (which
            // would otherwise be restored twice).
            class_1799 held = ent.method_6047();
            if (held != null && !held.method_7960()) {
                int preferredSlot = CompanionInventory.preferredEquipSlot(held);
                boolean alreadyPreserved = preferredSlot >= 0
                        && !ent.inventoryRaw().getStack(preferredSlot).method_7960()
                        && class_1799.method_31577(ent.inventoryRaw().getStack(preferredSlot), held);
                if (!alreadyPreserved) {
                    for (int i = 0; i < CompanionInventory.SIZE; i++) {
                        // The first empty slot is used, so the held item may be restored somewhere
                        // other than its equip slot.
                        if (snap.get(i).method_7960()) { snap.set(i, held.method_7972()); used++; break; }
                    }
                }
            }
            snapshots.put(ownerUuid, snap);
            // Stats snapshot too, so counters survive the despawn → respawn cycle.
            statSnapshots.put(ownerUuid, snapshotStats(ent.stats()));
            QuantumLogger.info("ENTITY", "despawn — persisted inventory for owner=" + ownerUuid + " usedSlots=" + used
                    + " (no drop, restored on next spawn)");
            // Persist to disk so a restart between despawn → respawn still recovers the kit.
            saveToDisk();
        } catch (Throwable t) {
            QuantumLogger.warn("ENTITY", "despawn persist-inventory threw — "
                    + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    /** Returns the count of slots actually restored — informational only.
     *  Also restores stats (kills / deaths / mined / crafted / smelted / eaten)
     *  from the stats snapshot for the same owner, if any. */
    int restore(UUID ownerUuid, FabricCompanionEntity ent) {
        if (ownerUuid == null || ent == null) return 0;
        class_2371<class_1799> persisted = snapshots.get(ownerUuid);
        if (persisted == null) return 0;
        CompanionInventory inv = ent.inventoryRaw();
        // Clearing first means restore replaces the live inventory rather than merging with it.
        inv.method_5448(); // clear storage before restoring the snapshot
        int restored = 0;
        for (int i = 0; i < persisted.size(); i++) {
            class_1799 s = persisted.get(i);
            if (s == null || s.method_7960()) continue;
            int before = s.method_7947();
            // The snapshot is inserted through the inventory's normal path rather than by slot
            // index, so items may land in different slots; a copy is passed so the stored snapshot
            // stays intact for any later restore.
            int leftover = inv.insert(s.method_7972());
            // What routing cannot place takes the first empty slot, as CompanionInventory.readNbt
            // does, so a restore loses nothing.
            for (int j = 0; j < inv.size() && leftover > 0; j++) {
                if (!inv.getStack(j).method_7960()) continue;
                class_1799 rest = s.method_7972();
                rest.method_7939(leftover);
                inv.setStack(j, rest);
                leftover = 0;
            }
            // A slot counts as restored when anything was inserted: a 64-stack with 10 left over
            // still counts as one.
            if (leftover < before) restored++;
        }
        // The inventory snapshot is kept after restore; a second restore without a new capture
        // reapplies the same loadout.
        applyStatsSnapshot(ent.stats(), statSnapshots.get(ownerUuid));
        QuantumLogger.info("ENTITY", "spawn — restored " + restored + " inventory slots from prior despawn for owner=" + ownerUuid);
        return restored;
    }

    /** Snapshot the companion's stats into a fixed-shape int array.
     *  Order is fixed: kills, deaths, mined, crafted, smelted, eaten. */
    private static int[] snapshotStats(CompanionStats stats) {
        if (stats == null) return null;
        return new int[] { stats.getKills(), stats.getDeaths(), stats.getMined(),
                stats.getCrafted(), stats.getSmelted(), stats.getEaten() };
    }

    /** Zero out the destination stats record then re-add the snapshotted values.
     *  CompanionStats has accumulators rather than setters, so this is what a snapshot
     *  restore looks like. Reset first, then add. */
    private static void applyStatsSnapshot(CompanionStats stats, int[] snap) {
        // A missing or short array leaves current stats untouched instead of resetting them.
        if (stats == null || snap == null || snap.length < 6) return;
        stats.resetAll();
        // Kills, deaths and eaten have only single-step loggers, so a value of N takes N calls;
        // zero or negative values add nothing.
        for (int i = 0; i < snap[0]; i++) stats.logKill();
        for (int i = 0; i < snap[1]; i++) stats.logDeath();
        stats.logMined(snap[2]);
        stats.logCrafted(snap[3]);
        stats.logSmelted(snap[4]);
        for (int i = 0; i < snap[5]; i++) stats.logEaten();
    }

    private static Path resolveSavePath() {
        try {
            Path gameDir = net.minecraft.class_310.method_1551()
                    .field_1697.toPath();
            Path dir = gameDir.resolve("config").resolve("quantum");
            // Creating the directory here means the later save only has to write the file.
            Files.createDirectories(dir);
            return dir.resolve("despawned_inventories.dat");
        } catch (Throwable t) {
            QuantumLogger.warn("ENTITY", "Could not resolve quantum save dir; despawn-inventory disk persist disabled — " + t.getMessage());
            // A null path makes both saveToDisk and loadFromDisk return early, so the store runs
            // in memory only.
            return null;
        }
    }

    private synchronized void saveToDisk() {
        // Captures made before registries are set are kept only in memory until a save happens
        // after they are set.
        if (savePath == null || registries == null) return;
        try {
            net.minecraft.class_2487 root = new net.minecraft.class_2487();
            for (Map.Entry<UUID, class_2371<class_1799>> e : snapshots.entrySet()) {
                net.minecraft.class_2487 entry = new net.minecraft.class_2487();
                class_2371<class_1799> list = e.getValue();
                net.minecraft.class_2499 stacks = new net.minecraft.class_2499();
                net.minecraft.class_6903<net.minecraft.class_2520> ops =
                        registries.method_57093(net.minecraft.class_2509.field_11560);
                for (int i = 0; i < list.size(); i++) {
                    class_1799 s = list.get(i);
                    if (s == null || s.method_7960()) continue;
                    net.minecraft.class_2520 stackTag = class_1799.field_49266
                            .encodeStart(ops, s).getOrThrow();
                    if (stackTag instanceof net.minecraft.class_2487 ct) {
                        // The slot index is stored inside each stack tag, since empty slots are
                        // not written and list position alone would lose it.
                        ct.method_10569("Slot", i);
                        stacks.add(ct);
                    }
                }
                entry.method_10566("Stacks", stacks);
                // Career stats are stored under the same UUID key; on read every missing field falls back to 0.
                int[] s = statSnapshots.get(e.getKey());
                // Owners without a stat snapshot get no Stats keys, which read back as 0.
                if (s != null && s.length >= 6) {
                    entry.method_10569("StatsKills",    s[0]);
                    entry.method_10569("StatsDeaths",   s[1]);
                    entry.method_10569("StatsMined",    s[2]);
                    entry.method_10569("StatsCrafted",  s[3]);
                    entry.method_10569("StatsSmelted",  s[4]);
                    entry.method_10569("StatsEaten",    s[5]);
                }
                root.method_10566(e.getKey().toString(), entry);
            }
            net.minecraft.class_2507.method_30614(root, savePath);
            QuantumLogger.debug("ENTITY", "Persisted despawn inventory snapshots to disk (entries=" + snapshots.size() + ", path=" + savePath + ")");
        } catch (IOException | RuntimeException t) {
            QuantumLogger.warn("ENTITY", "saveToDisk failed — " + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    private synchronized void loadFromDisk() {
        if (savePath == null || registries == null) return;
        if (!Files.exists(savePath)) return;
        try {
            net.minecraft.class_2487 root = net.minecraft.class_2507.method_30613(
                    savePath,
                    net.minecraft.class_2505.method_53898());
            if (root == null) return;
            net.minecraft.class_6903<net.minecraft.class_2520> ops =
                    registries.method_57093(net.minecraft.class_2509.field_11560);
            int statsRestored = 0;
            for (String key : root.method_10541()) {
                UUID uuid;
                try { uuid = UUID.fromString(key); }
                catch (IllegalArgumentException ex) { continue; }
                net.minecraft.class_2487 entry = root.method_68568(key);
                net.minecraft.class_2499 stacks = entry.method_68569("Stacks");
                class_2371<class_1799> snap = class_2371.method_10213(CompanionInventory.SIZE,
                        class_1799.field_8037);
                int loaded = 0;
                for (int i = 0; i < stacks.size(); i++) {
                    net.minecraft.class_2520 t = stacks.method_10534(i);
                    if (!(t instanceof net.minecraft.class_2487 ct)) continue;
                    int slot = ct.method_68083("Slot", -1);
                    // Slots outside 0..48 are dropped so they can't index past the 49-slot list.
                    if (slot < 0 || slot >= CompanionInventory.SIZE) continue;
                    class_1799 stack = class_1799.field_49266
                            .parse(ops, ct).result().orElse(class_1799.field_8037);
                    if (!stack.method_7960()) {
                        snap.set(slot, stack);
                        loaded++;
                    }
                }
                // An owner whose stacks all failed or were absent gets no inventory snapshot, so
                // restore returns 0 for them.
                if (loaded > 0) snapshots.put(uuid, snap);
                // Load career stats — every missing field defaults to 0; all-zero stats are not kept.
                int[] arr = new int[] {
                    entry.method_68083("StatsKills",     0),
                    entry.method_68083("StatsDeaths",    0),
                    entry.method_68083("StatsMined",     0),
                    entry.method_68083("StatsCrafted",   0),
                    entry.method_68083("StatsSmelted",   0),
                    entry.method_68083("StatsEaten",     0)
                };
                int sum = arr[0] + arr[1] + arr[2] + arr[3] + arr[4] + arr[5];
                // A positive sum decides whether stats are kept, so {0,0,0,0,0,0} is dropped;
                // mixed negative values summing to 0 or less are dropped too.
                if (sum > 0) { statSnapshots.put(uuid, arr); statsRestored++; }
            }
            QuantumLogger.info("ENTITY", "Loaded despawn snapshots from disk (inventories=" + snapshots.size() + ", stats=" + statsRestored + ", path=" + savePath + ")");
        } catch (IOException | RuntimeException t) {
            QuantumLogger.warn("ENTITY", "loadFromDisk failed — " + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }
}
