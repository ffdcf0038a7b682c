/*
 * Exercises the companion's automatic behaviour in a running game. The tests run in a fixed order
 * and share one companion with its inventory, health and hunger. The summon overload here places
 * an entity a given number of blocks east of the companion at y 64. until ticks in steps of five
 * until a condition holds or the limit runs out. Game state changes through console commands and
 * direct calls on the companion, and results are read from the log, item counts and the current
 * task of the brain's queue.
 */
package com.priviza.quantum.tasks.chains;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priviza.quantum.client.GameTestSupport;
import com.priviza.quantum.tasks.Task;
import com.priviza.quantum.tasks.subclasses.CombatTask;
import com.priviza.quantum.tasks.subclasses.FollowPlayerTask;
import com.priviza.quantum.tasks.subclasses.StayPutTask;

import java.util.function.BooleanSupplier;

import net.minecraft.class_1297;
import net.minecraft.class_1548;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The companion's automatic behaviour in the started game (jobs 32-36, 39): nothing is spoken, the
 * companion's own tick (vitals, chains, idle protect) answers game commands.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CompanionChainsTest extends GameTestSupport {

    @BeforeAll
    static void boot() throws Exception {
        start(false);
        press("Y");
    }

    /** Summons at x blocks east of the companion; returns the new entity. */
    static class_1297 summon(String type, double east) {
        // The companion's current x and z are used, so offsets follow the companion wherever it
        // is, while y is fixed at 64.
        return summon("/summon " + type + " " + (companion().method_23317() + east) + " 64 " + companion().method_23321());
    }

    static void until(BooleanSupplier done, int maxTicks) {
        // Steps of 5 ticks mean a limit of 40 allows 8 checks, and up to 4 ticks may pass after
        // the condition first holds.
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i += 5) host.tick(5);
        assertTrue(done.getAsBoolean(), "not reached in " + maxTicks + " ticks");
    }

    @Test @Order(1)
    void job33HungerDrainsAndHpRegeneratesWhileFed() {
        int hunger = companion().getHungerLevel();
        // 4 damage lowers health so that regeneration can be seen.
        host.input("/damage companion 4");
        host.tick(240);
        assertTrue(companion().getHungerLevel() < hunger);
        // Health must end above 16 after the 4 damage.
        assertTrue(companion().method_6032() > 16);
    }

    @Test @Order(2)
    void job34LowHungerEatsItsBread() {
        int bread = companion().inventoryCountOf("bread");
        // Waits up to 800 ticks for the eating log line.
        until(() -> log().contains("Finished eating — restored 5 hunger (14 → 19/20)"), 800);
        assertEquals(bread - 1, companion().inventoryCountOf("bread"));
    }

    @Test @Order(3)
    void job39FallWithWaterBucketPlacesWaterTakesNoDamageRefillsBucket() {
        // A water bucket item is dropped at the companion's position.
        host.input("/summon item " + companion().method_23317() + " 64 " + companion().method_23321() + " water_bucket");
        until(() -> companion().inventoryCountOf("water_bucket") == 1, 40);
        float hp = companion().method_6032();
        // Teleported up to y 84 to start a fall.
        host.input("/tp companion 10 84 0");
        until(() -> log().contains("collecting water at"), 200);
        host.tick(1);
        assertTrue(log().contains("placed water at"));
        assertFalse(log().contains("Hit by fall"));
        assertTrue(companion().method_6032() >= hp);
        assertEquals(1, companion().inventoryCountOf("water_bucket"));
        // Both a water bucket and an empty bucket are expected afterwards.
        assertEquals(1, companion().inventoryCountOf("bucket"));
    }

    @Test @Order(4)
    void job35LowHpBacksAwayFromTheZombieAndEatsUntilHp18() {
        host.input("/tp companion 20 64 0");
        class_1297 zombie = summon("zombie", 8);
        // 12 damage lowers health enough for the flee to fire.
        host.input("/damage companion 12");
        until(() -> log().contains("ate while holding distance"), 60);
        assertTrue(log().contains("[LOWHP_FLEE] [INFO] FIRE"));
        host.tick(60);
        // Health of at least 8 and an x below 20, the x it was teleported to, show it moved away
        // from the zombie placed to the east.
        assertTrue(companion().method_6032() >= 8 && companion().pos3d().x() < 20, "backed away: " + companion().pos3d());
        // The zombie is removed with 100 damage, then up to 1000 ticks are allowed for health to
        // reach 18.
        host.input("/damage " + zombie.method_5628() + " 100");
        until(() -> companion().method_6032() >= 18, 1000);
    }

    @Test @Order(5)
    void job36FleesAFusingCreeperThenFightsThreeZombies() {
        float hp = companion().method_6032();
        // The creeper is summoned 2 blocks east, and the wait allows up to 600 ticks for
        // method_5805 to turn false.
        class_1297 creeper = summon("creeper", 2);
        until(() -> !creeper.method_5805(), 600);
        assertTrue(log().contains("profile=KITE_CREEPER"));
        assertFalse(log().contains("Hit by entity.minecraft.creeper"));
        assertTrue(companion().method_6032() >= hp);
        // Three zombies are placed 12 to 14 blocks east, and within 5 ticks a combat task must be
        // current.
        class_1297[] zombies = {summon("zombie", 12), summon("zombie", 13), summon("zombie", 14)};
        host.tick(5);
        assertTrue(current() instanceof CombatTask);
        // Each zombie is removed with 100 damage so that no hostile remains for the next test.
        for (class_1297 z : zombies) host.input("/damage " + z.method_5628() + " 100");
    }

    @Test @Order(6)
    void job32IdleCompanionEngagesAZombieTenBlocksAway() {
        // Waits for the companion to be following again before placing the zombie.
        until(() -> current() instanceof FollowPlayerTask, 200);
        class_1297 zombie = summon("zombie", 10);
        until(() -> !zombie.method_5805(), 600);
        // The log must name this zombie's id as a direct target.
        assertTrue(log().contains("Direct target — entityId=" + zombie.method_5628() + " name=zombie"));
    }

    @Test @Order(7)
    void job34And36HungryWhileFleeingAFusingCreeperKeepsItsSwordAndLetsTheGoneCreeperGo() {
        // The ~ coordinates are relative to the command source, so the companion and both items
        // end up at the same spot.
        host.input("/tp companion ~-7 ~ ~");
        host.input("/summon item ~-7 ~ ~ netherite_sword");
        host.input("/summon item ~-7 ~ ~ bread 3");
        until(() -> companion().inventoryCountOf("netherite_sword") == 1, 40);
        companion().equipBestWeapon();
        // StayPutTask is set directly as the current task.
        companion().getCompanionBrain().queue().setCurrent(new StayPutTask());
        class_1548 creeper = (class_1548) summon("/summon creeper ~1 ~ ~");
        // Waits until method_7007 on the creeper is above zero, and only then sets hunger to 4.
        until(() -> creeper.method_7007() > 0, 20);
        companion().setHungerLevel(4);
        host.tick(1);
        // After one tick, the main hand must still hold the sword.
        assertEquals("minecraft:netherite_sword", companion().getMainHandItemId());
        host.input("/damage " + creeper.method_5628() + " 100");
        host.tick(10);
        // After the creeper is removed, no exception from the priority check of the MobDefense
        // chain may be logged.
        assertFalse(log().contains("getPriority threw on chain 'MobDefense'"));
    }

    /**
     * The current task of the companion's queue, or null when none is set.
     */
    static Task current() {
        return companion().getCompanionBrain().queue().currentTask();
    }
}
