// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public final class class_3929 {
    private static final java.util.Map<class_3917<?>, unnamed.ScreenFactory<?, ?>> FACTORIES = new java.util.HashMap<>();
    private static int lastSyncId;
    /** Stand-in: creates the menu through the factory and opens its registered screen on the client. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static java.util.OptionalInt open(class_3222 player, unnamed.NamedScreenHandlerFactory factory) {
        class_747 named = (class_747) factory;
        int syncId = ++lastSyncId;
        class_1703 menu = named.factory.createMenu(syncId, player.method_31548(), player);
        unnamed.ScreenFactory screens = FACTORIES.get(menu.type);
        class_310 client = class_310.method_1551();
        if (screens != null && client != null) client.setScreen(screens.create(menu, player.method_31548(), named.title));
        return java.util.OptionalInt.of(syncId);
    }
    public static <M extends class_1703, U extends class_437 & class_3936<M>> void method_17542(
            class_3917<? extends M> type, unnamed.ScreenFactory<M, U> factory) { FACTORIES.put(type, factory); }
}
