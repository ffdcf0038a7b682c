// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public interface class_3936<T extends class_1703> { T method_17577(); }
