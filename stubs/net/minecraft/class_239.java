// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public abstract class class_239 {
    private final class_240 type;

    class_239(class_240 type) { this.type = type; }
    public class_240 method_17783() { return type; }
    /**
     * Minecraft's HitResult.Type also has ENTITY.
     */
    public enum class_240 { field_1333, field_1332 }
}
