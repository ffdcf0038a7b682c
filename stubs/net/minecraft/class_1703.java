// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public abstract class class_1703 {
    public final java.util.List<class_1735> field_7761 = null;
    public final int field_7763;
    protected class_1703(class_3917<?> type, int syncId) { field_7763 = syncId; }
    protected static void method_17359(class_1263 inventory, int expectedSize) { }
    protected void method_17360(class_3913 properties) { }
    protected class_1735 method_7621(class_1735 slot) { return slot; }
    protected boolean method_7616(class_1799 stack, int startIndex, int endIndex, boolean fromLast) { return false; }
    public class_1799 method_34255() { return null; }
    public abstract boolean method_7597(class_1657 player);
    public abstract class_1799 method_7601(class_1657 player, int slot);
    public void method_7595(class_1657 player) { }
}
