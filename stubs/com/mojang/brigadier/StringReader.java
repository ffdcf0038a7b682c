// Stand-in for brigadier, written from the mod's callers only (not the real code): just the members the mod uses.
package com.mojang.brigadier;

public class StringReader {
    private final String string;
    public StringReader(String input) { string = input; }
    public String getString() { return string; }
}
