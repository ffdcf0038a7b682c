// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

/** Stand-in campfire: four cook slots; an item that cooks pops out cooked after 600 ticks. */
public class class_3924 extends class_2586 {
    private final class_2371<class_1799> items = class_2371.method_10213(4, class_1799.field_8037);
    private final int[] times = new int[4];

    public boolean method_17503(class_3218 world, class_1309 cook, class_1799 stack) {
        for (int i = 0; i < 4; i++) {
            if (!items.get(i).method_7960()) continue;
            class_1799 one = stack.method_7972();
            one.method_7939(1);
            stack.method_7934(1);
            items.set(i, one);
            times[i] = 0;
            return true;
        }
        return false;
    }
    public class_2371<class_1799> method_17505() { return items; }

    /**
     * Cooks whether or not lit; Minecraft only cooks on a lit campfire.
     */
    @Override void tick() {
        for (int i = 0; i < 4; i++) {
            class_1792 cooked = class_2609.smeltResult(items.get(i));
            if (cooked == null) times[i] = 0;
            if (cooked == null || ++times[i] < 600) continue;
            items.set(i, class_1799.field_8037);
            world.method_8649(new class_1542(world, pos.method_10263() + 0.5, pos.method_10264() + 1, pos.method_10260() + 0.5, new class_1799(cooked)));
        }
    }
}
