// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_1293 {
    public class_1293(class_6880<unnamed.StatusEffect> effect, int duration, int amplifier) { }
}
