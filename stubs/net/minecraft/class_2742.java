// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public enum class_2742 {
    field_12560, field_12557;
    @Override public String toString() { return this == field_12560 ? "head" : "foot"; }
}
