// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_2371<E> extends java.util.AbstractList<E> {
    private final Object[] items;
    private class_2371(Object[] items) { this.items = items; }
    public static <E> class_2371<E> method_10213(int size, E defaultValue) {
        Object[] items = new Object[size];
        java.util.Arrays.fill(items, defaultValue);
        return new class_2371<>(items);
    }
    @SuppressWarnings("unchecked") @Override public E get(int index) { return (E) items[index]; }
    /**
     * Accepts null; Minecraft's DefaultedList rejects it.
     */
    @Override public E set(int index, E element) { E old = get(index); items[index] = element; return old; }
    @Override public int size() { return items.length; }
}
