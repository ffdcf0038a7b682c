// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_2507 {
    public static void method_30614(class_2487 root, java.nio.file.Path path) throws java.io.IOException { }
    public static class_2487 method_30613(java.nio.file.Path path, class_2505 limit) throws java.io.IOException { return null; }
}
