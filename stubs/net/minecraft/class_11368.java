// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

/** Entity save input reading from a compound. */
public class class_11368 {
    private final class_2487 tag;
    public class_11368(class_2487 tag) { this.tag = tag; }
    public String method_71428(String key, String fallback) { return tag.map.get(key) instanceof String s ? s : fallback; }
    public int method_71424(String key, int fallback) { return tag.method_68083(key, fallback); }
    public boolean method_71433(String key, boolean fallback) { return tag.map.get(key) instanceof Boolean b ? b : fallback; }
    public <T> class_11369<T> method_71437(String key, unnamed.Codec<T> codec) {
        java.util.List<T> out = new java.util.ArrayList<>();
        for (class_2520 e : tag.method_68569(key)) codec.parse(class_2509.field_11560, e).result().ifPresent(out::add);
        return out::iterator;
    }
    public interface class_11369<T> extends Iterable<T> { }
}
