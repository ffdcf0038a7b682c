// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_2680 {
    public class_2248 method_26204() { return null; }
    public boolean method_26215() { return false; }
    public boolean method_45474() { return false; }
    public boolean method_26184(class_1937 world, class_2338 pos) { return false; }
    public boolean method_26206(class_1937 world, class_2338 pos, class_2350 side) { return false; }
    public boolean method_26234(class_1937 world, class_2338 pos) { return false; }
    public boolean method_26164(unnamed.TagKey<class_2248> tag) { return false; }
    public boolean method_26225() { return false; }
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) { return null; }
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) { return null; }
    public boolean method_28498(class_2769<?> property) { return false; }
    public boolean method_27852(class_2248 block) { return false; }
    public float method_26214(class_1937 world, class_2338 pos) { return 0; }
    public boolean method_31709() { return false; }
}
