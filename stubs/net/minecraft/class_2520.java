// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

/**
 * Serializable only here; Minecraft's NbtElement is not.
 */
public interface class_2520 extends java.io.Serializable { }
