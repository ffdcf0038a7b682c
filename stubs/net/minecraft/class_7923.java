// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_2248> field_41175 = null;
    public static final class_2378<class_1299<?>> field_41177 = null;
    public static final class_2378<class_1792> field_41178 = null;
    public static final class_2378<class_3917<?>> field_41187 = null;
}
