// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public abstract class class_3222 extends class_1657 {
    public java.util.OptionalInt method_17355(unnamed.NamedScreenHandlerFactory factory) { return null; }
}
