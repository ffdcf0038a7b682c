// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

/** Stand-in: draws nothing; records each fill, text and item (at its place after the matrix transform) for the host's hud/screen commands. */
public class class_332 {
    private final java.util.List<String> drawn = new java.util.ArrayList<>();
    private final java.util.ArrayDeque<float[]> saved = new java.util.ArrayDeque<>();
    private float[] m = {0, 0, 1, 1};   // translate x, y, scale x, y
    private final unnamed.MatrixStack2D matrices = new unnamed.MatrixStack2D() {
        public unnamed.MatrixStack2D pushMatrix() { saved.push(m.clone()); return this; }
        public unnamed.MatrixStack2D popMatrix() { m = saved.pop(); return this; }
        public unnamed.MatrixStack2D translate(float x, float y) { m[0] += x * m[2]; m[1] += y * m[3]; return this; }
        public unnamed.MatrixStack2D scale(float x, float y) { m[2] *= x; m[3] *= y; return this; }
    };
    private String at(int x, int y) { return Math.round(m[0] + x * m[2]) + "," + Math.round(m[1] + y * m[3]); }
    private static String id(class_1799 stack) { return class_7923.field_41178.method_10221(stack.method_7909()).toString(); }
    public void method_25294(int x1, int y1, int x2, int y2, int color) { drawn.add(String.format("fill %s %s #%08X", at(x1, y1), at(x2, y2), color)); }
    public void method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) { drawn.add("text " + at(x, y) + " " + text); }
    public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) { method_51433(font, text.getString(), x, y, color, shadow); }
    public void method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) { method_51433(font, text.toString(), x, y, color, shadow); }
    public void method_51427(class_1799 stack, int x, int y) { drawn.add("item " + at(x, y) + " " + id(stack)); }
    /**
     * Only the count is recorded; Minecraft also draws the durability bar and cooldown overlay
     * here.
     */
    public void method_51431(class_327 font, class_1799 stack, int x, int y) { if (stack.method_7947() != 1) drawn.add("count " + at(x, y) + " " + stack.method_7947()); }
    public void method_51446(class_327 font, class_1799 stack, int x, int y) { drawn.add("tooltip " + at(x, y) + " " + id(stack)); }
    public unnamed.MatrixStack2D method_51448() { return matrices; }
    @Override public String toString() { return String.join("\n", drawn); }
}
