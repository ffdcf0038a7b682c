// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public abstract class class_437 {
    protected class_327 field_22793;
    protected int field_22789;
    protected int field_22790;
    protected class_310 field_22787;
    private final class_2561 title;
    protected class_437(class_2561 title) { this.title = title; }
    protected void method_25426() { }
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) { }
    public boolean method_25402(class_11909 click, boolean doubleClick) { return false; }
    /** Closes the screen, and the menu it shows. */
    public void method_25419() {
        if (this instanceof class_3936<?> shown && field_22787.field_1724 != null) shown.method_17577().method_7595(field_22787.field_1724);
        field_22787.setScreen(null);
    }
    public boolean method_25421() { return true; }
    @Override public String toString() { return title.getString(); }
}
