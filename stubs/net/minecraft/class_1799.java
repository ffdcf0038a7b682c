// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = null;
    public static final unnamed.Codec<class_1799> field_49266 = null;
    public class_1799(class_1792 item) { }
    public class_1799(class_1792 item, int count) { }
    public boolean method_7960() { return true; }
    public class_1792 method_7909() { return null; }
    public int method_7947() { return 0; }
    public void method_7939(int count) { }
    public void method_7934(int amount) { }
    public void method_7933(int amount) { }
    public class_1799 method_7972() { return null; }
    public int method_7914() { return 0; }
    public int method_7936() { return 0; }
    public int method_7919() { return 0; }
    public void method_7974(int damage) { }
    public void method_7970(int amount, class_1309 entity, class_1304 slot) { }
    public boolean method_31574(class_1792 item) { return false; }
    public static boolean method_31577(class_1799 a, class_1799 b) { return false; }
    public static boolean method_7984(class_1799 a, class_1799 b) { return false; }
    public <T> T method_58694(unnamed.ComponentType<? extends T> type) { return null; }
    public <T> T method_58695(unnamed.ComponentType<? extends T> type, T fallback) { return fallback; }
    public int method_7935(class_1309 user) { return 0; }
    public float method_7924(class_2680 state) { return 0; }
    public boolean method_7951(class_2680 state) { return false; }
}
