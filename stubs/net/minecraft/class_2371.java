// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_2371<E> extends java.util.AbstractList<E> {
    public static <E> class_2371<E> method_10213(int size, E defaultValue) { return null; }
    @Override public E get(int index) { return null; }
    @Override public E set(int index, E element) { return null; }
    @Override public int size() { return 0; }
}
