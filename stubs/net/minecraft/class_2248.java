// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2248 {
    /** Kinds: up to PLANT a block is replaceable, from HAND on it is a solid full block mined best with that tool. */
    static final int AIR = 0, FLUID = 1, PLANT = 2, DECOR = 3, HAND = 4, PICK = 5, AXE = 6, SHOVEL = 7, HOE = 8;

    /** The id path ("stone" of minecraft:stone). */
    final String path;
    final float hardness;
    final int kind;
    private final Map<String, class_2769<?>> properties = new LinkedHashMap<>();
    private final class_2680 defaultState;

    class_2248(String path, float hardness, int kind, class_2769<?>... properties) {
        this.path = path;
        this.hardness = hardness;
        this.kind = kind;
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (class_2769<?> p : properties) {
            this.properties.put(p.name, p);
            values.put(p, p.values.get(0));
        }
        defaultState = new class_2680(this, values);
    }

    public class_2680 method_9564() { return defaultState; }
    public unnamed.StateManager method_9595() { return properties::get; }

    /** Ores give their raw item, stone gives cobblestone, air and fluids nothing, the rest themselves. */
    public static List<class_1799> method_9609(class_2680 state, class_3218 world, class_2338 pos,
            class_2586 blockEntity, class_1297 breaker, class_1799 tool) {
        // Drops ignore tool and breaker here, so silk touch, fortune and wrong tools change
        // nothing; Minecraft uses the block's loot table.
        class_2248 block = state.method_26204();
        if (block.kind <= FLUID) return List.of();
        String drop = block.path;
        if (drop.equals("stone")) drop = "cobblestone";
        if (drop.equals("grass_block")) drop = "dirt";
        if (drop.endsWith("_ore")) {
            String ore = drop.replace("deepslate_", "").replace("_ore", "");
            drop = switch (ore) {
                case "iron", "gold", "copper" -> "raw_" + ore;
                case "lapis" -> "lapis_lazuli";
                case "nether_gold" -> "gold_nugget";
                case "nether_quartz" -> "quartz";
                default -> ore;
            };
        }
        class_1799 stack = new class_1799(class_7923.field_41178.method_63535(class_2960.method_60655("minecraft", drop)));
        return stack.method_7960() ? List.of() : List.of(stack);
    }

    boolean solid() { return kind >= HAND; }

    unnamed.Fluid fluid() {
        return path.equals("water") ? class_3612.field_15910 : path.equals("lava") ? class_3612.field_15908 : class_3612.EMPTY;
    }

    /** Furnace-like blocks and campfires keep a block entity. */
    class_2586 createBlockEntity() {
        return path.endsWith("campfire") ? new class_3924() : path.endsWith("furnace") || path.equals("smoker") ? new class_2609() : null;
    }

    @Override public String toString() { return "Block{minecraft:" + path + "}"; }
}
