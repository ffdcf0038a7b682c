// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    public float method_6032() { return 0; }
    public float method_6063() { return 0; }
    public void method_6033(float health) { }
    public void method_6025(float amount) { }
    public float method_6067() { return 0; }
    public int method_6096() { return 0; }
    public class_1799 method_6047() { return null; }
    public class_1799 method_6118(class_1304 slot) { return null; }
    public void method_5673(class_1304 slot, class_1799 stack) { }
    public void method_6116(class_1304 slot, class_1799 oldStack, class_1799 newStack) { }
    public void method_6104(class_1268 hand) { }
    public boolean method_6115() { return false; }
    public class_1799 method_6030() { return null; }
    public void method_6021() { }
    public void method_6019(class_1268 hand) { }
    public int method_6048() { return 0; }
    public boolean method_6039() { return false; }
    public boolean method_6012() { return false; }
    public boolean method_6092(class_1293 effect) { return false; }
    public unnamed.AttributeInstance method_5996(class_6880<unnamed.EntityAttribute> attribute) { return null; }
    public void method_6078(class_1282 source) { }
    public boolean method_64397(class_3218 world, class_1282 source, float amount) { return false; }
    protected void method_6074(class_3218 world, class_1282 source, float amount) { }
    protected float method_6132(class_1282 source, float amount) { return amount; }
    protected float method_6036(class_1282 source, float amount) { return amount; }
    public boolean method_5874(class_3218 world, class_1309 other, class_1282 source) { return false; }
    protected void method_6040() { }
    public boolean method_6101() { return false; }
    public void method_6103(class_1297 item, int count) { }
    public void method_5636(float bodyYaw) { }
}
