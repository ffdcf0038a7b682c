package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.entity.RemovedItems;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1304;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_4174;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/**
 * Inventory + ItemStack-level helpers for the Fabric companion entity.
 *
 * <p>They delegate to {@link CompanionInventory} for storage manipulation and use the MC registries
 * directly for things like item-entity spawning, item-id lookup, and the scoring algorithm for
 * {@link #equipBestFoodToMainHand}.
 *
 * <p>Cohesion group: anything that operates on an item, a stack, the 49-slot layout, or
 * the spawn-an-item-at-feet path goes here. Block-breaking + auto-equip + insert-collect
 * lives here too because that path is inventory manipulation (loot drops + inv insert +
 * overflow spawned at the companion's feet).
 */
final class CompanionInventoryOps {

    private CompanionInventoryOps() {
    }

    /**
     * Insert {@code count} of the named item into the companion's inventory. Overflow spawns as
     * an item entity at the companion's feet so the items aren't silently destroyed.
     * Returns 0 on an unknown item id.
     */
    static int insertById(FabricCompanionEntity me, CompanionInventory inv, String itemId, int count) {
        if (itemId == null || itemId.isBlank() || count <= 0) return 0;
        class_1792 item = resolveItem(itemId);
        if (item == null) {
            QuantumLogger.warn("INVENTORY", "inventoryInsertById — unknown item '" + itemId + "', dropping nothing");
            return 0;
        }
        class_1799 toAdd = new class_1799(item, count);
        int notInserted = inv.insert(toAdd);
        // insert returns the amount it could not place, so asking for 64 with 10 left over gives
        // 54 inserted.
        int inserted = count - notInserted;
        // Overflow is only spawned when the companion is in a server level; elsewhere the leftover
        // count is neither stored nor dropped, and the return value still reports only what fit.
        if (notInserted > 0 && me.method_73183() instanceof class_3218 sl) {
            class_1799 overflow = new class_1799(item, notInserted);
            spawnItemEntityOnServerThread(sl, me.method_23317(), me.method_23318(), me.method_23321(), overflow,
                "inventoryInsertById overflow");
            QuantumLogger.info("INVENTORY", "Inventory full — dropped "
                + notInserted + " " + itemId + " at feet");
        }
        if (inserted > 0) {
            QuantumLogger.info("INVENTORY", "Inserted " + inserted + " " + itemId + " — now " + inv);
        }
        return inserted;
    }

    /**
     * Remove up to {@code count} items whose name contains {@code nameSubstring}.
     * Returns the total removed.
     */
    static int removeByName(CompanionInventory inv, String nameSubstring, int count) {
        return removeByNameDetailed(inv, nameSubstring, count).count();
    }

    /**
     * Snapshot the companion's entire inventory as {@code itemId → total count}. Stacks are
     * grouped by their registry id.
     */
    static Map<String, Integer> snapshot(CompanionInventory inv) {
        Map<String, Integer> out = new LinkedHashMap<>();
        for (int i = 0; i < inv.size(); i++) {
            class_1799 s = inv.getStack(i);
            if (s.method_7960()) continue;
            class_2960 key = class_7923.field_41178.method_10221(s.method_7909());
            if (key == null) continue;
            out.merge(key.toString(), s.method_7947(), Integer::sum);
        }
        return out;
    }

    /**
     * Like {@link #removeByName} but also returns the registry id of the item actually
     * removed, so the caller can work with the real inventory item rather than the
     * requested name.
     */
    static RemovedItems removeByNameDetailed(CompanionInventory inv, String nameSubstring, int count) {
        if (nameSubstring == null || nameSubstring.isBlank() || count <= 0) return RemovedItems.NONE;
        class_1799 removed = inv.removeMatching(CompanionInventory.nameContains(nameSubstring), count);
        int n = removed.method_7947();
        // Both checks are needed: a removal that found nothing can come back as an empty stack,
        // and a non-positive count also means nothing was taken.
        if (n <= 0 || removed.method_7960()) return RemovedItems.NONE;
        class_2960 key = class_7923.field_41178.method_10221(removed.method_7909());
        // The id may be null when the registry has no key for the item; RemovedItems then carries
        // a count with a null id.
        String itemId = key == null ? null : key.toString();
        QuantumLogger.info("INVENTORY", "Removed " + n + " of '" + nameSubstring + "' (actual id="
            + itemId + ") — now " + inv);
        return new RemovedItems(n, itemId);
    }

