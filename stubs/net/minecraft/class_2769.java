// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public abstract class class_2769<T extends Comparable<T>> {
    final String name;
    /** The allowed values; the first is the default. */
    final java.util.List<T> values;

    class_2769(String name, java.util.List<T> values) { this.name = name; this.values = values; }
    /** Values are written as their toString(). */
    public java.util.Optional<T> method_11900(String value) {
        return values.stream().filter(v -> v.toString().equals(value)).findFirst();
    }
    @Override public String toString() { return name; }
}
