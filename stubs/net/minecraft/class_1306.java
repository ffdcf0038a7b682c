// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public enum class_1306 {
    field_6183, LEFT;
    public class_1306 method_5928() { return this == field_6183 ? LEFT : field_6183; }
}
