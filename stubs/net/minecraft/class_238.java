// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_238 {
    private final double minX, minY, minZ, maxX, maxY, maxZ;

    private class_238(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX; this.minY = minY; this.minZ = minZ; this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
    }
    public static class_238 method_30048(class_243 center, double dx, double dy, double dz) {
        return new class_238(center.field_1352 - dx / 2, center.field_1351 - dy / 2, center.field_1350 - dz / 2,
                center.field_1352 + dx / 2, center.field_1351 + dy / 2, center.field_1350 + dz / 2);
    }
    /** Stand-in: does the entity's box overlap this one. */
    boolean intersects(class_1297 e) {
        double half = e.type.width / 2;
        // Touching boxes count here; Minecraft's Box.intersects needs strict overlap.
        return e.x + half >= minX && e.x - half <= maxX && e.y + e.type.height >= minY && e.y <= maxY
                && e.z + half >= minZ && e.z - half <= maxZ;
    }
}
