// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_2338 {
    public class_2338(int x, int y, int z) { }
    public static class_2338 method_49637(double x, double y, double z) { return null; }
    public int method_10263() { return 0; }
    public int method_10264() { return 0; }
    public int method_10260() { return 0; }
    public class_2338 method_10084() { return null; }
    public class_2338 method_10086(int n) { return null; }
    public class_2338 method_10074() { return null; }
    public class_2338 method_10087(int n) { return null; }
    public class_2338 method_10093(class_2350 dir) { return null; }
    public class_2338 method_10069(int dx, int dy, int dz) { return null; }
    public String method_23854() { return null; }
}
