// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_243 {
    public final double field_1352, field_1351, field_1350;
    public class_243(double x, double y, double z) { field_1352 = x; field_1351 = y; field_1350 = z; }
    public class_243 method_1035(class_243 other) { return null; }
    public class_243 method_38499(class_2350.class_2351 axis, double value) { return null; }
    public class_243 method_1029() { return null; }
    public double method_1026(class_243 other) { return 0; }
}
