// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_304 {
    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) { }
    public boolean method_1436() { return false; }
    public boolean method_1434() { return false; }
    public String method_1431() { return null; }
    public static final class class_11900 { public static final class_11900 field_62556 = null; }
}