    /**
     * Remove up to {@code count} items whose name contains {@code nameSubstring} and spawn
     * them as an item entity at the companion's feet (drop-at-feet semantics — the player
     * can walk over and reclaim).
     */
    static int dropFromInventory(FabricCompanionEntity me, CompanionInventory inv, String nameSubstring, int count) {
        if (nameSubstring == null || nameSubstring.isBlank() || count <= 0) return 0;
        // Checked before removeMatching so items are never taken out of the inventory when there
        // is nowhere to spawn them.
        if (!(me.method_73183() instanceof class_3218 sl)) return 0;
        class_1799 removed = inv.removeMatching(CompanionInventory.nameContains(nameSubstring), count);
        if (removed.method_7960()) return 0;
        int dropped = removed.method_7947();
        spawnItemEntityOnServerThread(sl, me.method_23317(), me.method_23318(), me.method_23321(), removed,
            "dropFromInventory");
        QuantumLogger.info("INVENTORY", "Dropped " + dropped + " '" + nameSubstring + "' at feet — now " + inv);
        return dropped;
    }

    /**
     * Spawn an item entity on the server thread: inline when already on the server thread,
     * otherwise scheduled via the server's executor. Logs and skips when there is no server.
     */
    static void spawnItemEntityOnServerThread(class_3218 sl, double x, double y, double z,
                                               class_1799 stack, String logCtx) {
        if (sl == null || stack == null || stack.method_7960()) return;
        // Any failure inside the spawn is logged and swallowed; the stack has usually already left
        // the inventory by then, so those items are gone.
        Runnable spawn = () -> {
            try {
                class_1542 ie = new class_1542(sl, x, y, z, stack);
                ie.method_6988();
                sl.method_8649(ie);
            } catch (Throwable t) {
                QuantumLogger.warn("INVENTORY", logCtx + " — entity spawn threw "
                    + t.getClass().getSimpleName() + ": " + t.getMessage());
            }
        };
        // If we're already on the server thread, spawn inline. Otherwise, schedule via execute().
        if (sl.method_8503() != null && sl.method_8503().method_18854()) {
            spawn.run();
        } else if (sl.method_8503() != null) {
            sl.method_8503().execute(spawn);
        } else {
            QuantumLogger.warn("INVENTORY", logCtx + " — no server reference; entity NOT spawned");
        }
    }

    /**
     * Drop everything in the companion's inventory at its feet as item entities and clear
     * the slots.
     */
    static void dropAllAtFeet(FabricCompanionEntity me, CompanionInventory inv) {
        if (!(me.method_73183() instanceof class_3218 sl)) return;
        int dropped = 0;
        // Iterates the fixed 49-slot layout; this assumes inv.size() is at least 49.
        for (int i = 0; i < CompanionInventory.SIZE; i++) {
            class_1799 s = inv.getStack(i);
            if (s.method_7960()) continue;
            spawnItemEntityOnServerThread(sl, me.method_23317(), me.method_23318(), me.method_23321(),
                s.method_7972(), "dropAllAtFeet slot=" + i);
            inv.setStack(i, class_1799.field_8037);
            dropped++;
        }
        if (dropped > 0) {
            QuantumLogger.info("INVENTORY", "Dropped " + dropped + " stacks at ("
                + (int) me.method_23317() + "," + (int) me.method_23318() + "," + (int) me.method_23321() + ")");
        }
    }

