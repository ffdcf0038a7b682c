// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_1262 {
    public static class_1799 method_5430(java.util.List<class_1799> stacks, int slot, int amount) { return null; }
    public static class_1799 method_5428(java.util.List<class_1799> stacks, int slot) { return null; }
}
