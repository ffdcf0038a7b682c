// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public enum class_2350 {
    field_11036, DOWN, NORTH, SOUTH, WEST, EAST;
    public class_2350 method_10153() { return null; }
    public String method_15434() { return null; }
    public enum class_2351 { field_11052 }
    public enum class_2353 implements Iterable<class_2350> {
        field_11062;
        @Override public java.util.Iterator<class_2350> iterator() { return null; }
    }
}
