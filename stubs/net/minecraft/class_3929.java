// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_3929 {
    public static <M extends class_1703, U extends class_437 & class_3936<M>> void method_17542(
            class_3917<? extends M> type, unnamed.ScreenFactory<M, U> factory) { }
}
