// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_1294 {
    public static final class_6880<unnamed.StatusEffect> field_5898 = new unnamed.StatusEffect(), field_5918 = new unnamed.StatusEffect(),
            field_5924 = new unnamed.StatusEffect();
}
