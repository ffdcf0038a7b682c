// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_2586 {
    class_3218 world;
    class_2338 pos;

    /**
     * Does nothing; Minecraft marks the chunk for saving.
     */
    public void method_5431() { }
    /** Stand-in: one server tick of the block entity. */
    void tick() { }
}
