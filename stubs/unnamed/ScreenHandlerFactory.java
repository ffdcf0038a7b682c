// Stand-in for Minecraft (a type the mod reaches but never names), written from the mod's callers only (not the real code): just the members the mod uses.
package unnamed;

@FunctionalInterface public interface ScreenHandlerFactory {
    net.minecraft.class_1703 createMenu(int syncId, net.minecraft.class_1661 playerInventory, net.minecraft.class_1657 player);
}
