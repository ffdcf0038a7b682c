// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_304 {
    private static final java.util.List<class_304> ALL = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final String translationKey;
    private final int code;
    private int presses;
    private boolean held;
    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.code = code;
        ALL.add(this);
    }
    /** Stand-in: the keyboard reports key {@code code} (a GLFW key code) going down (queues one press) or up. */
    public static void onKey(int code, boolean down) {
        for (class_304 k : ALL) {
            if (k.code != code) continue;
            if (down && !k.held) k.presses++;
            k.held = down;
        }
    }
    public boolean method_1436() {
        if (presses == 0) return false;
        presses--;
        return true;
    }
    public boolean method_1434() { return held; }
    public String method_1431() { return translationKey; }
    public static final class class_11900 { public static final class_11900 field_62556 = new class_11900(); }
}
