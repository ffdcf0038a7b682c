// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public abstract class class_746 extends class_1657 {
    public void method_7346() { }
}
