// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_310 {
    /** Stand-in: the GUI size (a 854x480 window at GUI scale 2). */
    private static final int WIDTH = 427, HEIGHT = 240;
    private static class_310 instance;
    private final net.minecraft.server.MinecraftServer server;
    private final class_642 serverEntry;
    private final java.util.Map<class_1299<?>, unnamed.EntityRenderer<?, ?>> renderers = new java.util.HashMap<>();
    private int mouseX = -1, mouseY = -1;
    /** Stand-in: the open screen (or null), and what the last frame drew on the HUD and on the screen (null when none was open). */
    public class_437 screen;
    public class_332 lastHud = new class_332(), lastScreen;

    /** Stand-in: the game client; runDir is the game directory, server the integrated server or null when joined to a remote one. */
    public class_310(java.io.File runDir, net.minecraft.server.MinecraftServer server, class_642 serverEntry) {
        instance = this;
        field_1697 = runDir;
        this.server = server;
        this.serverEntry = serverEntry;
    }
    /** Stand-in: one client tick (END_CLIENT_TICK listeners). */
    public void tick() {
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) listener.onEndTick(this);
    }
    /** Stand-in: one frame (entity renderers, HUD, open screen). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void render() {
        if (field_1687 instanceof class_3218 world) {
            for (class_1297 entity : world.method_18198(class_5575.method_31795(class_1297.class), e -> true)) {
                class_5617 factory = EntityRendererRegistry.get(entity.method_5864());
                if (factory != null) ((unnamed.EntityRenderer) renderers.computeIfAbsent(entity.method_5864(),
                        type -> factory.create(new class_5617.class_5618()))).render(entity);
            }
        }
        lastHud = new class_332();
        for (HudRenderCallback callback : HudRenderCallback.EVENT.listeners()) callback.onHudRender(lastHud, new class_9779() { });
        lastScreen = screen == null ? null : new class_332();
        if (screen != null) screen.method_25394(lastScreen, mouseX, mouseY, 0);
    }
    /** Stand-in: opens a screen (null closes it), sized to the GUI. */
    public void setScreen(class_437 next) {
        screen = next;
        if (next == null) return;
        next.field_22787 = this;
        next.field_22793 = field_1772;
        // The GUI size is fixed at 427 by 240; Minecraft derives it from the window size and GUI
        // scale.
        next.field_22789 = WIDTH;
        next.field_22790 = HEIGHT;
        next.method_25426();
    }
    /** Stand-in: a left click (shift held or not) at (x, y) on the open screen; false when none is open. */
    public boolean click(int x, int y, boolean shift) {
        mouseX = x;
        mouseY = y;
        if (screen == null) return false;
        screen.method_25402(new class_11909(x, y, 0, shift), false);
        return true;
    }
    public class_746 field_1724;
    public class_1937 field_1687;
    public java.io.File field_1697;
    public class_327 field_1772 = new class_327();
    public unnamed.GameOptions field_1690 = new unnamed.GameOptions();
    /** Slot clicks go to the menu of the open screen. */
    public unnamed.InteractionManager field_1761 = (syncId, slotId, button, type, player) -> {
        if (screen instanceof class_3936<?> shown && shown.method_17577().field_7763 == syncId) shown.method_17577().click(slotId, type, player);
    };
    public static class_310 method_1551() { return instance; }
    public net.minecraft.server.MinecraftServer method_1576() { return server; }
    public unnamed.Window method_22683() { return () -> WIDTH; }
    public boolean method_1542() { return server != null; }
    public class_642 method_1558() { return serverEntry; }
}
