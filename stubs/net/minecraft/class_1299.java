// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_1299<T extends class_1297> {
    public String method_35050() { return null; }
    @FunctionalInterface public interface Factory<T extends class_1297> { T create(class_1299<T> type, class_1937 world); }
    public static class class_1300<T extends class_1297> {
        public static <T extends class_1297> class_1300<T> method_5903(Factory<T> factory, class_1311 group) { return null; }
        public class_1300<T> method_17687(float width, float height) { return null; }
        public class_1299<T> method_5905(class_5321<class_1299<?>> key) { return null; }
    }
}
