package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1262;
import net.minecraft.class_1263;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/**
 * The companion's inventory.
 *
 * Layout (SIZE = 49):
 *
 *   indices  0..18   -> NAMED EQUIP SLOTS: tools, weapons, shield, totem,
 *                       elytra, rockets, food, torches and the four armour
 *                       slots. Filled by {@link #insert} through
 *                       {@link CompanionSlotRouting}.
 *   indices 19..48   -> GENERAL CARRY POOL.
 */
public final class CompanionInventory implements class_1263 {

    public static final int SIZE = 49;

    // ---- Named equip slots (indices 0..18) ----

    public static final int EQUIP_PICKAXE       = 0;
    public static final int EQUIP_SHOVEL        = 1;
    public static final int EQUIP_HOE           = 2;
    public static final int EQUIP_AXE           = 3;
    public static final int EQUIP_TOOL_MISC     = 4;
    public static final int EQUIP_SWORD         = 5;
    public static final int EQUIP_BOW           = 6;
    public static final int EQUIP_ARROWS        = 7;
    public static final int EQUIP_SHIELD        = 8;
    public static final int EQUIP_WEAPON_MISC   = 9;
    public static final int EQUIP_TOTEM         = 10;
    public static final int EQUIP_ELYTRA        = 11;
    public static final int EQUIP_ROCKETS       = 12;
    public static final int EQUIP_FOOD          = 13;
    public static final int EQUIP_TORCHES       = 14;
    public static final int EQUIP_HELMET        = 15;
    public static final int EQUIP_CHESTPLATE    = 16;
    public static final int EQUIP_LEGGINGS      = 17;
    public static final int EQUIP_BOOTS         = 18;

    /** First general carry slot. */
    public static final int CARRY_START = 19;
    /** Exclusive end of the carry pool. */
    public static final int CARRY_END = SIZE;

    /**
     * Equals CARRY_START; the named slots cover indices 0 to 18 and insert() scans them up to this
     * bound.
     */
    public static final int NAMED_END = 19;

    /** Backing storage, one entry per slot. */
    private final class_2371<class_1799> stacks =
        class_2371.method_10213(SIZE, class_1799.field_8037);

    public int size() { return SIZE; }

    @Override
    public boolean method_5442() {
        for (int i = 0; i < SIZE; i++) {
            if (!stacks.get(i).method_7960()) return false;
        }
        return true;
    }

    /** @return the stack at {@code index}, or ItemStack.EMPTY for out-of-range slots. */
    public class_1799 getStack(int index) {
        if (index < 0 || index >= SIZE) return class_1799.field_8037;
        return stacks.get(index);
    }

    /** Direct slot assignment. Out-of-range indices are no-ops; a null stack clears the slot. */
    public void setStack(int index, class_1799 stack) {
        if (index < 0 || index >= SIZE) return;
        stacks.set(index, stack == null ? class_1799.field_8037 : stack);
    }

    // -------------------------------------------------------------
    // Insert -- named-slot first, carry-pool fallback
    // -------------------------------------------------------------

