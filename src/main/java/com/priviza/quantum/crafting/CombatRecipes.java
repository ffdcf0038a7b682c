/*
 * Adds combat gear and redstone-device recipes to the recipe map that CraftingRecipes fills in its
 * static initializer. Each entry pairs an ingredient-name array with a count array in the same
 * index order, plus an output item name and the number of items one batch yields.
 * handleCraftExecution multiplies both by the batch count. The map is filled with put, so a key
 * added here replaces any earlier entry with that key.
 */
package com.priviza.quantum.crafting;

import java.util.Map;

final class CombatRecipes {

    private CombatRecipes() {}

    /**
     * Writes into the caller's map. Because put keeps only the last value per key, the order of
     * the register calls settles duplicate keys.
     */
    static void register(Map<String, CraftingRecipes.CraftRecipe> recipes) {
        recipes.put("bow", new CraftingRecipes.CraftRecipe(new String[]{"stick", "string"}, new int[]{3, 3}, "bow", 1));
        // Yields 4 per batch. A request for 10 arrows gives ceil(10/4) = 3 batches, consuming 3
        // flint, 3 sticks and 3 feathers and inserting 12 arrows.
        recipes.put("arrow", new CraftingRecipes.CraftRecipe(new String[]{"flint", "stick", "feather"}, new int[]{1, 1, 1}, "arrow", 4));
        recipes.put("spectral_arrow", new CraftingRecipes.CraftRecipe(new String[]{"glowstone_dust", "arrow"}, new int[]{4, 1}, "spectral_arrow", 2));
        recipes.put("shield", new CraftingRecipes.CraftRecipe(new String[]{"planks", "iron_ingot"}, new int[]{6, 1}, "shield", 1));
        recipes.put("crossbow", new CraftingRecipes.CraftRecipe(new String[]{"stick", "iron_ingot", "string", "tripwire_hook"}, new int[]{3, 1, 2, 1}, "crossbow", 1));
        recipes.put("flint_and_steel", new CraftingRecipes.CraftRecipe(new String[]{"iron_ingot", "flint"}, new int[]{1, 1}, "flint_and_steel", 1));
        recipes.put("blaze_powder", new CraftingRecipes.CraftRecipe(new String[]{"blaze_rod"}, new int[]{1}, "blaze_powder", 2));
        // This key and the next hold an identical recipe whose output is ender_eye, so a lookup
        // under either name inserts minecraft:ender_eye.
        recipes.put("eye_of_ender", new CraftingRecipes.CraftRecipe(new String[]{"ender_pearl", "blaze_powder"}, new int[]{1, 1}, "ender_eye", 1));
        recipes.put("ender_eye", new CraftingRecipes.CraftRecipe(new String[]{"ender_pearl", "blaze_powder"}, new int[]{1, 1}, "ender_eye", 1));
        // Ingredients such as ender_eye, piston and bow are outputs of other entries.
        // handleCraftExecution only counts what the companion already holds and does not craft
        // them first.
        recipes.put("ender_chest", new CraftingRecipes.CraftRecipe(new String[]{"obsidian", "ender_eye"}, new int[]{8, 1}, "ender_chest", 1));
        recipes.put("end_crystal", new CraftingRecipes.CraftRecipe(new String[]{"glass", "ender_eye", "ghast_tear"}, new int[]{7, 1, 1}, "end_crystal", 1));
        recipes.put("redstone_lamp", new CraftingRecipes.CraftRecipe(new String[]{"glowstone", "redstone"}, new int[]{1, 4}, "redstone_lamp", 1));
        recipes.put("repeater", new CraftingRecipes.CraftRecipe(new String[]{"redstone_torch", "redstone", "stone"}, new int[]{2, 1, 3}, "repeater", 1));
        recipes.put("comparator", new CraftingRecipes.CraftRecipe(new String[]{"redstone_torch", "quartz", "stone"}, new int[]{3, 1, 3}, "comparator", 1));
        recipes.put("piston", new CraftingRecipes.CraftRecipe(new String[]{"planks", "cobblestone", "iron_ingot", "redstone"}, new int[]{3, 4, 1, 1}, "piston", 1));
        recipes.put("sticky_piston", new CraftingRecipes.CraftRecipe(new String[]{"piston", "slime_ball"}, new int[]{1, 1}, "sticky_piston", 1));
        recipes.put("observer", new CraftingRecipes.CraftRecipe(new String[]{"cobblestone", "redstone", "quartz"}, new int[]{6, 2, 1}, "observer", 1));
        recipes.put("dropper", new CraftingRecipes.CraftRecipe(new String[]{"cobblestone", "redstone"}, new int[]{7, 1}, "dropper", 1));
        recipes.put("dispenser", new CraftingRecipes.CraftRecipe(new String[]{"cobblestone", "bow", "redstone"}, new int[]{7, 1, 1}, "dispenser", 1));
        recipes.put("hopper", new CraftingRecipes.CraftRecipe(new String[]{"iron_ingot", "chest"}, new int[]{5, 1}, "hopper", 1));
        recipes.put("lever", new CraftingRecipes.CraftRecipe(new String[]{"stick", "cobblestone"}, new int[]{1, 1}, "lever", 1));
        recipes.put("tripwire_hook", new CraftingRecipes.CraftRecipe(new String[]{"iron_ingot", "stick", "planks"}, new int[]{1, 1, 1}, "tripwire_hook", 2));
        recipes.put("daylight_detector", new CraftingRecipes.CraftRecipe(new String[]{"glass", "quartz", "slab"}, new int[]{3, 3, 3}, "daylight_detector", 1));
        recipes.put("target", new CraftingRecipes.CraftRecipe(new String[]{"redstone", "hay_block"}, new int[]{4, 1}, "target", 1));
        recipes.put("note_block", new CraftingRecipes.CraftRecipe(new String[]{"planks", "redstone"}, new int[]{8, 1}, "note_block", 1));
        recipes.put("jukebox", new CraftingRecipes.CraftRecipe(new String[]{"planks", "diamond"}, new int[]{8, 1}, "jukebox", 1));
        recipes.put("tnt", new CraftingRecipes.CraftRecipe(new String[]{"gunpowder", "sand"}, new int[]{5, 4}, "tnt", 1));
    }
}
