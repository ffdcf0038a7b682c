// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public abstract class class_1548 extends class_1309 implements class_1569 {
    public int method_7007() { return 0; }
}
