// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public interface class_2561 extends class_5348 {
    /**
     * Minecraft's Text.literal returns a styled MutableText.
     */
    static class_2561 method_43470(String text) {
        return new class_2561() {
            public String getString() { return text; }
            @Override public String toString() { return text; }
        };
    }
    String getString();
}
