/*
 * Exercises the mining phase helpers against proxy fakes of the world and the entity, both backed
 * by the shared block map and position fields. The world treats unlisted cells as stone and only
 * "air" cells as passable. The entity teleports on moveTo and turns each broken cell into air, so
 * later queries see the change. The tests cover vein expansion order, dropping an ore that will
 * not break, and a stairs descent that must stop at the safe floor.
 */
package com.priviza.quantum.tasks.subclasses;

import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import static org.junit.jupiter.api.Assertions.*;

class MiningPhasesTest {

    /** Solid stone everywhere except broken blocks; ore where the map says. */
    private final Map<String, String> blocks = new HashMap<>();
    private final List<Pos3d> brokenAt = new ArrayList<>();
    private Pos3d pos = new Pos3d(0.5, -50, 0.5);

    /**
     * Floors each coordinate rather than truncating, so (0.5, -50, 0.5) maps to "0,-50,0" and -0.5
     * maps to -1, not 0.
     */
    private static String key(Pos3d p) {
        return (int) Math.floor(p.x()) + "," + (int) Math.floor(p.y()) + "," + (int) Math.floor(p.z());
    }

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            Object r = answer.apply(m.getName(), args);
            // A null answer for a primitive return type cannot be unboxed by the proxy, so
            // unanswered boolean methods give false and other primitives give 0.
            if (r != null || !m.getReturnType().isPrimitive() || m.getReturnType() == void.class) return r;
            return m.getReturnType() == boolean.class ? (Object) false : (Object) 0;
        });
    }

    private final PlatformWorld world = fake(PlatformWorld.class, (name, a) -> switch (name) {
        case "isPassable" -> "air".equals(blocks.get(key((Pos3d) a[0])));
        // a[1] is the list of wanted ids; a cell missing from the map compares as "stone".
        case "blockMatches" -> ((List<?>) a[1]).contains(blocks.getOrDefault(key((Pos3d) a[0]), "stone"));
        default -> null;
    });

    private final PlatformEntity me = fake(PlatformEntity.class, (name, a) -> switch (name) {
        case "pos3d" -> pos;
        case "moveTo" -> { pos = (Pos3d) a[0]; yield null; }
        case "estimatedBreakTicks" -> 2;
        // Records the position and clears the cell, so a block is never broken twice and the floor
        // check below can inspect every break.
        case "breakBlock" -> { brokenAt.add((Pos3d) a[0]); blocks.put(key((Pos3d) a[0]), "air"); yield true; }
        default -> null;
    });

    @Test
    void veinCheckPushesNewAdjacentMatchesToTheFront() {
        List<String> ids = List.of("iron_ore");
        blocks.put("1,10,0", "iron_ore");
        blocks.put("0,11,0", "iron_ore");
        blocks.put("5,10,0", "iron_ore");
        MiningState s = new MiningState();
        s.oreQueue.add(new Pos3d(5, 10, 0));
        s.oreQueue.add(new Pos3d(0, 11, 0));

        // From (0,10,0), (1,10,0) is new and adjacent, (0,11,0) is already queued and (5,10,0) is
        // not adjacent, so only one is pushed, giving a queue of 3 with it in front.
        assertEquals(1, MiningPhases.veinCheckAndPush(s, world, new Pos3d(0, 10, 0), ids));
        assertEquals(3, s.oreQueue.size());
        assertEquals("1,10,0", key(s.oreQueue.peek()));
    }

    @Test
    void aQueuedOreThatWillNotBreakLeavesTheQueue() {
        List<String> ids = List.of("iron_ore");
        // The entity starts at key "0,-50,0", so these clear its feet and head cells beside the
        // ore.
        blocks.put("0,-50,0", "air");
        blocks.put("0,-49,0", "air");
        blocks.put("1,-50,0", "iron_ore");
        MiningState s = new MiningState();
        s.oreQueue.add(new Pos3d(1, -50, 0));
        s.currentTarget = s.oreQueue.peek();
        TaskContext ctx = new TaskContext(me, world, null, 1, null);
        // breakBlockAndCollect answers false here; the ore stays in the world.
        while (s.currentTarget != null) MiningPipeline.breakCycle(s, ctx, me, world, ids, "iron_ore", 5);
        assertTrue(s.oreQueue.isEmpty());
    }

    @Test
    void stairsDescentStopsAtTheSafeFloorAndCountsTicks() {
        MiningState s = new MiningState();
        s.digDownMode = true;
        List<String> ids = List.of("diamond_ore");  // optimal Y -58, below the safe floor
        // Each tick gets a fresh context with a rising tick number, which is what lastBrokeTick
        // records.
        for (long tick = 1; tick <= 300; tick++) {
            TaskContext ctx = new TaskContext(me, world, null, tick, null);
            assertEquals(TaskStatus.RUNNING, MiningPhases.tickStairsDescent(s, null, ctx, me, world, ids));
        }
        assertEquals(300, s.digDownTicks);
        assertEquals(MiningState.SAFE_FLOOR_Y, (int) Math.floor(pos.y()));
        assertTrue(s.lastBrokeTick > 0);
        // The broken positions are printed if any lies below the floor.
        assertTrue(brokenAt.stream().allMatch(p -> p.y() >= MiningState.SAFE_FLOOR_Y), brokenAt.toString());
    }
}
