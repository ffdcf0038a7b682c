// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/** Files hold the compound as a gzipped Java-serialized object. */
public final class class_2507 {
    public static void method_30614(class_2487 root, Path path) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(Files.newOutputStream(path)))) { out.writeObject(root); }
    }
    /**
     * Ignores limit; Minecraft's NBT files cannot be read here.
     */
    public static class_2487 method_30613(Path path, class_2505 limit) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(Files.newInputStream(path)))) {
            return (class_2487) in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
}
