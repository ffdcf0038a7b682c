/*
 * Runs the companion's movement, mining, chopping and pick-up jobs in one booted game. The tests
 * run in @Order sequence and share the world, the companion and its inventory, so each test leans
 * on what earlier ones left behind, such as the tools handed over in order 4. A job is started
 * either by speech through say, which waits for the spoken reply, or by command, which classifies
 * and dispatches with no speech. Results are read from block scans with count, from inventory
 * counts and from lines in the debug log.
 */
package com.priviza.quantum.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priviza.quantum.entity.Pos3d;

import net.minecraft.class_1542;
import net.minecraft.class_238;
import net.minecraft.class_243;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Movement and gathering jobs in the started game: spoken through the voice loop (say), or classified by
 * the IntentRouter against the OpenAI stand-in and dispatched as the voice loop does after classification.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GatheringJobsTest extends GameTestSupport {

    @BeforeAll
    static void boot() throws Exception {
        start(true);
        press("Y");
    }

    static double toPlayer() {
        // Only x and z are compared, so a companion a block higher or lower still counts as beside
        // the player; e.g. companion at x 10, z 3 and player at x 12, z 0 gives hypot(-2, 3) ≈
        // 3.6, under the 4 the tests allow.
        Pos3d c = companion().pos3d();
        return Math.hypot(c.x() - host.player.method_23317(), c.z() - host.player.method_23321());
    }

    /** Blocks of that id from x-9 to x+9, y 50 to 64, z -9 to 13. */
    static int count(String id, int x) {
        // The scan covers 19 × 15 × 23 = 6555 block lookups; x picks the centre column, while the
        // y and z ranges are fixed and not centred on anything.
        int n = 0;
        for (int i = x - 9; i <= x + 9; i++)
            for (int y = 50; y <= 64; y++)
                for (int z = -9; z <= 13; z++) if (block(i, y, z).equals(id)) n++;
        return n;
    }

    @Test @Order(1)
    void job32And40IdleCompanionFollowsAndPicksUpWhatItWalksOver() throws Exception {
        // The 2 gold ingots lie at x 5 and the player moves to x 12; after 120 ticks the companion
        // must be within 4 blocks of the player and hold exactly 2 ingots.
        host.input("/summon item 5 64 0 minecraft:gold_ingot 2");
        host.input("/tp 12 64 0");
        host.tick(120);
        assertTrue(toPlayer() < 4, "beside the player: " + companion().pos3d());
        assertEquals(2, companion().inventoryCountOf("gold_ingot"));
    }

    @Test @Order(2)
    void job12FollowMeThenTeleportsPast80Blocks() throws Exception {
        say("follow me", "Coming!");
        // From about x 12 to x 110 is well past 80 blocks, so the log must show the teleport
        // recovery and not a walk.
        host.input("/tp 110 64 0");
        host.tick(40);
        assertTrue(log().contains("teleport-recovering to player"));
        assertTrue(toPlayer() < 4, "beside the player: " + companion().pos3d());
    }

    @Test @Order(3)
    void job13StayHoldsItsPlaceFor300Ticks() throws Exception {
        say("stay", "Staying put.");
        // The position is compared exactly on each of the 300 ticks, so even a sub-block drift
        // fails, and the message names the tick; moving the player away checks that staying beats
        // following.
        Pos3d at = companion().pos3d();
        host.input("/tp 100 64 20");
        for (int i = 0; i < 300; i++) {
            host.tick(1);
            assertEquals(at, companion().pos3d(), "tick " + i);
        }
    }

    @Test @Order(4)
    void job14MineFiveStoneGivesFiveCobblestone() throws Exception {
        host.input("/tp 110 64 0");
        // The iron pickaxe lands in the carry pool behind the wooden one; the axe is for job 15.
        for (String tool : new String[] {"wooden_pickaxe", "iron_pickaxe", "stone_axe"}) {
            host.input("/give " + tool + " 1");
            // The tool id becomes the spoken words, e.g. wooden_pickaxe gives "give you one wooden
            // pickaxe"; command waits for no reply.
            command("give you one " + tool.replace('_', ' '));
        }
        // Stone is counted around x 110 before and after, so exactly 5 stone blocks must leave the
        // window while exactly 5 cobblestone arrive.
        int stone = count("stone", 110);
        say("mine five stone", "Mining 5 stone.");
        until(() -> log().contains("speaking via TTS: \"Got 5 stone.\""), 3000);
        assertEquals(5, companion().inventoryCountOf("cobblestone"));
        assertEquals(stone - 5, count("stone", 110));
    }

    @Test @Order(5)
    void job14MineIronFindsTheOreBelow() throws Exception {
        host.input("/tp 200 64 0");
        host.tick(40);
        Pos3d c = companion().pos3d();
        // The ore is placed relative to the companion: 3 blocks along x, 2 along z and 4 to 5
        // below; the fill spans x..x+1 and y-1..y, so it makes 4 iron_ore blocks.
        int x = (int) Math.floor(c.x()) + 3, y = (int) Math.floor(c.y()) - 4, z = (int) Math.floor(c.z()) + 2;
        host.input("/fill " + x + " " + (y - 1) + " " + z + " " + (x + 1) + " " + y + " " + z + " iron_ore");
        command("mine three iron");
        until(() -> companion().inventoryCountOf("raw_iron") >= 3, 4000);
        // 4 ores placed and 3 taken leave exactly 1; the window centred on x covers both ore
        // columns.
        assertEquals(1, count("iron_ore", x));
    }

    @Test @Order(6)
    void job14NothingToMineSpeaksTheFailure() throws Exception {
        // No sand is in reach here, so the job must fail and speak that within 100 ticks.
        command("mine three sand");
        until(() -> log().contains("speaking via TTS: \"I don't see any sand nearby.\""), 100);
    }

    @Test @Order(7)
    void job15ChopsTheTreeEightBlocksAway() throws Exception {
        host.input("/tp 300 64 0");
        host.tick(40);
        // The tree stands 8 blocks along x from the companion: a 3-log trunk at z 0 from y 64 to
        // 66, under a 3 × 2 × 3 block of leaves at y 67 and 68.
        int x = (int) Math.floor(companion().pos3d().x()) + 8;
        host.input("/fill " + (x - 1) + " 67 -1 " + (x + 1) + " 68 1 oak_leaves");
        host.input("/fill " + x + " 64 0 " + x + " 66 0 oak_log");
        command("chop some trees");
        until(() -> log().contains("speaking via TTS: \"Chopped 1 tree, 3 logs total.\""), 2000);
        for (int y = 64; y <= 66; y++) assertEquals("air", block(x, y, 0));
        // The count is exact, so the inventory must hold no oak logs from earlier tests.
        assertEquals(3, companion().inventoryCountOf("oak_log"));
        // Switching from the iron pickaxe to the axe leaves one iron pickaxe.
        assertEquals(1, companion().inventoryCountOf("iron_pickaxe"));
    }

    @Test @Order(8)
    void job16PicksUpTheItems() throws Exception {
        Pos3d c = companion().pos3d();
        // The two stacks are 3 blocks apart along x: 3 iron ingots nearer the companion and 2
        // apples beyond them.
        int x = (int) Math.floor(c.x()) + 3, z = (int) Math.floor(c.z()) + 3;
        host.input("/summon item " + x + " 64 " + z + " minecraft:iron_ingot 3");
        host.input("/summon item " + (x + 3) + " 64 " + z + " minecraft:apple 2");
        // With no count the task takes the nearest stack, so the player asks twice.
        command("pick up the items");
        until(() -> companion().inventoryCountOf("iron_ingot") == 3, 200);
        command("grab the items");
        until(() -> companion().inventoryCountOf("apple") == 2, 200);
        // Afterwards the world query for class_1542 entities in the box around the iron stack's
        // spot, 20 on each axis, must come back empty, and that box also covers the apples.
        assertTrue(host.server.method_30002().method_8390(class_1542.class,
                class_238.method_30048(new class_243(x, 64, z), 20, 20, 20), e -> true).isEmpty());
    }

    @Test @Order(9)
    void job27SecondTaskIsQueuedAndRunsAfterTheFirst() throws Exception {
        host.input("/tp 400 64 0");
        host.tick(40);
        // Two stone sit at x 402 and 403, and a 3-log trunk at x 404, z -8 has leaves above it;
        // one sentence names both jobs, so the router must split it.
        host.input("/fill 402 64 2 403 64 2 stone");
        host.input("/fill 403 67 -9 405 68 -7 oak_leaves");
        host.input("/fill 404 64 -8 404 66 -8 oak_log");
        command("mine two stone and chop trees");
        // This is checked before any tick runs, so the split must already be logged when command
        // returns.
        assertTrue(log().contains("Multi-action dispatch — primary='Mine 2 stone', queued=1"));
        // The end is judged by the trunk's bottom and top logs both being air, not by a spoken
        // line.
        until(() -> block(404, 64, -8).equals("air") && block(404, 66, -8).equals("air"), 3000);
        String log = log();
        // lastIndexOf picks the latest occurrence of each line, so the chop task's start must come
        // after the stone job reported its result.
        assertTrue(log.lastIndexOf("\"Got 2 stone.\"") < log.lastIndexOf("[Chop 1 tree] onStart"));
    }

    @Test @Order(10)
    void job14MineFiveDirtLeavesTheBlockUnderThePlayer() throws Exception {
        host.input("/tp 500 64 0");
        host.input("/tp companion 498 64 0");
        // Dirt is counted from the start value because earlier jobs may already have put some in
        // the inventory.
        int dirt = companion().inventoryCountOf("dirt");
        command("mine five dirt");
        until(() -> log().contains("speaking via TTS: \"Got 5 dirt.\""), 1500);
        assertEquals(dirt + 5, companion().inventoryCountOf("dirt"));
        // The grass block at y 63 under the player at x 500 must still be there, and the player
        // must still stand at exactly y 64.
        assertEquals("grass_block", block(500, 63, 0));
        assertEquals(64.0, host.player.method_23318());
    }
}
