// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_2499 extends java.util.AbstractList<class_2520> implements class_2520 {
    public class_2499() { }
    public class_2520 method_10534(int index) { return null; }
    @Override public class_2520 get(int index) { return null; }
    @Override public int size() { return 0; }
    @Override public void add(int index, class_2520 e) { }
}
