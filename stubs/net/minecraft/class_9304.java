// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

public final class class_9304 {
    private final Object2IntMap<class_6880<class_1887>> levels;
    class_9304(Object2IntMap<class_6880<class_1887>> levels) { this.levels = levels; }
    public java.util.Set<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() { return levels.object2IntEntrySet(); }
}
