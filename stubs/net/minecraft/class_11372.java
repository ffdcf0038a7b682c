// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

/** Entity save output writing into a compound. */
public class class_11372 {
    private final class_2487 tag;
    public class_11372(class_2487 tag) { this.tag = tag; }
    public void method_71469(String key, String value) { tag.map.put(key, value); }
    public void method_71465(String key, int value) { tag.method_10569(key, value); }
    public void method_71472(String key, boolean value) { tag.map.put(key, value); }
    public <T> class_11373<T> method_71467(String key, unnamed.Codec<T> codec) {
        class_2499 list = new class_2499();
        tag.method_10566(key, list);
        return value -> codec.encodeStart(class_2509.field_11560, value).result().ifPresent(list::add);
    }
    public interface class_11373<T> { void method_71484(T value); }
}
