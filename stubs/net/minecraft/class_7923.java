// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

import java.util.*;

public final class class_7923 {
    public static final class_2378<class_2248> field_41175 = new Reg<>("air", "net.minecraft.class_2246");
    /**
     * Unknown entity type ids give null here; Minecraft's entity type registry falls back to pig.
     */
    public static final class_2378<class_1299<?>> field_41177 = new Reg<>(null, "net.minecraft.class_1299");
    public static final class_2378<class_1792> field_41178 = new Reg<>("air", "net.minecraft.class_1802");
    public static final class_2378<class_3917<?>> field_41187 = new Reg<>(null, null);
    /** The enchantments the mod names (item specs, efficiency), looked up through class_5455. */
    static final Reg<class_1887> ENCHANTMENTS = new Reg<>(null, null);
    static {
        for (String n : ("protection aqua_affinity respiration unbreaking mending thorns swift_sneak depth_strider feather_falling"
                + " sharpness looting fire_aspect sweeping_edge power flame infinity efficiency fortune").split(" "))
            ENCHANTMENTS.put(class_2960.method_60654(n), new class_1887());
    }

    /** id <-> entry map in registration order; the first query loads the class that fills it. */
    static final class Reg<T> implements class_2378<T> {
        private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
        private final Map<T, class_2960> ids = new IdentityHashMap<>();
        private final class_2960 fallback;
        private String filler;

        Reg(String fallback, String filler) {
            this.fallback = fallback == null ? null : class_2960.method_60654(fallback);
            this.filler = filler;
        }

        private void boot() {
            if (filler == null) return;
            try { Class.forName(filler); } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
            filler = null;
        }

        void put(class_2960 id, T entry) {
            byId.put(id, () -> entry);
            ids.put(entry, id);
        }

        /** Entry for an id without loading the filler (used while the filler runs). */
        T get(class_2960 id) {
            class_6880.class_6883<T> h = byId.get(id);
            return h == null ? null : h.comp_349();
        }

        public class_2960 method_10221(T value) { boot(); return ids.get(value); }
        public boolean method_10250(class_2960 id) { boot(); return byId.containsKey(id); }
        public T method_63535(class_2960 id) {
            boot();
            T v = get(id);
            return v != null || fallback == null ? v : get(fallback);
        }
        public Optional<class_6880.class_6883<T>> method_10223(class_2960 id) { boot(); return Optional.ofNullable(byId.get(id)); }
        public class_6880.class_6883<T> method_46747(class_5321<T> key) { boot(); return byId.get(key.id); }
        public Iterator<T> iterator() { boot(); return byId.values().stream().map(class_6880::comp_349).toList().iterator(); }
    }
}
