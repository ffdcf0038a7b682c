// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_327 {
    /** Stand-in: every character is 6 pixels wide. */
    public int method_1727(String text) { return text.length() * 6; }
    public int method_27525(class_5348 text) { return method_1727(((class_2561) text).getString()); }
    /** Word wrap: as many words per line as fit in maxWidth. */
    public java.util.List<class_5481> method_1728(class_5348 text, int maxWidth) {
        java.util.List<class_5481> lines = new java.util.ArrayList<>();
        String line = "";
        for (String word : ((class_2561) text).getString().split(" ")) {
            String longer = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && method_1727(longer) > maxWidth) {
                lines.add(line(line));
                line = word;
            } else {
                line = longer;
            }
        }
        if (!line.isEmpty()) lines.add(line(line));
        return lines;
    }
    private static class_5481 line(String text) {
        return new class_5481() { @Override public String toString() { return text; } };
    }
}
