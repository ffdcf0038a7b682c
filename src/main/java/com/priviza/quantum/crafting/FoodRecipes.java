package com.priviza.quantum.crafting;

import java.util.Map;

final class FoodRecipes {
    private FoodRecipes() {}

    static void register(Map<String, CraftingRecipes.CraftRecipe> r) {
    }
}
