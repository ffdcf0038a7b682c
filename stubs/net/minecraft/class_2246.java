// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

import static net.minecraft.class_2248.*;

/**
 * The block constants. Each field's id follows its role in the mod's callers (the air variants, the water source,
 * the torches, the crafting table, and BlockCatalog's furnace, container, log, ore and natural-terrain sets).
 * Every block is registered in class_7923.field_41175 under "minecraft:<path>" when this class initialises.
 */
public final class class_2246 {
    private static final class_2769<class_2350> FACING = class_2244.field_11177;
    private static final class_2769<Boolean> LIT = class_2741.field_12548;

    // Air variants and the water source block.
    public static final class_2248 field_10124 = b("air", 0, AIR);
    public static final class_2248 field_10543 = b("cave_air", 0, AIR);
    public static final class_2248 field_10243 = b("void_air", 0, AIR);
    public static final class_2248 field_10382 = b("water", 100, FLUID);
    // Natural terrain (BlockCatalog.NATURAL_BLOCKS, in its order).
    public static final class_2248 field_10164 = b("lava", 100, FLUID);
    public static final class_2248 field_9987 = b("short_grass", 0, PLANT);
    public static final class_2248 field_10219 = b("grass_block", 0.6f, SHOVEL);
    public static final class_2248 field_10566 = b("dirt", 0.5f, SHOVEL);
    public static final class_2248 field_10340 = b("stone", 1.5f, PICK);
    public static final class_2248 field_28888 = b("deepslate", 3, PICK);
    public static final class_2248 field_10255 = b("gravel", 0.6f, SHOVEL);
    public static final class_2248 field_10102 = b("sand", 0.5f, SHOVEL);
    public static final class_2248 field_10534 = b("red_sand", 0.5f, SHOVEL);
    public static final class_2248 field_10460 = b("clay", 0.6f, SHOVEL);
    /**
     * Snow has no layers property here, while Minecraft's snow block state holds one to eight
     * layers.
     */
    public static final class_2248 field_10477 = b("snow", 0.1f, PLANT);
    public static final class_2248 field_10491 = b("snow_block", 0.2f, SHOVEL);
    public static final class_2248 field_10295 = b("ice", 0.5f, PICK);
    /**
     * Tall grass and large fern lack the half property that Minecraft uses to tell the lower block
     * of a two-block plant from the upper one.
     */
    public static final class_2248 field_10214 = b("tall_grass", 0, PLANT);
    public static final class_2248 field_10479 = b("fern", 0, PLANT);
    public static final class_2248 field_10112 = b("large_fern", 0, PLANT);
    public static final class_2248 field_10313 = b("dead_bush", 0, PLANT);
    public static final class_2248 field_10428 = b("coarse_dirt", 0.5f, SHOVEL);
    public static final class_2248 field_10376 = b("podzol", 0.5f, SHOVEL);
    public static final class_2248 field_10238 = b("mycelium", 0.6f, SHOVEL);
    public static final class_2248 field_10515 = b("rooted_dirt", 0.5f, SHOVEL);
    public static final class_2248 field_10471 = b("mud", 0.5f, SHOVEL);
    public static final class_2248 field_10114 = b("granite", 1.5f, PICK);
    public static final class_2248 field_22090 = b("diorite", 1.5f, PICK);
    public static final class_2248 field_22091 = b("andesite", 1.5f, PICK);
    public static final class_2248 field_23869 = b("tuff", 1.5f, PICK);
    public static final class_2248 field_28049 = b("calcite", 0.75f, PICK);
    public static final class_2248 field_27114 = b("netherrack", 0.4f, PICK);
    public static final class_2248 field_27165 = b("dandelion", 0, DECOR);
    public static final class_2248 field_10474 = b("poppy", 0, DECOR);
    public static final class_2248 field_10508 = b("blue_orchid", 0, DECOR);
    public static final class_2248 field_10115 = b("allium", 0, DECOR);
    public static final class_2248 field_10182 = b("azure_bluet", 0, DECOR);
    public static final class_2248 field_10449 = b("oxeye_daisy", 0, DECOR);
    public static final class_2248 field_10086 = b("cornflower", 0, DECOR);
    public static final class_2248 field_10226 = b("lily_of_the_valley", 0, DECOR);
    public static final class_2248 field_10573 = b("red_tulip", 0, DECOR);
    public static final class_2248 field_10270 = b("orange_tulip", 0, DECOR);
    public static final class_2248 field_10048 = b("white_tulip", 0, DECOR);
    public static final class_2248 field_10156 = b("pink_tulip", 0, DECOR);
    public static final class_2248 field_10315 = b("sandstone", 0.8f, PICK);
    public static final class_2248 field_10554 = b("red_sandstone", 0.8f, PICK);
    public static final class_2248 field_9995 = b("moss_block", 0.1f, HOE);
    public static final class_2248 field_10548 = b("seagrass", 0, PLANT);
    // Ores and their deepslate forms, then the three single ores.
    public static final class_2248 field_10418 = b("coal_ore", 3, PICK);
    public static final class_2248 field_29219 = b("deepslate_coal_ore", 4.5f, PICK);
    public static final class_2248 field_10212 = b("iron_ore", 3, PICK);
    public static final class_2248 field_29027 = b("deepslate_iron_ore", 4.5f, PICK);
    public static final class_2248 field_27120 = b("copper_ore", 3, PICK);
    public static final class_2248 field_29221 = b("deepslate_copper_ore", 4.5f, PICK);
    public static final class_2248 field_10571 = b("gold_ore", 3, PICK);
    public static final class_2248 field_29026 = b("deepslate_gold_ore", 4.5f, PICK);
    public static final class_2248 field_10080 = b("redstone_ore", 3, PICK);
    public static final class_2248 field_29030 = b("deepslate_redstone_ore", 4.5f, PICK);
    public static final class_2248 field_10090 = b("lapis_ore", 3, PICK);
    public static final class_2248 field_29028 = b("deepslate_lapis_ore", 4.5f, PICK);
    public static final class_2248 field_10442 = b("diamond_ore", 3, PICK);
    public static final class_2248 field_29029 = b("deepslate_diamond_ore", 4.5f, PICK);
    public static final class_2248 field_10013 = b("emerald_ore", 3, PICK);
    public static final class_2248 field_29220 = b("deepslate_emerald_ore", 4.5f, PICK);
    public static final class_2248 field_22109 = b("nether_gold_ore", 3, PICK);
    public static final class_2248 field_23077 = b("ancient_debris", 30, PICK);
    public static final class_2248 field_10213 = b("nether_quartz_ore", 3, PICK);
    // Logs, woods and stripped logs of the nine trees, then the two nether stems.
    public static final class_2248 field_10431 = b("oak_log", 2, AXE);
    public static final class_2248 field_10511 = b("spruce_log", 2, AXE);
    public static final class_2248 field_10037 = b("birch_log", 2, AXE);
    public static final class_2248 field_10306 = b("jungle_log", 2, AXE);
    public static final class_2248 field_10533 = b("acacia_log", 2, AXE);
    public static final class_2248 field_10010 = b("dark_oak_log", 2, AXE);
    public static final class_2248 field_37545 = b("mangrove_log", 2, AXE);
    public static final class_2248 field_42729 = b("cherry_log", 2, AXE);
    public static final class_2248 field_54715 = b("pale_oak_log", 2, AXE);
    public static final class_2248 field_10126 = b("oak_wood", 2, AXE);
    public static final class_2248 field_10307 = b("spruce_wood", 2, AXE);
    public static final class_2248 field_10155 = b("birch_wood", 2, AXE);
    public static final class_2248 field_10303 = b("jungle_wood", 2, AXE);
    public static final class_2248 field_9999 = b("acacia_wood", 2, AXE);
    public static final class_2248 field_10178 = b("dark_oak_wood", 2, AXE);
    public static final class_2248 field_37549 = b("mangrove_wood", 2, AXE);
    public static final class_2248 field_42733 = b("cherry_wood", 2, AXE);
    public static final class_2248 field_54734 = b("pale_oak_wood", 2, AXE);
    public static final class_2248 field_10519 = b("stripped_oak_log", 2, AXE);
    public static final class_2248 field_10436 = b("stripped_spruce_log", 2, AXE);
    public static final class_2248 field_10366 = b("stripped_birch_log", 2, AXE);
    public static final class_2248 field_10254 = b("stripped_jungle_log", 2, AXE);
    public static final class_2248 field_10622 = b("stripped_acacia_log", 2, AXE);
    public static final class_2248 field_10244 = b("stripped_dark_oak_log", 2, AXE);
    public static final class_2248 field_42732 = b("stripped_mangrove_log", 2, AXE);
    public static final class_2248 field_37548 = b("stripped_cherry_log", 2, AXE);
    public static final class_2248 field_54716 = b("stripped_pale_oak_log", 2, AXE);
    public static final class_2248 field_22118 = b("crimson_stem", 2, AXE);
    public static final class_2248 field_22111 = b("warped_stem", 2, AXE);
    // Crafting table, furnaces, containers.
    public static final class_2248 field_9980 = b("crafting_table", 2.5f, AXE);
    public static final class_2248 field_10181 = b("furnace", 3.5f, PICK, FACING, LIT);
    public static final class_2248 field_16333 = b("smoker", 3.5f, PICK, FACING, LIT);
    public static final class_2248 field_16334 = b("blast_furnace", 3.5f, PICK, FACING, LIT);
    /**
     * Chests get only a facing here. Minecraft's chests also have a type, which joins two into a
     * double chest, and a waterlogged property.
     */
    public static final class_2248 field_10034 = b("chest", 2.5f, AXE, FACING);
    public static final class_2248 field_10380 = b("trapped_chest", 2.5f, AXE, FACING);
    /**
     * Barrels take only the four horizontal facings and have no open property here. In Minecraft
     * they can face all six directions.
     */
    public static final class_2248 field_16328 = b("barrel", 2.5f, AXE, FACING);
    public static final class_2248 field_10443 = b("ender_chest", 22.5f, PICK, FACING);
    /**
     * Shulker boxes of every colour likewise face only the four sides here, where Minecraft lets
     * them face up and down too.
     */
    public static final class_2248 field_10603 = b("shulker_box", 2, PICK, FACING);
    public static final class_2248 field_10199 = b("white_shulker_box", 2, PICK, FACING);
    public static final class_2248 field_10407 = b("orange_shulker_box", 2, PICK, FACING);
    public static final class_2248 field_10063 = b("magenta_shulker_box", 2, PICK, FACING);
    public static final class_2248 field_10203 = b("light_blue_shulker_box", 2, PICK, FACING);
    public static final class_2248 field_10600 = b("yellow_shulker_box", 2, PICK, FACING);
    public static final class_2248 field_10275 = b("lime_shulker_box", 2, PICK, FACING);
    public static final class_2248 field_10051 = b("pink_shulker_box", 2, PICK, FACING);
    public static final class_2248 field_10140 = b("gray_shulker_box", 2, PICK, FACING);
    public static final class_2248 field_10320 = b("light_gray_shulker_box", 2, PICK, FACING);
    public static final class_2248 field_10532 = b("cyan_shulker_box", 2, PICK, FACING);
    public static final class_2248 field_10268 = b("purple_shulker_box", 2, PICK, FACING);
    public static final class_2248 field_10605 = b("blue_shulker_box", 2, PICK, FACING);
    public static final class_2248 field_10373 = b("brown_shulker_box", 2, PICK, FACING);
    public static final class_2248 field_10055 = b("green_shulker_box", 2, PICK, FACING);
    public static final class_2248 field_10068 = b("red_shulker_box", 2, PICK, FACING);
    public static final class_2248 field_10371 = b("black_shulker_box", 2, PICK, FACING);
    // Torches.
    public static final class_2248 field_10336 = b("torch", 0, DECOR);
    public static final class_2248 field_10099 = reg(new class_2555("wall_torch"));

