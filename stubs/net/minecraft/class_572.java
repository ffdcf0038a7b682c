// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_572<T extends class_10034> {
    public final class_630 field_3398 = new class_630(), field_3401 = new class_630(), field_27433 = new class_630();
    public class_572(class_630 root) { }
    public void method_17087(T state) { }
    public enum class_573 { field_3409 }
}
