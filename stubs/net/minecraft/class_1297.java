// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final java.util.Random RANDOM = new java.util.Random();
    protected final class_2945 field_6011;
    public int field_6012;
    public double field_6017;
    private final int id = NEXT_ID.incrementAndGet();
    final class_1299<?> type;
    final class_1937 world;
    UUID uuid = UUID.randomUUID();
    /** The display name, or null for the type's name. */
    String name;
    double x, y, z, vx, vy, vz;
    float yaw;
    boolean onGround;
    private boolean removed;

    /** Builds the data tracker through the (overridable) method_5693. */
    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        class_2945.class_9222 builder = new class_2945.class_9222();
        method_5693(builder);
        field_6011 = new class_2945(builder);
    }

    public int method_5628() { return id; }
    public UUID method_5667() { return uuid; }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public double method_23320() { return method_23323(0.85); }
    public double method_23323(double heightFraction) { return y + type.height * heightFraction; }
    public class_243 method_33571() { return new class_243(x, method_23320(), z); }
    public class_243 method_73189() { return new class_243(x, y, z); }
    public class_243 method_18798() { return new class_243(vx, vy, vz); }
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
    public boolean method_24828() { return onGround; }
    public boolean method_5799() { return world.method_8320(method_24515()).method_26204() == class_2246.field_10382; }
    public boolean method_5805() { return !removed; }
    public boolean method_31481() { return removed; }
    public void method_31472() { removed = true; }
    public class_1299<?> method_5864() { return type; }
    public class_2561 method_5477() { return class_2561.method_43470(name != null ? name : type.displayName()); }
    public void method_5859(double x, double y, double z) {
        method_5814(x, y, z);
        vx = vy = vz = 0;
        field_6017 = 0;
    }
    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public float method_36454() { return yaw; }
    /** Level look vector from the yaw (yaw 0 looks along +z). */
    public class_243 method_5828(float tickDelta) {
        double r = Math.toRadians(yaw);
        return new class_243(-Math.sin(r), 0, Math.cos(r));
    }
    public class_1937 method_73183() { return world; }
    public class_5455 method_56673() { return world.method_30349(); }
    public unnamed.Random method_59922() { return RANDOM::nextFloat; }
    /**
     * Plays nothing in this stub; Minecraft plays the sound at the entity.
     */
    public void method_5783(unnamed.SoundEvent sound, float volume, float pitch) { }
    /**
     * Always false here, unlike Minecraft, which reads the sprinting flag.
     */
    public boolean method_5624() { return false; }
    public class_2945 method_5841() { return field_6011; }
    public boolean method_5679(class_3218 world, class_1282 source) { return false; }
    public void method_5773() {
        field_6012++;
        move();
    }
    public class_1269 method_5992(class_1657 player, class_1268 hand) { return class_1269.field_5811; }
    protected void method_5693(class_2945.class_9222 builder) { }
    protected void method_5652(class_11372 view) { }
    protected void method_5749(class_11368 view) { }

    /** Stand-in: writes the type id, position and health, then the entity's own save data. */
    void save(class_11372 view) {
        view.method_71469("id", String.valueOf(class_7923.field_41177.method_10221(type)));
        view.method_71469("pos", x + " " + y + " " + z);
        if (this instanceof class_1309 living) view.method_71469("health", String.valueOf(living.method_6032()));
        method_5652(view);
    }
    /** Stand-in: the entity saved by save(), or null when its type is unknown or not summonable. */
    static class_1297 load(class_1937 world, class_11368 view) {
        class_2960 id = class_2960.method_12829(view.method_71428("id", ""));
        class_1297 e = id == null || !class_7923.field_41177.method_10250(id) ? null : class_7923.field_41177.method_63535(id).create(world);
        if (e == null) return null;
        String[] pos = view.method_71428("pos", "0 0 0").split(" ");
        e.method_5814(Double.parseDouble(pos[0]), Double.parseDouble(pos[1]), Double.parseDouble(pos[2]));
        if (e instanceof class_1309 living) living.method_6033(Float.parseFloat(view.method_71428("health", "" + living.method_6063())));
        e.method_5749(view);
        return e;
    }

    /** Gravity: falls until a solid block is below, counting the fall distance (reset in water), then lands. */
    void move() {
        boolean water = method_5799();
        vy = water ? Math.max(vy - 0.02, -0.1) : (vy - 0.08) * 0.98;
        if (water) field_6017 = 0;
        class_2338 feet = class_2338.method_49637(x, y + vy, z);
        // A fast fall lands on the highest solid block the step crosses.
        for (int by = (int) Math.floor(y) - 1; vy < 0 && by > feet.method_10264(); by--) {
            if (solid(class_2338.method_49637(x, by, z))) { feet = class_2338.method_49637(x, by, z); break; }
        }
        if (vy < 0 && solid(feet)) {
            y = feet.method_10264() + 1;
            vy = 0;
            onGround = true;
            // Landing in water (a bucket emptied below) takes no fall damage.
            if (field_6017 > 0 && !method_5799()) landed(field_6017);
            field_6017 = 0;
        } else if (vy > 0 && solid(class_2338.method_49637(x, y + vy + type.height, z))) {
            vy = 0;
        } else {
            if (vy < 0) field_6017 -= vy;
            y += vy;
            onGround = false;
        }
        if (vx != 0 || vz != 0) {
            if (!solid(class_2338.method_49637(x + vx, y, z + vz))) {
                x += vx;
                z += vz;
            }
            vx *= 0.6;
            vz *= 0.6;
        }
    }
    boolean solid(class_2338 pos) { return world.method_8320(pos).method_26225(); }
    /** Called when the entity lands after falling the given distance. */
    void landed(double distance) { }
    double distanceTo(class_1297 other) {
        double dx = other.x - x, dy = other.y - y, dz = other.z - z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
    /** Yaw that faces the point (x, z). */
    float yawTowards(double tx, double tz) { return (float) Math.toDegrees(Math.atan2(tz - z, tx - x)) - 90; }
}
