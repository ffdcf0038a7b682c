// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_11909 {
    private final double x, y;
    private final int button;
    private final boolean shift;
    /** Stand-in: a click at (x, y) in GUI coordinates with a mouse button, shift held or not. */
    public class_11909(double x, double y, int button, boolean shift) { this.x = x; this.y = y; this.button = button; this.shift = shift; }
    public double comp_4798() { return x; }
    public double comp_4799() { return y; }
    public int method_74245() { return button; }
    public boolean method_74239() { return shift; }
}
