// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_1747 extends class_1792 {
    public class_2248 method_7711() { return null; }
}
