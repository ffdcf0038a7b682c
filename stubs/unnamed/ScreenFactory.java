// Stand-in for Minecraft (a type the mod reaches but never names), written from the mod's callers only (not the real code): just the members the mod uses.
package unnamed;

@FunctionalInterface public interface ScreenFactory<M extends net.minecraft.class_1703,
        U extends net.minecraft.class_437 & net.minecraft.class_3936<M>> {
    U create(M menu, net.minecraft.class_1661 playerInventory, net.minecraft.class_2561 title);
}
