/*
 * Checks which Task class TaskRegistry.fromIntent builds for an intent type and its entities,
 * comparing simple class names, with "none" standing for an empty result. taskFor reads its
 * varargs as key-value pairs and builds an IntentResult with confidence 0.9, an empty reply and
 * the source test. resolveSmeltInput is checked separately.
 */
package com.priviza.quantum.tasks;

import com.priviza.quantum.intent.IntentResult;
import com.priviza.quantum.intent.IntentType;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TaskRegistryTest {

    private static String taskFor(IntentType type, Object... slots) {
        Map<String, Object> entities = new HashMap<>();
        // Keys sit at even indexes with their values at the next index, so slots must come in
        // pairs with String keys, or the cast or the index fails.
        for (int i = 0; i < slots.length; i += 2) entities.put((String) slots[i], slots[i + 1]);
        Optional<Task> task = TaskRegistry.fromIntent(new IntentResult(type, 0.9, "", entities, "test"));
        return task.map(t -> t.getClass().getSimpleName()).orElse("none");
    }

    @Test
    void movementActionsMapToFollowOrStay() {
        assertEquals("FollowPlayerTask", taskFor(IntentType.COMMAND_MOVEMENT, "action", "come"));
        // The capitalised "Stay" is still accepted.
        assertEquals("StayPutTask", taskFor(IntentType.COMMAND_MOVEMENT, "action", "Stay"));
        // A movement word with no task gives none.
        assertEquals("none", taskFor(IntentType.COMMAND_MOVEMENT, "action", "dance"));
    }

    @Test
    void actionVerbsMapToTheirTasks() {
        // get with the item trees maps to tree chopping.
        assertEquals("ChopTreeTask", taskFor(IntentType.COMMAND_ACTION, "verb", "get", "item", "trees"));
        assertEquals("ItemPickupTask", taskFor(IntentType.COMMAND_ACTION, "verb", "pickup"));
        // suit with the target me gives the owner's task, while gear alone gives the companion's
        // own.
        assertEquals("SuitOwnerUpTask", taskFor(IntentType.COMMAND_ACTION, "verb", "suit", "target", "me"));
        assertEquals("SuitUpTask", taskFor(IntentType.COMMAND_ACTION, "verb", "gear"));
        assertEquals("ChainCraftTask", taskFor(IntentType.COMMAND_ACTION, "verb", "craft", "item", "wooden_pickaxe"));
        assertEquals("ChainSmeltTask", taskFor(IntentType.COMMAND_ACTION, "verb", "cook", "item", "beef"));
        assertEquals("BuildTask", taskFor(IntentType.COMMAND_ACTION, "verb", "build", "item", "cottage"));
        // A count of 0 still gives a mining task.
        assertEquals("MineBlockTask", taskFor(IntentType.COMMAND_ACTION, "verb", "mine", "count", 0));
        assertEquals("CombatTask", taskFor(IntentType.COMMAND_ACTION, "verb", "kill"));
    }

    @Test
    void verbsWithoutTaskGiveNone() {
        // craft without an item gives none.
        assertEquals("none", taskFor(IntentType.COMMAND_ACTION, "verb", "craft"));
        assertEquals("none", taskFor(IntentType.COMMAND_ACTION, "verb", "spawn"));
        // A command verb under a non-command type maps to nothing.
        assertEquals("none", taskFor(IntentType.QUESTION_WORLD, "verb", "mine"));
    }

    @Test
    void smeltNamesTheOutputAndDispatchesTheInput() {
        // The output name iron maps to the namespaced input raw_iron.
        assertEquals("minecraft:raw_iron", TaskRegistry.resolveSmeltInput("iron"));
        // Only the suffix is checked for cooked_beef.
        assertTrue(TaskRegistry.resolveSmeltInput("cooked_beef").endsWith("beef"));
    }
}
