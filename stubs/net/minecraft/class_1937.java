// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public abstract class class_1937 {
    public class_2680 method_8320(class_2338 pos) { return null; }
    public class_3610 method_8316(class_2338 pos) { return null; }
    public boolean method_22340(class_2338 pos) { return false; }
    public boolean method_8649(class_1297 entity) { return false; }
    public class_1657 method_18470(java.util.UUID uuid) { return null; }
    public int method_31607() { return 0; }
    public class_5321<class_1937> method_27983() { return null; }
    public class_5455 method_30349() { return null; }
    public boolean method_8608() { return false; }
}
