// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_1277 implements class_1263 {
    public class_1277(int size) { }
    public int method_5439() { return 0; }
    public boolean method_5442() { return true; }
    public class_1799 method_5438(int slot) { return null; }
    public class_1799 method_5434(int slot, int amount) { return null; }
    public class_1799 method_5441(int slot) { return null; }
    public void method_5447(int slot, class_1799 stack) { }
    public void method_5431() { }
    public boolean method_5443(class_1657 player) { return true; }
    public void method_5448() { }
}
