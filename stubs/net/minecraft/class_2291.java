// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

/** Parses "id[components]"; of the components only minecraft:enchantments={name:level,...} is kept. */
public class class_2291 {
    private static final java.util.regex.Pattern ENCHANTMENTS = java.util.regex.Pattern.compile("enchantments=\\{([^}]*)}");
    public class_2291(class_7225.class_7874 registries) { }
    public class_7215 method_9789(com.mojang.brigadier.StringReader reader) {
        // Reads the whole string, not from the cursor, and never advances it.
        String spec = reader.getString();
        int open = spec.indexOf('[');
        class_2960 id = class_2960.method_60654(open < 0 ? spec : spec.substring(0, open));
        class_6880<class_1792> item = class_7923.field_41178.method_10223(id)
                .orElseThrow(() -> new IllegalArgumentException("Unknown item " + id));
        java.util.Map<String, Integer> levels = new java.util.LinkedHashMap<>();
        java.util.regex.Matcher m = ENCHANTMENTS.matcher(spec);
        if (open >= 0 && m.find(open)) {
            for (String e : m.group(1).split(",")) {
                int colon = e.lastIndexOf(':');
                levels.put(e.substring(0, colon).trim(), Integer.parseInt(e.substring(colon + 1).trim()));
            }
        }
        return new class_7215(item, new unnamed.ComponentChanges(levels));
    }
    public record class_7215(class_6880<class_1792> comp_628, unnamed.ComponentChanges comp_2439) { }
}
