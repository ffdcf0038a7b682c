/*
 * Turns loose, typed item names into namespaced item ids by table lookup. tryResolveAlias
 * lowercases and trims the input and passes through anything already carrying the minecraft:
 * prefix. Otherwise it checks DIRECT_ALIASES, then EXT_ALIASES, and finally retries both with one
 * trailing s removed, unless PLURAL_EXCEPTIONS or a double-s ending rules that out. The three
 * tables are immutable and built once at class load. The method keeps no other state, so calls are
 * independent and can come in any order.
 */
package com.priviza.quantum.data;

import java.util.Map;
import java.util.Set;

public final class ItemAliases {
    private ItemAliases() {
    }

    /**
     * Keys are lowercase, space-separated phrases as typed, and values are bare ids that
     * tryResolveAlias prefixes with minecraft:. Several keys share a value; steak and beef both
     * give cooked_beef. Map.ofEntries throws IllegalArgumentException on a repeated key, so adding
     * a key already listed here fails when the class loads. Plurals are listed explicitly, which
     * matters where removing one s gives no key: torches would become torche.
     */
    public static final Map<String, String> DIRECT_ALIASES = Map.ofEntries(
        Map.entry("diamonds", "diamond"),
        Map.entry("diamond", "diamond"),
        Map.entry("iron", "iron_ingot"),
        Map.entry("gold", "gold_ingot"),
        Map.entry("emeralds", "emerald"),
        Map.entry("emerald", "emerald"),
        Map.entry("wood", "oak_log"),
        Map.entry("planks", "oak_planks"),
        Map.entry("sticks", "stick"),
        Map.entry("stick", "stick"),
        Map.entry("coal", "coal"),
        Map.entry("stone", "stone"),
        Map.entry("cobblestone", "cobblestone"),
        Map.entry("cobble", "cobblestone"),
        Map.entry("dirt", "dirt"),
        Map.entry("sand", "sand"),
        Map.entry("glass", "glass"),
        Map.entry("torch", "torch"),
        Map.entry("torches", "torch"),
        Map.entry("arrows", "arrow"),
        Map.entry("arrow", "arrow"),
        Map.entry("bread", "bread"),
        Map.entry("steak", "cooked_beef"),
        Map.entry("beef", "cooked_beef"),
        Map.entry("chicken", "cooked_chicken"),
        Map.entry("pork", "cooked_porkchop"),
        Map.entry("apples", "apple"),
        Map.entry("apple", "apple"),
        Map.entry("golden apples", "golden_apple"),
        Map.entry("golden apple", "golden_apple"),
        Map.entry("enchanted golden apple", "enchanted_golden_apple"),
        Map.entry("god apple", "enchanted_golden_apple"),
        Map.entry("notch apple", "enchanted_golden_apple"),
        Map.entry("diamond sword", "diamond_sword"),
        Map.entry("diamond pickaxe", "diamond_pickaxe"),
        Map.entry("diamond axe", "diamond_axe"),
        Map.entry("diamond shovel", "diamond_shovel"),
        Map.entry("netherite sword", "netherite_sword"),
        Map.entry("netherite pickaxe", "netherite_pickaxe"),
        Map.entry("netherite axe", "netherite_axe"),
        Map.entry("netherite shovel", "netherite_shovel"),
        Map.entry("diamond helmet", "diamond_helmet"),
        Map.entry("diamond chestplate", "diamond_chestplate"),
        Map.entry("diamond leggings", "diamond_leggings"),
        Map.entry("diamond boots", "diamond_boots"),
        Map.entry("netherite helmet", "netherite_helmet"),
        Map.entry("netherite chestplate", "netherite_chestplate"),
        Map.entry("netherite leggings", "netherite_leggings"),
        Map.entry("netherite boots", "netherite_boots"),
        Map.entry("ender pearls", "ender_pearl"),
        Map.entry("ender pearl", "ender_pearl"),
        Map.entry("blaze rods", "blaze_rod"),
        Map.entry("blaze rod", "blaze_rod"),
        Map.entry("eye of ender", "ender_eye"),
        Map.entry("ender eye", "ender_eye"),
        Map.entry("eyes of ender", "ender_eye"),
        Map.entry("command block", "command_block"),
        Map.entry("tnt", "tnt"),
        Map.entry("obsidian", "obsidian"),
        Map.entry("bed", "red_bed"),
        Map.entry("crafting table", "crafting_table"),
        Map.entry("furnace", "furnace"),
        Map.entry("chest", "chest"),
        Map.entry("anvil", "anvil"),
        Map.entry("enchanting table", "enchanting_table"),
        Map.entry("brewing stand", "brewing_stand"),
        Map.entry("bucket", "bucket"),
        Map.entry("water bucket", "water_bucket"),
        Map.entry("lava bucket", "lava_bucket"),
        Map.entry("flint and steel", "flint_and_steel"),
        Map.entry("lighter", "flint_and_steel"),
        Map.entry("shield", "shield"),
        Map.entry("bow", "bow"),
        Map.entry("crossbow", "crossbow"),
        Map.entry("trident", "trident"),
        Map.entry("elytra", "elytra"),
        Map.entry("fireworks", "firework_rocket"),
        Map.entry("rockets", "firework_rocket"),
        Map.entry("firework rocket", "firework_rocket"),
        Map.entry("totem", "totem_of_undying"),
        Map.entry("totem of undying", "totem_of_undying"),
        Map.entry("golden carrots", "golden_carrot"),
        Map.entry("golden carrot", "golden_carrot"),
        Map.entry("potions", "potion"),
        Map.entry("potion", "potion"),
        Map.entry("bookshelf", "bookshelf"),
        Map.entry("book", "book"),
        Map.entry("string", "string"),
        Map.entry("leather", "leather"),
        Map.entry("feathers", "feather"),
        Map.entry("feather", "feather"),
        Map.entry("seeds", "wheat_seeds"),
        Map.entry("wheat seeds", "wheat_seeds"),
        Map.entry("bone meal", "bone_meal"),
        Map.entry("bonemeal", "bone_meal"),
        Map.entry("redstone", "redstone"),
        Map.entry("lapis", "lapis_lazuli"),
        Map.entry("lapis lazuli", "lapis_lazuli"),
        Map.entry("glowstone", "glowstone"),
        Map.entry("nether star", "nether_star"),
        Map.entry("wither skull", "wither_skeleton_skull"),
        Map.entry("skull", "skeleton_skull"),
        Map.entry("skeleton skull", "skeleton_skull"),
        Map.entry("wither skeleton skull", "wither_skeleton_skull"),
        Map.entry("dragon egg", "dragon_egg"),
        Map.entry("beacon", "beacon"),
        Map.entry("spawner", "spawner"),
        Map.entry("mob spawner", "spawner"),
        Map.entry("rails", "rail"),
        Map.entry("rail", "rail"),
        Map.entry("minecart", "minecart"),
        Map.entry("hopper", "hopper"),
        Map.entry("piston", "piston"),
        Map.entry("sticky piston", "sticky_piston"),
        Map.entry("slime", "slime_ball"),
        Map.entry("slime ball", "slime_ball"));

