/*
 * Registers a client key mapping through Fabric's helper and returns it wrapped in a
 * FabricKeyBinding, turning the platform key into a GLFW key code and the platform category into
 * the vanilla category on the way in.
 */
package com.priviza.quantum.platform.fabric.v1_21_11.keybinding;

import com.priviza.quantum.platform.PlatformKey;
import com.priviza.quantum.platform.PlatformKeyCategory;
import com.priviza.quantum.platform.keybinding.PlatformKeyBinding;
import com.priviza.quantum.platform.keybinding.PlatformKeyBindingRegistry;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

/**
 * Fabric port: delegates to {@link KeyBindingHelper#registerKeyBinding}.
 * Translation: {@link PlatformKeyCategory} -> vanilla category.
 */
public final class FabricKeyBindingRegistry implements PlatformKeyBindingRegistry {

    @Override
    public PlatformKeyBinding register(String translationKey, PlatformKey defaultKey, PlatformKeyCategory category) {
        // The wrapper is built on the mapping the helper returns, not the locally constructed one.
        class_304 mapping = KeyBindingHelper.registerKeyBinding(new class_304(
                translationKey,
                class_3675.class_307.field_1668,
                toGlfw(defaultKey),
                toCategory(category)
        ));
        return new FabricKeyBinding(mapping);
    }

    /**
     * The switch has no default, so adding a PlatformKey constant breaks compilation until it is
     * mapped here.
     */
    private static int toGlfw(PlatformKey key) {
        return switch (key) {
            case Y -> GLFW.GLFW_KEY_Y;
            case Z -> GLFW.GLFW_KEY_Z;
            case G -> GLFW.GLFW_KEY_G;
            case H -> GLFW.GLFW_KEY_H;
        };
    }

    /**
     * Only MISC exists; a new PlatformKeyCategory constant must be mapped here before this
     * compiles.
     */
    private static class_304.class_11900 toCategory(PlatformKeyCategory category) {
        return switch (category) {
            case MISC -> class_304.class_11900.field_62556;
        };
    }
}
