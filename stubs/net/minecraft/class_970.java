// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_970<S extends class_10034, M extends class_572<S>, A extends class_572<S>> extends unnamed.FeatureRenderer<S, M> {
    public class_970(unnamed.FeatureRendererContext<S, M> context, class_11677<A> models, unnamed.EquipmentRenderer renderer) { }
}
