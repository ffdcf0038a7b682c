// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_746 extends class_3222 {
    public class_746(class_1937 world, java.util.UUID uuid, String name) { super(world, uuid, name); }
    /** The menu itself is closed by the screen (class_437.method_25419). */
    public void method_7346() { }
}
