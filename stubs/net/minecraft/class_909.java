// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public abstract class class_909<T extends class_1309, S extends class_10034, M extends class_572<S>>
        extends unnamed.EntityRenderer<T, S> implements unnamed.FeatureRendererContext<S, M> {
    protected class_909(class_5617.class_5618 context, M model, float shadowRadius) { }
    protected final boolean method_4046(unnamed.FeatureRenderer<S, M> feature) { return true; }
    protected class_572.class_573 method_65564(T entity, class_1306 arm) { return null; }
    public abstract S method_55269();
    public abstract class_2960 method_3885(S state);
    protected float method_55832(class_10042 state) { return 0; }
}
