// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_11677<T> {
    public static <T> class_11677<T> method_72961(unnamed.EquipmentModelLayers layers, unnamed.LoadedEntityModels models,
            java.util.function.Function<class_630, T> factory) { return new class_11677<>(); }
}
