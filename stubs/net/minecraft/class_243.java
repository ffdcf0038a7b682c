// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

/**
 * Unlike Minecraft's Vec3d, this stub keeps Object's equals and hashCode, so two vectors with
 * equal coordinates are not equal.
 */
public class class_243 {
    public final double field_1352, field_1351, field_1350;

    public class_243(double x, double y, double z) { field_1352 = x; field_1351 = y; field_1350 = z; }
    public class_243 method_1035(class_243 other) {
        return new class_243(other.field_1352 - field_1352, other.field_1351 - field_1351, other.field_1350 - field_1350);
    }
    public class_243 method_38499(class_2350.class_2351 axis, double value) {
        return new class_243(axis == class_2350.class_2351.X ? value : field_1352,
                axis == class_2350.class_2351.field_11052 ? value : field_1351, axis == class_2350.class_2351.Z ? value : field_1350);
    }
    public class_243 method_1029() {
        double length = Math.sqrt(method_1026(this));
        return length < 1.0E-4 ? new class_243(0, 0, 0) : new class_243(field_1352 / length, field_1351 / length, field_1350 / length);
    }
    public double method_1026(class_243 other) {
        return field_1352 * other.field_1352 + field_1351 * other.field_1351 + field_1350 * other.field_1350;
    }
    @Override public String toString() { return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")"; }
}