    /**
     * Insert a copy of {@code toAdd} into the inventory. Order:
     *   1. The preferred named equip slot: fill it if empty, or top up a
     *      matching stack there.
     *   2. Merge into existing matching stacks in the carry pool.
     *   3. Fill empty carry slots.
     *   4. Fill empty named slots that accept the item.
     * Returns the count that did not fit.
     */
    public int insert(class_1799 toAdd) {
        if (toAdd == null || toAdd.method_7960()) return 0;
        // Work on a copy so the caller's stack is never mutated; its count is only read to compute
        // the leftover returned below.
        class_1799 remaining = toAdd.method_7972();

        // Named-slot first
        int preferred = preferredEquipSlot(remaining);
        // A negative result means general loot, so the named-slot step is skipped and the item
        // goes straight to the carry pool.
        if (preferred >= 0) {
            class_1799 slotStack = stacks.get(preferred);
            if (slotStack.method_7960()) {
                int max = remaining.method_7914();
                // An empty slot takes at most one full stack; for example 80 of an item with max
                // 64 places 64 here and carries 16 on to the carry pool.
                int shoveSize = Math.min(max, remaining.method_7947());
                class_1799 place = remaining.method_7972();
                place.method_7939(shoveSize);
                stacks.set(preferred, place);
                remaining.method_7934(shoveSize);
            } else if (class_1799.method_31577(slotStack, remaining)) {
                int room = slotStack.method_7914() - slotStack.method_7947();
                if (room > 0) {
                    int mv = Math.min(room, remaining.method_7947());
                    slotStack.method_7933(mv);
                    remaining.method_7934(mv);
                }
            }
        }

        // Merge into matching carry-pool stacks
        for (int i = CARRY_START; i < CARRY_END && !remaining.method_7960(); i++) {
            class_1799 slot = stacks.get(i);
            if (slot.method_7960()) continue;
            if (!class_1799.method_31577(slot, remaining)) continue;
            int room = slot.method_7914() - slot.method_7947();
            if (room <= 0) continue;
            int mv = Math.min(room, remaining.method_7947());
            slot.method_7933(mv);
            remaining.method_7934(mv);
        }

        // Then into empty carry-pool slots
        for (int i = CARRY_START; i < CARRY_END && !remaining.method_7960(); i++) {
            class_1799 slot = stacks.get(i);
            if (!slot.method_7960()) continue;
            int max = remaining.method_7914();
            int shoveSize = Math.min(max, remaining.method_7947());
            class_1799 place = remaining.method_7972();
            place.method_7939(shoveSize);
            stacks.set(i, place);
            remaining.method_7934(shoveSize);
        }

        // Last resort: empty named slots that accept this item
        for (int i = 0; i < NAMED_END && !remaining.method_7960(); i++) {
            class_1799 slot = stacks.get(i);
            if (!slot.method_7960()) continue;
            if (!mayPlaceInNamedSlot(i, remaining)) continue;
            int max = remaining.method_7914();
            int shoveSize = Math.min(max, remaining.method_7947());
            class_1799 place = remaining.method_7972();
            place.method_7939(shoveSize);
            stacks.set(i, place);
            remaining.method_7934(shoveSize);
        }

        // Zero means everything fit; a positive value is the count the caller still holds and must
        // handle, for example by dropping it.
        return remaining.method_7947();
    }

    /**
     * The named equip slot the given stack belongs in, or a negative value
     * for general loot. Delegates to {@link CompanionSlotRouting}.
     */
    public static int preferredEquipSlot(class_1799 it) {
        return CompanionSlotRouting.preferredEquipSlot(it);
    }

    /**
     * Whether {@code stack} may be placed in the named equip slot
     * {@code slotIndex}. Delegates to {@link CompanionSlotRouting}.
     */
    public static boolean mayPlaceInNamedSlot(int slotIndex, class_1799 stack) {
        return CompanionSlotRouting.mayPlaceInNamedSlot(slotIndex, stack);
    }

    // -------------------------------------------------------------
    // Removal + query helpers
    // -------------------------------------------------------------

    /**
     * Remove up to {@code count} items matching {@code predicate}, scanning
     * BOTH named and carry slots. Returns the resulting stack (possibly empty).
     */
    public class_1799 removeMatching(java.util.function.Predicate<class_1799> predicate, int count) {
        // A non-positive count or a null predicate removes nothing and returns the empty stack.
        if (count <= 0 || predicate == null) return class_1799.field_8037;
        class_1799 accum = class_1799.field_8037;
        int remaining = count;
        for (int i = 0; i < SIZE && remaining > 0; i++) {
            class_1799 slot = stacks.get(i);
            if (slot.method_7960()) continue;
            if (!predicate.test(slot)) continue;
            // The first matching slot fixes the item kind of the result; later slots that pass the
            // predicate but cannot stack with it are skipped, so a predicate matching several
            // kinds yields only the first kind found.
            if (accum.method_7960()) {
                int take = Math.min(slot.method_7947(), remaining);
                accum = slot.method_7972();
                accum.method_7939(take);
                slot.method_7934(take);
                remaining -= take;
            } else if (class_1799.method_31577(slot, accum)) {
                int take = Math.min(slot.method_7947(), remaining);
                accum.method_7933(take);
                slot.method_7934(take);
                remaining -= take;
            } else {
                continue;
            }
            // A drained slot is replaced with the shared empty stack so it reads as empty
            // everywhere.
            if (slot.method_7960()) stacks.set(i, class_1799.field_8037);
        }
        return accum;
    }

    /**
     * First slot index whose stack matches the predicate, or -1. Scans both
     * named and carry slots.
     */
    public int findFirstSlot(java.util.function.Predicate<class_1799> predicate) {
        if (predicate == null) return -1;
        for (int i = 0; i < SIZE; i++) {
            class_1799 s = stacks.get(i);
            if (!s.method_7960() && predicate.test(s)) return i;
        }
        return -1;
    }

