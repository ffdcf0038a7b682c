// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

/** Both methods have bodies, so a world can hand out {@code new class_5455() {}}. */
public interface class_5455 extends class_7225.class_7874 {
    @SuppressWarnings("unchecked")
    default <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        // Other registries give null here; Minecraft throws.
        return key.equals(class_7924.field_41265) ? (class_2378<E>) (class_2378<?>) class_7923.ENCHANTMENTS : null;
    }
}
