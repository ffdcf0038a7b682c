// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_3965 extends class_239 {
    public class_2338 method_17777() { return null; }
}