    /**
     * Total count across every slot for items matching the predicate.
     */
    public int countMatching(java.util.function.Predicate<class_1799> predicate) {
        if (predicate == null) return 0;
        int total = 0;
        for (int i = 0; i < SIZE; i++) {
            class_1799 s = stacks.get(i);
            if (!s.method_7960() && predicate.test(s)) total += s.method_7947();
        }
        return total;
    }

    /**
     * Predicate factory: matches items whose registry id contains the needle,
     * its underscored form (spaces to '_'), or that form with one trailing
     * 's' removed. Case-insensitive.
     */
    public static java.util.function.Predicate<class_1799> nameContains(String needle) {
        // A null or blank needle yields a predicate that matches nothing rather than everything.
        if (needle == null || needle.isBlank()) return s -> false;
        final String raw = needle.toLowerCase(java.util.Locale.ROOT).trim();
        final String n = raw.replace(' ', '_');
        // Strips one trailing 's' so a plural query matches a singular id: "oak logs" becomes
        // "oak_logs", then "oak_log". The length check keeps a lone "s" from turning into an empty
        // string that would match every id.
        String singular = n.endsWith("s") && n.length() > 1 ? n.substring(0, n.length() - 1) : n;
        return s -> {
            if (s == null || s.method_7960()) return false;
            class_2960 id = class_7923.field_41178.method_10221(s.method_7909());
            if (id == null) return false;
            String full = id.toString().toLowerCase(java.util.Locale.ROOT);
            String path = id.method_12832().toLowerCase(java.util.Locale.ROOT);
            // Matching on the full id as well as the path lets a query include the namespace, e.g.
            // "minecraft:stick".
            return full.contains(raw) || path.contains(raw)
                    || full.contains(n) || path.contains(n)
                    || full.contains(singular) || path.contains(singular);
        };
    }

    /**
     * Convenience predicate: true for any item with a food component.
     */
    public static java.util.function.Predicate<class_1799> anyFood() {
        // An item counts as food only when it carries a food component; this is independent of
        // whether it sits in the food slot.
        return s -> s != null && !s.method_7960()
            && s.method_58694(class_9334.field_50075) != null;
    }

    // -------------------------------------------------------------
    // Verbal + data helpers
    // -------------------------------------------------------------

    /**
     * Human-readable inventory summary, e.g. "3 oak log, 14 cobblestone".
     * Returns "nothing" on empty.
     */
    public String verbalSummary() {
        if (method_5442()) return "nothing";
        // Insertion order keeps the summary in slot order, with equip slots listed before the
        // carry pool, and counts for the same name across slots are summed.
        java.util.LinkedHashMap<String, Integer> counts = new java.util.LinkedHashMap<>();
        for (int i = 0; i < SIZE; i++) {
            class_1799 s = stacks.get(i);
            if (s.method_7960()) continue;
            String name = simpleName(s);
            counts.merge(name, s.method_7947(), Integer::sum);
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (!first) sb.append(", ");
            first = false;
            sb.append(e.getValue()).append(' ').append(e.getKey());
        }
        return sb.toString();
    }

    /**
     * Compact inventory summary keyed by registry id. Format:
     * "32xminecraft:oak_log, 1xminecraft:diamond_pickaxe". Returns "empty" on empty.
     */
    public String contextSummary() {
        if (method_5442()) return "empty";
        // Counts are keyed by registry id, so stacks of one item in different slots are summed
        // into a single entry.
        java.util.LinkedHashMap<String, Integer> counts = new java.util.LinkedHashMap<>();
        for (int i = 0; i < SIZE; i++) {
            class_1799 s = stacks.get(i);
            if (s.method_7960()) continue;
            class_2960 id = class_7923.field_41178.method_10221(s.method_7909());
            String key = id == null ? "unknown" : id.toString();
            counts.merge(key, s.method_7947(), Integer::sum);
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (!first) sb.append(", ");
            first = false;
            sb.append(e.getValue()).append('x').append(e.getKey());
        }
        return sb.toString();
    }

    private static String simpleName(class_1799 s) {
        if (s == null || s.method_7960()) return "nothing";
        class_1792 item = s.method_7909();
        class_2960 id = class_7923.field_41178.method_10221(item);
        if (id == null) return "unknown";
        // The namespace is dropped and underscores become spaces, e.g. minecraft:oak_log is shown
        // as "oak log".
        return id.method_12832().replace('_', ' ');
    }

