package com.priviza.quantum.cooking;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;

import java.util.Locale;

/**
 * Tactics for the campfire cook handshake.
 *
 * <p>The flow is four states, all running as ticks of one Task:
 *
 * <ol>
 *   <li><b>WALK_TO_CAMPFIRE</b> — drive pathfinding toward the
 *       target pos until within reach distance.</li>
 *   <li><b>PLACE_ITEMS</b> — placement tick on arrival:
 *       call {@code world.placeCampfireItem(me, campfirePos,
 *       rawItemId, targetCount)} to move raw items into the
 *       campfire's slots.</li>
 *   <li><b>WAIT_COOK</b> — count ticks toward the
 *       {@link #COOK_TICKS} cook window.</li>
 *   <li><b>COLLECT_AND_GIVE</b> — clear the slots, give cooked
 *       items to the owner (or quantum inventory fall-back).</li>
 * </ol>
 *
 * <p>Every transition, reject, and outcome logs through
 * {@link QuantumLogger} with category CAMPFIRE_TASK.
 */
final class CampfireCookTactics {

    /** Ticks for the WAIT_COOK state. */
    static final int COOK_TICKS = 580;

    /** Walk-to timeout: a stuck companion gives up after this many ticks. */
    static final int WALK_TIMEOUT_TICKS = 200;

    /** Reach distance to the campfire. */
    static final double CAMPFIRE_REACH_DIST = 2.5;

    private CampfireCookTactics() {}

    // ---- phase 1: walk to campfire ----

    /**
     * Walk toward the target campfire. Returns RUNNING while moving;
     * terminal FAILED on walk timeout.
     */
    static TaskStatus handleWalkToCampfire(CampfireCookState s, TaskContext ctx, double dist) {
        PlatformEntity me = ctx.companion();
        // Strictly greater than, so the companion gets 201 move ticks (walkTicks 0..200) before
        // the failure tick; the flag set here is what onTick and the failure message read
        // afterwards.
        if (s.walkTicks > WALK_TIMEOUT_TICKS) {
            QuantumLogger.info("CAMPFIRE_TASK",
                "Walk timeout after " + s.walkTicks + " ticks at dist="
                    + String.format(Locale.ROOT, "%.2f", dist) + " — unreachable");
            s.unreachableFailure = true;
            me.stopMoving();
            return TaskStatus.FAILED;
        }
        // Re-issued every tick rather than once, so pathing keeps aiming at the campfire even if
        // an earlier move was interrupted.
        me.moveTo(s.campfirePos, 1.0);
        me.lookAt(s.campfirePos);
        s.walkTicks++;
        return TaskStatus.RUNNING;
    }

    // ---- phase 2: place raw items on the campfire ----

    /**
     * Placement tick. Calls
     * {@link PlatformWorld#placeCampfireItem} to move raw items from
     * inventory into the campfire's slots. Returns FAILED if zero
     * items loaded — that means inventory had no matching input,
     * which gets its own failure code distinct from "can't reach".
     */
    static TaskStatus handlePlaceItems(CampfireCookState s, TaskContext ctx) {
        PlatformEntity me = ctx.companion();
        PlatformWorld world = ctx.world();
        // The return value, not targetCount, becomes placedCount; it may be below targetCount when
        // inventory holds fewer items.
        int placed = world.placeCampfireItem(me, s.campfirePos, s.rawItemId, s.targetCount);
        // Zero or negative both count as no input loaded, so the task ends with missing_input
        // rather than waiting out a cook window over empty slots.
        if (placed <= 0) {
            QuantumLogger.info("CAMPFIRE_TASK",
                "placeCampfireItem returned 0 — no matching " + s.rawItemId + " in inventory");
            s.missingInputFailure = true;
            return TaskStatus.FAILED;
        }
        s.placedCount = placed;
        s.placed = true;
        QuantumLogger.info("CAMPFIRE_TASK",
            "Placed " + placed + " " + s.rawItemId + " on campfire — waiting " + COOK_TICKS + " ticks");
        return TaskStatus.RUNNING;
    }

    // ---- phase 3: wait the cook window ----

    /**
     * Counts ticks toward {@link #COOK_TICKS}. Returns RUNNING until
     * the window elapses, then transitions to COLLECT_AND_GIVE on
     * the same tick.
     */
    static TaskStatus handleWaitForCook(CampfireCookState s, TaskContext ctx) {
        // Incremented before the check, so collection happens on the 580th wait tick, the same
        // tick cookTicks reaches COOK_TICKS.
        s.cookTicks++;
        if (s.cookTicks < COOK_TICKS) return TaskStatus.RUNNING;
        // Window elapsed — immediately collect + give.
        return handleCollectAndGive(s, ctx);
    }

    // ---- phase 4: collect cooked items from campfire + give to owner ----

    /**
     * Clear campfire slots, move cooked items to owner inventory (or
     * quantum inventory fall-back). Marks task done.
     */
    static TaskStatus handleCollectAndGive(CampfireCookState s, TaskContext ctx) {
        PlatformEntity me = ctx.companion();
        PlatformWorld world = ctx.world();

        int cleared = world.clearCampfireSlots(s.campfirePos);
        String cookedId = cookedNameFor(s.rawItemId);

        int givenToOwner = 0;
        int insertedToQuantum = 0;
        // An unmapped raw id still clears the slots and marks done, but gives nothing and records
        // nothing, and the task still reports SUCCESS.
        if (cookedId != null) {
            givenToOwner = world.giveToOwner(cookedId, s.placedCount);
            // What giveToOwner could not hand over (no owner to reach; a full owner inventory
            // gets the rest at their feet) goes into the companion's inventory instead.
            int leftover = s.placedCount - givenToOwner;
            if (leftover > 0) {
                insertedToQuantum = me.inventoryInsertById(cookedId, leftover);
            }
            // Records placedCount, not the amount actually delivered.
            me.recordSmelted(s.placedCount);
        }
        s.done = true;
        QuantumLogger.info("CAMPFIRE_TASK",
            "Cook complete — cooked=" + cookedId
                + " given-to-owner=" + givenToOwner
                + " inserted-to-quantum=" + insertedToQuantum
                + " slots-cleared=" + cleared);
        return TaskStatus.SUCCESS;
    }

    /**
     * Map raw input id → cooked output id.
     *
     * @param rawItemId raw item id, bare or namespaced.
     * @return cooked item id (namespaced) or null if no mapping.
     */
    static String cookedNameFor(String rawItemId) {
        // A null id strips to "", which falls to the default branch and yields null.
        String base = stripPrefix(rawItemId);
        String cooked = switch (base) {
            case "beef" -> "cooked_beef";
            case "porkchop" -> "cooked_porkchop";
            case "chicken" -> "cooked_chicken";
            case "mutton" -> "cooked_mutton";
            case "rabbit" -> "cooked_rabbit";
            case "salmon" -> "cooked_salmon";
            case "cod" -> "cooked_cod";
            case "potato" -> "baked_potato";
            case "kelp" -> "dried_kelp";
            default -> null;
        };
        // Output is always namespaced under minecraft: even when the input was bare.
        return cooked == null ? null : "minecraft:" + cooked;
    }

    private static String stripPrefix(String s) {
        if (s == null) return "";
        return s.startsWith("minecraft:") ? s.substring("minecraft:".length()) : s;
    }
}
