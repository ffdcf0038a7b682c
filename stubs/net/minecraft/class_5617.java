// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

@FunctionalInterface public interface class_5617<T extends class_1297> {
    unnamed.EntityRenderer<T, ?> create(class_5618 context);
    class class_5618 {
        public class_630 method_32167(unnamed.EntityModelLayer layer) { return new class_630(); }
        public unnamed.LoadedEntityModels method_32170() { return new unnamed.LoadedEntityModels() { }; }
        public unnamed.EquipmentRenderer method_64072() { return new unnamed.EquipmentRenderer() { }; }
    }
}
