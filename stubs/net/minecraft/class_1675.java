// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_1675 {
    /**
     * The arrow stack and power are ignored here, unlike Minecraft.
     */
    public static class_1665 method_18813(class_1309 shooter, class_1799 arrows, float power, class_1799 weapon) {
        class_1665 arrow = new class_1665(shooter.world, shooter);
        arrow.method_5814(shooter.x, shooter.method_23320() - 0.1, shooter.z);
        return arrow;
    }
}
