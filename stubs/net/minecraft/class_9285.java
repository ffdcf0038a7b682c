// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_9285 {
    public static final class_9285 field_49326 = null;
    public java.util.List<class_9287> comp_2393() { return null; }
    public static final class class_9287 {
        public class_6880<unnamed.EntityAttribute> comp_2395() { return null; }
        public unnamed.AttributeModifier comp_2396() { return null; }
        public unnamed.AttributeModifierSlot comp_2397() { return null; }
    }
}
