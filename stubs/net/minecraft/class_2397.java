// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_2397 extends class_2248 {
    /**
     * Minecraft leaves also carry distance, persistent and waterlogged.
     */
    class_2397(String path) { super(path, 0.2f, HOE); }
}
