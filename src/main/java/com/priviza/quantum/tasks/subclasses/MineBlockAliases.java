package com.priviza.quantum.tasks.subclasses;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static alias table and per-ore Y-layer hints for block mining.
 *
 * <p>Maps free-form block names ("dirts", "iron", "wood", ...) to concrete
 * Minecraft block ids, and gives a target Y-layer for known ores.
 *
 * <p>Package-private; only used within this package.
 */
final class MineBlockAliases {

    private MineBlockAliases() { /* static table — no instances */ }

    /**
     * Semantic-class → concrete Minecraft block ids. Keyed by the
     * lowercase, trimmed form of the request.
     */
    private static final Map<String, List<String>> ALIAS_TABLE = Map.ofEntries(
        Map.entry("cobblestone",          List.of("cobblestone", "stone")),
        Map.entry("stone",                List.of("stone")),
        Map.entry("deepslate",            List.of("deepslate", "cobbled_deepslate")),
        Map.entry("deep_slate",           List.of("deepslate", "cobbled_deepslate")),
        Map.entry("cobbled_deepslate",    List.of("cobbled_deepslate")),
        Map.entry("tuff",                 List.of("tuff")),
        Map.entry("granite",              List.of("granite", "polished_granite")),
        Map.entry("diorite",              List.of("diorite", "polished_diorite")),
        Map.entry("andesite",             List.of("andesite", "polished_andesite")),
        Map.entry("dirt",                 List.of("dirt", "grass_block", "coarse_dirt",
            "podzol", "mycelium", "rooted_dirt")),
        Map.entry("dirts",                List.of("dirt", "grass_block", "coarse_dirt",
            "podzol", "mycelium", "rooted_dirt")),
        Map.entry("ground",               List.of("dirt", "grass_block", "coarse_dirt",
            "podzol", "mycelium", "rooted_dirt")),
        Map.entry("earth",                List.of("dirt", "grass_block", "coarse_dirt",
            "podzol", "mycelium", "rooted_dirt")),
        Map.entry("soil",                 List.of("dirt", "grass_block", "coarse_dirt",
            "podzol", "mycelium", "rooted_dirt")),
        Map.entry("mud",                  List.of("mud", "dirt")),
        Map.entry("grass",                List.of("grass_block")),
        Map.entry("grass_block",          List.of("grass_block")),
        Map.entry("coal",                 List.of("coal_ore", "deepslate_coal_ore")),
        Map.entry("coal_ore",             List.of("coal_ore", "deepslate_coal_ore")),
        Map.entry("iron",                 List.of("iron_ore", "deepslate_iron_ore",
            "raw_iron_block")),
        Map.entry("iron_ore",             List.of("iron_ore", "deepslate_iron_ore")),
        Map.entry("copper",               List.of("copper_ore", "deepslate_copper_ore",
            "raw_copper_block")),
        Map.entry("copper_ore",           List.of("copper_ore", "deepslate_copper_ore")),
        Map.entry("gold",                 List.of("gold_ore", "deepslate_gold_ore",
            "nether_gold_ore", "raw_gold_block")),
        Map.entry("gold_ore",             List.of("gold_ore", "deepslate_gold_ore",
            "nether_gold_ore")),
        Map.entry("redstone",             List.of("redstone_ore", "deepslate_redstone_ore")),
        Map.entry("redstone_ore",         List.of("redstone_ore", "deepslate_redstone_ore")),
        Map.entry("emerald",              List.of("emerald_ore", "deepslate_emerald_ore")),
        Map.entry("emerald_ore",          List.of("emerald_ore", "deepslate_emerald_ore")),
        Map.entry("diamond",              List.of("diamond_ore", "deepslate_diamond_ore")),
        Map.entry("diamond_ore",          List.of("diamond_ore", "deepslate_diamond_ore")),
        Map.entry("lapis",                List.of("lapis_ore", "deepslate_lapis_ore")),
        Map.entry("lapis_lazuli",         List.of("lapis_ore", "deepslate_lapis_ore")),
        Map.entry("lapis_ore",            List.of("lapis_ore", "deepslate_lapis_ore")),
        Map.entry("wood",                 List.of("oak_log", "birch_log", "spruce_log",
            "jungle_log", "acacia_log", "dark_oak_log", "mangrove_log", "cherry_log")),
        Map.entry("log",                  List.of("oak_log", "birch_log", "spruce_log",
            "jungle_log", "acacia_log", "dark_oak_log", "mangrove_log", "cherry_log")),
        Map.entry("logs",                 List.of("oak_log", "birch_log", "spruce_log",
            "jungle_log", "acacia_log", "dark_oak_log", "mangrove_log", "cherry_log")),
        Map.entry("sand",                 List.of("sand", "red_sand")),
        Map.entry("flower",               List.of("poppy", "dandelion", "blue_orchid",
            "allium", "azure_bluet", "oxeye_daisy", "cornflower", "lily_of_the_valley",
            "torchflower", "red_tulip", "orange_tulip", "white_tulip", "pink_tulip")),
        Map.entry("flowers",              List.of("poppy", "dandelion", "blue_orchid",
            "allium", "azure_bluet", "oxeye_daisy", "cornflower", "lily_of_the_valley",
            "torchflower", "red_tulip", "orange_tulip", "white_tulip", "pink_tulip")),
        Map.entry("tulip",                List.of("red_tulip", "orange_tulip",
            "white_tulip", "pink_tulip")),
        Map.entry("tulips",               List.of("red_tulip", "orange_tulip",
            "white_tulip", "pink_tulip"))
    );

