// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public abstract class class_1314 extends class_1309 {
    protected final unnamed.GoalSelector field_6201 = null;
    protected class_1314(class_1299<? extends class_1314> type, class_1937 world) { }
    public static class_5132.class_5133 method_26828() { return null; }
    public void method_5971() { }
    public void method_5952(boolean value) { }
    public unnamed.Navigation method_5942() { return null; }
    public unnamed.LookControl method_5988() { return null; }
    public unnamed.JumpControl method_5993() { return null; }
    public boolean method_6121(class_3218 world, class_1297 target) { return false; }
    public void method_29499(class_1542 item) { }
}
