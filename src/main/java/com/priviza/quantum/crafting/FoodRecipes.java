package com.priviza.quantum.crafting;

import java.util.Map;

final class FoodRecipes {
    private FoodRecipes() {}

    /**
     * The raw food comes first: "apple", "carrot", "pumpkin" and "beetroot" fall through to the
     * recipe that uses them in findRecipe, so a shortfall fails before any other step is queued.
     */
    static void register(Map<String, CraftingRecipes.CraftRecipe> r) {
        r.put("bread", new CraftingRecipes.CraftRecipe(new String[]{"wheat"}, new int[]{3}, "bread", 1));
        r.put("golden_apple", new CraftingRecipes.CraftRecipe(new String[]{"apple", "gold_ingot"}, new int[]{1, 8}, "golden_apple", 1));
        r.put("golden_carrot", new CraftingRecipes.CraftRecipe(new String[]{"carrot", "gold_nugget"}, new int[]{1, 8}, "golden_carrot", 1));
        r.put("sugar", new CraftingRecipes.CraftRecipe(new String[]{"sugar_cane"}, new int[]{1}, "sugar", 1));
        r.put("cake", new CraftingRecipes.CraftRecipe(new String[]{"milk_bucket", "sugar", "egg", "wheat"}, new int[]{3, 2, 1, 3}, "cake", 1));
        r.put("cookie", new CraftingRecipes.CraftRecipe(new String[]{"wheat", "cocoa_beans"}, new int[]{2, 1}, "cookie", 8));
        r.put("pumpkin_pie", new CraftingRecipes.CraftRecipe(new String[]{"pumpkin", "sugar", "egg"}, new int[]{1, 1, 1}, "pumpkin_pie", 1));
        r.put("bowl", new CraftingRecipes.CraftRecipe(new String[]{"planks"}, new int[]{3}, "bowl", 4));
        r.put("mushroom_stew", new CraftingRecipes.CraftRecipe(new String[]{"brown_mushroom", "red_mushroom", "bowl"}, new int[]{1, 1, 1}, "mushroom_stew", 1));
        r.put("rabbit_stew", new CraftingRecipes.CraftRecipe(new String[]{"cooked_rabbit", "carrot", "baked_potato", "brown_mushroom", "bowl"}, new int[]{1, 1, 1, 1, 1}, "rabbit_stew", 1));
        r.put("beetroot_soup", new CraftingRecipes.CraftRecipe(new String[]{"beetroot", "bowl"}, new int[]{6, 1}, "beetroot_soup", 1));
    }
}
