// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_2244 extends class_2248 {
    public static final class_2769<class_2742> field_9967 = new class_2769<>("part", java.util.List.of(class_2742.field_12557, class_2742.field_12560)) { };
    /** The horizontal facing, shared by every block that faces one of the four sides. */
    public static final class_2769<class_2350> field_11177 = new class_2769<>("facing",
            java.util.List.of(class_2350.NORTH, class_2350.SOUTH, class_2350.WEST, class_2350.EAST)) { };

    /**
     * Beds here lack Minecraft's occupied property.
     */
    class_2244(String path) { super(path, 0.2f, HAND, field_11177, field_9967); }
}
