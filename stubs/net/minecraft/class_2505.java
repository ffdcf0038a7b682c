// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_2505 {
    /**
     * Tracks nothing; Minecraft still caps nesting depth.
     */
    public static class_2505 method_53898() { return new class_2505(); }
}
