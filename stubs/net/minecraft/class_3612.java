// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_3612 {
    public static final unnamed.Fluid field_15907 = null, field_15908 = null, field_15909 = null, field_15910 = null;
}
