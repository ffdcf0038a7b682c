// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public record class_9285(java.util.List<class_9287> comp_2393) {
    public static final class_9285 field_49326 = new class_9285(java.util.List.of());
    public record class_9287(class_6880<unnamed.EntityAttribute> comp_2395, unnamed.AttributeModifier comp_2396,
            unnamed.AttributeModifierSlot comp_2397) { }
}
