package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.core.QuantumLogger;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Optional;

import net.minecraft.class_1304;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3481;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9304;

/**
 * Companion helpers for choosing and equipping tools and weapons from the
 * companion inventory. Each method takes the entity as its first parameter.
 */
final class ToolSelectionOps {

    private ToolSelectionOps() {}

    // ── Inventory-aware tool selection ──────────────────────────────────
    //   - matchesType(item, type) checks the item's registry path.
    //   - scoreTool(stack) returns tier*100 + totalEnchantLevel*10, minus a
    //     penalty when less than half the durability is left.
    //   - swapToMainHand puts a copy of the best slot's stack in the main
    //     hand and stashes the previously-held stack into the inventory
    //     (or drops it at the entity's feet if it doesn't fit).

    /**
     * Resolve the best tool of the family the block prefers and put it in
     * the entity's main hand. Returns true when a suitable tool is held,
     * false when none could be equipped (the caller will fall back to
     * bare-hand mining).
     */
    static boolean equipBestToolFor(FabricCompanionEntity me, CompanionInventory inv, String blockId) {
        if (blockId == null || blockId.isBlank()) return false;
        // A bare id such as "stone" is treated as "minecraft:stone".
        String resolved = blockId.contains(":") ? blockId : "minecraft:" + blockId;
        // Returns null for a malformed id rather than throwing.
        class_2960 rl = class_2960.method_12829(resolved);
        if (rl == null) {
            QuantumLogger.warn("EQUIP", "equipBestToolFor — invalid block id: " + blockId);
            return false;
        }
        Optional<class_6880.class_6883<class_2248>> blockHolder =
                class_7923.field_41175.method_10223(rl);
        if (blockHolder.isEmpty()) {
            QuantumLogger.warn("EQUIP", "equipBestToolFor — block not found: " + blockId);
            return false;
        }
        class_2248 block = blockHolder.get().comp_349();
        class_2680 state = block.method_9564();
        // The block's default state is tested against the mineable tags, so states that differ in
        // their tags are not considered.
        String type = correctToolForBlock(state);
        if (type == null) {
            QuantumLogger.debug("EQUIP", "equipBestToolFor — block " + blockId + " has no preferred tool tag; keeping current main hand");
            return false;
        }
        // Already holding the right tool? No-op.
        class_1799 mainHand = me.method_6047();
        // Any tool of the right family counts, even a weaker one than the inventory holds.
        if (!mainHand.method_7960() && matchesType(mainHand.method_7909(), type)) return true;
        // Don't swap the main hand while eating.
        if (me.isEating()) {
            QuantumLogger.debug("EQUIP", "equipBestToolFor — entity is eating; deferring swap until eat completes");
            return false;
        }
        int slot = findBestSlotOfType(inv, type);
        if (slot < 0) {
            QuantumLogger.debug("EQUIP", "equipBestToolFor — no " + type + " in inventory or main hand for block " + blockId + "; keeping current main hand (will mine bare-handed)");
            return false;
        }
        // The reason text appears only in the log line.
        return swapToMainHand(me, inv, slot, type + " for " + blockId);
    }

    /** Pick the best weapon — sword (or mace) first, axe fallback —
     *  and put it in the entity's main hand. */
    static boolean equipBestWeapon(FabricCompanionEntity me, CompanionInventory inv) {
        // Any sword or mace, whatever its score, beats every axe; axes are only searched when no
        // sword-family item exists.
        int slot = findBestSlotOfType(inv, "sword");
        String chosen = "sword";
        if (slot < 0) {
            slot = findBestSlotOfType(inv, "axe");
            chosen = "axe";
        }
        if (slot < 0) {
            QuantumLogger.info("EQUIP", "equipBestWeapon — no sword/axe/mace in inventory; fighting bare-handed");
            return false;
        }
        return swapToMainHand(me, inv, slot, chosen + " (combat)");
    }

    // ── Item-family predicates (path-based) ────────
    private static String path(class_1792 item) {
        return class_7923.field_41178
                .method_10221(item).method_12832();
    }

