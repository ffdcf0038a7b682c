package com.priviza.quantum.crafting;

import java.util.Map;

final class BasicRecipes {
    private BasicRecipes() {}

    static void register(Map<String, CraftingRecipes.CraftRecipe> r) {
        r.put("crafting_table", new CraftingRecipes.CraftRecipe(new String[]{"planks"}, new int[]{4}, "crafting_table", 1));
        r.put("stick", new CraftingRecipes.CraftRecipe(new String[]{"planks"}, new int[]{2}, "stick", 4));
        // oak_planks must be the first "_planks" key: findRecipe("planks") takes the first key
        // ending in "_planks".
        r.put("oak_planks", new CraftingRecipes.CraftRecipe(new String[]{"oak_log"}, new int[]{1}, "oak_planks", 4));
        r.put("spruce_planks", new CraftingRecipes.CraftRecipe(new String[]{"spruce_log"}, new int[]{1}, "spruce_planks", 4));
        r.put("birch_planks", new CraftingRecipes.CraftRecipe(new String[]{"birch_log"}, new int[]{1}, "birch_planks", 4));
        r.put("jungle_planks", new CraftingRecipes.CraftRecipe(new String[]{"jungle_log"}, new int[]{1}, "jungle_planks", 4));
        r.put("acacia_planks", new CraftingRecipes.CraftRecipe(new String[]{"acacia_log"}, new int[]{1}, "acacia_planks", 4));
        r.put("dark_oak_planks", new CraftingRecipes.CraftRecipe(new String[]{"dark_oak_log"}, new int[]{1}, "dark_oak_planks", 4));
        r.put("pale_oak_planks", new CraftingRecipes.CraftRecipe(new String[]{"pale_oak_log"}, new int[]{1}, "pale_oak_planks", 4));
        r.put("mangrove_planks", new CraftingRecipes.CraftRecipe(new String[]{"mangrove_log"}, new int[]{1}, "mangrove_planks", 4));
        r.put("cherry_planks", new CraftingRecipes.CraftRecipe(new String[]{"cherry_log"}, new int[]{1}, "cherry_planks", 4));
        r.put("torch", new CraftingRecipes.CraftRecipe(new String[]{"stick", "coal"}, new int[]{1, 1}, "torch", 4));
        r.put("soul_torch", new CraftingRecipes.CraftRecipe(new String[]{"coal", "stick", "soul_sand"}, new int[]{1, 1, 1}, "soul_torch", 4));
        // Redstone comes first: findRecipe("redstone") falls through to "redstone_torch", so a
        // redstone shortfall fails here before any stick step is queued.
        r.put("redstone_torch", new CraftingRecipes.CraftRecipe(new String[]{"redstone", "stick"}, new int[]{1, 1}, "redstone_torch", 1));
        r.put("furnace", new CraftingRecipes.CraftRecipe(new String[]{"cobblestone"}, new int[]{8}, "furnace", 1));
        r.put("chest", new CraftingRecipes.CraftRecipe(new String[]{"planks"}, new int[]{8}, "chest", 1));
        r.put("iron_block", new CraftingRecipes.CraftRecipe(new String[]{"iron_ingot"}, new int[]{9}, "iron_block", 1));
        r.put("iron_nugget", new CraftingRecipes.CraftRecipe(new String[]{"iron_ingot"}, new int[]{1}, "iron_nugget", 9));
        r.put("gold_nugget", new CraftingRecipes.CraftRecipe(new String[]{"gold_ingot"}, new int[]{1}, "gold_nugget", 9));
    }
}
