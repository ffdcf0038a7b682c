// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft.server;

import net.minecraft.*;

public class MinecraftServer implements java.util.concurrent.Executor {
    @Override public void execute(Runnable task) { }
    public boolean method_18854() { return false; }
    public Iterable<class_3218> method_3738() { return null; }
    public class_3218 method_3847(class_5321<class_1937> key) { return null; }
    public class_3218 method_30002() { return null; }
    public unnamed.PlayerManager method_3760() { return null; }
}
