package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.core.QuantumLogger;
import com.mojang.brigadier.StringReader;

import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2290;
import net.minecraft.class_2291;
import net.minecraft.class_7225;

/** Item specs and counts for the max-gear kit, plus a parser that turns a spec into an ItemStack. */
final class MaxKitItems {
    private MaxKitItems() {}

    /** Slot id → item spec string (item id plus optional components such as enchantments). */
    static final Map<String, String> SPECS = Map.ofEntries(
        // armor
        Map.entry("helmet",
            "minecraft:netherite_helmet[minecraft:enchantments={protection:4,aqua_affinity:1,respiration:3,unbreaking:3,mending:1,thorns:3}]"),
        Map.entry("chestplate",
            "minecraft:netherite_chestplate[minecraft:enchantments={protection:4,unbreaking:3,mending:1,thorns:3}]"),
        Map.entry("leggings",
            "minecraft:netherite_leggings[minecraft:enchantments={protection:4,swift_sneak:3,unbreaking:3,mending:1}]"),
        Map.entry("boots",
            "minecraft:netherite_boots[minecraft:enchantments={protection:4,depth_strider:3,feather_falling:4,unbreaking:3,mending:1}]"),
        // tools
        Map.entry("sword",
            "minecraft:netherite_sword[minecraft:enchantments={sharpness:5,looting:3,fire_aspect:2,sweeping_edge:3,unbreaking:3,mending:1}]"),
        Map.entry("bow",
            "minecraft:bow[minecraft:enchantments={power:5,flame:1,infinity:1,unbreaking:3}]"),
        Map.entry("shield",
            "minecraft:shield[minecraft:enchantments={unbreaking:3,mending:1}]"),
        Map.entry("pickaxe",
            "minecraft:netherite_pickaxe[minecraft:enchantments={efficiency:5,fortune:3,unbreaking:3,mending:1}]"),
        Map.entry("axe",
            "minecraft:netherite_axe[minecraft:enchantments={efficiency:5,sharpness:5,unbreaking:3,mending:1}]"),
        Map.entry("shovel",
            "minecraft:netherite_shovel[minecraft:enchantments={efficiency:5,fortune:3,unbreaking:3,mending:1}]"),
        Map.entry("hoe", "minecraft:netherite_hoe[minecraft:enchantments={efficiency:5,fortune:3,unbreaking:3,mending:1}]"),
        Map.entry("elytra",
            "minecraft:elytra[minecraft:enchantments={unbreaking:3,mending:1}]"),
        // utility items (no enchantments)
        Map.entry("totem", "minecraft:totem_of_undying"),
        Map.entry("golden_apple", "minecraft:enchanted_golden_apple"),
        Map.entry("arrows", "minecraft:arrow"),
        Map.entry("ender_pearl", "minecraft:ender_pearl"),
        // flight-duration-3 firework rockets
        Map.entry("rocket", "minecraft:firework_rocket[minecraft:fireworks={flight_duration:3,explosions:[]}]"));

    /** Item counts for the kit slots; a totem stacks to one, so more would fail the stack-size check. */
    static final Map<String, Integer> COUNTS = Map.ofEntries(
        Map.entry("totem", 1),
        Map.entry("golden_apple", 16),
        Map.entry("arrows", 64),
        Map.entry("ender_pearl", 16),
        Map.entry("rocket", 64));

    /** Build an ItemStack from a spec + count (at least 1). Returns ItemStack.EMPTY for a null/blank spec or on parse failure. */
    static class_1799 parse(String spec, int count, class_7225.class_7874 registries) {
        if (spec == null || spec.isBlank()) return class_1799.field_8037;
        try {
            // A new parser is built per call because it is bound to the registries passed in.
            class_2291 parser = new class_2291(registries);
            class_2291.class_7215 result = parser.method_9789(new StringReader(spec));
            class_2290 input = new class_2290(result.comp_628(), result.comp_2439());
            // Math.max clamps the count so 0 or negative becomes 1; the true flag asks the builder
            // to check the count against the stack size limit, which may throw and end up in the
            // catch below.
            return input.method_9781(Math.max(1, count), true);
        } catch (Throwable t) {
            QuantumLogger.warn("KIT", "parse failed for spec '" + spec + "' — " + t.getClass().getSimpleName() + ": " + t.getMessage());
            return class_1799.field_8037;
        }
    }
}
