package com.priviza.quantum.crafting;

import java.util.Map;

final class ToolRecipes {
    private ToolRecipes() {}

    /**
     * The material comes before the stick, so a material shortfall fails before any stick step is
     * queued ("diamond" itself falls through to "diamond_pickaxe" in findRecipe).
     */
    static void register(Map<String, CraftingRecipes.CraftRecipe> r) {
        r.put("wooden_pickaxe", new CraftingRecipes.CraftRecipe(new String[]{"planks", "stick"}, new int[]{3, 2}, "wooden_pickaxe", 1));
        r.put("wooden_axe", new CraftingRecipes.CraftRecipe(new String[]{"planks", "stick"}, new int[]{3, 2}, "wooden_axe", 1));
        r.put("wooden_shovel", new CraftingRecipes.CraftRecipe(new String[]{"planks", "stick"}, new int[]{1, 2}, "wooden_shovel", 1));
        r.put("wooden_hoe", new CraftingRecipes.CraftRecipe(new String[]{"planks", "stick"}, new int[]{2, 2}, "wooden_hoe", 1));
        r.put("wooden_sword", new CraftingRecipes.CraftRecipe(new String[]{"planks", "stick"}, new int[]{2, 1}, "wooden_sword", 1));
        r.put("stone_pickaxe", new CraftingRecipes.CraftRecipe(new String[]{"cobblestone", "stick"}, new int[]{3, 2}, "stone_pickaxe", 1));
        r.put("stone_axe", new CraftingRecipes.CraftRecipe(new String[]{"cobblestone", "stick"}, new int[]{3, 2}, "stone_axe", 1));
        r.put("stone_shovel", new CraftingRecipes.CraftRecipe(new String[]{"cobblestone", "stick"}, new int[]{1, 2}, "stone_shovel", 1));
        r.put("stone_hoe", new CraftingRecipes.CraftRecipe(new String[]{"cobblestone", "stick"}, new int[]{2, 2}, "stone_hoe", 1));
        r.put("stone_sword", new CraftingRecipes.CraftRecipe(new String[]{"cobblestone", "stick"}, new int[]{2, 1}, "stone_sword", 1));
        r.put("iron_pickaxe", new CraftingRecipes.CraftRecipe(new String[]{"iron_ingot", "stick"}, new int[]{3, 2}, "iron_pickaxe", 1));
        r.put("iron_axe", new CraftingRecipes.CraftRecipe(new String[]{"iron_ingot", "stick"}, new int[]{3, 2}, "iron_axe", 1));
        r.put("iron_shovel", new CraftingRecipes.CraftRecipe(new String[]{"iron_ingot", "stick"}, new int[]{1, 2}, "iron_shovel", 1));
        r.put("iron_hoe", new CraftingRecipes.CraftRecipe(new String[]{"iron_ingot", "stick"}, new int[]{2, 2}, "iron_hoe", 1));
        r.put("iron_sword", new CraftingRecipes.CraftRecipe(new String[]{"iron_ingot", "stick"}, new int[]{2, 1}, "iron_sword", 1));
        r.put("golden_pickaxe", new CraftingRecipes.CraftRecipe(new String[]{"gold_ingot", "stick"}, new int[]{3, 2}, "golden_pickaxe", 1));
        r.put("golden_axe", new CraftingRecipes.CraftRecipe(new String[]{"gold_ingot", "stick"}, new int[]{3, 2}, "golden_axe", 1));
        r.put("golden_shovel", new CraftingRecipes.CraftRecipe(new String[]{"gold_ingot", "stick"}, new int[]{1, 2}, "golden_shovel", 1));
        r.put("golden_hoe", new CraftingRecipes.CraftRecipe(new String[]{"gold_ingot", "stick"}, new int[]{2, 2}, "golden_hoe", 1));
        r.put("golden_sword", new CraftingRecipes.CraftRecipe(new String[]{"gold_ingot", "stick"}, new int[]{2, 1}, "golden_sword", 1));
        r.put("diamond_pickaxe", new CraftingRecipes.CraftRecipe(new String[]{"diamond", "stick"}, new int[]{3, 2}, "diamond_pickaxe", 1));
        r.put("diamond_axe", new CraftingRecipes.CraftRecipe(new String[]{"diamond", "stick"}, new int[]{3, 2}, "diamond_axe", 1));
        r.put("diamond_shovel", new CraftingRecipes.CraftRecipe(new String[]{"diamond", "stick"}, new int[]{1, 2}, "diamond_shovel", 1));
        r.put("diamond_hoe", new CraftingRecipes.CraftRecipe(new String[]{"diamond", "stick"}, new int[]{2, 2}, "diamond_hoe", 1));
        r.put("diamond_sword", new CraftingRecipes.CraftRecipe(new String[]{"diamond", "stick"}, new int[]{2, 1}, "diamond_sword", 1));
    }
}
