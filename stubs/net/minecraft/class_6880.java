// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();
    interface class_6883<T> extends class_6880<T> { }
}
