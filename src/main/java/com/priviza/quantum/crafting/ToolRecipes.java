package com.priviza.quantum.crafting;

import java.util.Map;

final class ToolRecipes {
    private ToolRecipes() {}

    static void register(Map<String, CraftingRecipes.CraftRecipe> r) {
    }
}
