// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public enum class_2756 {
    field_12609, field_12607;
    @Override public String toString() { return this == field_12609 ? "upper" : "lower"; }
}
