package com.priviza.quantum.crafting;

import java.util.Map;

final class BasicRecipes {
    private BasicRecipes() {}

    static void register(Map<String, CraftingRecipes.CraftRecipe> r) {
    }
}
