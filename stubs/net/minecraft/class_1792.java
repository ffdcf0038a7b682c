// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_1792 {
    public unnamed.ComponentMap method_57347() { return null; }
}
