// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

/** The main hand is inventory slot 0. */
public abstract class class_1657 extends class_1309 {
    private final class_1661 inventory;
    int experience;

    class_1657(class_1937 world, java.util.UUID uuid, String name) {
        super(class_1299.PLAYER, world);
        this.uuid = uuid;
        this.name = name;
        inventory = new class_1661(this);
    }
    public class_1661 method_31548() { return inventory; }
    public void method_7255(int experience) { this.experience += experience; }
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        class_1542 item = new class_1542(world, x, y + 1.3, z, stack);
        item.method_6982(40);
        world.method_8649(item);
        return item;
    }
    @Override public class_1799 method_6118(class_1304 slot) {
        // Fixed at slot 0, unlike Minecraft, where the main hand follows the selected hotbar slot.
        return slot == class_1304.field_6173 ? inventory.method_5438(0) : super.method_6118(slot);
    }
    @Override public void method_5673(class_1304 slot, class_1799 stack) {
        if (slot == class_1304.field_6173) inventory.method_5447(0, stack); else super.method_5673(slot, stack);
    }
}
