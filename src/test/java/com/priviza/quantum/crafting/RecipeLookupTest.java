/*
 * Checks recipe lookup by name and the crafting chain built for a wooden pickaxe. The chain test
 * runs ChainCraftTask.onStart against dynamic proxies. The entity proxy answers inventorySnapshot
 * with a fixed map, and the world proxy collects every enqueueTask argument into a list. The
 * queued tasks are then read through the private field state of CraftTask, so their target counts
 * and items can be compared in queue order.
 */
package com.priviza.quantum.crafting;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.junit.jupiter.api.Test;

class RecipeLookupTest {

    @Test
    void basicNamesFindTheirOwnRecipe() {
        for (String name : List.of("stick", "furnace", "chest", "crafting_table")) {
            assertEquals(name, CraftingRecipes.findRecipe(name).outputItem);
        }
        // A generic name resolves to a specific output: "planks" finds the oak_planks recipe.
        assertEquals("oak_planks", CraftingRecipes.findRecipe("planks").outputItem);
        // The counts are compared as a whole array, so both their order and their length must
        // match.
        assertArrayEquals(new int[]{3, 1}, CraftingRecipes.findRecipe("saddle").counts);
    }

    @Test
    void woodenPickaxeFromOakLogsChainsPlanksTableAndSticks() throws Exception {
        // Both inventories must give the same four steps, so a sticky_piston entry, whose id
        // contains "stick", must not count as sticks.
        woodenPickaxeFrom(Map.of("minecraft:oak_log", 3));
        woodenPickaxeFrom(Map.of("minecraft:oak_log", 3, "minecraft:sticky_piston", 2)); // no sticks
    }

    private void woodenPickaxeFrom(Map<String, Integer> inventory) throws Exception {
        PlatformEntity me = (PlatformEntity) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PlatformEntity.class},
                (p, m, a) -> m.getName().equals("inventorySnapshot") ? inventory : null);
        List<Object> queued = new ArrayList<>();
        PlatformWorld world = (PlatformWorld) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PlatformWorld.class},
                (p, m, a) -> m.getName().equals("enqueueTask") ? queued.add(a[0]) : Optional.empty());
        // The context holds the two proxies and tick 0, with null for the remaining two arguments.
        TaskContext ctx = new TaskContext(me, world, null, 0L, null);

        ChainCraftTask task = new ChainCraftTask("wooden_pickaxe", 1);
        task.onStart(ctx);

        Field state = CraftTask.class.getDeclaredField("state");
        state.setAccessible(true);
        List<String> steps = new ArrayList<>();
        for (Object t : queued) {
            CraftState s = (CraftState) state.get(t);
            steps.add(s.targetCount + " " + s.targetItem);
        }
        // The list is compared in order, so the queue must hold planks, table, sticks and pickaxe
        // in exactly that sequence.
        assertEquals(List.of("12 oak_planks", "1 crafting_table", "4 stick", "1 wooden_pickaxe"), steps);
        // After onStart has queued the steps, the first onTick is expected to report SUCCESS.
        assertEquals(TaskStatus.SUCCESS, task.onTick(ctx));
    }
}
