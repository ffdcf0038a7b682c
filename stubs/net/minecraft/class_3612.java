// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

/** Still water (15910), flowing water (15909), lava (15908), flowing lava (15907); EMPTY where there is no fluid. */
public final class class_3612 {
    public static final unnamed.Fluid field_15907 = new unnamed.Fluid(), field_15908 = new unnamed.Fluid(),
            field_15909 = new unnamed.Fluid(), field_15910 = new unnamed.Fluid();
    static final unnamed.Fluid EMPTY = new unnamed.Fluid();
}
