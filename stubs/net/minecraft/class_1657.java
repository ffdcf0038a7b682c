// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public abstract class class_1657 extends class_1309 {
    public class_1661 method_31548() { return null; }
    public void method_7255(int experience) { }
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) { return null; }
}
