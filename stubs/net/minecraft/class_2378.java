// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public interface class_2378<T> extends Iterable<T> {
    @SuppressWarnings("unchecked")
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        ((class_7923.Reg<V>) registry).put(id, entry);
        return entry;
    }
    class_2960 method_10221(T value);
    boolean method_10250(class_2960 id);
    T method_63535(class_2960 id);
    java.util.Optional<class_6880.class_6883<T>> method_10223(class_2960 id);
    class_6880.class_6883<T> method_46747(class_5321<T> key);
}
