// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) { this.block = block; this.values = values; }

    public class_2248 method_26204() { return block; }
    public boolean method_26215() { return block.kind == class_2248.AIR; }
    public boolean method_45474() { return block.kind <= class_2248.PLANT; }
    /** Plants and torches need a solid block below them; wall-attached ones need one behind them. */
    public boolean method_26184(class_1937 world, class_2338 pos) {
        if (block.kind != class_2248.PLANT && block.kind != class_2248.DECOR) return true;
        class_2350 facing = (class_2350) values.get(class_2555.field_11731);
        class_2338 support = facing != null ? pos.method_10093(facing.method_10153()) : pos.method_10074();
        return world.method_8320(support).block.solid();
    }
    /**
     * Side, world and pos are ignored; Minecraft checks the shape of the given face.
     */
    public boolean method_26206(class_1937 world, class_2338 pos, class_2350 side) { return block.solid(); }
    public boolean method_26234(class_1937 world, class_2338 pos) { return block.solid(); }
    /**
     * Only these five tags get an answer here, and any other gives false, whereas Minecraft looks
     * the block up in the tag.
     */
    public boolean method_26164(unnamed.TagKey<class_2248> tag) {
        return tag == class_3481.field_15503 ? block instanceof class_2397
                : tag == class_3481.field_33715 ? block.kind == class_2248.PICK
                : tag == class_3481.field_33713 ? block.kind == class_2248.AXE
                : tag == class_3481.field_33716 ? block.kind == class_2248.SHOVEL
                : tag == class_3481.field_33714 && block.kind == class_2248.HOE;
    }
    public boolean method_26225() { return block.solid(); }
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property) || !property.values.contains(value)) {
            throw new IllegalArgumentException("Cannot set " + property + "=" + value + " on " + this);
        }
        if (value.equals(values.get(property))) return this;
        // Minecraft returns one shared state per value combination; this stub builds a new one, so
        // states must be compared with equals, not ==.
        Map<class_2769<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return new class_2680(block, next);
    }
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("No property " + property + " on " + this);
        return (T) values.get(property);
    }
    public boolean method_28498(class_2769<?> property) { return values.containsKey(property); }
    public boolean method_27852(class_2248 other) { return block == other; }
    public float method_26214(class_1937 world, class_2338 pos) { return block.hardness; }
    public boolean method_31709() { return block.createBlockEntity() != null; }

    @Override public boolean equals(Object o) { return o instanceof class_2680 s && s.block == block && s.values.equals(values); }
    @Override public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }
    @Override public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
