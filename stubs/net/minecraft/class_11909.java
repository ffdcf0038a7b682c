// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_11909 {
    public double comp_4798() { return 0; }
    public double comp_4799() { return 0; }
    public int method_74245() { return 0; }
    public boolean method_74239() { return false; }
}
