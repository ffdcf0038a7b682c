// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_1269 {
    public static final class_1269 field_5812 = new class_1269(), field_5811 = new class_1269();

    private class_1269() { }
}
