/*
 * Drives ordered crafting, smelting, cooking and building jobs in one shared game and checks
 * inventory counts, crafted and smelted stats, placed blocks and the replies written to the log.
 * The companion and world carry over from test to test, so later numbers rest on earlier ones: the
 * raw iron handed over in test 3 feeds tests 4 and 8, and the smelted total keeps growing through
 * test 5. Jobs are awaited by polling the log or companion state with until, each with its own
 * tick limit.
 */
package com.priviza.quantum.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Crafting, smelting, cooking and building jobs in the started game: spoken through the voice loop (say), or
 * classified by the IntentRouter against the OpenAI stand-in and dispatched as the voice loop does after that.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CraftingJobsTest extends GameTestSupport {

    @BeforeAll
    static void boot() throws Exception {
        start(true);
        press("Y");
    }

    /** Blocks of that id within 8 blocks of x, z at heights 64 to 70; with clear, they are set to air. */
    static int count(String id, int x, int z, boolean clear) {
        // Scans 17 by 17 columns over 7 heights, 2023 blocks in all; with clear set, one setblock
        // command is sent for each match.
        int n = 0;
        for (int i = x - 8; i <= x + 8; i++)
            for (int y = 64; y <= 70; y++)
                for (int k = z - 8; k <= z + 8; k++) {
                    if (!block(i, y, k).equals(id)) continue;
                    n++;
                    if (clear) host.input("/setblock " + i + " " + y + " " + k + " air");
                }
        return n;
    }

    @Test @Order(1)
    void job21WithNothingToCraftFromTheFailureIsSpoken() throws Exception {
        command("craft a wooden pickaxe");
        until(() -> log().contains("speaking via TTS: \"I don't see a crafting table nearby.\""), 40);
        // A craft that fails must leave no pickaxe behind.
        assertEquals(0, companion().inventoryCountOf("wooden_pickaxe"));
    }

    @Test @Order(2)
    void job21And42CraftAWoodenPickaxeFromHandedOverLogs() throws Exception {
        host.input("/give oak_log 10");
        command("give you ten oak logs");
        assertEquals(10, companion().inventoryCountOf("oak_log"));
        say("craft a wooden pickaxe", "Crafted 1 wooden pickaxe.");
        assertEquals(1, companion().inventoryCountOf("wooden_pickaxe"));
        // Worked trace: 3 of the 10 logs make 12 planks; the table takes 4 (8 left), 2 planks make
        // 4 sticks (6 left), the pickaxe takes 3 planks and 2 sticks, leaving 3 planks and 2
        // sticks.
        assertEquals(7, companion().inventoryCountOf("oak_log"));
        assertEquals(3, companion().inventoryCountOf("oak_planks"));
        assertEquals(2, companion().inventoryCountOf("stick"));
        // The crafting table is placed in the world, within the 8-block window around the origin.
        assertEquals(1, count("crafting_table", 0, 0, false));
        // 12 planks, 1 table, 4 sticks and 1 pickaxe give 18 crafted items.
        assertEquals(12 + 1 + 4 + 1, companion().stats().getCrafted());
    }

    @Test @Order(3)
    void job22And42SmeltIronAtAFurnaceNear() throws Exception {
        host.input("/setblock 2 64 3 furnace");
        host.input("/give raw_iron 5");
        host.input("/give coal_ore 1");
        host.input("/give coal 5");
        command("give you five raw iron");
        command("give you one coal ore");
        command("give you five coal");
        command("smelt iron");
        until(() -> companion().inventoryCountOf("iron_ingot") == 1, 400);
        // "smelt iron" with no count smelts one of the five, and coal_ore stays at 1, so it is
        // used neither as input nor as fuel.
        assertEquals(4, companion().inventoryCountOf("raw_iron"));
        assertEquals(1, companion().inventoryCountOf("coal_ore"));
        assertEquals(1, companion().stats().getSmelted());
    }

    @Test @Order(4)
    void job22WithNoFurnaceItCraftsAndPlacesOneFromEightCobblestone() throws Exception {
        // Removes test 3's furnace so this job finds none and has to make its own.
        count("furnace", 0, 0, true);
        host.input("/give cobblestone 8");
        command("give you eight cobblestone");
        command("smelt iron");
        until(() -> companion().inventoryCountOf("iron_ingot") == 2, 600);
        // All eight cobblestone go into the furnace, which is placed and then counted and cleared
        // again.
        assertEquals(0, companion().inventoryCountOf("cobblestone"));
        assertEquals(1, count("furnace", 0, 0, true));
    }

    @Test @Order(5)
    void job22And42CookTheBeefOnACampfireForThePlayer() throws Exception {
        host.input("/setblock -4 64 2 campfire");
        host.input("/give beef 2");
        command("give you two beef");
        say("cook the beef", "Cooking 1 beef on the campfire.");
        until(() -> host.input("status").contains("0=1 minecraft:cooked_beef"), 800);
        assertEquals(1, companion().inventoryCountOf("beef"));
        // 1 ingot in test 3, 1 in test 4 and this beef make 3 smelted.
        assertEquals(3, companion().stats().getSmelted());
        // Three from one stack of four.
        host.input("/give beef 3");
        command("give you three beef");
        assertTrue(host.input("status").contains("0=1 minecraft:cooked_beef"));
        command("cook three beef");
        until(() -> log().contains("speaking via TTS: \"Cooked 3 beef.\""), 800);
        host.input("/give cooked_beef 60");
        host.input("/give dirt 2240"); // the player's inventory is full: the beef is dropped at their feet
        command("cook the beef");
        // 3 so far, 3 more beef, then one more gives 7.
        until(() -> companion().stats().getSmelted() == 7, 800);
        String done = log().substring(log().lastIndexOf("Cook complete"));
        // With the player's inventory full, the log must record the cooked beef as given to the
        // owner, not put into the companion's inventory.
        assertTrue(done.startsWith("Cook complete — cooked=minecraft:cooked_beef given-to-owner=1 inserted-to-quantum=0"), done);
    }

    @Test @Order(6)
    void job23BuildACottageWithWholeDoorAndBed() throws Exception {
        // Moves far away so the build starts clear of the blocks left near the origin.
        host.input("/tp 300 64 0");
        host.tick(40);
        command("build a cottage");
        until(() -> log().contains("speaking via TTS: \"Built the cottage.\""), 1200);
        // Counting is centred on the companion after the build, within the 8-block window.
        int x = (int) Math.floor(companion().pos3d().x()), z = (int) Math.floor(companion().pos3d().z());
        // A door and a bed each fill two blocks.
        assertEquals(2, count("oak_door", x, z, false));
        assertEquals(2, count("red_bed", x, z, false));
        assertTrue(count("oak_planks", x, z, false) > 20);
    }

    @Test @Order(7)
    void job23BuildASpaceshipSaysItDoesNotKnowHow() throws Exception {
        command("build a spaceship");
        until(() -> log().contains("speaking via TTS: \"I don't know how to build a spaceship.\""), 40);
    }

    @Test @Order(8)
    void job22SmeltFiveIronWithThreeLeftSmeltsTheThree() throws Exception {
        host.input("/setblock ~2 ~ ~3 furnace");
        command("smelt five iron");
        // Test 3 left 4 raw iron and test 4 used one, so only 3 are smelted, giving 2 + 3 = 5
        // ingots.
        until(() -> log().contains("speaking via TTS: \"Smelted 3 raw iron.\""), 1200);
        assertEquals(5, companion().inventoryCountOf("iron_ingot"));
    }

    @Test @Order(9)
    void job23ABlockLeftForTheSecondPassOutOfReachIsGivenUp() throws Exception {
        host.input("/tp 400 64 0");
        host.tick(40);
        // Searches start from this log length, so lines from the earlier cottage are ignored.
        int from = log().length();
        command("build a cottage");
        until(() -> log().indexOf("origin=", from) > 0, 40);
        // The build origin is read back from the log, so the blocked position can be found
        // relative to it.
        Matcher o = Pattern.compile("origin=Pos3d\\[x=(\\S+), y=(\\S+), z=(\\S+)]").matcher(log().substring(from));
        assertTrue(o.find());
        int x = (int) Double.parseDouble(o.group(1)), y = (int) Double.parseDouble(o.group(2)), z = (int) Double.parseDouble(o.group(3));
        // The occupied spot makes that placement fail, leaving one item for the second pass.
        host.input("/setblock " + (x + 2) + " " + (y + 5) + " " + z + " crafting_table"); // where a roof slab goes
        until(() -> log().contains("entering second-pass retry for 1 items"), 1200);
        host.input("/tp companion " + (x + 12) + " 64 " + z); // walled in 10 blocks from it
        // A 3 by 3 by 3 stone cube around the companion, hollowed out at its feet and head next,
        // so it cannot walk back within reach.
        host.input("/fill " + (x + 11) + " 64 " + (z - 1) + " " + (x + 13) + " 66 " + (z + 1) + " stone");
        host.input("/setblock " + (x + 12) + " 64 " + z + " air");
        host.input("/setblock " + (x + 12) + " 65 " + z + " air");
        until(() -> log().contains("speaking via TTS: \"Built the cottage — but 1 block couldn't be placed. Check materials.\""), 300);
    }
}
