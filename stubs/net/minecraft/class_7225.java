// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public interface class_7225 {
    interface class_7874 {
        default <T> class_6903<T> method_57093(unnamed.DynamicOps<T> delegate) { return new class_6903<>(); }
    }
}
