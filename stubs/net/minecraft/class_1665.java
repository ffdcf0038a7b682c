// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

/** Stand-in arrow: flies with gravity, hurts the first living entity on its way (not its shooter), stops at a solid block. */
public class class_1665 extends class_1297 {
    private final class_1297 owner;
    private double speed;

    class_1665(class_1937 world, class_1297 owner) {
        super(class_1299.ARROW, world);
        this.owner = owner;
    }
    public byte method_7447() { return 0; }
    public void method_7485(double x, double y, double z, float speed, float divergence) {
        double length = Math.sqrt(x * x + y * y + z * z);
        vx = x / length * speed;
        vy = y / length * speed;
        vz = z / length * speed;
        this.speed = speed;
    }

    @Override public void method_5773() {
        if (++field_6012 > 200 || !(world instanceof class_3218 w)) {
            method_31472();
            return;
        }
        for (int i = 1; i <= 4; i++) {
            double px = x + vx * i / 4, py = y + vy * i / 4, pz = z + vz * i / 4;
            for (class_1297 e : world.entities) {
                if (e != owner && e instanceof class_1309 living && living.method_5805() && Math.abs(e.x - px) < 0.6
                        && Math.abs(e.z - pz) < 0.6 && py >= e.y && py <= e.y + e.type.height) {
                    living.method_64397(w, new class_1282("arrow", this, owner), (float) Math.ceil(2 * speed));
                    method_31472();
                    return;
                }
            }
            // The arrow vanishes at a block, unlike Minecraft, where it sticks there.
            if (solid(class_2338.method_49637(px, py, pz))) {
                method_31472();
                return;
            }
        }
        x += vx;
        y += vy;
        z += vz;
        vy -= 0.05;
    }
}
