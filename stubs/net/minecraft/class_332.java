// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_332 {
    public void method_25294(int x1, int y1, int x2, int y2, int color) { }
    public void method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) { }
    public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) { }
    public void method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) { }
    public void method_51427(class_1799 stack, int x, int y) { }
    public void method_51431(class_327 font, class_1799 stack, int x, int y) { }
    public void method_51446(class_327 font, class_1799 stack, int x, int y) { }
    public unnamed.MatrixStack2D method_51448() { return null; }
}
