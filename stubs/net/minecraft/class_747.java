// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_747 implements unnamed.NamedScreenHandlerFactory {
    final unnamed.ScreenHandlerFactory factory;
    final class_2561 title;
    public class_747(unnamed.ScreenHandlerFactory factory, class_2561 title) { this.factory = factory; this.title = title; }
}
