// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_2499 extends java.util.AbstractList<class_2520> implements class_2520 {
    private final java.util.ArrayList<class_2520> list = new java.util.ArrayList<>();
    public class_2499() { }
    public class_2520 method_10534(int index) { return list.get(index); }
    @Override public class_2520 get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }
    @Override public void add(int index, class_2520 e) { list.add(index, e); }
}