    // -------------------------------------------------------------
    // Drop / serialise
    // -------------------------------------------------------------

    /**
     * Spawn every non-empty stack as a class_1542 at the given world position
     * and clear the inventory.
     */
    public void dropAllAt(class_3218 level, double x, double y, double z) {
        if (level == null) return;
        int dropped = 0;
        for (int i = 0; i < SIZE; i++) {
            class_1799 s = stacks.get(i);
            if (s.method_7960()) continue;
            // A failure while spawning one stack is logged and the loop continues, so one bad
            // stack does not stop the remaining slots from dropping.
            try {
                class_1542 ie = new class_1542(level, x, y, z, s.method_7972());
                ie.method_6988();
                level.method_8649(ie);
                dropped++;
            } catch (Throwable t) {
                com.priviza.quantum.core.QuantumLogger.warn("INVENTORY",
                    "dropAllAt threw at slot=" + i + " — " + t.getClass().getSimpleName() + ": " + t.getMessage());
            }
            // The slot is cleared even when spawning failed, so a stack that failed to drop is
            // lost rather than kept.
            stacks.set(i, class_1799.field_8037);
        }
        // The log entry is written only when at least one stack actually spawned.
        if (dropped > 0) {
            com.priviza.quantum.core.QuantumLogger.info("INVENTORY",
                "Dropped " + dropped + " stacks at (" + (int) x + "," + (int) y + "," + (int) z + ")");
        }
    }

    public int usedSlots() {
        int n = 0;
        for (int i = 0; i < SIZE; i++) if (!stacks.get(i).method_7960()) n++;
        return n;
    }

    public void writeNbt(class_11372 tag, String key) {
        if (tag == null || key == null) return;
        // All 49 slots are written, empty ones included, in index order.
        class_11372.class_11373<class_1799> list = tag.method_71467(key, class_1799.field_49266);
        for (int i = 0; i < SIZE; i++) {
            list.method_71484(stacks.get(i));
        }
    }

    public void readNbt(class_11368 tag, String key) {
        if (tag == null || key == null) return;
        // Saved slot positions are not restored: collect the non-empty stacks,
        // clear every slot, then route each stack back through insert().
        List<class_1799> saved = new ArrayList<>();
        class_11368.class_11369<class_1799> list = tag.method_71437(key, class_1799.field_49266);
        for (class_1799 s : list) {
            if (s != null && !s.method_7960()) saved.add(s.method_7972());
        }
        // Every slot is cleared before re-inserting, so no stack left from earlier state can merge
        // with a loaded one or occupy a slot.
        for (int i = 0; i < SIZE; i++) stacks.set(i, class_1799.field_8037);
        for (class_1799 s : saved) {
            // What routing cannot place (a stack that sat in a named slot not its own while the
            // carry pool is full) takes the first empty slot, so a reload loses nothing.
            int left = insert(s);
            for (int i = 0; i < SIZE && left > 0; i++) {
                if (!stacks.get(i).method_7960()) continue;
                class_1799 rest = s.method_7972();
                rest.method_7939(left);
                stacks.set(i, rest);
                left = 0;
            }
        }
    }


    @Override
    public String toString() {
        int items = 0;
        // Empty slots report a count of zero, so this sums items across the whole inventory
        // without a separate emptiness check.
        for (int i = 0; i < SIZE; i++) items += stacks.get(i).method_7947();
        return "[" + usedSlots() + "/" + SIZE + " slots, " + items + " items]";
    }

    @Override
    public int method_5439() { return SIZE; }

    @Override
    public class_1799 method_5438(int slot) { return getStack(slot); }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        // Removal goes through the shared inventory helper on the backing list, bypassing the
        // range check that setStack() applies.
        return class_1262.method_5430(stacks, slot, amount);
    }

    @Override
    public class_1799 method_5441(int slot) {
        return class_1262.method_5428(stacks, slot);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        setStack(slot, stack);
    }

    @Override
    public void method_5431() { }

    /**
     * Always true: any player may access the companion's inventory.
     */
    @Override
    public boolean method_5443(class_1657 player) { return true; /* companion is always "accessible" */ }

    @Override
    public void method_5448() {
        for (int i = 0; i < SIZE; i++) stacks.set(i, class_1799.field_8037);
    }
}
