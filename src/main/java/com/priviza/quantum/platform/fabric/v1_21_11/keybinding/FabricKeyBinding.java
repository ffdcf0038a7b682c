package com.priviza.quantum.platform.fabric.v1_21_11.keybinding;

import com.priviza.quantum.platform.keybinding.PlatformKeyBinding;

import net.minecraft.class_304;

/**
 * Fabric adapter: wraps a vanilla key mapping. Unwrap inside the adapter,
 * never on the public contract.
 */
public final class FabricKeyBinding implements PlatformKeyBinding {

    private final class_304 keyMapping;

    /**
     * The mapping is expected to be the instance returned by registration; one never registered
     * would not be ticked by the key handling.
     */
    public FabricKeyBinding(class_304 keyMapping) {
        this.keyMapping = keyMapping;
    }

    @Override
    public boolean consumeClick() {
        // Each call consumes one pending press, so two callers polling the same binding split the
        // clicks between them.
        return keyMapping.method_1436();
    }

    @Override
    public boolean isDown() {
        return keyMapping.method_1434();
    }

    @Override
    public String getTranslationKey() {
        return keyMapping.method_1431();
    }
}