    /**
     * Per-ore target Y-layer. Ids not listed here have no entry;
     * {@link #optimalYFor} falls back to {@code -64}.
     */
    private static final Map<String, Integer> ORE_OPTIMAL_Y = Map.ofEntries(
        Map.entry("diamond_ore",          -58),
        Map.entry("deepslate_diamond_ore",-58),
        Map.entry("redstone_ore",         -58),
        Map.entry("deepslate_redstone_ore",-58),
        Map.entry("ancient_debris",        15),
        Map.entry("gold_ore",             -16),
        Map.entry("deepslate_gold_ore",   -16),
        Map.entry("iron_ore",              16),
        Map.entry("deepslate_iron_ore",    16),
        Map.entry("copper_ore",            48),
        Map.entry("lapis_ore",              0),
        Map.entry("deepslate_lapis_ore",    0),
        Map.entry("emerald_ore",          232),
        Map.entry("deepslate_emerald_ore",232),
        Map.entry("coal_ore",              96),
        Map.entry("deepslate_coal_ore",    96),
        Map.entry("nether_quartz_ore",     32),
        Map.entry("nether_gold_ore",       32)
    );

    /**
     * Expand a user request into the canonical block-id list. The namespace
     * prefix is stripped first ({@code minecraft:iron_ore} → {@code iron_ore}).
     * Unknown ids fall through as a singleton list of the normalised input.
     * A null or blank request yields {@code cobblestone}.
     *
     * <p>Three input variants are tried in order (raw, space→underscore,
     * spaces removed), each with a trailing-"s" plural fallback, so
     * "iron ore", "iron_ore" and "iron ores" land on the same entry.
     */
    static List<String> expandAliases(String requested) {
        if (requested == null || requested.isBlank()) {
            return List.of("cobblestone");
        }
        // Lowercase + strip a namespace prefix such as "minecraft:".
        String key = requested.toLowerCase(Locale.ROOT).trim();
        // Only the text after the first colon is kept, so "minecraft:iron_ore" gives "iron_ore".
        if (key.contains(":")) {
            int colon = key.indexOf(':');
            key = key.substring(colon + 1);
        }
        // Three variants: original, space→underscore, spaces stripped.
        String snake = key.replace(' ', '_');
        String nospace = key.replace(" ", "");

        // The first form that hits wins. Example: "iron ores" misses as is, then "iron_ores" hits
        // "iron_ore" by dropping the final s.
        for (String form : new String[]{key, snake, nospace}) {
            List<String> hit = lookupWithPluralFallback(form);
            if (hit != null) return hit;
        }
        // Literal fallback: prefer the space-stripped form; if that is
        // blank, fall back to the un-normalised key.
        return List.of(nospace.isBlank() ? key : nospace);
    }

    /**
     * Alias-table lookup with trailing-s plural fallback. Returns the
     * expansion list on hit, null on miss so {@link #expandAliases}
     * can keep walking its variant loop.
     */
    private static List<String> lookupWithPluralFallback(String form) {
        if (ALIAS_TABLE.containsKey(form)) {
            return ALIAS_TABLE.get(form);
        }
        // The length check keeps a lone "s" from being looked up as an empty key. Only one
        // trailing s is stripped.
        if (form.endsWith("s") && form.length() > 1) {
            String singular = form.substring(0, form.length() - 1);
            if (ALIAS_TABLE.containsKey(singular)) {
                return ALIAS_TABLE.get(singular);
            }
        }
        return null;
    }

    /**
     * Ore-class classifier. Returns true if ANY candidate id contains the
     * substring {@code "_ore"} or is {@code "ancient_debris"}.
     */
    static boolean isOreClass(List<String> candidateIds) {
        for (String id : candidateIds) {
            // Any id containing "_ore" counts, so one ore among several candidates makes the whole
            // list an ore class.
            if (id.contains("_ore")) return true;
            if (id.equals("ancient_debris")) return true;
        }
        return false;
    }

    /**
     * Pick the lowest target Y-layer among the supplied candidates that
     * have an entry in {@link #ORE_OPTIMAL_Y}. Defaults to {@code -64} if
     * none of the candidates is a known ore.
     */
    static int optimalYFor(List<String> candidateIds) {
        int best = Integer.MAX_VALUE;
        for (String id : candidateIds) {
            Integer y = ORE_OPTIMAL_Y.get(id);
            // The lowest layer wins. Example: "gold" expands to gold_ore (-16) and nether_gold_ore
            // (32), giving -16; raw_gold_block has no entry and is ignored.
            if (y != null && y < best) best = y;
        }
        // Integer.MAX_VALUE is only a marker for no known ore; it is never a real layer.
        return best == Integer.MAX_VALUE ? -64 : best;
    }
}
