/*
 * Fills a caller-supplied recipe map with crafting entries for utility blocks, tools and
 * decorative items, and ends with single-input conversions. Each entry pairs ingredient names with
 * counts at the same array index, then gives the output item name and how many one craft yields.
 * Many ingredients are outputs of other entries here: paper feeds book, and book feeds bookshelf.
 * Code that resolves a recipe may therefore have to walk a chain of them. The map key is the
 * lookup name, and it does not always equal the output name.
 */
package com.priviza.quantum.crafting;

import java.util.Map;

final class UtilityRecipes {
    /**
     * No instances are made; the class exists only for the static register method.
     */
    private UtilityRecipes() { }

    /**
     * Writes every entry with Map.put, so the map must be mutable; an unmodifiable map throws
     * UnsupportedOperationException. Any key already present is replaced by the entry here, so the
     * order in which registrars run decides which recipe wins for a shared key. Being
     * package-private, it can only be called from within this package.
     */
    static void register(Map<String, CraftingRecipes.CraftRecipe> r) {
        r.put("brewing_stand", new CraftingRecipes.CraftRecipe(new String[]{"blaze_rod", "cobblestone"}, new int[]{1, 3}, "brewing_stand", 1));
        // Yields 3 bottles from 3 glass. Glass is registered below as 1 sand to 1 glass, so 3
        // bottles cost 3 sand in total.
        r.put("glass_bottle", new CraftingRecipes.CraftRecipe(new String[]{"glass"}, new int[]{3}, "glass_bottle", 3));
        r.put("cauldron", new CraftingRecipes.CraftRecipe(new String[]{"iron_ingot"}, new int[]{7}, "cauldron", 1));
        r.put("magma_cream", new CraftingRecipes.CraftRecipe(new String[]{"blaze_powder", "slime_ball"}, new int[]{1, 1}, "magma_cream", 1));
        r.put("fermented_spider_eye", new CraftingRecipes.CraftRecipe(new String[]{"spider_eye", "sugar", "brown_mushroom"}, new int[]{1, 1, 1}, "fermented_spider_eye", 1));
        r.put("glistering_melon_slice", new CraftingRecipes.CraftRecipe(new String[]{"gold_nugget", "melon_slice"}, new int[]{8, 1}, "glistering_melon_slice", 1));
        r.put("fire_charge", new CraftingRecipes.CraftRecipe(new String[]{"blaze_powder", "coal", "gunpowder"}, new int[]{1, 1, 1}, "fire_charge", 3));

        // Ingredients may themselves be recipe outputs elsewhere, such as iron_block here and book
        // below, so resolving an anvil may need nested crafts.
        r.put("anvil", new CraftingRecipes.CraftRecipe(new String[]{"iron_block", "iron_ingot"}, new int[]{3, 4}, "anvil", 1));
        r.put("enchanting_table", new CraftingRecipes.CraftRecipe(new String[]{"obsidian", "diamond", "book"}, new int[]{4, 2, 1}, "enchanting_table", 1));
        r.put("beacon", new CraftingRecipes.CraftRecipe(new String[]{"glass", "nether_star", "obsidian"}, new int[]{5, 1, 3}, "beacon", 1));
        r.put("grindstone", new CraftingRecipes.CraftRecipe(new String[]{"stick", "stone_slab", "planks"}, new int[]{2, 1, 2}, "grindstone", 1));
        r.put("smithing_table", new CraftingRecipes.CraftRecipe(new String[]{"iron_ingot", "planks"}, new int[]{2, 4}, "smithing_table", 1));
        r.put("stonecutter", new CraftingRecipes.CraftRecipe(new String[]{"iron_ingot", "stone"}, new int[]{1, 3}, "stonecutter", 1));
        r.put("loom", new CraftingRecipes.CraftRecipe(new String[]{"string", "planks"}, new int[]{2, 2}, "loom", 1));
        r.put("cartography_table", new CraftingRecipes.CraftRecipe(new String[]{"paper", "planks"}, new int[]{2, 4}, "cartography_table", 1));
        r.put("fletching_table", new CraftingRecipes.CraftRecipe(new String[]{"flint", "planks"}, new int[]{2, 4}, "fletching_table", 1));
        r.put("composter", new CraftingRecipes.CraftRecipe(new String[]{"slab"}, new int[]{7}, "composter", 1));
        // This is the deepest chain in the file. 1 bookshelf needs 3 book, and each book needs 3
        // paper, so 9 paper. Paper yields 3 per craft from 3 sugar_cane, so that is 3 paper crafts
        // and 9 sugar_cane. Add 3 leather, 6 planks for the shelf and the 4 slab here.
        r.put("lectern", new CraftingRecipes.CraftRecipe(new String[]{"slab", "bookshelf"}, new int[]{4, 1}, "lectern", 1));
        r.put("beehive", new CraftingRecipes.CraftRecipe(new String[]{"planks", "honeycomb"}, new int[]{6, 3}, "beehive", 1));
        r.put("lodestone", new CraftingRecipes.CraftRecipe(new String[]{"chiseled_stone_bricks", "netherite_ingot"}, new int[]{8, 1}, "lodestone", 1));
        r.put("respawn_anchor", new CraftingRecipes.CraftRecipe(new String[]{"crying_obsidian", "glowstone"}, new int[]{6, 3}, "respawn_anchor", 1));
        r.put("conduit", new CraftingRecipes.CraftRecipe(new String[]{"nautilus_shell", "heart_of_the_sea"}, new int[]{8, 1}, "conduit", 1));

        r.put("compass", new CraftingRecipes.CraftRecipe(new String[]{"iron_ingot", "redstone"}, new int[]{4, 1}, "compass", 1));
        // Consumes a compass, which the entry above crafts from 4 iron_ingot and 1 redstone, so
        // the full cost includes those too.
        r.put("recovery_compass", new CraftingRecipes.CraftRecipe(new String[]{"compass", "echo_shard"}, new int[]{1, 8}, "recovery_compass", 1));
        r.put("clock", new CraftingRecipes.CraftRecipe(new String[]{"gold_ingot", "redstone"}, new int[]{4, 1}, "clock", 1));
        // Covering 8 paper at 3 per craft takes 3 paper crafts and 9 sugar_cane, leaving 1 paper
        // over, plus one compass craft.
        r.put("map", new CraftingRecipes.CraftRecipe(new String[]{"paper", "compass"}, new int[]{8, 1}, "map", 1));

        r.put("lantern", new CraftingRecipes.CraftRecipe(new String[]{"iron_nugget", "torch"}, new int[]{8, 1}, "lantern", 1));
        r.put("soul_lantern", new CraftingRecipes.CraftRecipe(new String[]{"iron_nugget", "soul_torch"}, new int[]{8, 1}, "soul_lantern", 1));
        r.put("campfire", new CraftingRecipes.CraftRecipe(new String[]{"stick", "coal", "log"}, new int[]{3, 1, 3}, "campfire", 1));
        r.put("soul_campfire", new CraftingRecipes.CraftRecipe(new String[]{"stick", "soul_sand", "log"}, new int[]{3, 1, 3}, "soul_campfire", 1));
        r.put("candle", new CraftingRecipes.CraftRecipe(new String[]{"string", "honeycomb"}, new int[]{1, 1}, "candle", 1));

        r.put("jack_o_lantern", new CraftingRecipes.CraftRecipe(new String[]{"carved_pumpkin", "torch"}, new int[]{1, 1}, "jack_o_lantern", 1));
        r.put("end_rod", new CraftingRecipes.CraftRecipe(new String[]{"blaze_rod", "popped_chorus_fruit"}, new int[]{1, 1}, "end_rod", 4));
        r.put("chain", new CraftingRecipes.CraftRecipe(new String[]{"iron_nugget", "iron_ingot"}, new int[]{2, 1}, "chain", 1));
        // This is the largest yield here: 6 iron_ingot give 16 bars, so 32 bars take 2 crafts and
        // 12 ingots.
        r.put("iron_bars", new CraftingRecipes.CraftRecipe(new String[]{"iron_ingot"}, new int[]{6}, "iron_bars", 16));

        // Gives 3 paper for 3 sugar_cane, a one-to-one rate. Book, map, name_tag and
        // cartography_table all draw on this entry.
        r.put("paper", new CraftingRecipes.CraftRecipe(new String[]{"sugar_cane"}, new int[]{3}, "paper", 3));
        r.put("book", new CraftingRecipes.CraftRecipe(new String[]{"paper", "leather"}, new int[]{3, 1}, "book", 1));
        r.put("bookshelf", new CraftingRecipes.CraftRecipe(new String[]{"planks", "book"}, new int[]{6, 3}, "bookshelf", 1));
        // The key and the output differ: this is looked up as book_and_quill but produces
        // writable_book, so a search by output name will not find it under its key.
        r.put("book_and_quill", new CraftingRecipes.CraftRecipe(new String[]{"book", "ink_sac", "feather"}, new int[]{1, 1, 1}, "writable_book", 1));

        r.put("oak_sign", new CraftingRecipes.CraftRecipe(new String[]{"oak_planks", "stick"}, new int[]{6, 1}, "oak_sign", 3));
        r.put("pale_oak_sign", new CraftingRecipes.CraftRecipe(new String[]{"pale_oak_planks", "stick"}, new int[]{6, 1}, "pale_oak_sign", 3));
        // A generic "sign" key that also produces oak_sign, using the unqualified "planks" name
        // rather than oak_planks as in oak_sign above.
        r.put("sign", new CraftingRecipes.CraftRecipe(new String[]{"planks", "stick"}, new int[]{6, 1}, "oak_sign", 3));
        // Uses chain, which is a recipe above, so each craft of 6 hanging signs pulls in 2
        // chain crafts.
        r.put("oak_hanging_sign", new CraftingRecipes.CraftRecipe(new String[]{"chain", "stripped_oak_log"}, new int[]{2, 6}, "oak_hanging_sign", 6));
        r.put("item_frame", new CraftingRecipes.CraftRecipe(new String[]{"stick", "leather"}, new int[]{8, 1}, "item_frame", 1));
        r.put("glow_item_frame", new CraftingRecipes.CraftRecipe(new String[]{"item_frame", "glow_ink_sac"}, new int[]{1, 1}, "glow_item_frame", 1));
        r.put("painting", new CraftingRecipes.CraftRecipe(new String[]{"stick", "wool"}, new int[]{8, 1}, "painting", 1));
        r.put("armor_stand", new CraftingRecipes.CraftRecipe(new String[]{"stick", "smooth_stone_slab"}, new int[]{6, 1}, "armor_stand", 1));
        r.put("flower_pot", new CraftingRecipes.CraftRecipe(new String[]{"brick"}, new int[]{3}, "flower_pot", 1));

        r.put("shears", new CraftingRecipes.CraftRecipe(new String[]{"iron_ingot"}, new int[]{2}, "shears", 1));
        r.put("lead", new CraftingRecipes.CraftRecipe(new String[]{"string", "slime_ball"}, new int[]{4, 1}, "lead", 2));
        r.put("name_tag", new CraftingRecipes.CraftRecipe(new String[]{"paper", "string"}, new int[]{1, 1}, "name_tag", 1));
        r.put("fishing_rod", new CraftingRecipes.CraftRecipe(new String[]{"stick", "string"}, new int[]{3, 2}, "fishing_rod", 1));
        // Needs a fishing_rod from the entry above, so the full cost is 3 stick, 2 string and 1
        // carrot. The warped fungus entry below works the same way.
        r.put("carrot_on_a_stick", new CraftingRecipes.CraftRecipe(new String[]{"fishing_rod", "carrot"}, new int[]{1, 1}, "carrot_on_a_stick", 1));
        r.put("warped_fungus_on_a_stick", new CraftingRecipes.CraftRecipe(new String[]{"fishing_rod", "warped_fungus"}, new int[]{1, 1}, "warped_fungus_on_a_stick", 1));
        r.put("spyglass", new CraftingRecipes.CraftRecipe(new String[]{"copper_ingot", "amethyst_shard"}, new int[]{2, 1}, "spyglass", 1));
        r.put("lightning_rod", new CraftingRecipes.CraftRecipe(new String[]{"copper_ingot"}, new int[]{3}, "lightning_rod", 1));
        r.put("brush", new CraftingRecipes.CraftRecipe(new String[]{"feather", "copper_ingot", "stick"}, new int[]{1, 1, 1}, "brush", 1));

        // From here on, each entry turns one unit of a single input into one unit of output. Three
        // keys differ from their outputs: iron_ingot_from_raw gives iron_ingot,
        // gold_ingot_from_raw gives gold_ingot, and green_dye_smelt gives green_dye. So a lookup
        // by the key iron_ingot finds nothing in this file.
        r.put("charcoal", new CraftingRecipes.CraftRecipe(new String[]{"oak_log"}, new int[]{1}, "charcoal", 1));
        r.put("glass", new CraftingRecipes.CraftRecipe(new String[]{"sand"}, new int[]{1}, "glass", 1));
        r.put("iron_ingot_from_raw", new CraftingRecipes.CraftRecipe(new String[]{"raw_iron"}, new int[]{1}, "iron_ingot", 1));
        r.put("gold_ingot_from_raw", new CraftingRecipes.CraftRecipe(new String[]{"raw_gold"}, new int[]{1}, "gold_ingot", 1));
        r.put("copper_ingot", new CraftingRecipes.CraftRecipe(new String[]{"raw_copper"}, new int[]{1}, "copper_ingot", 1));
        // The stonecutter above asks for 3 stone, which through this entry costs 3 cobblestone.
        r.put("stone", new CraftingRecipes.CraftRecipe(new String[]{"cobblestone"}, new int[]{1}, "stone", 1));
        // The flower_pot above needs 3 brick, which through this entry costs 3 clay_ball.
        r.put("brick", new CraftingRecipes.CraftRecipe(new String[]{"clay_ball"}, new int[]{1}, "brick", 1));
        r.put("nether_brick", new CraftingRecipes.CraftRecipe(new String[]{"netherrack"}, new int[]{1}, "nether_brick", 1));
        r.put("resin_brick", new CraftingRecipes.CraftRecipe(new String[]{"resin_clump"}, new int[]{1}, "resin_brick", 1));
        r.put("sponge", new CraftingRecipes.CraftRecipe(new String[]{"wet_sponge"}, new int[]{1}, "sponge", 1));
        r.put("green_dye_smelt", new CraftingRecipes.CraftRecipe(new String[]{"cactus"}, new int[]{1}, "green_dye", 1));
    }
}
