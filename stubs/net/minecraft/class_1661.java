// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

/** Player inventory: slots 0-35 main (0-8 hotbar), 36-39 armour, 40 offhand. */
public class class_1661 extends class_1277 {
    public final class_1657 field_7546;
    public class_1661(class_1657 player) { super(41); field_7546 = player; }
    public java.util.List<class_1799> method_67533() { return stacks.subList(0, 36); }
    /** Merges into equal main stacks, then fills empty main slots; shrinks the stack; true only if all of it went in. */
    public boolean method_7394(class_1799 stack) {
        // The offhand is never merged into, unlike Minecraft, which tries main hand and offhand
        // first.
        for (int i = 0; i < 36 && !stack.method_7960(); i++) {
            class_1799 s = stacks.get(i);
            int room = s.method_7914() - s.method_7947();
            if (!s.method_7960() && class_1799.method_31577(s, stack) && room > 0) {
                int n = Math.min(room, stack.method_7947());
                s.method_7933(n);
                stack.method_7934(n);
            }
        }
        for (int i = 0; i < 36 && !stack.method_7960(); i++) {
            if (!stacks.get(i).method_7960()) continue;
            class_1799 part = stack.method_7972();
            part.method_7939(Math.min(stack.method_7947(), stack.method_7914()));
            stacks.set(i, part);
            stack.method_7934(part.method_7947());
        }
        return stack.method_7960();
    }
}
