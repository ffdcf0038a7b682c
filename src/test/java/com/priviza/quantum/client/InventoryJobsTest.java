/*
 * Drives hand-overs, the equipment screen, dropping, saving across despawn and a world reload, and
 * the reload command, all in one booted game whose ordered tests pass state on. The 20 dirt given
 * at boot are the thread through them: 10/10 after the first give, 9/11 after the take, 20 with
 * the companion after the screen's shift-click, then dropped and picked up again. Every action is
 * a string sent through host.input: chat commands, key presses, say, and clicks at coordinates
 * parsed from a screen dump. Checks read the companion's snapshot, a sum over the player's
 * inventory, the debug log and the dumped screen text.
 */
package com.priviza.quantum.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.platform.fabric.v1_21_11.entity.FabricCompanionEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_5575;
import net.minecraft.class_7923;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Hand-overs by voice, the equipment screen, persistence across despawn and restart, the stats and
 * "/quantum reload", as a player drives them through the host. One boot, tests in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InventoryJobsTest extends GameTestSupport {

    @BeforeAll
    static void boot() throws Exception {
        // The property is set before start, so it is already in place while the game boots.
        System.setProperty("quantum.audio.use-javasound", "true");
        start(true);
        host.input("key Y");
        host.tick(40);
        // These 20 dirt are the stock that every later test moves and counts.
        host.input("/give dirt 20");
    }

    static int companionCount(String id) {
        // Snapshot keys carry the namespace, so "dirt" is looked up as "minecraft:dirt", and an
        // item that is absent counts as 0.
        return companion().inventorySnapshot().getOrDefault("minecraft:" + id, 0);
    }

    static int playerCount(String id) {
        // The counts of all matching stacks are summed, so dirt spread over several slots adds up
        // to one number.
        int n = 0;
        for (class_1799 s : host.player.method_31548().method_67533())
            if (!s.method_7960() && class_7923.field_41178.method_10221(s.method_7909()).toString().equals("minecraft:" + id)) n += s.method_7947();
        return n;
    }

    /** Speaks once the previous voice loop is over (a press while one is in flight is ignored). */
    static void say(String words) throws Exception {
        // The two extra ticks after IDLE come before the press, and the host must answer the say
        // input with an empty string.
        until(() -> VoiceState.phase() == VoiceState.Phase.IDLE);
        host.tick(2);
        assertEquals("", host.input("say " + words));
    }

    /** Clicks the first thing the open screen drew as "kind x,y what" (a tab label or an item). */
    static void click(String kind, String what) {
        // The dump is read as lines of "kind x,y what"; the appended newline lets the last line
        // match, and quote keeps ids such as "minecraft:bread" literal.
        Matcher m = Pattern.compile(kind + " (\\d+),(\\d+) " + Pattern.quote(what) + "\n").matcher(host.input("screen") + "\n");
        assertTrue(m.find(), what);
        // The click goes one pixel right of and below the drawn point, e.g. "item 40,186
        // minecraft:dirt" is clicked at 41 187.
        assertEquals("", host.input("click " + (Integer.parseInt(m.group(1)) + 1) + " " + (Integer.parseInt(m.group(2)) + 1)));
        host.tick(1);
    }

    @Test @Order(1)
    void job24GiveMovesTenDirtWhenNearAndNothingFromAfar() throws Exception {
        // Starting from 20 dirt, a give of ten leaves 10 with each side.
        say("give you ten dirt");
        until(() -> logHas("Give complete"));
        assertEquals(10, companionCount("dirt"));
        assertEquals(10, playerCount("dirt"));

        // At x 60 the player is out of reach, so the companion asks them to come closer and both
        // counts stay at 10.
        host.input("/tp 60 64 0");
        say("give you ten dirt");
        until(() -> logHas("spoken='Come closer so you can give me the dirt.'"));
        assertEquals(10, companionCount("dirt"));
        assertEquals(10, playerCount("dirt"));
        // The player goes back and 300 ticks run before the next test's hand-over.
        host.input("/tp 0 64 0");
        host.tick(300);
    }

    @Test @Order(2)
    void job25GiveMeMovesDirtBackToThePlayer() throws Exception {
        // "give me" must be logged as give turned into take; with no count in the words a single
        // dirt moves, so 10/10 becomes 9/11.
        say("give me the dirt");
        until(() -> logHas("Take complete"));
        assertTrue(log().contains("overriding verb=give → take"));
        assertEquals(9, companionCount("dirt"));
        assertEquals(11, playerCount("dirt"));
    }

    @Test @Order(3)
    void job9EquipmentScreenMovesStacksAndSwitchesTabs() throws Exception {
        // G opens the equipment screen, and two ticks pass before the dump is read.
        host.input("key G");
        host.tick(2);
        // The starter bread sits in the food slot (13), drawn in the Misc column; the player's dirt in hotbar slot 0.
        int bread = companionCount("bread");
        click("item", "minecraft:bread");
        String screen = host.input("screen");
        // The regex takes the x of the dirt drawn at y 186, the hotbar row of the player's dirt.
        int dirtX = Integer.parseInt(screen.replaceAll("(?s).*item (\\d+),186 minecraft:dirt.*", "$1"));
        // The held bread is put down 18 pixels right of the dirt's click point, and afterwards the
        // player must hold all the bread and the companion none.
        assertEquals("", host.input("click " + (dirtX + 19) + " 187"));
        host.tick(1);
        assertEquals(bread, playerCount("bread"));
        assertEquals(0, companionCount("bread"));
        // A shift-click on the player's dirt moves the whole stack of 11, so the companion goes
        // from 9 to 20 and the player to 0.
        assertEquals("", host.input("click " + (dirtX + 1) + " 187 shift"));
        host.tick(1);
        assertEquals(0, playerCount("dirt"));
        assertEquals(20, companionCount("dirt"));

        // Each tab is found by its label in the dump and checked by one text it shows.
        click("text", "Stats");
        assertTrue(host.input("screen").matches("(?s).*Kills:.*Deaths:.*Mined:.*Crafted:.*Smelted:.*Eaten:.*"));
        click("text", "Set");
        assertTrue(host.input("screen").contains("Settings"));
        click("text", "Nova");
        assertTrue(host.input("screen").contains("Max HP"));
        click("text", "FAQ");
        assertTrue(host.input("screen").contains("Voice Commands"));
        host.input("esc");
        // A single esc must close the screen entirely.
        assertNull(host.client.screen);
    }

    @Test @Order(4)
    void job26DropTheDirtThenDropEverythingAtTheFeet() throws Exception {
        // "drop the dirt" drops just one of the 20, leaving 19; "drop everything" must then empty
        // the snapshot.
        say("drop the dirt");
        until(() -> companionCount("dirt") == 19);
        say("drop everything");
        until(() -> companion().inventorySnapshot().isEmpty());
        // The stacks lie there until their 10-tick pick-up delay is over; then she takes them back.
        host.tick(1);
        Pos3d feet = companion().pos3d();
        int dirt = 0;
        // Every dropped stack must lie within 1 block of the companion's feet in x and z, and all
        // counts must add up to 20, the 1 dropped first plus the 19.
        for (class_1542 item : host.server.method_30002().method_18198(class_5575.method_31795(class_1542.class), e -> true)) {
            assertTrue(Math.abs(item.method_23317() - feet.x()) < 1 && Math.abs(item.method_23321() - feet.z()) < 1);
            dirt += item.method_6983().method_7947();
        }
        assertEquals(20, dirt);
    }

    @Test @Order(5)
    void job41And42InventoryAndStatsSurviveDespawnRespawnAndRestart() throws Exception {
        // She picks the dropped stacks back up, then kills a zombie for the Stats tab.
        host.tick(20);
        // The zombie's id is taken from the summon reply after the last '#', then used as the
        // /damage target and in the awaited log line.
        String zombie = host.input("/summon zombie ~5 ~ ~").replaceAll(".*#", "");
        host.input("/damage " + zombie + " 18");
        // The wait for the target line does not assert on its own; the kill is checked later on
        // the Stats tab.
        for (int i = 0; i < 400 && !logHas("Target entityId=" + zombie); i++) host.tick(1);
        Map<String, Integer> before = companion().inventorySnapshot();
        // All 20 dirt must be back in the companion's inventory from the ground.
        assertEquals(20, before.get("minecraft:dirt"));

        // With the companion out, Y removes it and writes despawned_inventories.dat; the next Y
        // must bring back an identical snapshot.
        host.input("key Y");
        host.tick(5);
        assertNull(companion());
        assertTrue(Files.exists(run.resolve("config/quantum/despawned_inventories.dat")));
        host.input("key Y");
        host.tick(5);
        assertEquals(before, companion().inventorySnapshot());
        host.input("key G");
        host.tick(2);
        click("text", "Stats");
        // The line right after "Kills:" must be the text 1, which proves exactly one kill was
        // counted.
        assertTrue(host.input("screen").matches("(?s).*Kills:\ntext \\d+,\\d+ 1\n.*"));
        host.input("esc");

        // The restart as the host does it: the world saved before the disconnect hooks, loaded again.
        Path world = run.resolve("world/entities.dat");
        // The world is saved, quit leaves no companion, and the same file is loaded again.
        host.server.method_30002().save(world);
        host.input("quit");
        assertNull(companion());
        host.server.method_30002().load(world);
        host.tick(2);
        FabricCompanionEntity back = companion();
        assertEquals(before, back.inventorySnapshot());
        // The reloaded companion's brain must name this player as its owner.
        assertEquals(host.player.method_5667(), back.getCompanionBrain().ownerUuid());
        host.input("key G");
        host.tick(2);
        click("text", "Stats");
        assertTrue(host.input("screen").matches("(?s).*Kills:\ntext \\d+,\\d+ 1\n.*"));
        host.input("esc");

        // A death is kept for the next spawn.
        host.input("/damage companion 100");
        host.tick(40);
        host.input("key Y");
        host.tick(40);
        host.input("key G");
        host.tick(2);
        click("text", "Stats");
        assertTrue(host.input("screen").matches("(?s).*Deaths:\ntext \\d+,\\d+ 1\n.*"));
        host.input("esc");
    }

    @Test @Order(6)
    void job2QuantumReloadRereadsTheSecrets() throws Exception {
        Path secrets = run.resolve("config/quantum/secrets.json");
        // A truncated key file is written first and then a valid one, each followed by a reload
        // that must answer with an empty string.
        Files.writeString(secrets, "{\"openai_api_key\": ");
        assertEquals("", host.input("/quantum reload"));
        Files.writeString(secrets, "{\"openai_api_key\": \"sk-test\"}");
        assertEquals("", host.input("/quantum reload"));
        String log = log();
        assertTrue(log.contains("secrets.json is malformed JSON. Fix the file and call /quantum reload."));
        // split with limit -1 keeps trailing empty parts, so the piece count minus one equals the
        // number of matches, even when a match ends the log; e.g. "aXbX" on X gives 3 pieces,
        // meaning 2 matches, so both reloads must be counted.
        assertEquals(2, log.split("Reloaded. Key state changed: true", -1).length - 1);
        // /quantum with no arguments must reply with some text.
        assertFalse(host.input("/quantum").isEmpty());
    }
}
