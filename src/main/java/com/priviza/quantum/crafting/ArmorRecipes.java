package com.priviza.quantum.crafting;

import java.util.Map;

final class ArmorRecipes {
    private ArmorRecipes() {}

    static void register(Map<String, CraftingRecipes.CraftRecipe> r) {
    }
}
