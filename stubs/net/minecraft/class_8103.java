// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_8103 {
    public static final unnamed.TagKey<unnamed.DamageType> field_42242 = new unnamed.TagKey<>(), field_56242 = new unnamed.TagKey<>();
}
