// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.Optional;
import unnamed.Codec;
import unnamed.DataResult;
import unnamed.DynamicOps;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);
    /** Saves a stack as a compound {id, count, damage, enchantments {id: level}}; parsing ignores other keys. */
    public static final Codec<class_1799> field_49266 = new Codec<>() {
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_1799 stack) {
            if (stack.method_7960()) return result(null, "empty stack");
            // Damage and enchantments are written as top-level keys, unlike Minecraft's codec,
            // which keeps them inside a components map.
            class_2487 tag = new class_2487(), levels = new class_2487();
            tag.map.put("id", stack.method_7909().toString());
            tag.method_10569("count", stack.count);
            tag.method_10569("damage", stack.damage);
            stack.enchantments.forEach((h, l) -> levels.method_10569(class_7923.ENCHANTMENTS.method_10221(h.comp_349()).toString(), l));
            tag.method_10566("enchantments", levels);
            return result((T) tag, null);
        }
        public <T> DataResult<class_1799> parse(DynamicOps<T> ops, T input) {
            class_2960 id = input instanceof class_2487 t && t.map.get("id") instanceof String s ? class_2960.method_12829(s) : null;
            if (id == null || !class_7923.field_41178.method_10250(id)) return result(null, "not a stack: " + input);
            class_2487 tag = (class_2487) input, levels = tag.method_68568("enchantments");
            class_1799 stack = new class_1799(class_7923.field_41178.method_63535(id), tag.method_68083("count", 1));
            stack.damage = tag.method_68083("damage", 0);
            for (String e : levels.method_10541())
                class_7923.ENCHANTMENTS.method_10223(class_2960.method_60654(e)).ifPresent(h -> stack.enchantments.put(h, levels.method_68083(e, 0)));
            return result(stack, null);
        }
    };

    private final class_1792 item;
    private int count, damage;
    final Object2IntMap<class_6880<class_1887>> enchantments = new Object2IntLinkedOpenHashMap<>();

    public class_1799(class_1792 item) { this(item, 1); }
    public class_1799(class_1792 item, int count) { this.item = item; this.count = count; }

    private static <R> DataResult<R> result(R value, String error) {
        return new DataResult<>() {
            public R getOrThrow() { if (value == null) throw new IllegalStateException(error); return value; }
            public Optional<R> result() { return Optional.ofNullable(value); }
        };
    }

    public boolean method_7960() { return item == null || count <= 0 || item == class_1802.field_8162; }
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public void method_7939(int count) { this.count = count; }
    public void method_7934(int amount) { count -= amount; }
    public void method_7933(int amount) { count += amount; }
    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.damage = damage;
        copy.enchantments.putAll(enchantments);
        return copy;
    }
    public int method_7914() { return method_7909().maxCount; }
    public int method_7936() { return method_7909().maxDamage; }
    public int method_7919() { return damage; }
    public void method_7974(int damage) { this.damage = damage; }
    /** Wears the item; at max damage it breaks (one item used up, damage reset). */
    public void method_7970(int amount, class_1309 entity, class_1304 slot) {
        // The entity and slot are ignored here. There is no Unbreaking reduction and no
        // creative-mode exemption, though Minecraft applies both.
        if (method_7936() <= 0) return;
        damage += amount;
        if (damage >= method_7936()) { count--; damage = 0; }
    }
    public boolean method_31574(class_1792 item) { return method_7909() == item; }
    public static boolean method_31577(class_1799 a, class_1799 b) {
        // Only the item, damage and enchantments are compared, whereas Minecraft compares the
        // whole component map.
        return a.method_7909() == b.method_7909() && a.damage == b.damage && a.enchantments.equals(b.enchantments);
    }
    public static boolean method_7984(class_1799 a, class_1799 b) { return a.method_7947() == b.method_7947() && method_31577(a, b); }
    @SuppressWarnings("unchecked")
    public <T> T method_58694(unnamed.ComponentType<? extends T> type) { return (T) method_7909().components.get(type); }
    public <T> T method_58695(unnamed.ComponentType<? extends T> type, T fallback) {
        T value = method_58694(type);
        return value != null ? value : fallback;
    }
    /** Use time: 32 ticks to eat, held-use items until released. */
    public int method_7935(class_1309 user) {
        if (method_58694(class_9334.field_50075) != null) return 32;
        return java.util.Set.of("bow", "crossbow", "trident", "shield").contains(class_7923.field_41178.method_10221(method_7909()).method_12832()) ? 72000 : 0;
    }
    public float method_7924(class_2680 state) { return method_7951(state) ? method_7909().speed : 1; }
    /**
     * Any tier of a tool suits every block of its tag here. Minecraft also checks the tier, so a
     * wooden pickaxe does not suit iron ore there.
     */
    public boolean method_7951(class_2680 state) { return method_7909().mineable != null && state.method_26164(method_7909().mineable); }
    @Override public String toString() { return method_7947() + " " + method_7909(); }
}
