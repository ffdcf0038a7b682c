// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_7924 {
    private static final class_2960 ROOT = class_2960.method_60654("root");
    public static final class_5321<class_2378<class_1887>> field_41265 = new class_5321<>(ROOT, class_2960.method_60654("enchantment"));
    public static final class_5321<class_2378<class_1299<?>>> field_41266 = new class_5321<>(ROOT, class_2960.method_60654("entity_type"));
}
