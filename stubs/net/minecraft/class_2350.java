// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public enum class_2350 {
    /**
     * Minecraft's Direction lists DOWN first, so ordinals differ from these.
     */
    field_11036(0, 1, 0, "up"), DOWN(0, -1, 0, "down"), NORTH(0, 0, -1, "north"), SOUTH(0, 0, 1, "south"),
    WEST(-1, 0, 0, "west"), EAST(1, 0, 0, "east");

    final int dx, dy, dz;
    private final String name;

    class_2350(int dx, int dy, int dz, String name) { this.dx = dx; this.dy = dy; this.dz = dz; this.name = name; }
    /** Opposites are declared in pairs, so flipping the lowest ordinal bit gives the opposite. */
    public class_2350 method_10153() { return values()[ordinal() ^ 1]; }
    public String method_15434() { return name; }
    @Override public String toString() { return name; }

    public enum class_2351 { X, field_11052, Z }
    public enum class_2353 implements Iterable<class_2350> {
        field_11062;
        @Override public java.util.Iterator<class_2350> iterator() { return java.util.List.of(NORTH, EAST, SOUTH, WEST).iterator(); }
    }
}
