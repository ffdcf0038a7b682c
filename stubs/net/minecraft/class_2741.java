// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_2741 {
    public static final class_2769<Boolean> field_12548 = new class_2769<>("lit", java.util.List.of(false, true)) { };
}
