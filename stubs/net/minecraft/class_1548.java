// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

/** Stand-in creeper: walks to a player or companion within 16 blocks, fuses while one is within 3 blocks; after 30 ticks it hurts what is within 3 blocks and is gone. */
public class class_1548 extends class_1314.Mob implements class_1569 {
    private int fuse, direction = -1;

    class_1548(class_1299<class_1548> type, class_1937 world) { super(type, world); }
    public int method_7007() { return direction; }

    @Override public void method_5773() {
        class_1309 foe = class_1314.nearestTarget(this, 16);
        if (foe != null && distanceTo(foe) > 2) method_5942().method_6337(foe.x, foe.y, foe.z, 1);
        else method_5942().method_6340();
        super.method_5773();
        if (!method_5805() || !(world instanceof class_3218 w)) return;
        direction = class_1314.nearestTarget(this, 3) != null ? 1 : -1;
        fuse = Math.max(0, fuse + direction);
        if (fuse < 30) return;
        // No blocks are broken, unlike a creeper explosion in Minecraft.
        class_1282 explosion = new class_1282("explosion", this, this);
        for (class_1297 e : world.entities) {
            double d = distanceTo(e);
            if (e != this && e instanceof class_1309 living && d <= 3) living.method_64397(w, explosion, (float) (16 * (1 - d / 6)));
        }
        method_31472();
    }
}
