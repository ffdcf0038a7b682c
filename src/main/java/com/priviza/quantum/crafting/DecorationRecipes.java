package com.priviza.quantum.crafting;

import java.util.Map;

final class DecorationRecipes {
    private DecorationRecipes() {}

    static void register(Map<String, CraftingRecipes.CraftRecipe> r) {
    }
}
