// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_3417 { public static final unnamed.SoundEvent field_14633 = new unnamed.SoundEvent(); }
