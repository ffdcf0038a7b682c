// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_9304 {
    public java.util.Set<it.unimi.dsi.fastutil.objects.Object2IntMap.Entry<class_6880<class_1887>>> method_57539() { return null; }
}