    // Blocks the world and the commands need that the mod names only by id.
    static final class_2248 BEDROCK = b("bedrock", -1, PICK);
    static {
        b("cobblestone", 2, PICK); b("cobbled_deepslate", 3.5f, PICK); b("stone_bricks", 1.5f, PICK); b("bricks", 2, PICK);
        b("smooth_stone", 2, PICK); b("obsidian", 50, PICK); b("glass", 0.3f, HAND); b("ladder", 0.4f, DECOR, FACING);
        // Campfires get only facing and lit, without the signal-fire and waterlogged properties
        // that Minecraft gives them.
        b("campfire", 2, AXE, FACING, LIT); b("soul_campfire", 2, AXE, FACING, LIT);
        // The blueprints' other blocks.
        b("glass_pane", 0.3f, HAND); b("iron_bars", 5, PICK); b("lantern", 3.5f, DECOR); b("hay_block", 0.5f, HOE);
        b("white_wool", 0.8f, HAND); b("bookshelf", 1.5f, AXE); b("anvil", 5, PICK); b("cauldron", 2, PICK);
        b("brewing_stand", 0.5f, PICK); b("cobblestone_wall", 2, PICK); b("composter", 0.6f, AXE);
        b("stone_slab", 2, PICK); b("enchanting_table", 5, PICK); b("farmland", 0.6f, SHOVEL);
        b("oak_fence_gate", 2, AXE); b("smithing_table", 2.5f, AXE);
        for (String wood : new String[] {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "pale_oak"}) {
            // Stairs get only a facing here, and slabs and fences get no property at all.
            // Minecraft's stairs also have half and shape, its slabs a bottom, top or double type,
            // and its fences four connection sides.
            b(wood + "_planks", 2, AXE); b(wood + "_stairs", 2, AXE, FACING); b(wood + "_slab", 2, AXE); b(wood + "_fence", 2, AXE);
            reg(new class_2397(wood + "_leaves"));
            reg(new class_2323(wood + "_door"));
        }
        for (String color : new String[] {"white", "red", "blue"}) reg(new class_2244(color + "_bed"));
    }

    private static class_2248 b(String path, float hardness, int kind, class_2769<?>... properties) {
        return reg(new class_2248(path, hardness, kind, properties));
    }
    private static class_2248 reg(class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", block.path), block);
    }
}
