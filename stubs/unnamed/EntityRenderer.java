// Stand-in for Minecraft (a type the mod reaches but never names), written from the mod's callers only (not the real code): just the members the mod uses.
package unnamed;

public abstract class EntityRenderer<T extends net.minecraft.class_1297, S extends net.minecraft.class_10017> {
    /** Stand-in: one frame of the entity (nothing is drawn). */
    public abstract void render(T entity);
}
