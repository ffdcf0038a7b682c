// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_2945 {
    private final Map<class_2940<?>, Object> values;

    class_2945(class_9222 builder) { values = new ConcurrentHashMap<>(builder.values); }
    public static <T> class_2940<T> method_12791(Class<? extends class_1297> owner, unnamed.TrackedDataHandler<T> handler) { return new class_2940<>(); }
    /**
     * Adds unbuilt keys; Minecraft's tracker has none for them.
     */
    public <T> void method_12778(class_2940<T> key, T value) { values.put(key, value); }
    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) { return (T) values.get(key); }

    public static class class_9222 {
        private final Map<class_2940<?>, Object> values = new ConcurrentHashMap<>();

        public <T> class_9222 method_56912(class_2940<T> key, T value) {
            values.put(key, value);
            return this;
        }
    }
}