    /**
     * Checked only after DIRECT_ALIASES misses, so a key present in both maps resolves through
     * DIRECT_ALIASES. Such a shared key raises no load error, because each Map.ofEntries rejects
     * duplicates only within itself. Keys and values follow the same format as DIRECT_ALIASES.
     */
    public static final Map<String, String> EXT_ALIASES = Map.ofEntries(
        Map.entry("plank", "oak_planks"),
        Map.entry("log", "oak_log"),
        Map.entry("logs", "oak_log"),
        Map.entry("wool", "white_wool"),
        Map.entry("bone", "bone"),
        Map.entry("bones", "bone"),
        Map.entry("clay", "clay_ball"),
        Map.entry("clay ball", "clay_ball"),
        Map.entry("quartz", "quartz"),
        Map.entry("nether quartz", "quartz"),
        Map.entry("netherite", "netherite_ingot"),
        Map.entry("netherite ingot", "netherite_ingot"),
        Map.entry("copper", "copper_ingot"),
        Map.entry("copper ingot", "copper_ingot"),
        Map.entry("raw iron", "raw_iron"),
        Map.entry("raw gold", "raw_gold"),
        Map.entry("raw copper", "raw_copper"),
        Map.entry("ancient debris", "ancient_debris"),
        Map.entry("spyglass", "spyglass"),
        Map.entry("spy glass", "spyglass"),
        Map.entry("brush", "brush"),
        Map.entry("mace", "mace"));

    /**
     * Names ending in s that must keep it in the singular retry. Entries ending in ss, such as
     * glass or moss, are already stopped by the double-s check. The others, like cactus or shears,
     * would otherwise be cut to cactu or shear and looked up. Matching is on the whole lowercased
     * name.
     */
    public static final Set<String> PLURAL_EXCEPTIONS = Set.of(
        "glass", "grass", "compass", "cactus", "chorus", "boss", "moss",
        "shears", "leggings", "boots", "stairs", "rails");

    /**
     * Returns a minecraft:-prefixed id or null. Lowercasing happens before trimming, and
     * whitespace-only input trims to an empty string that matches nothing, so it returns null. For
     * example, " Blaze Rods" becomes "blaze rods", a DIRECT_ALIASES key, giving
     * minecraft:blaze_rod.
     */
    public static String tryResolveAlias(String input) {
        if (input == null || input.isEmpty()) return null;
        String name = input.toLowerCase().trim();
        // Already-prefixed input comes back lowercased and trimmed without being checked against
        // any table, so unknown ids pass through.
        if (name.startsWith("minecraft:")) return name;

        if (DIRECT_ALIASES.containsKey(name)) return "minecraft:" + DIRECT_ALIASES.get(name);
        if (EXT_ALIASES.containsKey(name)) return "minecraft:" + EXT_ALIASES.get(name);

        // Removes only one trailing s and tries the shortened name once. For example, "coals"
        // misses both maps and ends in s but not ss, so it becomes "coal" and gives
        // minecraft:coal. Likewise "slimes" becomes "slime" and gives minecraft:slime_ball.
        if (name.endsWith("s") && !name.endsWith("ss") && !PLURAL_EXCEPTIONS.contains(name)) {
            String singular = name.substring(0, name.length() - 1);
            if (DIRECT_ALIASES.containsKey(singular)) return "minecraft:" + DIRECT_ALIASES.get(singular);
            if (EXT_ALIASES.containsKey(singular)) return "minecraft:" + EXT_ALIASES.get(singular);
        }

        // No table matched, so callers must treat null as an unresolved name.
        return null;
    }
}
