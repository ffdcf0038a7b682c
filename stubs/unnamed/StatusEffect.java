// Stand-in for Minecraft (a type the mod reaches but never names), written from the mod's callers only (not the real code): just the members the mod uses.
package unnamed;

/** Also its own registry holder. */
public class StatusEffect implements net.minecraft.class_6880<StatusEffect> {
    @Override public StatusEffect comp_349() { return this; }
}
