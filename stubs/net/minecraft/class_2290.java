// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_2290 {
    public class_2290(class_6880<class_1792> item, unnamed.ComponentChanges components) { }
    public class_1799 method_9781(int count, boolean checkOverstack) { return null; }
}
