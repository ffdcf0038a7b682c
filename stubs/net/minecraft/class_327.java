// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_327 {
    public int method_1727(String text) { return 0; }
    public int method_27525(class_5348 text) { return 0; }
    public java.util.List<class_5481> method_1728(class_5348 text, int maxWidth) { return null; }
}
