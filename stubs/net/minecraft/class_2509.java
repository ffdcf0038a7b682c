// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_2509 implements unnamed.DynamicOps<class_2520> {
    public static final class_2509 field_11560 = new class_2509();
}
