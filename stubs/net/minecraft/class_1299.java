// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public class class_1299<T extends class_1297> {
    static final class_1299<class_3222> PLAYER = vanilla("player", null, 1.8f, 20, 1, 0.1);
    static final class_1299<class_1542> ITEM = vanilla("item", null, 0.25f, 0, 0, 0);
    static final class_1299<class_1665> ARROW = vanilla("arrow", null, 0.5f, 0, 0, 0);
    static {
        vanilla("zombie", class_1314.Monster::new, 1.8f, 20, 2, 0.23);
        vanilla("skeleton", class_1314.Monster::new, 1.8f, 20, 2, 0.25);
        vanilla("spider", class_1314.Monster::new, 0.9f, 16, 2, 0.3);
        vanilla("creeper", class_1548::new, 1.7f, 20, 0, 0.25);
        for (String animal : new String[] {"cow", "pig", "sheep", "chicken"}) vanilla(animal, class_1314.Mob::new, 1.4f, 10, 0, 0.2);
    }

    private final Factory<T> factory;
    final float width, height;
    /** The default attribute container (set by FabricDefaultAttributeRegistry for mod types). */
    class_5132.class_5133 attributes;

    private class_1299(Factory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }
    private static <T extends class_1297> class_1299<T> vanilla(String path, Factory<T> factory, float height,
            double health, double attack, double speed) {
        class_1299<T> type = new class_1299<>(factory, Math.min(0.6f, height), height);
        type.attributes = class_1314.method_26828().method_26868(class_5134.field_23716, health)
                .method_26868(class_5134.field_23721, attack).method_26868(class_5134.field_23719, speed);
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("minecraft", path), type);
    }

    /** Stand-in: a new entity of this type through its factory (null for players, items and arrows). */
    public T create(class_1937 world) { return factory == null ? null : factory.create(this, world); }
    /** Stand-in: the default attributes of this type. */
    public void setDefaultAttributes(class_5132.class_5133 builder) { attributes = builder; }
    /** "entity.<namespace>.<path>" of the registered id. */
    public String method_35050() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        return "entity." + (id == null ? "unknown" : id.toString().replace(':', '.'));
    }
    @Override public String toString() { return method_35050(); }
    /** "Cave spider" of minecraft:cave_spider. */
    String displayName() {
        String path = method_35050().substring(method_35050().lastIndexOf('.') + 1).replace('_', ' ');
        return Character.toUpperCase(path.charAt(0)) + path.substring(1);
    }

    @FunctionalInterface public interface Factory<T extends class_1297> { T create(class_1299<T> type, class_1937 world); }
    public static class class_1300<T extends class_1297> {
        private final Factory<T> factory;
        private float width = 0.6f, height = 1.8f;

        private class_1300(Factory<T> factory) { this.factory = factory; }
        /**
         * The spawn group argument is ignored in this stub, unlike Minecraft, whose builder keeps
         * it as the built type's spawn group.
         */
        public static <T extends class_1297> class_1300<T> method_5903(Factory<T> factory, class_1311 group) { return new class_1300<>(factory); }
        public class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }
        /**
         * The key is ignored here, while Minecraft's builder uses it for the type's translation
         * key and loot table.
         */
        public class_1299<T> method_5905(class_5321<class_1299<?>> key) { return new class_1299<>(factory, width, height); }
    }
}
