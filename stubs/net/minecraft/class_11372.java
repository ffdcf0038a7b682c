// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public interface class_11372 {
    void method_71469(String key, String value);
    void method_71465(String key, int value);
    void method_71472(String key, boolean value);
    <T> class_11373<T> method_71467(String key, unnamed.Codec<T> codec);
    interface class_11373<T> { void method_71484(T value); }
}
