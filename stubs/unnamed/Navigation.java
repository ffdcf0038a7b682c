// Stand-in for Minecraft (a type the mod reaches but never names), written from the mod's callers only (not the real code): just the members the mod uses.
package unnamed;

public interface Navigation {
    boolean method_6337(double x, double y, double z, double speed);
    void method_6340();
    boolean method_6357();
}
