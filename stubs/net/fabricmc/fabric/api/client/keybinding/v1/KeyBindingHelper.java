// Stand-in for Fabric API, written from the mod's callers only (not the real code): just the members the mod uses.
package net.fabricmc.fabric.api.client.keybinding.v1;

public final class KeyBindingHelper {
    /**
     * Returns the binding without registering it, unlike Fabric API.
     */
    public static net.minecraft.class_304 registerKeyBinding(net.minecraft.class_304 binding) { return binding; }
}
