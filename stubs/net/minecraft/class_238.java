// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_238 {
    public static class_238 method_30048(class_243 center, double dx, double dy, double dz) { return null; }
}
