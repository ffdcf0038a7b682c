// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_3924 extends class_2586 {
    public boolean method_17503(class_3218 world, class_1309 entity, class_1799 stack) { return false; }
    public class_2371<class_1799> method_17505() { return null; }
}
