package com.priviza.quantum.crafting;

import java.util.Map;

final class DecorationRecipes {
    private DecorationRecipes() {}

    static void register(Map<String, CraftingRecipes.CraftRecipe> r) {
        // The only "_wool" key, so the generic "wool" (painting) resolves to it.
        r.put("white_wool", new CraftingRecipes.CraftRecipe(new String[]{"string"}, new int[]{4}, "white_wool", 1));
        r.put("red_bed", new CraftingRecipes.CraftRecipe(new String[]{"red_wool", "planks"}, new int[]{3, 3}, "red_bed", 1));
        r.put("sandstone_slab", new CraftingRecipes.CraftRecipe(new String[]{"sandstone"}, new int[]{3}, "sandstone_slab", 6));
        r.put("smooth_stone_slab", new CraftingRecipes.CraftRecipe(new String[]{"smooth_stone"}, new int[]{3}, "smooth_stone_slab", 6));
        r.put("stone_brick_slab", new CraftingRecipes.CraftRecipe(new String[]{"stone_bricks"}, new int[]{3}, "stone_brick_slab", 6));
        r.put("chiseled_stone_bricks", new CraftingRecipes.CraftRecipe(new String[]{"stone_brick_slab"}, new int[]{2}, "chiseled_stone_bricks", 1));
        r.put("nether_bricks", new CraftingRecipes.CraftRecipe(new String[]{"nether_brick"}, new int[]{4}, "nether_bricks", 1));
        r.put("glowstone", new CraftingRecipes.CraftRecipe(new String[]{"glowstone_dust"}, new int[]{4}, "glowstone", 1));
        r.put("hay_block", new CraftingRecipes.CraftRecipe(new String[]{"wheat"}, new int[]{9}, "hay_block", 1));
    }
}
