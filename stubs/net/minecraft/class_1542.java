// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

/** A dropped stack: once its pick-up delay is over, a player or a mob that picks up loot takes it on touch. */
public class class_1542 extends class_1297 {
    private final class_1799 stack;
    private int pickupDelay;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(class_1299.ITEM, world);
        method_5814(x, y, z);
        this.stack = stack;
    }
    public class_1799 method_6983() { return stack; }
    public void method_6988() { pickupDelay = 10; }
    public void method_6982(int ticks) { pickupDelay = ticks; }

    /**
     * Never despawns, unlike Minecraft, where a dropped stack is removed after 6000 ticks.
     */
    @Override public void method_5773() {
        super.method_5773();
        if (stack.method_7960()) method_31472();
        if (pickupDelay > 0) pickupDelay--;
        if (pickupDelay > 0 || !(world instanceof class_3218 w)) return;
        for (class_1297 e : world.entities) {
            if (method_31481()) return;
            if (!e.method_5805() || Math.abs(e.x - x) > 1 || Math.abs(e.z - z) > 1 || y < e.y - 0.5 || y > e.y + e.type.height) continue;
            if (e instanceof class_1657 player) {
                player.method_31548().method_7394(stack);
                if (stack.method_7960()) method_31472();
            } else if (e instanceof class_1314 mob && mob.picksUpLoot()) {
                mob.method_5949(w, this);
            }
        }
    }
}
