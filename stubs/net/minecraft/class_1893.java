// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_1893 {
    public static final class_5321<class_1887> field_9131 = class_5321.method_29179(class_7924.field_41265, class_2960.method_60654("efficiency"));
}
