// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_1262 {
    public static class_1799 method_5430(java.util.List<class_1799> stacks, int slot, int amount) {
        class_1799 stack = stacks.get(slot);
        if (stack.method_7960() || amount <= 0) return class_1799.field_8037;
        class_1799 part = stack.method_7972();
        part.method_7939(Math.min(amount, stack.method_7947()));
        stack.method_7934(part.method_7947());
        return part;
    }
    public static class_1799 method_5428(java.util.List<class_1799> stacks, int slot) { return stacks.set(slot, class_1799.field_8037); }
}
