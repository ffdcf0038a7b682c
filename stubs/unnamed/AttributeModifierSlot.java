// Stand-in for Minecraft (a type the mod reaches but never names), written from the mod's callers only (not the real code): just the members the mod uses.
package unnamed;

public interface AttributeModifierSlot { boolean method_57286(net.minecraft.class_1304 slot); }
