// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_9334 {
    public static final unnamed.ComponentType<class_4174> field_50075 = new unnamed.ComponentType<>();
    public static final unnamed.ComponentType<class_9285> field_49636 = new unnamed.ComponentType<>();
}