    /**
     * Path suffix tests. "_axe" never matches a pickaxe, because "pickaxe" has no underscore
     * before "axe".
     */
    private static boolean isPickaxe(class_1792 i) { return path(i).endsWith("_pickaxe"); }
    private static boolean isAxe(class_1792 i)     { return path(i).endsWith("_axe"); }
    private static boolean isSword(class_1792 i)   {
        String p = path(i);
        // mace counts as sword-family.
        return p.endsWith("_sword") || p.equals("mace");
    }
    private static boolean isShovel(class_1792 i)  { return path(i).endsWith("_shovel"); }
    private static boolean isHoe(class_1792 i)     { return path(i).endsWith("_hoe"); }

    /** Tier number used for ranking. Mace ranks with netherite. */
    private static int getToolTier(class_1792 item) {
        String p = path(item);
        if (p.startsWith("netherite_")) return 4;
        if (p.equals("mace"))           return 4;
        if (p.startsWith("diamond_"))   return 3;
        if (p.startsWith("iron_"))      return 2;
        // Stone + gold tied at 1.
        if (p.startsWith("stone_"))     return 1;
        if (p.startsWith("golden_"))    return 1;
        return 0; // wood or unknown
    }

    /**
     * Safe enchant-level sum. Returns 0 on any throw (and logs it) so every
     * slot can still be scored.
     */
    private static int totalEnchantLevel(class_1799 stack) {
        if (stack == null || stack.method_7960()) return 0;
        try {
            class_9304 enchants =
                    class_1890.method_57532(stack);
            int total = 0;
            for (Object2IntMap.Entry<
                    class_6880<class_1887>> entry : enchants.method_57539()) {
                // Adds raw levels across all enchantments. Example: Efficiency V plus Unbreaking
                // III gives 8.
                total += entry.getIntValue();
            }
            return total;
        } catch (Throwable t) {
            QuantumLogger.warn("EQUIP", "totalEnchantLevel threw — " + t.getClass().getSimpleName() + ": " + t.getMessage());
            return 0;
        }
    }

    /** Score a tool stack. Higher = better. Empty stack = MIN (never selected). */
    static int scoreTool(class_1799 stack) {
        if (stack.method_7960()) return Integer.MIN_VALUE;
        // Tier outweighs enchantments until the level total reaches 10. Example: diamond with 8
        // levels scores 380, and plain netherite scores 400.
        int score = getToolTier(stack.method_7909()) * 100 + totalEnchantLevel(stack) * 10;
        int max = stack.method_7936();
        // Items without durability skip the wear penalty.
        if (max > 0) {
            int remaining = max - stack.method_7919();
            // Integer division rounds down. Example: 780 of 1561 left gives 49, so the penalty
            // applies.
            int pct = (remaining * 100) / max;
            // A penalty of 1000 is more than the tier spread, so a worn netherite tool ranks below
            // a fresh wooden one.
            if (pct < 50) score -= 1000;
        }
        return score;
    }

    /** Tool family the given block prefers, or null if none. */
    private static String correctToolForBlock(class_2680 state) {
        // Checked in order, so a block carrying several mineable tags gets the first match:
        // pickaxe, axe, shovel, then hoe.
        if (state.method_26164(class_3481.field_33715)) return "pickaxe";
        if (state.method_26164(class_3481.field_33713)) return "axe";
        if (state.method_26164(class_3481.field_33716)) return "shovel";
        if (state.method_26164(class_3481.field_33714)) return "hoe";
        return null;
    }

    /**
     * Unknown family names never match.
     */
    private static boolean matchesType(class_1792 item, String type) {
        return switch (type) {
            case "pickaxe" -> isPickaxe(item);
            case "axe"     -> isAxe(item);
            case "sword"   -> isSword(item);
            case "shovel"  -> isShovel(item);
            case "hoe"     -> isHoe(item);
            default        -> false;
        };
    }

    /** Index of the highest-scoring slot whose item matches the named
     *  family, or -1 if no match. Iterates every inventory slot. */
    private static int findBestSlotOfType(CompanionInventory inv, String type) {
        int bestSlot = -1;
        int bestScore = Integer.MIN_VALUE;
        for (int i = 0; i < inv.size(); i++) {
            class_1799 s = inv.getStack(i);
            if (s.method_7960()) continue;
            if (!matchesType(s.method_7909(), type)) continue;
            int score = scoreTool(s);
            // Strictly greater, so on a tie the lowest slot index wins.
            if (score > bestScore) {
                bestScore = score;
                bestSlot = i;
            }
        }
        return bestSlot;
    }

