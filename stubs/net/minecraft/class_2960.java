// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_2960 {
    public static class_2960 method_60655(String namespace, String path) { return null; }
    public static class_2960 method_60654(String id) { return null; }
    public static class_2960 method_12829(String id) { return null; }
    public String method_12832() { return null; }
}
