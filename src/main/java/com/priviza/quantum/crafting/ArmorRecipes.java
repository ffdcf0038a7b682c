package com.priviza.quantum.crafting;

import java.util.Map;

final class ArmorRecipes {
    private ArmorRecipes() {}

    static void register(Map<String, CraftingRecipes.CraftRecipe> r) {
        r.put("leather_helmet", new CraftingRecipes.CraftRecipe(new String[]{"leather"}, new int[]{5}, "leather_helmet", 1));
        r.put("leather_chestplate", new CraftingRecipes.CraftRecipe(new String[]{"leather"}, new int[]{8}, "leather_chestplate", 1));
        r.put("leather_leggings", new CraftingRecipes.CraftRecipe(new String[]{"leather"}, new int[]{7}, "leather_leggings", 1));
        r.put("leather_boots", new CraftingRecipes.CraftRecipe(new String[]{"leather"}, new int[]{4}, "leather_boots", 1));
        r.put("iron_helmet", new CraftingRecipes.CraftRecipe(new String[]{"iron_ingot"}, new int[]{5}, "iron_helmet", 1));
        r.put("iron_chestplate", new CraftingRecipes.CraftRecipe(new String[]{"iron_ingot"}, new int[]{8}, "iron_chestplate", 1));
        r.put("iron_leggings", new CraftingRecipes.CraftRecipe(new String[]{"iron_ingot"}, new int[]{7}, "iron_leggings", 1));
        r.put("iron_boots", new CraftingRecipes.CraftRecipe(new String[]{"iron_ingot"}, new int[]{4}, "iron_boots", 1));
        r.put("golden_helmet", new CraftingRecipes.CraftRecipe(new String[]{"gold_ingot"}, new int[]{5}, "golden_helmet", 1));
        r.put("golden_chestplate", new CraftingRecipes.CraftRecipe(new String[]{"gold_ingot"}, new int[]{8}, "golden_chestplate", 1));
        r.put("golden_leggings", new CraftingRecipes.CraftRecipe(new String[]{"gold_ingot"}, new int[]{7}, "golden_leggings", 1));
        r.put("golden_boots", new CraftingRecipes.CraftRecipe(new String[]{"gold_ingot"}, new int[]{4}, "golden_boots", 1));
        r.put("diamond_helmet", new CraftingRecipes.CraftRecipe(new String[]{"diamond"}, new int[]{5}, "diamond_helmet", 1));
        r.put("diamond_chestplate", new CraftingRecipes.CraftRecipe(new String[]{"diamond"}, new int[]{8}, "diamond_chestplate", 1));
        r.put("diamond_leggings", new CraftingRecipes.CraftRecipe(new String[]{"diamond"}, new int[]{7}, "diamond_leggings", 1));
        r.put("diamond_boots", new CraftingRecipes.CraftRecipe(new String[]{"diamond"}, new int[]{4}, "diamond_boots", 1));
    }
}
