// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_2945 {
    public static <T> class_2940<T> method_12791(Class<? extends class_1297> owner, unnamed.TrackedDataHandler<T> handler) { return null; }
    public <T> void method_12778(class_2940<T> key, T value) { }
    public <T> T method_12789(class_2940<T> key) { return null; }
    public static class class_9222 {
        public <T> class_9222 method_56912(class_2940<T> key, T value) { return this; }
    }
}
