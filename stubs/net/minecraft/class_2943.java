// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_2943 {
    public static final unnamed.TrackedDataHandler<String> field_13326 = new unnamed.TrackedDataHandler<>() { };
    public static final unnamed.TrackedDataHandler<Integer> field_13327 = new unnamed.TrackedDataHandler<>() { };
}
