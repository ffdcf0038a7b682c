// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public abstract class class_909<T extends class_1309, S extends class_10034, M extends class_572<S>>
        extends unnamed.EntityRenderer<T, S> implements unnamed.FeatureRendererContext<S, M> {
    private final M model;
    private final float shadowRadius;
    protected class_909(class_5617.class_5618 context, M model, float shadowRadius) { this.model = model; this.shadowRadius = shadowRadius; }
    protected final boolean method_4046(unnamed.FeatureRenderer<S, M> feature) { return true; }
    protected class_572.class_573 method_65564(T entity, class_1306 arm) { return null; }
    public abstract S method_55269();
    public abstract class_2960 method_3885(S state);
    protected float method_55832(class_10042 state) { return shadowRadius; }
    /** A fresh render state, the arm pose, the model posed from the state, the texture. */
    @Override public void render(T entity) {
        S state = method_55269();
        method_65564(entity, class_1306.field_6183);
        model.method_17087(state);
        method_3885(state);
    }
}
