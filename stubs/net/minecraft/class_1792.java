// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_1792 {
    int maxCount = 64, maxDamage;
    /** Mining speed against blocks carrying the {@code mineable} tag (the item's tool family). */
    float speed = 1;
    unnamed.TagKey<class_2248> mineable;
    final java.util.Map<unnamed.ComponentType<?>, Object> components = new java.util.HashMap<>();
    public unnamed.ComponentMap method_57347() { return components::containsKey; }
    @Override public String toString() { return String.valueOf(class_7923.field_41178.method_10221(this)); }
}
