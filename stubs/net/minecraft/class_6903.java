// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_6903<T> implements unnamed.DynamicOps<T> { }
