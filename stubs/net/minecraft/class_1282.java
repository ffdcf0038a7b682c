// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_1282 {
    public class_1297 method_5529() { return null; }
    public class_1297 method_5526() { return null; }
    public class_243 method_5510() { return null; }
    public boolean method_48789(unnamed.TagKey<unnamed.DamageType> tag) { return false; }
    public unnamed.DamageType method_48792() { return null; }
    public String method_5525() { return null; }
}
