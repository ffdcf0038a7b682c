// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_3610 {
    public boolean method_39360(unnamed.Fluid fluid) { return false; }
    public unnamed.Fluid method_15772() { return null; }
}
