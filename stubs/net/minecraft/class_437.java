// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public abstract class class_437 {
    protected class_327 field_22793;
    protected int field_22789;
    protected int field_22790;
    protected class_310 field_22787;
    protected class_437(class_2561 title) { }
    protected void method_25426() { }
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) { }
    public boolean method_25402(class_11909 click, boolean doubleClick) { return false; }
    public void method_25419() { }
    public boolean method_25421() { return true; }
}
