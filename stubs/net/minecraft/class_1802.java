// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8087 = null, field_8102 = null, field_8107 = null, field_8162 = null, field_8229 = null,
            field_8236 = null, field_8255 = null, field_8288 = null, field_8810 = null;
}
