// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_1735 {
    public class_1735(class_1263 inventory, int index, int x, int y) { }
    public boolean method_7680(class_1799 stack) { return true; }
    public boolean method_7681() { return false; }
    public class_1799 method_7677() { return null; }
    public void method_53512(class_1799 stack) { }
    public void method_7668() { }
}
