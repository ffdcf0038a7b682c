// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_310 {
    public class_746 field_1724;
    public class_1937 field_1687;
    public java.io.File field_1697;
    public class_327 field_1772;
    public unnamed.GameOptions field_1690;
    public unnamed.InteractionManager field_1761;
    public static class_310 method_1551() { return null; }
    public net.minecraft.server.MinecraftServer method_1576() { return null; }
    public unnamed.Window method_22683() { return null; }
    public boolean method_1542() { return false; }
    public class_642 method_1558() { return null; }
}
