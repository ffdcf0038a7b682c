// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_2960 {
    private final String namespace, path;
    private class_2960(String namespace, String path) { this.namespace = namespace; this.path = path; }
    public static class_2960 method_60655(String namespace, String path) {
        // Minecraft throws its own InvalidIdentifierException here rather than
        // IllegalArgumentException.
        if (!valid(namespace, "") || !valid(path, "/")) throw new IllegalArgumentException("Bad id: " + namespace + ":" + path);
        return new class_2960(namespace, path);
    }
    public static class_2960 method_60654(String id) {
        int i = id.indexOf(':');
        return i < 0 ? method_60655("minecraft", id) : method_60655(id.substring(0, i), id.substring(i + 1));
    }
    public static class_2960 method_12829(String id) {
        try { return method_60654(id); } catch (IllegalArgumentException e) { return null; }
    }
    private static boolean valid(String s, String extra) {
        return s.chars().allMatch(c -> c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || "_-.".indexOf(c) >= 0 || extra.indexOf(c) >= 0);
    }
    public String method_12832() { return path; }
    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof class_2960 i && i.namespace.equals(namespace) && i.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
}
