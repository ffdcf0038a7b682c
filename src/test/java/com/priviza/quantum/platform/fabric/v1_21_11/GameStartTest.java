/*
 * Boots the game once through GameTestSupport with a config that turns the HUD off. It then
 * checks, in a fixed order, what the boot wrote and logged and how the Y, H and G keys and quit
 * act on the companion. The tests share state: each one relies on what the previous left behind,
 * such as whether the companion is spawned, so the @Order values must be kept. The strings that
 * host.input returns for hud, status and screen are the text views the assertions search.
 */
package com.priviza.quantum.platform.fabric.v1_21_11;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priviza.quantum.client.GameTestSupport;
import com.priviza.quantum.entity.EntitySpawner;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.memory.ConversationMemory;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The game started the way Fabric Loader starts it (main then client entrypoint), driven through the
 * host's player input. The mod keeps static state, so the class boots once and its tests run in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameStartTest extends GameTestSupport {

    static Path config;

    @BeforeAll
    static void boot() throws Exception {
        config = run.resolve("config/quantum");
        Files.createDirectories(config);
        // The config is written before start so the boot reads hud_enabled as false, which the
        // first test then finds in the log.
        Files.writeString(config.resolve("config.json"), "{\"hud_enabled\": false}");
        start(false);
        host.tick(1);
    }

    @Test @Order(1)
    void job1BootWritesSecretsTemplateReadsConfigAndRegisters() throws Exception {
        // Boot creates secrets.json holding a placeholder for the key.
        assertTrue(Files.readString(config.resolve("secrets.json")).contains("REPLACE_WITH_YOUR_KEY"));
        String log = log();
        assertTrue(log.contains("hudEnabled=false"));
        assertTrue(log.contains("Provider: noop"));
        assertTrue(log.contains("type + attributes registered (quantum:companion)"));
        assertTrue(log.contains("Equipment menu type registered: quantum:equipment_menu"));
        assertTrue(log.contains("Keybinds registered: 'Toggle Quantum' = Y"));
        assertTrue(log.contains("Client init complete: Y + Z + G + H keybinds armed"));
    }

    @Test @Order(2)
    void job3DebugLogStartsWithSessionStart() throws Exception {
        // The session marker must be on the first line of the log, not just anywhere in it.
        assertTrue(log().lines().findFirst().orElse("").contains("=== SESSION START v0.8.176 ==="));
    }

    @Test @Order(3)
    void job5KeyYSpawnsCompanionBesidePlayerThenDespawnsIt() {
        // The first Y press spawns the companion, and the second press further down despawns it.
        press("Y");
        PlatformEntity quantum = companion();
        assertNotNull(quantum);
        Pos3d at = quantum.pos3d();
        // The distance in x and z from the point 0.5, 0.5 must stay under 3.
        assertTrue(Math.hypot(at.x() - 0.5, at.z() - 0.5) < 3, "beside the player: " + at);
        assertEquals(20f, quantum.getCurrentHp());
        assertEquals(5, quantum.inventoryCountOf("bread"));

        press("Y");
        assertFalse(EntitySpawner.isCompanionAlive());
        // Despawning must leave despawned_inventories.dat in the config folder.
        assertTrue(Files.exists(config.resolve("despawned_inventories.dat")));
    }

    @Test @Order(4)
    void job10KeyHTogglesHudAndSavesIt() throws Exception {
        // The previous test despawned the companion, so Y spawns it again, and the HUD is still
        // off from the config, so its view is empty.
        press("Y");
        assertEquals("", host.input("hud"));
        press("H");
        // H flips the setting and saves it to config.json.
        assertTrue(Files.readString(config.resolve("config.json")).contains("\"hud_enabled\": true"));
        String hud = host.input("hud");
        assertTrue(hud.contains("✦ Quantum ["), hud);
        assertTrue(hud.contains("HP") && hud.contains("20/20"), hud);
        assertTrue(hud.contains("FD") && hud.contains("G=Menu Z=Talk H=HUD"), hud);
        // A second H press turns the HUD off again.
        press("H");
        assertEquals("", host.input("hud"));
    }

    @Test @Order(5)
    void job9KeyGOpensEquipmentScreenOnlyWithCompanion() throws Exception {
        // The companion spawned in the previous test is still alive, so G opens the equipment
        // screen.
        press("G");
        assertTrue(host.input("status").endsWith("screen: Quantum's Equipment"));
        String screen = host.input("screen");
        assertTrue(screen.contains("Equipment") && screen.contains("Stats") && screen.contains("Nova (30 free)"), screen);
        host.input("esc");
        assertTrue(host.input("status").endsWith("screen: none"));

        // Y despawns the companion, so G then opens nothing and the log records why.
        press("Y");
        press("G");
        assertTrue(host.input("status").endsWith("screen: none"));
        assertTrue(log().contains("G key — Quantum not alive"));
    }

    @Test @Order(6)
    void job43QuitDespawnsCompanionAndDeactivatesMemory() {
        // The companion is absent after the previous test, so Y spawns it and a memory store
        // becomes active.
        press("Y");
        assertNotNull(ConversationMemory.activeStore());
        // quit must both despawn the companion and clear the active store.
        host.input("quit");
        assertFalse(EntitySpawner.isCompanionAlive());
        assertNull(ConversationMemory.activeStore());
    }
}
