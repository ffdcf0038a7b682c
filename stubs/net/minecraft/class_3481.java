// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_3481 {
    public static final unnamed.TagKey<class_2248> field_15503 = null, field_33713 = null, field_33714 = null,
            field_33715 = null, field_33716 = null;
}
