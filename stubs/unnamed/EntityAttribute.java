// Stand-in for Minecraft (a type the mod reaches but never names), written from the mod's callers only (not the real code): just the members the mod uses.
package unnamed;

/** Also its own registry holder. */
public class EntityAttribute implements net.minecraft.class_6880<EntityAttribute> {
    /** Stand-in: the value an entity has when its type sets none. */
    public final double fallback;

    public EntityAttribute(double fallback) { this.fallback = fallback; }
    @Override public EntityAttribute comp_349() { return this; }
}
