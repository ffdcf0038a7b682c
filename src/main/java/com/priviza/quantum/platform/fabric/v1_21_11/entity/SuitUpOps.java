package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.core.QuantumLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_5455;
import net.minecraft.class_7923;

/**
 * Companion helper that equips the full kit on the entity itself.
 * Each method takes the entity as its first parameter.
 *
 * <p>{@code KIT_TO_SLOT} and {@code KIT_ORDER} live here as private statics — they
 * are referenced only by these helpers.</p>
 */
final class SuitUpOps {

    private SuitUpOps() {}

    /**
     * Kit key to companion inventory slot. Every key in KIT_ORDER must appear here, because the
     * lookup in suitUp unboxes the result and a missing key would throw.
     */
    private static final Map<String, Integer> KIT_TO_SLOT = Map.ofEntries(
            Map.entry("pickaxe", CompanionInventory.EQUIP_PICKAXE),
            Map.entry("shovel", CompanionInventory.EQUIP_SHOVEL),
            Map.entry("hoe", CompanionInventory.EQUIP_HOE),
            Map.entry("axe", CompanionInventory.EQUIP_AXE),
            Map.entry("sword", CompanionInventory.EQUIP_SWORD),
            Map.entry("bow", CompanionInventory.EQUIP_BOW),
            Map.entry("arrows", CompanionInventory.EQUIP_ARROWS),
            Map.entry("shield", CompanionInventory.EQUIP_SHIELD),
            Map.entry("totem", CompanionInventory.EQUIP_TOTEM),
            Map.entry("golden_apple", CompanionInventory.EQUIP_FOOD),
            Map.entry("elytra", CompanionInventory.EQUIP_ELYTRA),
            Map.entry("rocket", CompanionInventory.EQUIP_ROCKETS),
            Map.entry("helmet", CompanionInventory.EQUIP_HELMET),
            Map.entry("chestplate", CompanionInventory.EQUIP_CHESTPLATE),
            Map.entry("leggings", CompanionInventory.EQUIP_LEGGINGS),
            Map.entry("boots", CompanionInventory.EQUIP_BOOTS));

    /**
     * Tools first, then combat and utility items, then armour; this is also the order of the
     * summary.
     */
    private static final String[] KIT_ORDER = {
            "pickaxe", "shovel", "hoe", "axe", "sword", "bow", "arrows", "shield",
            "totem", "golden_apple", "elytra", "rocket",
            "helmet", "chestplate", "leggings", "boots"
    };

    /**
     * Build the full max-enchant kit and force-equip each piece into its
     * kit slot, then put the best weapon in the main hand.
     */
    static String suitUp(FabricCompanionEntity me, CompanionInventory inv) {
        if (me.method_73183() == null)
            return "I can't suit up — not in a world yet.";
        class_5455 registries = me.method_73183().method_30349();
        List<String> equipped = new ArrayList<>();
        for (String kitKey : KIT_ORDER) {
            String spec = MaxKitItems.SPECS.get(kitKey);
            if (spec == null)
                continue;
            int count = MaxKitItems.COUNTS.getOrDefault(kitKey, 1);
            class_1799 stack = MaxKitItems.parse(spec, count, registries);
            if (stack.method_7960())
                continue;
            // Throws if a kit key with a spec has no slot mapping.
            int slotIdx = KIT_TO_SLOT.get(kitKey);
            // Direct equip: whatever was in the slot goes into the inventory,
            // or is dropped if it doesn't fit.
            forceEquipSlot(me, inv, slotIdx, stack);
            equipped.add(displayName(stack));
        }
        // Update main-hand visual to the weapon if any.
        try {
            // Any failure here is swallowed so the kit stays equipped and the summary is still
            // returned.
            me.equipBestWeapon();
        } catch (Throwable ignored) {
        }
        // An empty list means every spec was missing or failed to parse.
        String summary = equipped.isEmpty()
                ? "I couldn't spawn the kit — parse failed."
                : "Suited up — " + String.join(", ", equipped) + ".";
        QuantumLogger.info("SUIT_UP", summary);
        return summary;
    }

    /** Direct equip used by suit_up — places {@code newStack} in {@code slotIdx}
     *  and bounces whatever was there into the inventory (or drops it). */
    private static void forceEquipSlot(FabricCompanionEntity me, CompanionInventory inv, int slotIdx, class_1799 newStack) {
        // Copied before the slot is overwritten so the old item survives the setStack call.
        class_1799 displaced = inv.getStack(slotIdx).method_7972();
        inv.setStack(slotIdx, newStack);
        if (!displaced.method_7960()) {
            // The return value is the count that did not fit; only that many are dropped, on a
            // copy set to that count.
            int leftover = inv.insert(displaced);
            if (leftover > 0) {
                // Inventory full — drop to feet so the items still exist.
                class_1799 drop = displaced.method_7972();
                drop.method_7939(leftover);
                spawnDropAtFeet(me, drop);
            }
        }
    }

    // Spawns the stack as an item entity at the companion's position.
    private static void spawnDropAtFeet(FabricCompanionEntity me, class_1799 stack) {
        if (me.method_73183() == null || stack.method_7960()) return;
        class_1542 ie = new class_1542(me.method_73183(),
                me.method_23317(), me.method_23318(), me.method_23321(), stack);
        // A 20-tick pickup delay keeps the companion from picking the drop up again straight away.
        ie.method_6982(20);
        me.method_73183().method_8649(ie);
    }

    private static String displayName(class_1799 s) {
        String path = class_7923.field_41178.method_10221(s.method_7909()).method_12832();
        if (s.method_7947() > 1)
            return s.method_7947() + "× " + path.replace('_', ' ');
        return path.replace('_', ' ');
    }
}
