// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_2291 {
    public class_2291(class_7225.class_7874 registries) { }
    public class_7215 method_9789(com.mojang.brigadier.StringReader reader) { return null; }
    public static final class class_7215 {
        public class_6880<class_1792> comp_628() { return null; }
        public unnamed.ComponentChanges comp_2439() { return null; }
    }
}
