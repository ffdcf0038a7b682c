// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_2248 {
    public class_2680 method_9564() { return null; }
    public unnamed.StateManager method_9595() { return null; }
    public static java.util.List<class_1799> method_9609(class_2680 state, class_3218 world, class_2338 pos,
            class_2586 blockEntity, class_1297 breaker, class_1799 tool) { return null; }
}
