// Stand-in for Minecraft (a type the mod reaches but never names), written from the mod's callers only (not the real code): just the members the mod uses.
package unnamed;

public interface InteractionManager {
    void method_2906(int syncId, int slotId, int button, net.minecraft.class_1713 actionType, net.minecraft.class_1657 player);
}
