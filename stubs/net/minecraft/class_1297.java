// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public abstract class class_1297 {
    protected final class_2945 field_6011 = null;
    public int field_6012;
    public double field_6017;
    public int method_5628() { return 0; }
    public java.util.UUID method_5667() { return null; }
    public double method_23317() { return 0; }
    public double method_23318() { return 0; }
    public double method_23321() { return 0; }
    public double method_23320() { return 0; }
    public double method_23323(double heightFraction) { return 0; }
    public class_243 method_33571() { return null; }
    public class_243 method_73189() { return null; }
    public class_243 method_18798() { return null; }
    public class_2338 method_24515() { return null; }
    public boolean method_24828() { return false; }
    public boolean method_5799() { return false; }
    public boolean method_5805() { return false; }
    public boolean method_31481() { return false; }
    public void method_31472() { }
    public class_1299<?> method_5864() { return null; }
    public class_2561 method_5477() { return null; }
    public void method_5859(double x, double y, double z) { }
    public void method_5814(double x, double y, double z) { }
    public void method_36456(float yaw) { }
    public float method_36454() { return 0; }
    public class_243 method_5828(float tickDelta) { return null; }
    public class_1937 method_73183() { return null; }
    public class_5455 method_56673() { return null; }
    public unnamed.Random method_59922() { return null; }
    public void method_5783(unnamed.SoundEvent sound, float volume, float pitch) { }
    public boolean method_5624() { return false; }
    public class_2945 method_5841() { return null; }
    public boolean method_5679(class_3218 world, class_1282 source) { return false; }
    public void method_5773() { }
    public class_1269 method_5992(class_1657 player, class_1268 hand) { return null; }
    protected void method_5693(class_2945.class_9222 builder) { }
    protected void method_5652(class_11372 view) { }
    protected void method_5749(class_11368 view) { }
}
