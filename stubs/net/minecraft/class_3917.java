// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_3917<T extends class_1703> {
    public class_3917(Factory<T> factory, unnamed.FeatureSet features) { }
    @FunctionalInterface public interface Factory<T extends class_1703> { T create(int syncId, class_1661 playerInventory); }
}
