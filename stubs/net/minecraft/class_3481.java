// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

/** Tags are answered by class_2680.method_26164, which compares them by identity. */
public final class class_3481 {
    public static final unnamed.TagKey<class_2248> field_15503 = new unnamed.TagKey<>(), field_33713 = new unnamed.TagKey<>(),
            field_33714 = new unnamed.TagKey<>(), field_33715 = new unnamed.TagKey<>(), field_33716 = new unnamed.TagKey<>();
}
