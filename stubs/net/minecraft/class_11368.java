// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public interface class_11368 {
    String method_71428(String key, String fallback);
    int method_71424(String key, int fallback);
    boolean method_71433(String key, boolean fallback);
    <T> class_11369<T> method_71437(String key, unnamed.Codec<T> codec);
    interface class_11369<T> extends Iterable<T> { }
}
