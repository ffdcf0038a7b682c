// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in: the flat world (bedrock at y=-64, stone to 59, dirt 60-62, grass at 63); only changed blocks are stored. */
public abstract class class_1937 {
    private static final int BOTTOM = -64, TOP = 320;
    private static final class_5455 REGISTRIES = new class_5455() { };
    private final Map<class_2338, class_2680> changed = new ConcurrentHashMap<>();
    final List<class_1297> entities = new CopyOnWriteArrayList<>();

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = changed.get(pos);
        if (state != null) return state;
        int y = pos.method_10264();
        return (y < BOTTOM || y > 63 ? class_2246.field_10124 : y == BOTTOM ? class_2246.BEDROCK
                : y < 60 ? class_2246.field_10340 : y < 63 ? class_2246.field_10566 : class_2246.field_10219).method_9564();
    }
    void setState(class_2338 pos, class_2680 state) { changed.put(pos, state); }
    public class_3610 method_8316(class_2338 pos) { return new class_3610(method_8320(pos).method_26204().fluid()); }
    /**
     * Only y is checked; Minecraft also rejects x or z outside ±30,000,000.
     */
    public boolean method_22340(class_2338 pos) { return pos.method_10264() >= BOTTOM && pos.method_10264() < TOP; }
    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entities.contains(entity)) return false;
        return entities.add(entity);
    }
    public class_1657 method_18470(java.util.UUID uuid) {
        for (class_1297 e : entities) if (e instanceof class_1657 p && p.method_5667().equals(uuid)) return p;
        return null;
    }
    public int method_31607() { return BOTTOM; }
    int top() { return TOP; }
    /** One dimension only: MinecraftServer.method_3847 answers the overworld for any key. */
    public class_5321<class_1937> method_27983() { return null; }
    public class_5455 method_30349() { return REGISTRIES; }
    public boolean method_8608() { return false; }
}
