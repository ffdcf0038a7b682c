// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public enum class_1304 { field_6173, field_6171, field_6166, field_6172, field_6174, field_6169 }