    /**
     * Scan the inventory for food items and move the best available into the food slot (13)
     * and the main hand.
     *
     * <p>"Best" is scored as {@code nutrition + 2 × saturation}, plus item-specific bonuses
     * and penalties (see {@link #scoreFood}).
     *
     * <p>Whatever was held in the main hand is stashed back into the inventory unless an
     * identical stack already sits in its preferred slot.
     *
     * <p>Skips the push when the main hand already holds a food item — lets the user force a
     * specific choice by putting one there themselves. Returns true if the main hand holds
     * food afterwards.
     */
    static boolean equipBestFoodToMainHand(FabricCompanionEntity me, CompanionInventory inv) {
        try {
            // Skip when main hand is already a food item — user-override path.
            class_1799 mainHand = me.method_6047();
            // A stack with a food component in the main hand counts as a user choice and returns
            // true with no inventory change.
            if (mainHand != null && !mainHand.method_7960() && mainHand.method_58694(class_9334.field_50075) != null) return true;

            int bestSlot = -1;
            float bestScore = Float.NEGATIVE_INFINITY;
            for (int i = 0; i < CompanionInventory.SIZE; i++) {
                class_1799 s = inv.getStack(i);
                if (s.method_7960()) continue;
                class_4174 fp = s.method_58694(class_9334.field_50075);
                if (fp == null) continue;
                float score = scoreFood(s, fp);
                // Strictly greater keeps the lowest slot on ties, so the earlier of two equal
                // foods wins.
                if (score > bestScore) {
                    bestScore = score;
                    bestSlot = i;
                }
            }
            if (bestSlot < 0) return false;

            // Swap the chosen food INTO the food slot (13) — inventory-internal swap.
            if (bestSlot != CompanionInventory.EQUIP_FOOD) {
                class_1799 inFoodSlot = inv.getStack(CompanionInventory.EQUIP_FOOD);
                // The chosen stack is copied into slot 13 and whatever was in slot 13 moves to the
                // chosen slot, so nothing is lost in the swap.
                class_1799 bestStack = inv.getStack(bestSlot).method_7972();
                inv.setStack(CompanionInventory.EQUIP_FOOD, bestStack);
                inv.setStack(bestSlot, inFoodSlot);
                bestSlot = CompanionInventory.EQUIP_FOOD;
            }

            // Copy so the main hand doesn't share the slot's stack instance.
            class_1799 foodStack = inv.getStack(bestSlot).method_7972();
            // Re-home whatever's in main hand into inventory.
            if (mainHand != null && !mainHand.method_7960()) {
                // Only stash if an identical stack isn't already in the item's preferred slot.
                int preferredSlot = CompanionInventory.preferredEquipSlot(mainHand);
                // Skipping the stash when the preferred slot already holds an equal stack stops
                // the same held item being added to the inventory twice.
                boolean alreadyPreserved = preferredSlot >= 0
                    && !inv.getStack(preferredSlot).method_7960()
                    && class_1799.method_31577(inv.getStack(preferredSlot), mainHand);
                if (!alreadyPreserved) {
                    int notInserted = inv.insert(mainHand.method_7972());
                    if (notInserted > 0) {
                        QuantumLogger.warn("INVENTORY", "equipBestFoodToMainHand — couldn't stash held "
                            + mainHand.method_7909() + " (inventory full); dropped at feet");
                        class_1799 rest = mainHand.method_7972();
                        rest.method_7939(notInserted);
                        if (me.method_73183() instanceof class_3218 sl) spawnItemEntityOnServerThread(sl,
                            me.method_23317(), me.method_23318(), me.method_23321(), rest, "equipBestFoodToMainHand");
                    }
                }
                // The hand is cleared before the new stack is set; a held item that did not fit lies
                // at the entity's feet.
                me.method_5673(class_1304.field_6173, class_1799.field_8037);
            }
            me.method_5673(class_1304.field_6173, foodStack);
            QuantumLogger.info("INVENTORY", "Equipped food to main hand from slot " + bestSlot
                + " (item=" + foodStack.method_7909() + ", score=" + String.format(Locale.ROOT, "%.1f", bestScore) + ")");
            return true;
        } catch (Throwable t) {
            QuantumLogger.warn("INVENTORY", "equipBestFoodToMainHand threw — "
                + t.getClass().getSimpleName() + ": " + t.getMessage());
            return false;
        }
    }

