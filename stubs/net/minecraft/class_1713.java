// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

/**
 * Only two of Minecraft's seven action types exist here.
 */
public enum class_1713 { field_7790, field_7794 }
