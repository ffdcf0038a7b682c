// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_10034 extends class_10042 {
    public boolean field_53414;
    public class_1268 field_53409;
    public class_1306 field_55303;
    public class_10034() { }
    public float method_75468(class_1306 arm) { return 0; }
}
