// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_4174 {
    public int comp_2491() { return 0; }
    public float comp_2492() { return 0; }
}
