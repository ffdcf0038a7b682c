// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_1893 { public static final class_5321<class_1887> field_9131 = null; }