    /**
     * Exposes the same food score {@link #equipBestFoodToMainHand} uses internally, so other
     * callers score food uniformly.
     */
    static float scoreFoodForSuit(class_1799 stack, class_4174 fp) {
        return scoreFood(stack, fp);
    }

    /**
     * Score a food item by how useful it is. Two parts:
     * <ul>
     *   <li>{@code nutrition + 2 × saturation} — continuous value</li>
     *   <li>Item-specific bonus / penalty — for cases where the continuous term
     *       underrates or overrates (EGA, chorus fruit, spider eye, etc.)</li>
     * </ul>
     */
    private static float scoreFood(class_1799 stack, class_4174 fp) {
        // Example: nutrition 8 with saturation 12.8 scores 8 + 25.6 = 33.6 before any item bonus.
        float score = fp.comp_2491() + 2.0f * fp.comp_2492();
        String id = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        // Matching is by path only, so an item from any namespace with one of these paths gets the
        // same bonus or penalty.
        switch (id) {
            case "enchanted_golden_apple" -> score += 50.0f;   // EGA — always prefer
            case "golden_apple"           -> score += 20.0f;
            case "golden_carrot"          -> score += 8.0f;
            case "rotten_flesh"           -> score -= 5.0f;    // hunger
            case "spider_eye"             -> score -= 20.0f;   // poison
            case "poisonous_potato"       -> score -= 20.0f;   // poison
            case "pufferfish"             -> score -= 30.0f;   // nausea + poison + hunger
            case "chorus_fruit"           -> score -= 3.0f;    // random teleport side effect
            default                       -> { /* trust the continuous score */ }
        }
        return score;
    }

    /**
     * Break the block at {@code at}, auto-equip the best tool for the block type, and collect
     * drops into the companion's inventory. Drops are inserted directly (not spawned
     * as item entities) — same pattern as {@link #insertById}. Overflow that doesn't fit
     * spawns as an item entity at the companion's feet so the items aren't silently destroyed.
     *
     * <p>Drops are computed with {@code Block.getDrops} before the block is destroyed
     * without dropping its own resources.
     */
    static boolean breakBlockAndCollect(FabricCompanionEntity me, CompanionInventory inv, Pos3d at) {
        if (at == null) return false;
        if (!(me.method_73183() instanceof class_3218 sl)) return false;
        class_2338 pos = class_2338.method_49637(at.x(), at.y(), at.z());
        try {
            class_2680 state = sl.method_8320(pos);
            if (state.method_26215()) return false;
            // Pick + equip best tool BEFORE breaking so the drops are computed with it.
            try {
                String blockId = class_7923.field_41175.method_10221(state.method_26204()).toString();
                // A failed auto-equip is only logged at debug level; the break goes on with
                // whatever is already in the main hand.
                ToolSelectionOps.equipBestToolFor(me, inv, blockId);
            } catch (Throwable t) {
                QuantumLogger.debug("INVENTORY", "breakBlockAndCollect — auto-equip pre-break threw: " + t.getMessage());
            }
            class_2586 blockEntity = state.method_31709() ? sl.method_8321(pos) : null;
            class_1799 tool = me.method_6047(); // post-auto-equip — honors enchantments + tool tiers
            // Drops are computed before the block is removed because state and block entity are no
            // longer readable afterwards; method_8651 is called with false so the world does not
            // drop them a second time.
            List<class_1799> drops = class_2248.method_9609(state, sl, pos, blockEntity, me, tool);
            boolean ok = sl.method_8651(pos, false, me);
            // When the break is refused, the computed drops are thrown away and nothing is
            // inserted.
            if (!ok) return false;
            int inserted = 0, overflow = 0;
            for (class_1799 drop : drops) {
                if (drop == null || drop.method_7960()) continue;
                int notInserted = inv.insert(drop);
                inserted += drop.method_7947() - notInserted;
                if (notInserted > 0) {
                    overflow += notInserted;
                    // Only the part that did not fit is spawned: a copy of the drop with its count
                    // set to the leftover.
                    class_1799 of = drop.method_7972(); of.method_7939(notInserted);
                    // This spawn runs inline rather than through spawnItemEntityOnServerThread,
                    // and a failure here loses the overflow without logging it.
                    try {
                        class_1542 ie = new class_1542(sl, me.method_23317(), me.method_23318(), me.method_23321(), of);
                        ie.method_6988();
                        sl.method_8649(ie);
                    } catch (Throwable ignored) {}
                }
            }
            QuantumLogger.info("INVENTORY", "breakBlockAndCollect at " + pos
                + " — inserted=" + inserted + " overflow=" + overflow + " inv=" + inv);
            return true;
        } catch (Throwable t) {
            QuantumLogger.warn("INVENTORY", "breakBlockAndCollect threw at " + pos + " — "
                + t.getClass().getSimpleName() + ": " + t.getMessage());
            return false;
        }
    }

