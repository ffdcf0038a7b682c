// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public abstract class class_1665 extends class_1297 {
    public byte method_7447() { return 0; }
    public void method_7485(double x, double y, double z, float speed, float divergence) { }
}
