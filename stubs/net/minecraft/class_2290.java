// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_2290 {
    private final class_6880<class_1792> item;
    private final unnamed.ComponentChanges components;
    public class_2290(class_6880<class_1792> item, unnamed.ComponentChanges components) { this.item = item; this.components = components; }
    public class_1799 method_9781(int count, boolean checkOverstack) {
        class_1799 stack = new class_1799(item.comp_349(), count);
        // Throws IllegalArgumentException here; Minecraft throws CommandSyntaxException.
        if (checkOverstack && count > stack.method_7914())
            throw new IllegalArgumentException("Can't give more than " + stack.method_7914() + " of " + item.comp_349());
        components.enchantments().forEach((name, level) -> stack.enchantments.put(
                class_7923.ENCHANTMENTS.method_10223(class_2960.method_60654(name)).orElseThrow(), (int) level));
        return stack;
    }
}
