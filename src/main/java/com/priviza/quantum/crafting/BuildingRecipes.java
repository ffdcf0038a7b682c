/*
 * Fills a caller-supplied map with recipe entries keyed by name, each a CraftRecipe with parallel
 * ingredient and count arrays, the produced item and the yield of one craft. The class only writes
 * into the map it is given; ChainCraftTask's resolver later reads these same fields, crafting
 * ceil(requested / yield) times and multiplying each ingredient count by that number.
 */
package com.priviza.quantum.crafting;

import com.priviza.quantum.crafting.CraftingRecipes.CraftRecipe;

import java.util.Map;

/**
 * Building and decorative recipes: doors, trapdoors, fences, slabs, stairs,
 * walls, pressure plates, buttons, bricks, sandstone variants, smooth stone,
 * polished stone, deepslate, buckets, minecarts, rails, boats, saddle, and
 * resin blocks.
 */
final class BuildingRecipes {
    /**
     * The private constructor keeps this holder of the static register method from being
     * instantiated.
     */
    private BuildingRecipes() {}

    /**
     * Map.put replaces any entry already stored under the same key, so whichever registration
     * writes a key last wins. Each counts[j] is the amount of ingredients[j] used per single
     * craft, and the last argument is how many items one craft yields.
     */
    static void register(Map<String, CraftRecipe> recipes) {
        // Doors
        recipes.put("oak_door",         new CraftRecipe(new String[]{"oak_planks"},    new int[]{6}, "oak_door", 3));
        recipes.put("spruce_door",      new CraftRecipe(new String[]{"spruce_planks"}, new int[]{6}, "spruce_door", 3));
        recipes.put("birch_door",       new CraftRecipe(new String[]{"birch_planks"},  new int[]{6}, "birch_door", 3));
        recipes.put("jungle_door",      new CraftRecipe(new String[]{"jungle_planks"}, new int[]{6}, "jungle_door", 3));
        recipes.put("acacia_door",      new CraftRecipe(new String[]{"acacia_planks"}, new int[]{6}, "acacia_door", 3));
        recipes.put("dark_oak_door",    new CraftRecipe(new String[]{"dark_oak_planks"}, new int[]{6}, "dark_oak_door", 3));
        recipes.put("pale_oak_door",   new CraftRecipe(new String[]{"pale_oak_planks"}, new int[]{6}, "pale_oak_door", 3));
        recipes.put("iron_door",        new CraftRecipe(new String[]{"iron_ingot"},    new int[]{6}, "iron_door", 3));
        // The generic key "door" uses the ingredient "planks" but always produces oak_door. In
        // ChainCraftTask's countInSim, "planks" also matches inventory keys ending in "planks",
        // such as "spruce_planks", so any plank type is counted toward it.
        recipes.put("door",             new CraftRecipe(new String[]{"planks"},        new int[]{6}, "oak_door", 3));

        // Trapdoors
        recipes.put("oak_trapdoor",     new CraftRecipe(new String[]{"oak_planks"},    new int[]{6}, "oak_trapdoor", 2));
        recipes.put("pale_oak_trapdoor",new CraftRecipe(new String[]{"pale_oak_planks"},new int[]{6}, "pale_oak_trapdoor", 2));
        // Iron trapdoors yield 1 per craft, unlike the wooden ones, so asking for 3 needs
        // ceil(3/1) = 3 crafts and 12 iron ingots.
        recipes.put("iron_trapdoor",    new CraftRecipe(new String[]{"iron_ingot"},    new int[]{4}, "iron_trapdoor", 1));
        recipes.put("trapdoor",         new CraftRecipe(new String[]{"planks"},        new int[]{6}, "oak_trapdoor", 2));

        // Fences
        recipes.put("oak_fence",      new CraftRecipe(new String[]{"oak_planks", "stick"},  new int[]{4, 2}, "oak_fence", 3));
        recipes.put("pale_oak_fence", new CraftRecipe(new String[]{"pale_oak_planks", "stick"},new int[]{4, 2}, "pale_oak_fence", 3));
        recipes.put("fence",          new CraftRecipe(new String[]{"planks", "stick"},        new int[]{4, 2}, "oak_fence", 3));
        // Fence ingredients pair a block with an item, so "nether_bricks" (4 per craft) and
        // "nether_brick" (2 per craft) are separate entries. For 12 fences the resolver needs
        // ceil(12/6) = 2 crafts, which uses 8 blocks and 4 items.
        recipes.put("nether_brick_fence", new CraftRecipe(new String[]{"nether_bricks", "nether_brick"}, new int[]{4, 2}, "nether_brick_fence", 6));

        // Fence gates
        recipes.put("oak_fence_gate",      new CraftRecipe(new String[]{"stick", "oak_planks"},     new int[]{4, 2}, "oak_fence_gate", 1));
        recipes.put("pale_oak_fence_gate", new CraftRecipe(new String[]{"stick", "pale_oak_planks"},new int[]{4, 2}, "pale_oak_fence_gate", 1));
        recipes.put("fence_gate",          new CraftRecipe(new String[]{"stick", "planks"},         new int[]{4, 2}, "oak_fence_gate", 1));

        // Slabs
        recipes.put("oak_slab",            new CraftRecipe(new String[]{"oak_planks"},     new int[]{3}, "oak_slab", 6));
        recipes.put("pale_oak_slab",       new CraftRecipe(new String[]{"pale_oak_planks"},new int[]{3}, "pale_oak_slab", 6));
        recipes.put("slab",                new CraftRecipe(new String[]{"planks"},         new int[]{3}, "oak_slab", 6));
        recipes.put("stone_slab",          new CraftRecipe(new String[]{"stone"},          new int[]{3}, "stone_slab", 6));
        recipes.put("cobblestone_slab",    new CraftRecipe(new String[]{"cobblestone"},    new int[]{3}, "cobblestone_slab", 6));
        recipes.put("brick_slab",          new CraftRecipe(new String[]{"bricks"},         new int[]{3}, "brick_slab", 6));

        // Stairs
        recipes.put("oak_stairs",          new CraftRecipe(new String[]{"oak_planks"},     new int[]{6}, "oak_stairs", 4));
        recipes.put("pale_oak_stairs",     new CraftRecipe(new String[]{"pale_oak_planks"},new int[]{6}, "pale_oak_stairs", 4));
        recipes.put("stairs",              new CraftRecipe(new String[]{"planks"},         new int[]{6}, "oak_stairs", 4));
        recipes.put("stone_stairs",        new CraftRecipe(new String[]{"stone"},          new int[]{6}, "stone_stairs", 4));
        recipes.put("cobblestone_stairs",  new CraftRecipe(new String[]{"cobblestone"},    new int[]{6}, "cobblestone_stairs", 4));
        recipes.put("brick_stairs",        new CraftRecipe(new String[]{"bricks"},         new int[]{6}, "brick_stairs", 4));

        // Walls
        recipes.put("cobblestone_wall",    new CraftRecipe(new String[]{"cobblestone"},    new int[]{6}, "cobblestone_wall", 6));
        recipes.put("stone_brick_wall",    new CraftRecipe(new String[]{"stone_bricks"},   new int[]{6}, "stone_brick_wall", 6));
        recipes.put("brick_wall",          new CraftRecipe(new String[]{"bricks"},         new int[]{6}, "brick_wall", 6));

        // Pressure plates
        recipes.put("stone_pressure_plate",          new CraftRecipe(new String[]{"stone"},       new int[]{2}, "stone_pressure_plate", 1));
        recipes.put("oak_pressure_plate",            new CraftRecipe(new String[]{"oak_planks"},  new int[]{2}, "oak_pressure_plate", 1));
        recipes.put("pale_oak_pressure_plate",       new CraftRecipe(new String[]{"pale_oak_planks"}, new int[]{2}, "pale_oak_pressure_plate", 1));
        recipes.put("heavy_weighted_pressure_plate", new CraftRecipe(new String[]{"iron_ingot"},  new int[]{2}, "heavy_weighted_pressure_plate", 1));
        recipes.put("light_weighted_pressure_plate", new CraftRecipe(new String[]{"gold_ingot"},  new int[]{2}, "light_weighted_pressure_plate", 1));

        // Buttons
        recipes.put("stone_button",    new CraftRecipe(new String[]{"stone"},       new int[]{1}, "stone_button", 1));
        recipes.put("oak_button",      new CraftRecipe(new String[]{"oak_planks"},  new int[]{1}, "oak_button", 1));
        recipes.put("pale_oak_button", new CraftRecipe(new String[]{"pale_oak_planks"}, new int[]{1}, "pale_oak_button", 1));

        // Blocks / bricks
        recipes.put("stone_bricks",        new CraftRecipe(new String[]{"stone"},          new int[]{4}, "stone_bricks", 4));
        // The input "brick" is the item and the output "bricks" is the block. The two keys differ
        // only by the trailing "s", and neither name ends with the other, so the suffix matching
        // treats them as distinct.
        recipes.put("bricks",              new CraftRecipe(new String[]{"brick"},          new int[]{4}, "bricks", 1));
        recipes.put("sandstone",           new CraftRecipe(new String[]{"sand"},           new int[]{4}, "sandstone", 1));
        recipes.put("red_sandstone",       new CraftRecipe(new String[]{"red_sand"},       new int[]{4}, "red_sandstone", 1));
        recipes.put("cut_sandstone",       new CraftRecipe(new String[]{"sandstone"},      new int[]{4}, "cut_sandstone", 4));
        recipes.put("chiseled_sandstone",  new CraftRecipe(new String[]{"sandstone_slab"}, new int[]{2}, "chiseled_sandstone", 1));
        // Smooth stone is a one-for-one recipe here: each craft turns 1 stone into 1 smooth_stone.
        recipes.put("smooth_stone",        new CraftRecipe(new String[]{"stone"},          new int[]{1}, "smooth_stone", 1));

        // Polished stones
        recipes.put("polished_granite",    new CraftRecipe(new String[]{"granite"},        new int[]{4}, "polished_granite", 4));
        recipes.put("polished_diorite",    new CraftRecipe(new String[]{"diorite"},        new int[]{4}, "polished_diorite", 4));
        recipes.put("polished_andesite",   new CraftRecipe(new String[]{"andesite"},       new int[]{4}, "polished_andesite", 4));
        recipes.put("polished_deepslate",  new CraftRecipe(new String[]{"cobbled_deepslate"}, new int[]{4}, "polished_deepslate", 4));
        // Deepslate forms a three-level chain. For 4 deepslate_tiles with none of the
        // intermediates held, the resolver appends polished_deepslate (4), then deepslate_bricks
        // (4), then deepslate_tiles (4), using only 4 cobbled_deepslate. That stays within the
        // resolver's depth limit of 4.
        recipes.put("deepslate_bricks",    new CraftRecipe(new String[]{"polished_deepslate"}, new int[]{4}, "deepslate_bricks", 4));
        recipes.put("deepslate_tiles",     new CraftRecipe(new String[]{"deepslate_bricks"}, new int[]{4}, "deepslate_tiles", 4));

        // Buckets
        recipes.put("bucket",         new CraftRecipe(new String[]{"iron_ingot"}, new int[]{3}, "bucket", 1));
        // Filled buckets take one empty bucket each, so a water_bucket request with no bucket in
        // inventory first chains the bucket recipe (3 iron ingots).
        recipes.put("water_bucket",   new CraftRecipe(new String[]{"bucket"},     new int[]{1}, "water_bucket", 1));
        recipes.put("lava_bucket",    new CraftRecipe(new String[]{"bucket"},     new int[]{1}, "lava_bucket", 1));

        // Minecarts and rails
        recipes.put("minecart",         new CraftRecipe(new String[]{"iron_ingot"},               new int[]{5}, "minecart", 1));
        // Minecart variants take one component plus one minecart. If no minecart is held, the
        // resolver first appends a minecart step costing 5 iron ingots.
        recipes.put("chest_minecart",   new CraftRecipe(new String[]{"chest", "minecart"},        new int[]{1, 1}, "chest_minecart", 1));
        recipes.put("hopper_minecart",  new CraftRecipe(new String[]{"hopper", "minecart"},       new int[]{1, 1}, "hopper_minecart", 1));
        recipes.put("tnt_minecart",     new CraftRecipe(new String[]{"tnt", "minecart"},          new int[]{1, 1}, "tnt_minecart", 1));
        recipes.put("furnace_minecart", new CraftRecipe(new String[]{"furnace", "minecart"},      new int[]{1, 1}, "furnace_minecart", 1));
        // Rails yield 16 per craft. A request for 20 rails gives ceil(20/16) = 2 crafts, which use
        // 12 iron ingots and 2 sticks and produce 32 rails.
        recipes.put("rail",             new CraftRecipe(new String[]{"iron_ingot", "stick"},      new int[]{6, 1}, "rail", 16));
        recipes.put("powered_rail",     new CraftRecipe(new String[]{"gold_ingot", "stick", "redstone"}, new int[]{6, 1, 1}, "powered_rail", 6));
        // The detector rail consumes a stone_pressure_plate, which has its own entry above. A
        // missing plate can therefore be chained from 2 stone before the rail is crafted.
        recipes.put("detector_rail",    new CraftRecipe(new String[]{"iron_ingot", "stone_pressure_plate", "redstone"}, new int[]{6, 1, 1}, "detector_rail", 6));
        recipes.put("activator_rail",   new CraftRecipe(new String[]{"iron_ingot", "stick", "redstone_torch"}, new int[]{6, 2, 1}, "activator_rail", 6));

        // Boats (incl. PaleOak)
        recipes.put("oak_boat",       new CraftRecipe(new String[]{"oak_planks"},         new int[]{5}, "oak_boat", 1));
        recipes.put("pale_oak_boat",  new CraftRecipe(new String[]{"pale_oak_planks"},    new int[]{5}, "pale_oak_boat", 1));
        // Like "door" and "slab", the generic "boat" key accepts any matching planks but always
        // outputs oak_boat.
        recipes.put("boat",           new CraftRecipe(new String[]{"planks"},             new int[]{5}, "oak_boat", 1));
        // The chest boat needs an oak_boat as an input, so without one the resolver places an
        // oak_boat step (5 oak planks) ahead of it.
        recipes.put("oak_chest_boat", new CraftRecipe(new String[]{"oak_boat", "chest"},  new int[]{1, 1}, "oak_chest_boat", 1));

        // Saddle, blocks, resin
        recipes.put("saddle",         new CraftRecipe(new String[]{"leather", "iron_ingot"}, new int[]{3, 1}, "saddle", 1));
        // A resin block takes 9 resin clumps per craft and yields 1. creaking_heart below consumes
        // one of these blocks plus 2 pale_oak_log.
        recipes.put("resin_block",    new CraftRecipe(new String[]{"resin_clump"},         new int[]{9}, "resin_block", 1));
        recipes.put("creaking_heart", new CraftRecipe(new String[]{"pale_oak_log", "resin_block"}, new int[]{2, 1}, "creaking_heart", 1));
        recipes.put("resin_bricks",   new CraftRecipe(new String[]{"resin_brick"},         new int[]{4}, "resin_bricks", 1));
        recipes.put("resin_brick_slab",  new CraftRecipe(new String[]{"resin_bricks"}, new int[]{3}, "resin_brick_slab", 6));
        recipes.put("resin_brick_stairs",new CraftRecipe(new String[]{"resin_bricks"}, new int[]{6}, "resin_brick_stairs", 4));
        recipes.put("resin_brick_wall",  new CraftRecipe(new String[]{"resin_bricks"}, new int[]{6}, "resin_brick_wall", 6));
        // Resin recipes nest several levels deep. One chiseled_resin_bricks needs 2 slabs, which
        // is ceil(2/6) = 1 slab craft using 3 resin_bricks. Those bricks need ceil(3/1) = 3 brick
        // crafts, which use 12 resin_brick.
        recipes.put("chiseled_resin_bricks",
                                      new CraftRecipe(new String[]{"resin_brick_slab"}, new int[]{2}, "chiseled_resin_bricks", 1));
    }
}
