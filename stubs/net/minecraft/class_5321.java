// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_5321<T> {
    final class_2960 registry, id;
    class_5321(class_2960 registry, class_2960 id) { this.registry = registry; this.id = id; }
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_5321<>(registry.id, id);
    }
    @Override public String toString() { return registry + " / " + id; }
    @Override public boolean equals(Object o) { return o instanceof class_5321<?> k && k.registry.equals(registry) && k.id.equals(id); }
    @Override public int hashCode() { return id.hashCode(); }
}
