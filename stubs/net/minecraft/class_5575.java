// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public interface class_5575<B, T extends B> {
    static <B, T extends B> class_5575<B, T> method_31795(Class<T> cls) { return value -> cls.isInstance(value) ? cls.cast(value) : null; }
    /** Stand-in: the value as a T, or null when it is not one. */
    T cast(B value);
}
