/*
 * Drives combat-related companion jobs in a running game. There is one test per job, run in a
 * fixed order that shares the spawned companion and the world state. say feeds words to the host's
 * microphone input, then ticks the game in real time until a given log marker appears once more
 * than before, so tests sync on log lines rather than fixed waits. count tallies a literal string
 * across the whole log, and until ticks one at a time until a condition holds or a tick limit
 * fails it. World changes go through console commands sent with host.input.
 */
package com.priviza.quantum.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priviza.quantum.client.GameTestSupport;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.tasks.subclasses.CombatTask;

import java.util.function.BooleanSupplier;

import net.minecraft.class_1297;
import net.minecraft.class_1309;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Combat, suit-up, retaliation, the totem and unstuck in the started game (jobs 17-20, 37, 38), spoken with say. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CombatJobsTest extends GameTestSupport {

    @BeforeAll
    static void boot() throws Exception {
        start(true);
        // Y spawns the companion once, and every test below shares it.
        press("Y");
    }

    static int count(String text) {
        // Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one
        // equals the number of hits: "a x a" split on "a" gives 3 parts and 2 hits. Pattern.quote
        // makes the text literal.
        return log().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    static void until(BooleanSupplier done, int maxTicks) {
        // The condition is checked before each tick, so a condition that is already true costs no
        // tick.
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) host.tick(1);
        // The condition is checked once more after the loop, so a failure reports the tick limit.
        assertTrue(done.getAsBoolean(), "not reached in " + maxTicks + " ticks");
    }

    /** Says the words into the microphone, then runs the game in real time until the log shows the marker once more. */
    static void say(String words, String marker) throws InterruptedException {
        // Counting before speaking keeps a marker already logged by an earlier test from ending
        // the wait.
        int before = count(marker);
        host.input("say " + words);
        // The loop runs up to 200 rounds of one tick plus a 50 ms sleep, so it allows at least 10
        // seconds of wall-clock time.
        for (int i = 0; i < 200 && count(marker) == before; i++) {
            host.tick(1);
            Thread.sleep(50);
        }
        assertTrue(count(marker) > before, "not logged: " + marker);
    }

    @Test @Order(1)
    void job17KillTheZombieKillsItCountsTheKillThenWithNoneSpeaksTheFailure() throws Exception {
        class_1297 zombie = summon("/summon zombie ~6 ~ ~");
        // Waits for the router's log line naming the verb kill and the mob zombie.
        say("kill the zombie", "fromIntent COMMAND_ACTION verb=kill mob='zombie'");
        // Ticks for up to 400 ticks until method_5805 on the zombie turns false.
        until(() -> !zombie.method_5805(), 400);
        host.tick(2);
        assertTrue(log().contains("Initial target acquired — entityId=" + zombie.method_5628()));
        assertTrue(log().contains("[FOLLOW_TASK] [INFO] onStop status=CANCELLED"), "the replaced follow was stopped");
        // Looking up the zombie's id in the world from method_30002 must give null.
        assertEquals(null, host.server.method_30002().method_8469(zombie.method_5628()));
        // Exactly one kill is credited.
        assertEquals(1, companion().stats().getKills());
        assertTrue(log().contains("speaking via TTS: \"On the zombie.\"") && log().contains("speaking via TTS: \"Killed the zombie.\""));
        companion().method_6033(20); // a fresh companion for the next jobs
        // With no zombie left, the same words must produce the spoken failure line.
        say("kill the zombie", "speaking via TTS: \"I don't see any zombie nearby.\"");
    }

    @Test @Order(2)
    void job18HelpEngagesTheZombieNearThePlayerElseRunsToThePlayer() throws Exception {
        // The zombie is summoned 3 blocks along both x and z from the command source, well inside
        // the 16-block range named in the fallback log below.
        class_1297 zombie = summon("/summon zombie ~3 ~ ~3");
        say("help", "WARNING — engaging zombie (entityId=" + zombie.method_5628() + ")");
        until(() -> !zombie.method_5805(), 400);
        companion().method_6033(20); // a fresh companion again
        // The player moves 30 blocks along x, so no hostile is near the player and the fallback
        // runs.
        host.input("/tp ~30 ~ ~");
        say("help", "no hostile within 16 blocks of player; running to player");
        // Done once the companion's x is within 4 of the player's.
        until(() -> Math.abs(companion().method_23317() - host.player.method_23317()) < 4, 400);
    }

    @Test @Order(3)
    void job19SuitUpFillsTheCompanionsEquipmentSlots() throws Exception {
        say("suit up", "Suited up —");
        // status lists each equipment slot with its count and item id.
        assertTrue(host.input("status").contains("mainhand=1 minecraft:netherite_sword, offhand=1 minecraft:shield, "
                + "head=1 minecraft:netherite_helmet, chest=1 minecraft:netherite_chestplate, "
                + "legs=1 minecraft:netherite_leggings, feet=1 minecraft:netherite_boots"));
        assertEquals(1, companion().inventoryCountOf("totem_of_undying"));
    }

    @Test @Order(4)
    void job20SuitMeUpFillsThePlayersInventoryAndDropsTheOverflow() throws Exception {
        // 2112 dirt is 33 stacks of 64, so with one arrow the kit only partly fits: status then
        // shows slot 33 topped up to 64 arrows, armour in slots 34 and 35, and the rest dropped as
        // item entities.
        host.input("/give dirt 2112");
        host.input("/give arrow 1");
        say("suit me up", "Here's your kit —");
        String status = host.input("status");
        assertTrue(status.contains("33=64 minecraft:arrow, 34=1 minecraft:netherite_helmet, 35=1 minecraft:netherite_chestplate"), status);
        assertTrue(status.contains("minecraft:item 1 minecraft:arrow at"), status);
        assertTrue(status.contains("minecraft:item 16 minecraft:ender_pearl at"), status);
    }

    @Test @Order(5)
    void job36AZombieStepsOutOfReachAfterALongMeleeIsChasedNotGivenUp() {
        class_1309 zombie = (class_1309) summon("/summon zombie ~3 ~ ~");
        for (int i = 0; i < 400; i++) { // kept alive: 20 s of melee
            // All three are set back each tick so that none dies during the 400 ticks.
            zombie.method_6033(20);
            companion().method_6033(20);
            host.player.method_6033(20);
            host.tick(1);
        }
        // The combat task must still be current after the long melee.
        assertTrue(companion().getCompanionBrain().queue().currentTask() instanceof CombatTask);
        // The zombie is moved 6 blocks east of the companion at y 64, out of melee reach.
        host.input("/tp " + zombie.method_5628() + " " + (companion().method_23317() + 6) + " 64 " + companion().method_23321());
        host.tick(5);
        // Five ticks later, no give-up line has been logged.
        assertEquals(0, count("unreachable, failing target"));
        host.input("/damage " + zombie.method_5628() + " 100");
        // After the 100 damage, the combat task must stop being current within 40 ticks.
        until(() -> !(companion().getCompanionBrain().queue().currentTask() instanceof CombatTask), 40);
    }

    @Test @Order(6)
    void job37FightsItsAttackerNeverTheOwnerAndTheTotemSavesALethalHit() throws Exception {
        class_1297 zombie = summon("/summon zombie ~20 ~ ~");
        int retaliations = count("COMBAT_RETALIATE");
        // 4 damage with the zombie named as its source.
        host.input("/damage companion 4 by " + zombie.method_5628());
        host.tick(1);
        assertTrue(log().contains("Hurt by entity.minecraft.zombie (id=" + zombie.method_5628() + ")"));
        assertTrue(companion().getCompanionBrain().queue().currentTask() instanceof CombatTask);
        until(() -> !zombie.method_5805(), 400);
        host.input("/damage companion 4 by player");
        host.tick(1);
        // The count was taken before the zombie's hit, so one new line means the zombie's hit
        // logged it and the player's hit did not.
        assertEquals(retaliations + 1, count("COMBAT_RETALIATE"));
        int totems = companion().inventoryCountOf("totem_of_undying");
        // 200 damage is far above the 20 HP used elsewhere in these tests, yet the companion must
        // survive it.
        host.input("/damage companion 200");
        assertTrue(companion().method_5805());
        assertEquals(1.0f, companion().method_6032());
        assertEquals(8.0f, companion().method_6067());
        // Exactly one totem is spent.
        assertEquals(totems - 1, companion().inventoryCountOf("totem_of_undying"));
        assertTrue(log().contains("Saved by Totem of Undying"));
    }

    @Test @Order(7)
    void job38WalledInDuringPickupTheUnstuckAttemptsGiveUp() throws Exception {
        companion().method_6033(20); // the totem's 1 HP would keep it fleeing
        host.input("/tp 30 64 20");
        host.input("/tp companion 20 64 20");
        // A 3 by 3 by 3 stone cube from 19,64,19 to 21,66,21 surrounds the companion, and the two
        // air blocks set below leave a pocket two blocks high.
        host.input("/fill 19 64 19 21 66 21 stone");
        host.input("/setblock 20 64 20 air");
        host.input("/setblock 20 65 20 air");
        // Three stone items 6 blocks east of the pocket give a pickup target outside the walls.
        host.input("/summon item 26 64 20 stone 3");
        say("pick up the items", "fromIntent COMMAND_ACTION verb=pickup");
        // Ticks in steps of 20 until the release line appears or 800 ticks pass.
        for (int i = 0; i < 800 && !log().contains("[UNSTUCK] [INFO] released"); i += 20) host.tick(20);
        assertTrue(log().contains("[UNSTUCK] [INFO] FIRE — position-static for 80 ticks within 0.5 blocks; current task=Pick up"));
        assertTrue(log().contains("jump phase done") && log().contains("strafe phase done") && log().contains("wander phase done"));
        assertTrue(log().contains("[UNSTUCK] [INFO] GAVE UP after"));
        assertTrue(log().contains("released — gave up after 30s"));
        PlatformEntity c = companion();
        // The companion must still be inside the pocket, within 0.5 of the block centre 20.5,
        // 20.5.
        assertTrue(Math.abs(c.pos3d().x() - 20.5) < 0.5 && Math.abs(c.pos3d().z() - 20.5) < 0.5, "walled in: " + c.pos3d());
    }
}
