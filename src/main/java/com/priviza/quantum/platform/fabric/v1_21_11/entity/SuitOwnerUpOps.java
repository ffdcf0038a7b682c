package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.core.QuantumLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.class_5455;
import net.minecraft.class_7923;

/**
 * Companion helper that hands the full kit to the companion's owner.
 * Each method takes the entity as its first parameter.
 *
 * <p>{@code KIT_ORDER} lives here as a private static — it is referenced
 * only by these helpers.</p>
 */
final class SuitOwnerUpOps {

    private SuitOwnerUpOps() {}

    /**
     * Order in which pieces are handed over and listed in the summary; keys with no spec in
     * MaxKitItems.SPECS are skipped.
     */
    private static final String[] KIT_ORDER = {
            "helmet","chestplate","leggings","boots",
            "sword","bow","arrows","shield",
            "pickaxe","axe","shovel","hoe",
            "elytra","rocket","totem","golden_apple","ender_pearl"
    };

    /** Give the same full kit TO THE OWNER, not to the entity. See also
     *  {@link SuitUpOps#suitUp}. */
    static String suitOwnerUp(FabricCompanionEntity me, CompanionInventory inv) {
        // Resolve owner via brain.
        UUID ownerUuid = me.getCompanionBrain() != null
                ? me.getCompanionBrain().ownerUuid() : null;
        class_1937 level = me.method_73183();
        if (level == null) return "I can't suit you up — not in a world yet.";
        class_1657 owner = ownerUuid != null
                ? level.method_18470(ownerUuid) : null;
        // Covers both a missing brain or owner UUID and an owner who is not in this level; the kit
        // is never built in either case.
        if (owner == null) {
            QuantumLogger.warn("SUIT_OWNER", "owner not in this level (uuid=" + ownerUuid + ") — kit can't reach them");
            return "I can't see you in this world — come closer first.";
        }
        // Only a server player gets items; any other player type falls through to the mismatch
        // reply without building anything.
        if (owner instanceof class_3222 sp) {
            class_5455 registries = level.method_30349();
            List<String> given = new ArrayList<>();
            for (String kitKey : KIT_ORDER) {
                String spec = MaxKitItems.SPECS.get(kitKey);
                if (spec == null) continue;
                // Keys absent from COUNTS get a single item.
                int count = MaxKitItems.COUNTS.getOrDefault(kitKey, 1);
                class_1799 stack = MaxKitItems.parse(spec, count, registries);
                if (stack.method_7960()) continue;
                // The add call may shrink the stack it is given, so it works on a copy and the
                // untouched original still supplies the name and count for the summary.
                class_1799 copy = stack.method_7972();
                // Try vanilla inventory add first; overflow drops at the
                // player's feet.
                boolean added = sp.method_31548().method_7394(copy);
                // When the add fails, the copy holds what did not fit; an empty copy means nothing
                // is left to drop.
                if (!added && !copy.method_7960()) {
                    // Inventory full — drop the remainder at the player; it
                    // still counts as given.
                    spawnDropAtPlayer(level, sp, copy);
                }
                // Named as given even when part or all of it was dropped at the player's feet.
                given.add(displayName(stack));
            }
            // An empty list means no spec parsed to a non-empty stack.
            String summary = given.isEmpty()
                    ? "I couldn't build the kit — parse failed."
                    : "Here's your kit — " + String.join(", ", given) + ".";
            QuantumLogger.info("SUIT_OWNER", summary);
            return summary;
        }
        return "I can only suit up server-side players (this is a client mismatch).";
    }

    // Spawns the stack as an item entity at the player's position, with no pickup delay.
    private static void spawnDropAtPlayer(class_1937 level,
                                           class_3222 sp,
                                           class_1799 stack) {
        if (level == null || stack == null || stack.method_7960()) return;
        class_1542 drop = new class_1542(
                level, sp.method_23317(), sp.method_23318(), sp.method_23321(), stack);
        // Zero delay lets the owner pick the overflow up at once.
        drop.method_6982(0);
        level.method_8649(drop);
    }

    private static String displayName(class_1799 stack) {
        String path = class_7923.field_41178
                .method_10221(stack.method_7909()).method_12832();
        // Example: 16 ender pearls give "16× ender pearl"; a single item gives just the spaced
        // path.
        if (stack.method_7947() > 1) return stack.method_7947() + "× " + path.replace('_', ' ');
        return path.replace('_', ' ');
    }
}
