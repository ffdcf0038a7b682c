// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public abstract class class_2769<T extends Comparable<T>> {
    public java.util.Optional<T> method_11900(String value) { return null; }
}
