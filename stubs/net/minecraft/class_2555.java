// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_2555 extends class_2248 {
    public static final class_2769<class_2350> field_11731 = class_2244.field_11177;

    class_2555(String path) { super(path, 0, DECOR, field_11731); }
}
