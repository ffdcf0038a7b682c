// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_1890 {
    public static class_9304 method_57532(class_1799 stack) { return new class_9304(stack.enchantments); }
    /** Highest level of the enchantment over the entity's equipment. */
    public static int method_8203(class_6880<class_1887> enchantment, class_1309 entity) {
        int level = 0;
        for (class_1304 slot : class_1304.values()) level = Math.max(level, entity.method_6118(slot).enchantments.getInt(enchantment));
        return level;
    }
}
