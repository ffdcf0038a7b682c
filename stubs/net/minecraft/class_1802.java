// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

/**
 * Item constants. Loading this class fills the item registry: air, a block item for every (non-air) block of the
 * block registry, every item the mod names by string, tools and armour of every tier; then sets the properties.
 */
public final class class_1802 {
    public static final class_1792 field_8087, field_8102, field_8107, field_8162, field_8229, field_8236, field_8255, field_8288, field_8810;

    private static final String NAMES = "acacia_door acacia_log acacia_planks activator_rail amethyst_shard ancient_debris andesite anvil armor_stand "
            + "arrow beacon beehive birch_door birch_log birch_planks blaze_powder blaze_rod bone bone_meal book bookshelf "
            + "bowl brewing_stand brick brick_slab brick_stairs brick_wall bricks brown_mushroom bucket cactus cake campfire "
            + "candle carrot_on_a_stick cartography_table carved_pumpkin cauldron chain charcoal cherry_log cherry_planks "
            + "chest chest_minecart chiseled_resin_bricks chiseled_sandstone chiseled_stone_bricks clay_ball clock coal "
            + "cobbled_deepslate cobblestone cobblestone_slab cobblestone_stairs cobblestone_wall cocoa_beans command_block "
            + "comparator compass composter conduit copper_ingot crafting_table creaking_heart crying_obsidian cut_sandstone "
            + "dark_oak_door dark_oak_log dark_oak_planks daylight_detector deepslate_bricks deepslate_tiles detector_rail "
            + "diamond diorite dirt dispenser dragon_egg dried_kelp_block dropper echo_shard egg emerald enchanting_table "
            + "end_crystal end_rod ender_chest ender_eye ender_pearl feather fermented_spider_eye fire_charge firework_rocket "
            + "fletching_table flint flower_pot furnace furnace_minecart ghast_tear glass glass_bottle glistering_melon_slice "
            + "glow_ink_sac glow_item_frame glowstone glowstone_dust gold_ingot gold_nugget granite grass_block gravel "
            + "green_dye grindstone gunpowder hay_block heart_of_the_sea heavy_weighted_pressure_plate honeycomb hopper "
            + "hopper_minecart ink_sac iron_bars iron_block iron_door iron_ingot iron_nugget iron_ore iron_trapdoor "
            + "item_frame jack_o_lantern jukebox jungle_door jungle_log jungle_planks kelp lantern lapis_lazuli lava_bucket "
            + "lead leather lectern lever light_weighted_pressure_plate lightning_rod lodestone loom magma_cream mangrove_log "
            + "mangrove_planks map milk_bucket minecart name_tag nautilus_shell nether_brick nether_brick_fence nether_bricks "
            + "nether_star netherite_ingot netherite_scrap netherrack note_block oak_boat oak_button oak_chest_boat oak_door "
            + "oak_fence oak_fence_gate oak_hanging_sign oak_log oak_planks oak_pressure_plate oak_sign oak_slab oak_stairs "
            + "oak_trapdoor observer obsidian painting pale_oak_boat pale_oak_button pale_oak_door pale_oak_fence "
            + "pale_oak_fence_gate pale_oak_log pale_oak_planks pale_oak_pressure_plate pale_oak_sign pale_oak_slab "
            + "pale_oak_stairs pale_oak_trapdoor paper piston polished_andesite polished_deepslate polished_diorite "
            + "polished_granite popped_chorus_fruit potion powered_rail pumpkin quartz rail raw_copper raw_gold raw_iron "
            + "recovery_compass red_bed red_mushroom red_sand red_sandstone red_wool redstone redstone_lamp redstone_torch "
            + "repeater resin_block resin_brick resin_brick_slab resin_brick_stairs resin_brick_wall resin_bricks resin_clump "
            + "respawn_anchor saddle sand sandstone sandstone_slab skeleton_skull slime_ball smithing_table smooth_stone "
            + "smooth_stone_slab snowball soul_campfire soul_lantern soul_sand soul_torch spawner spectral_arrow sponge "
            + "spruce_door spruce_log spruce_planks spyglass stick sticky_piston stone stone_brick_slab stone_brick_wall "
            + "stone_bricks stone_button stone_pressure_plate stone_slab stone_stairs stonecutter string stripped_oak_log "
            + "sugar sugar_cane target tipped_arrow tnt tnt_minecart torch totem_of_undying tripwire_hook warped_fungus "
            + "warped_fungus_on_a_stick water_bucket wet_sponge wheat wheat_seeds white_wool wither_skeleton_skull "
            + "writable_book";
    /** name nutrition saturation */
    private static final String FOOD = "apple 4 2.4 baked_potato 5 6 beef 3 1.8 beetroot 1 1.2 beetroot_soup 6 7.2 bread 5 6 carrot 3 3.6"
            + " chicken 2 1.2 chorus_fruit 4 2.4 cod 2 0.4 cooked_beef 8 12.8 cooked_chicken 6 7.2 cooked_cod 5 6 cooked_mutton 6 9.6"
            + " cooked_porkchop 8 12.8 cooked_rabbit 5 6 cooked_salmon 6 9.6 cookie 2 0.4 dried_kelp 1 0.6 enchanted_golden_apple 4 9.6"
            + " golden_apple 4 9.6 golden_carrot 6 14.4 melon_slice 2 1.2 mushroom_stew 6 7.2 mutton 2 1.2 poisonous_potato 2 1.2"
            + " porkchop 3 1.8 potato 1 0.6 pufferfish 1 0.2 pumpkin_pie 8 4.8 rabbit 3 1.8 rabbit_stew 10 12 rotten_flesh 4 0.8"
            + " salmon 2 0.4 spider_eye 2 3.2";
    /** name max-damage, for damageable items that are not tier tools or armour */
    private static final String DAMAGE = "bow 384 shield 336 elytra 432 crossbow 465 trident 250 mace 500 fishing_rod 64 shears 238"
            + " flint_and_steel 64 turtle_helmet 275 brush 64";
    private static final String[] TIERS = {"wooden", "stone", "iron", "golden", "diamond", "netherite"};
    private static final int[] TIER_DAMAGE = {59, 131, 250, 32, 1561, 2031}, SWORD = {3, 4, 5, 3, 6, 7}, AXE = {6, 8, 8, 6, 8, 9};
    private static final float[] TIER_SPEED = {2, 4, 6, 12, 8, 9};
    private static final String[] MATERIALS = {"leather", "chainmail", "iron", "golden", "diamond", "netherite"};
    private static final int[] MATERIAL_FACTOR = {5, 15, 15, 7, 33, 37};
    private static final String[] PIECES = {"helmet", "chestplate", "leggings", "boots"};
    private static final int[] PIECE_DAMAGE = {11, 16, 15, 13};