    /**
     * Put a copy of the stack at {@code slot} into the entity's main hand.
     * The previous main-hand stack is stashed into the inventory unless an
     * equal stack already sits in its preferred slot; whatever the inventory
     * can't take is dropped at the entity's feet. The stack then moves into
     * its named slot, trading places with what was there.
     */
    private static boolean swapToMainHand(FabricCompanionEntity me, CompanionInventory inv, int slot, String reason) {
        class_1799 target = inv.getStack(slot);
        if (target.method_7960()) return false;
        // Already in main hand? Skip the swap entirely (no-op).
        class_1799 mainHand = me.method_6047();
        // Same item and components counts as already held, so nothing is moved and no duplicate is
        // made.
        if (!mainHand.method_7960() && class_1799.method_31577(mainHand, target)) {
            return true;
        }
        // The inventory keeps its stack; the hand receives a copy.
        class_1799 targetCopy = target.method_7972();
        class_1799 displaced = mainHand.method_7960() ? class_1799.field_8037 : mainHand.method_7972();
        me.method_5673(class_1304.field_6173, targetCopy);
        String stashLabel = "";
        if (!displaced.method_7960()) {
            // Checked before inserting so the item is not copied into the inventory a second time.
            // The old hand stack is simply overwritten.
            if (isAlreadyPreservedInPreferredSlot(inv, displaced)) {
                // Already kept in its named slot — don't stash a second one.
                stashLabel = " — discarded mainhand " + displaced.method_7909() + " (already preserved in its named slot)";
            } else {
                // Same leftover rule as forceEquipSlot: only the part that did not fit is dropped.
                int leftover = inv.insert(displaced);
                if (leftover > 0) {
                    // Inventory couldn't take it all — drop the rest at the feet.
                    QuantumLogger.warn("EQUIP",
                            "swapToMainHand — couldn't stash all " + displaced.method_7909() + " (" + leftover
                            + " leftover; carry full) — dropped");
                    class_1799 drop = displaced.method_7972();
                    drop.method_7939(leftover);
                    spawnDropAtFeet(me, drop);
                }
                // The label reads "stashed" even when part of the stack was dropped.
                stashLabel = " — stashed " + displaced.method_7909() + " via insert";
            }
        }
        // A tool from any other slot trades places with whatever sits in its named slot, so the
        // hand mirrors that slot and the next switch finds it preserved there.
        int preferredSlot = CompanionInventory.preferredEquipSlot(target);
        if (preferredSlot >= 0 && preferredSlot != slot) {
            inv.setStack(slot, inv.getStack(preferredSlot));
            inv.setStack(preferredSlot, target);
        }
        QuantumLogger.info("EQUIP",
                "Equipped " + targetCopy.method_7909() + " (" + reason + ", score=" + scoreTool(targetCopy) + ")" + stashLabel);
        return true;
    }

    /**
     * Returns true iff an equal stack already sits in the supplied stack's
     * preferred equipment slot.
     */
    private static boolean isAlreadyPreservedInPreferredSlot(CompanionInventory inv, class_1799 stack) {
        int preferredSlot = CompanionInventory.preferredEquipSlot(stack);
        // A negative preferred slot means the stack has no named slot, so it gets stashed.
        if (preferredSlot < 0) return false;
        class_1799 inSlot = inv.getStack(preferredSlot);
        if (inSlot.method_7960()) return false;
        return class_1799.method_31577(inSlot, stack);
    }

    // Spawns the stack as an item entity at the companion's position.
    private static void spawnDropAtFeet(FabricCompanionEntity me, class_1799 stack) {
        if (me.method_73183() == null || stack.method_7960()) return;
        class_1542 ie = new class_1542(me.method_73183(),
                me.method_23317(), me.method_23318(), me.method_23321(), stack);
        // A 20-tick pickup delay stops the companion from grabbing the drop again at once.
        ie.method_6982(20);
        me.method_73183().method_8649(ie);
    }
}
