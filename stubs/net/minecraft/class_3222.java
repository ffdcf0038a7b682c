// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_3222 extends class_1657 {
    public class_3222(class_1937 world, java.util.UUID uuid, String name) { super(world, uuid, name); }
    /**
     * Opens the client screen directly; Minecraft sends it by packet.
     */
    public java.util.OptionalInt method_17355(unnamed.NamedScreenHandlerFactory factory) { return class_3929.open(this, factory); }
}
