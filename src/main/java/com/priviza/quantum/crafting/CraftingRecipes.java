/*
 * Builds one insertion-ordered recipe map when the class initializes and resolves free-text item
 * names against it. findRecipe normalizes the name, then tries in turn campfire aliases, an exact
 * key, the key without a minecraft: prefix, a suffix match, a prefix match and a substring match.
 */
package com.priviza.quantum.crafting;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Hardcoded recipe table, filled from the per-category recipe classes.
 */
public final class CraftingRecipes {

    private CraftingRecipes() {}

    /**
     * One batch consumes counts[i] of each ingredients[i] and yields outputCount of outputItem.
     * The two arrays are read by the same index.
     */
    public static final class CraftRecipe {
        public final String[] ingredients;
        public final int[] counts;
        public final String outputItem;
        public final int outputCount;

        public CraftRecipe(String[] ingredients, int[] counts, String outputItem, int outputCount) {
            // Copies the arrays, so later changes to the caller's arrays do not alter the stored
            // recipe.
            this.ingredients = ingredients.clone();
            this.counts = counts.clone();
            this.outputItem = outputItem;
            this.outputCount = outputCount;
        }
    }

    /** Recipe table, keyed by recipe name in registration order. */
    public static final Map<String, CraftRecipe> RECIPES = new LinkedHashMap<>();

    static {
        // The order of these calls matters. A later call overwrites an equal key, and the fuzzy
        // loops below return the earliest matching entry.
        BasicRecipes.register(RECIPES);
        ToolRecipes.register(RECIPES);
        ArmorRecipes.register(RECIPES);
        CombatRecipes.register(RECIPES);
        BuildingRecipes.register(RECIPES);
        DecorationRecipes.register(RECIPES);
        FoodRecipes.register(RECIPES);
        UtilityRecipes.register(RECIPES);
    }

    public static CraftRecipe findRecipe(String name) {
        if (name == null) return null;
        // For example, 'Sticky Piston' becomes 'sticky_piston'. A minecraft: prefix, if present,
        // is still there at this point.
        String lower = name.toLowerCase(Locale.ROOT).replace(" ", "_");

        // Explicit aliases for campfire
        if (lower.equals("fire") || lower.equals("campfire") || lower.equals("camp_fire")) {
            return RECIPES.get("campfire");
        }

        // Exact match
        if (RECIPES.containsKey(lower)) return RECIPES.get(lower);

        // Strip minecraft: prefix and try again
        String stripped = lower.startsWith("minecraft:") ? lower.substring(10) : lower;
        if (!stripped.equals(lower) && RECIPES.containsKey(stripped)) return RECIPES.get(stripped);

        // Suffix match (e.g. material-prefixed names like "<material>_<name>")
        for (var entry : RECIPES.entrySet()) {
            String recName = entry.getKey();
            // For example, 'crystal' matches a key such as end_crystal, unless an
            // earlier-registered key also ends in _crystal.
            if (recName.endsWith("_" + stripped) || recName.equals(stripped)) {
                return entry.getValue();
            }
        }

        // Partial match (starts with)
        for (var entry : RECIPES.entrySet()) {
            if (entry.getKey().startsWith(stripped)) return entry.getValue();
        }

        // Contains match
        for (var entry : RECIPES.entrySet()) {
            if (entry.getKey().contains(stripped)) return entry.getValue();
        }

        return null;
    }

}
