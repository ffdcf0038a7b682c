/*
 * Holds two fixed name sets with exact-match membership checks against them. Both sets are built
 * once at class load by unmod and cannot be changed through the views they expose.
 */
package com.priviza.quantum.data;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class BlockNames {
    private BlockNames() {
    }

    /**
     * Mixes space-separated forms such as dark oak with underscore forms such as packed_ice, so a
     * lookup matches only the exact spelling stored here.
     */
    public static final Set<String> BLOCK_NAMES = unmod(
        "diamond", "iron", "gold", "coal", "copper", "lapis", "redstone", "emerald", "netherite",
        "ancient debris", "cobblestone", "stone", "granite", "diorite", "andesite", "deepslate", "tuff",
        "basalt", "dirt", "sand", "gravel", "clay", "oak", "birch", "spruce", "jungle", "acacia",
        "dark oak", "mangrove", "cherry", "pale oak", "wood", "log", "planks", "glass", "wool", "brick",
        "terracotta", "sandstone", "red_sandstone", "ice", "packed_ice", "blue_ice", "concrete",
        "calcite", "dripstone", "pointed_dripstone", "sculk", "obsidian", "quartz", "glowstone",
        "end stone", "purpur", "prismarine", "amethyst");

    public static final Set<String> FLOWER_PATHS = unmod(
        "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip", "orange_tulip",
        "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley",
        "wither_rose", "torchflower", "pink_petals", "sunflower", "lilac", "rose_bush", "peony",
        "wildflowers", "open_eyeblossom", "closed_eyeblossom", "pitcher_plant");

    /**
     * The comparison is case-sensitive. Null gives false, and mixed-case input must be lowercased
     * by the caller to match.
     */
    public static boolean isKnownBlockName(String lower) {
        return lower != null && BLOCK_NAMES.contains(lower);
    }

    public static boolean isFlowerPath(String registryPath) {
        return registryPath != null && FLOWER_PATHS.contains(registryPath);
    }

    /**
     * Sizing at twice the name count keeps the set under HashSet's default 0.75 load factor while
     * it fills, so it never resizes. Repeated names collapse to one.
     */
    private static Set<String> unmod(String... names) {
        Set<String> set = new HashSet<>(names.length * 2);
        Collections.addAll(set, names);
        return Collections.unmodifiableSet(set);
    }
}
