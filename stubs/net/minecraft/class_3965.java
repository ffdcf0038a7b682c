// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2338 pos;

    class_3965(class_240 type, class_2338 pos) { super(type); this.pos = pos; }
    public class_2338 method_17777() { return pos; }
}
