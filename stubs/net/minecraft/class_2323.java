// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_2323 extends class_2248 {
    public static final class_2769<class_2756> field_10946 = new class_2769<>("half", java.util.List.of(class_2756.field_12607, class_2756.field_12609)) { };

    /**
     * Minecraft doors also carry open, hinge and powered.
     */
    class_2323(String path) { super(path, 3, AXE, class_2244.field_11177, field_10946); }
}
