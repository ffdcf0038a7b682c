// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_5134 {
    public static final class_6880<unnamed.EntityAttribute> field_23716 = null, field_23717 = null, field_23719 = null, field_23721 = null;
}