    /**
     * Resolve a user-typed or LLM-generated item id to an item. Accepts:
     *   - Full registry id ("minecraft:iron_pickaxe"); the namespace is stripped
     *   - Path-only underscore ("iron_pickaxe", "oak_log")
     *   - Space-separated ("iron pickaxe"), tried as underscore and as concatenated form
     *   - Exact path match across all registered items
     *   - Last resort: the first registered item whose path contains one of the forms
     *
     * Returns null on a miss.
     */
    static class_1792 resolveItem(String id) {
        if (id == null || id.isBlank()) return null;
        String raw = id.toLowerCase(Locale.ROOT).trim();
        // Strip namespace if present
        String bare = raw.contains(":") ? raw.substring(raw.indexOf(':') + 1) : raw;
        // Underscore path (canonical MC form)
        String snake = bare.replace(' ', '_');
        // Concatenated (no separator at all): "iron pickaxe" → "ironpickaxe"
        String nospace = bare.replace(" ", "");

        // Try each variant as an exact registry id (minecraft: namespace) first.
        for (String form : new String[]{snake, nospace, bare}) {
            class_1792 it = tryResolveItemExact(form);
            if (it != null) return it;
        }

        // Walk the registry for any item whose path equals one of the forms
        // (catches items in other namespaces).
        for (class_1792 it : class_7923.field_41178) {
            class_2960 key = class_7923.field_41178.method_10221(it);
            if (key == null) continue;
            String path = key.method_12832().toLowerCase(Locale.ROOT);
            if (path.equalsIgnoreCase(snake) || path.equalsIgnoreCase(nospace) || path.equalsIgnoreCase(bare)) return it;
        }
        // Even looser: any item whose path CONTAINS one of the forms. "pickaxe" matches "iron_pickaxe" etc.
        for (class_1792 it : class_7923.field_41178) {
            class_2960 key = class_7923.field_41178.method_10221(it);
            if (key == null) continue;
            String path = key.method_12832().toLowerCase(Locale.ROOT);
            if (path.contains(snake) || path.contains(nospace) || path.contains(bare)) return it;
        }
        return null;
    }

    /** Safe exact-form registry lookup. Returns null on miss, never throws. */
    private static class_1792 tryResolveItemExact(String s) {
        if (s == null || s.isBlank()) return null;
        // An input with no colon is assumed to be in the minecraft namespace.
        String full = s.contains(":") ? s : "minecraft:" + s;
        try {
            class_2960 rl = class_2960.method_60654(full);
            if (!class_7923.field_41178.method_10250(rl)) return null;
            return class_7923.field_41178.method_63535(rl);
        } catch (Throwable ignored) {
            return null;
        }
    }

    static boolean isFood(class_1799 s) {
        return s != null && !s.method_7960() && s.method_58694(class_9334.field_50075) != null;
    }
}
