// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_3610 {
    private final unnamed.Fluid fluid;

    class_3610(unnamed.Fluid fluid) { this.fluid = fluid; }
    public boolean method_39360(unnamed.Fluid other) { return fluid == other; }
    public unnamed.Fluid method_15772() { return fluid; }
}
