// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public record class_4174(int comp_2491, float comp_2492) { }
