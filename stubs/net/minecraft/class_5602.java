// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_5602 {
    public static final unnamed.EntityModelLayer field_27577 = new unnamed.EntityModelLayer();
    public static final unnamed.EquipmentModelLayers field_61701 = new unnamed.EquipmentModelLayers();
}
