package com.priviza.quantum.platform.fabric.v1_21_11.entrypoint;

import com.priviza.quantum.client.QuantumClientCommon;
import com.priviza.quantum.core.QuantumConfig;
import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.memory.ConversationMemory;
import com.priviza.quantum.platform.fabric.v1_21_11.entity.FabricCompanionRenderer;
import com.priviza.quantum.platform.fabric.v1_21_11.entity.FabricEntityRegistry;
import com.priviza.quantum.platform.fabric.v1_21_11.hud.CompanionHud;
import com.priviza.quantum.platform.fabric.v1_21_11.menu.FabricMenuRegistry;
import com.priviza.quantum.platform.fabric.v1_21_11.menu.QuantumMenuScreen;
import com.priviza.quantum.platform.fabric.v1_21_11.multiplayer.QuantumSyncClient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_310;
import net.minecraft.class_3929;
import net.minecraft.class_634;

/**
 * Client-only entrypoint. Registers the HUD, the companion renderer, the
 * equipment-menu screen factory, the disconnect memory hook and the
 * client-side sync hooks.
 */
@Environment(EnvType.CLIENT)
public final class FabricClientEntrypoint implements ClientModInitializer {

    /**
     * Runs once on the client after the common entrypoint; the order below matters only where a
     * step reads state an earlier one set up.
     */
    @Override
    public void onInitializeClient() {
        // Shared client setup runs first so the HUD and hooks registered below find it
        // initialised.
        QuantumClientCommon.init();
        // HUD: top-right companion status overlay (HP, hunger, listening
        // indicator, current task). Toggle with H — see CompanionHud.
        CompanionHud.register();
        QuantumLogger.info("QUANTUM",
                "CompanionHud registered — top-right HUD (HP/Hunger/Listening/Task). "
                + "Toggle with H. F1 also hides per vanilla.");
        // Bind the companion entity type to its renderer so the entity
        // becomes visible in-world.
        EntityRendererRegistry.register(
                FabricEntityRegistry.TYPE, FabricCompanionRenderer::new);
        QuantumLogger.info("ENTITY",
                "Companion renderer registered (HumanoidModel + bundled skin assets/"
                + "quantum/textures/entity/quantum_default.png)");
        // Force the menu-registry class to load, then register the
        // client-side screen factory for its menu type.
        FabricMenuRegistry.ensureLoaded();
        // The factory must be registered after ensureLoaded so FabricMenuRegistry.TYPE is
        // initialised when it is passed here.
        class_3929.method_17542(
                FabricMenuRegistry.TYPE, QuantumMenuScreen::new);
        QuantumLogger.info("MENU",
                "Equipment-menu screen factory registered (G keybind opens it)");
        // Deactivate the conversation memory store on every disconnect.
        ClientPlayConnectionEvents
                .DISCONNECT.register(
                        (class_634 handler,
                         class_310 client) -> {
                            QuantumLogger.info(
                                    "MEMORY",
                                    "ClientPlayConnectionEvents.DISCONNECT "
                                    + "fired — deactivating memory store");
                            // Any throwable from deactivate is caught and logged so a failure here
                            // cannot propagate out of the disconnect event.
                            try {
                                ConversationMemory.deactivate();
                            } catch (Throwable t) {
                                QuantumLogger.warn(
                                        "MEMORY",
                                        "deactivate failed during DISCONNECT — "
                                        + t.getClass().getSimpleName()
                                        + ": " + t.getMessage());
                            }
                        });
        // Register the client side of the multiplayer sync channel.
        QuantumSyncClient.registerHooks();
        // "/quantum reload" re-reads the settings files, as QuantumConfig's error message tells the user.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("quantum").then(ClientCommandManager.literal("reload")
                        .executes(context -> { QuantumConfig.reload(); return 1; }))));
    }
}
