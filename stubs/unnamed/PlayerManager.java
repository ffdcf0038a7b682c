// Stand-in for Minecraft (a type the mod reaches but never names), written from the mod's callers only (not the real code): just the members the mod uses.
package unnamed;

public interface PlayerManager {
    java.util.List<net.minecraft.class_3222> method_14571();
    net.minecraft.class_3222 method_14602(java.util.UUID uuid);
}
