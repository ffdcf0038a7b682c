// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_1890 {
    public static class_9304 method_57532(class_1799 stack) { return null; }
    public static int method_8203(class_6880<class_1887> enchantment, class_1309 entity) { return 0; }
}
