// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public abstract class class_2609 extends class_2586 implements class_1263 { }
