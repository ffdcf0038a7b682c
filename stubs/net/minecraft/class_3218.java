// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_3218 extends class_1937 {
    public boolean method_8477(class_2338 pos) { return false; }
    public boolean method_8501(class_2338 pos, class_2680 state) { return false; }
    public boolean method_8651(class_2338 pos, boolean drop, class_1297 breaker) { return false; }
    public boolean method_22352(class_2338 pos, boolean drop) { return false; }
    public class_2586 method_8321(class_2338 pos) { return null; }
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) { }
    public void method_8421(class_1297 entity, byte status) { }
    public class_1297 method_8469(int id) { return null; }
    public <T extends class_1297> java.util.List<T> method_8390(Class<T> type, class_238 box, java.util.function.Predicate<? super T> filter) { return null; }
    public <T extends class_1297> java.util.List<? extends T> method_18198(class_5575<class_1297, T> filter, java.util.function.Predicate<? super T> predicate) { return null; }
    public int method_31600() { return 0; }
    public class_3965 method_17742(class_3959 context) { return null; }
    public net.minecraft.server.MinecraftServer method_8503() { return null; }
}
