// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_1542 extends class_1297 {
    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) { }
    public class_1799 method_6983() { return null; }
    public void method_6988() { }
    public void method_6982(int ticks) { }
}
