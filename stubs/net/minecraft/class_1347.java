// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_1347 extends unnamed.Goal { public class_1347(class_1314 mob) { } }
