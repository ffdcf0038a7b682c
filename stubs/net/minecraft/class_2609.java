// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

import java.util.Collections;
import java.util.List;

/** Stand-in furnace: slot 0 input, 1 fuel, 2 output. Each fuel item burns 1600 ticks; an item smelts in 200. */
public class class_2609 extends class_2586 implements class_1263 {
    private final List<class_1799> slots = class_2371.method_10213(3, class_1799.field_8037);
    private int burn, progress;

    @Override public int method_5439() { return 3; }
    @Override public boolean method_5442() { return slots.stream().allMatch(class_1799::method_7960); }
    @Override public class_1799 method_5438(int slot) { return slots.get(slot); }
    @Override public class_1799 method_5434(int slot, int amount) { return class_1262.method_5430(slots, slot, amount); }
    @Override public class_1799 method_5441(int slot) { return class_1262.method_5428(slots, slot); }
    @Override public void method_5447(int slot, class_1799 stack) { slots.set(slot, stack); }
    @Override public void method_5431() { }
    /**
     * Minecraft also requires the player to be near the block; this stub allows any player.
     */
    @Override public boolean method_5443(class_1657 player) { return true; }
    @Override public void method_5448() { Collections.fill(slots, class_1799.field_8037); }

    @Override void tick() {
        class_1799 in = slots.get(0), fuel = slots.get(1), out = slots.get(2);
        class_1792 result = smeltResult(in);
        boolean canSmelt = result != null && (out.method_7960() || out.method_7909() == result && out.method_7947() < out.method_7914());
        // Any non-empty fuel stack burns 1600 ticks here and leaves no remainder, while Minecraft
        // takes the burn time from the item.
        if (burn == 0 && canSmelt && !fuel.method_7960()) {
            burn = 1600;
            take(1, fuel);
        }
        if (burn > 0) burn--;
        // Progress resets to 0 whenever smelting stops; Minecraft instead lowers it by 2 per tick
        // once the fuel runs out.
        progress = burn > 0 && canSmelt ? progress + 1 : 0;
        if (progress >= 200) {
            progress = 0;
            take(0, in);
            if (out.method_7960()) slots.set(2, new class_1799(result)); else out.method_7933(1);
        }
        class_2680 state = world.method_8320(pos);
        if (state.method_28498(class_2741.field_12548) && state.method_11654(class_2741.field_12548) != burn > 0) {
            world.method_8501(pos, state.method_11657(class_2741.field_12548, burn > 0));
        }
    }

    private void take(int slot, class_1799 stack) {
        stack.method_7934(1);
        if (stack.method_7960()) slots.set(slot, class_1799.field_8037);
    }

    /** What the input smelts (and cooks) into, by its id; null when it does not. */
    static class_1792 smeltResult(class_1799 input) {
        if (input.method_7960()) return null;
        String path = class_7923.field_41178.method_10221(input.method_7909()).method_12832();
        String out = path.endsWith("_log") ? "charcoal" : switch (path) {
            case "raw_iron", "raw_gold", "raw_copper" -> path.substring(4) + "_ingot";
            case "beef", "porkchop", "chicken", "mutton", "rabbit", "salmon", "cod" -> "cooked_" + path;
            case "potato" -> "baked_potato";
            case "ancient_debris" -> "netherite_scrap";
            case "sand" -> "glass";
            case "cobblestone" -> "stone";
            case "stone" -> "smooth_stone";
            case "clay_ball" -> "brick";
            case "netherrack" -> "nether_brick";
            case "clay" -> "terracotta";
            case "kelp" -> "dried_kelp";
            default -> null;
        };
        class_2960 id = out == null ? null : class_2960.method_60655("minecraft", out);
        return id != null && class_7923.field_41178.method_10250(id) ? class_7923.field_41178.method_63535(id) : null;
    }
}
