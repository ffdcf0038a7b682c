// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_2487 implements class_2520 {
    /** Values: Integer, String, Boolean, class_2487 or class_2499. */
    final java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
    public class_2487() { }
    public void method_10569(String key, int value) { map.put(key, value); }
    public class_2520 method_10566(String key, class_2520 value) { return map.put(key, value) instanceof class_2520 e ? e : null; }
    public java.util.Set<String> method_10541() { return map.keySet(); }
    public class_2487 method_68568(String key) { return map.get(key) instanceof class_2487 c ? c : new class_2487(); }
    public class_2499 method_68569(String key) { return map.get(key) instanceof class_2499 l ? l : new class_2499(); }
    public int method_68083(String key, int fallback) { return map.get(key) instanceof Integer i ? i : fallback; }
    /**
     * Java map form; Minecraft prints SNBT.
     */
    @Override public String toString() { return map.toString(); }
}
