// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public abstract class class_1661 implements class_1263 {
    public final class_1657 field_7546 = null;
    public java.util.List<class_1799> method_67533() { return null; }
    public boolean method_7394(class_1799 stack) { return false; }
}