    static {
        field_8162 = add("air", new class_1792());
        // Each block whose default state is not air gets a block item here. In Minecraft some
        // blocks, such as water, lava and wall_torch, have no item of their own.
        for (class_2248 block : class_7923.field_41175)
            if (!block.method_9564().method_26215())
                class_2378.method_10230(class_7923.field_41178, class_7923.field_41175.method_10221(block), new class_1747(block));
        String[] food = FOOD.split(" "), damage = DAMAGE.split(" ");
        // These items get no durability, so carrot_on_a_stick and warped_fungus_on_a_stick never
        // break here and stack to 64. In Minecraft both wear out.
        for (String name : NAMES.split(" ")) add(name, new class_1792());
        for (int i = 0; i < food.length; i += 3)
            add(food[i], new class_1792()).components.put(class_9334.field_50075,
                    new class_4174(Integer.parseInt(food[i + 1]), Float.parseFloat(food[i + 2])));
        for (int i = 0; i < damage.length; i += 2) add(damage[i], new class_1792()).maxDamage = Integer.parseInt(damage[i + 1]);
        for (int t = 0; t < TIERS.length; t++) {
            for (String kind : new String[] {"pickaxe", "axe", "shovel", "hoe", "sword"}) {
                class_1792 tool = add(TIERS[t] + "_" + kind, new class_1792());
                tool.maxDamage = TIER_DAMAGE[t];
                tool.speed = TIER_SPEED[t];
                tool.mineable = switch (kind) {
                    case "pickaxe" -> class_3481.field_33715;
                    case "axe" -> class_3481.field_33713;
                    case "shovel" -> class_3481.field_33716;
                    case "hoe" -> class_3481.field_33714;
                    default -> null;
                };
                // Pickaxes and shovels get no attack-damage modifier, and no tool gets an
                // attack-speed modifier, though Minecraft gives them these.
                int attack = kind.equals("sword") ? SWORD[t] : kind.equals("axe") ? AXE[t] : 0;
                if (attack > 0) tool.components.put(class_9334.field_49636, new class_9285(java.util.List.of(new class_9285.class_9287(
                        class_5134.field_23721, () -> attack, slot -> slot == class_1304.field_6173))));
            }
            for (int p = 0; p < PIECES.length; p++) add(MATERIALS[t] + "_" + PIECES[p], new class_1792()).maxDamage = MATERIAL_FACTOR[t] * PIECE_DAMAGE[p];
        }
        for (class_1792 item : class_7923.field_41178) {
            String path = class_7923.field_41178.method_10221(item).method_12832();
            if (item.maxDamage > 0 || path.equals("totem_of_undying")) item.maxCount = 1;
            else if (path.endsWith("bucket") || path.endsWith("_sign") || path.equals("ender_pearl") || path.equals("egg")) item.maxCount = 16;
        }
        field_8087 = get("tipped_arrow");
        field_8102 = get("bow");
        field_8107 = get("arrow");
        field_8229 = get("bread");
        field_8236 = get("spectral_arrow");
        field_8255 = get("shield");
        field_8288 = get("totem_of_undying");
        field_8810 = get("torch");
    }

    /** Registers the item under minecraft:name unless that id already has one; returns the registered item. */
    private static class_1792 add(String name, class_1792 item) {
        class_1792 old = get(name);
        return old != null ? old : class_2378.method_10230(class_7923.field_41178, class_2960.method_60654(name), item);
    }

    private static class_1792 get(String name) {
        return ((class_7923.Reg<class_1792>) class_7923.field_41178).get(class_2960.method_60654(name));
    }
}
