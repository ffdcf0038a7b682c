// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_2487 implements class_2520 {
    public class_2487() { }
    public void method_10569(String key, int value) { }
    public class_2520 method_10566(String key, class_2520 value) { return null; }
    public java.util.Set<String> method_10541() { return null; }
    public class_2487 method_68568(String key) { return null; }
    public class_2499 method_68569(String key) { return null; }
    public int method_68083(String key, int fallback) { return fallback; }
}
