// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_1675 {
    public static class_1665 method_18813(class_1309 shooter, class_1799 arrows, float power, class_1799 weapon) { return null; }
}
