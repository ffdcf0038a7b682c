/*
 * Routes a classified voice intent to its in-game side effect and maps intent types onto the
 * coarser categories used by memory. handleSideEffect switches on the intent type. Movement
 * commands, and action verbs that no earlier branch claims, go to dispatchAsTask, which may first
 * auto-spawn the companion, then builds a task through TaskRegistry, assigns it to the platform
 * world and queues any extra actions behind it. Action verbs are first offered to
 * InventoryIntentHandler's two correction checks, then matched against spawn, despawn and
 * inventory verbs. Warnings spawn the companion if needed and then either attack the nearest
 * hostile or run to the player.
 */
package com.priviza.quantum.client;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.EntitySpawner;
import com.priviza.quantum.entity.PlatformTarget;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.intent.IntentResult;
import com.priviza.quantum.intent.IntentType;
import com.priviza.quantum.memory.MemoryStore;
import com.priviza.quantum.platform.Platform;
import com.priviza.quantum.platform.PlatformProvider;
import com.priviza.quantum.tasks.Task;
import com.priviza.quantum.tasks.TaskRegistry;
import com.priviza.quantum.tasks.subclasses.CombatTask;
import com.priviza.quantum.tasks.subclasses.FollowPlayerTask;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

final class IntentDispatch {

    private IntentDispatch() {}

    /**
     * Collapses the fine-grained intent type into four memory categories plus NONE. Because this
     * is a switch expression over an enum with no default, a constant added to IntentType must be
     * listed here or this will not compile.
     */
    static MemoryStore.Intent mapForMemory(IntentType type) {
        if (type == null) return MemoryStore.Intent.NONE;
        return switch (type) {
            case COMMAND_MOVEMENT, COMMAND_ACTION, COMMAND_MODE -> MemoryStore.Intent.COMMAND;
            case QUESTION_WORLD, QUESTION_NOVA, QUESTION_GAME -> MemoryStore.Intent.QUESTION;
            case OBSERVATION, WARNING -> MemoryStore.Intent.OBSERVATION;
            case CONFIRMATION_YES, CONFIRMATION_NO, FEEDBACK, CONVERSATION, BUG_REPORT -> MemoryStore.Intent.CHAT;
            case UNCLEAR -> MemoryStore.Intent.NONE;
        };
    }

    /**
     * result must be non-null, since its type is read immediately. COMMAND_MODE, confirmations and
     * bug reports only log; questions, feedback and conversation deliberately do nothing here.
     */
    static void handleSideEffect(IntentResult result, String transcript) {
        switch (result.type()) {
            case COMMAND_MOVEMENT -> dispatchAsTask(result, transcript);
            case COMMAND_ACTION -> handleCommandAction(result, transcript);
            case COMMAND_MODE -> QuantumLogger.info("INTENT",
                    "Side-effect WOULD fire: " + result.type() + " entities=" + result.entities());
            case OBSERVATION -> QuantumLogger.info("INTENT", "OBSERVATION — no action (player narrating, not commanding)");
            case WARNING -> handleWarningIntent(result);
            case CONFIRMATION_YES, CONFIRMATION_NO -> QuantumLogger.info("INTENT",
                    "Confirmation: " + result.type());
            case BUG_REPORT -> QuantumLogger.warn("BUG_REPORT",
                    "Owner flagged a bug/help request — transcript=\""
                            + (transcript == null ? "" : transcript)
                            + "\" reply=\"" + result.reply() + "\"");
            case QUESTION_WORLD, QUESTION_NOVA, QUESTION_GAME, FEEDBACK, CONVERSATION -> {}
            case UNCLEAR -> QuantumLogger.info("INTENT", "UNCLEAR — clarification reply will play, no action.");
        }
    }

    /**
     * The verb is lowercased and trimmed, and a missing verb becomes the empty string, which
     * matches no case and so falls through to dispatchAsTask. The two InventoryIntentHandler
     * checks run before the switch so that a "give" meant as "give me" or a "drop" meant as "chop"
     * never reaches the literal verb handling.
     */
    private static void handleCommandAction(IntentResult result, String transcript) {
        String verb = result.entityString("verb").orElse("").toLowerCase(Locale.ROOT).trim();
        if (InventoryIntentHandler.maybeFlipGiveToTake(verb, transcript, result)) return;
        if (InventoryIntentHandler.maybeFlipDropToChop(verb, transcript, result)) return;
        switch (verb) {
            case "spawn", "summon", "appear" -> handleSpawnIntent();
            case "despawn", "dismiss", "disappear", "leave" -> {
                QuantumLogger.info("INTENT",
                        "Despawn intent received (verb='" + verb + "') — dispatching to EntitySpawner.despawn()");
                EntitySpawner.despawn();
            }
            case "give", "hand", "transfer" -> InventoryIntentHandler.handleGiveToCompanion(result);
            case "take" -> InventoryIntentHandler.handleTakeFromCompanion(result);
            case "drop", "discard", "release" -> InventoryIntentHandler.handleDropFromCompanion(result);
            default -> dispatchAsTask(result, transcript);
        }
    }

    /**
     * When neither the companion nor the multiplayer phantom is alive, only follow/come/go
     * movement or a spawn-type verb triggers an auto-spawn; anything else is logged and dropped.
     * After an auto-spawn the task lookup continues without re-checking that the spawn succeeded.
     */
    private static void dispatchAsTask(IntentResult result, String transcript) {
        if (!EntitySpawner.isCompanionOrMpPhantomAlive()) {
            if (!shouldAutoSpawnFor(result)) {
                QuantumLogger.info("INTENT",
                        "Task intent received but no companion is alive — say 'spawn quantum' first. (intent="
                                + result.type() + " entities=" + result.entities() + ")");
                return;
            }
            QuantumLogger.info("INTENT",
                    "No companion alive but intent implies spawn — auto-spawning then queueing task");
            handleSpawnIntent();
        }

        Optional<Task> taskOpt = TaskRegistry.fromIntent(result);
        if (taskOpt.isEmpty()) {
            QuantumLogger.info("INTENT",
                    "No task match for " + result.type() + " entities=" + result.entities());
            return;
        }

        Task task = taskOpt.get();
        QuantumLogger.info("INTENT",
                "Dispatching task: " + task.description() + " (server-thread marshal)");
        // Called before the task is assigned, when TaskRegistry reports that the task reports its
        // own outcome, so that the task's own report is what the player gets instead of the
        // intent's reply.
        if (TaskRegistry.taskSpeaksItsOwnOutcome(result)) ReplyOverride.suppress();

        Platform platform = PlatformProvider.get();
        try {
            // The primary task is assigned first and follow-ups are only enqueued afterwards, so
            // they run behind it.
            platform.getWorld().assignTask(task);

            // Extra actions from a multi-action utterance are queued behind the primary task.
            if (!result.additionalActions().isEmpty()) {
                int queued = 0, skipped = 0;
                for (Map<String, Object> actionData : result.additionalActions()) {
                    // Each extra action is rebuilt as a COMMAND_ACTION carrying the primary's
                    // confidence, an empty string and the tag "llm-multi", so TaskRegistry maps it
                    // exactly like a single spoken command. For example, two extra actions where
                    // only one maps to a task log queued=1, skipped=1.
                    IntentResult followUp =
                            new IntentResult(
                                    IntentType.COMMAND_ACTION,
                                    result.confidence(),
                                    "",
                                    actionData,
                                    "llm-multi");
                    Optional<Task> followUpTask = TaskRegistry.fromIntent(followUp);
                    if (followUpTask.isPresent()) {
                        QuantumLogger.info("INTENT",
                                "Enqueueing follow-up task: " + followUpTask.get().description());
                        platform.getWorld().enqueueTask(followUpTask.get());
                        queued++;
                    } else {
                        QuantumLogger.info("INTENT",
                                "Follow-up action couldn't map to task — skipping: " + actionData);
                        skipped++;
                    }
                }
                QuantumLogger.info("INTENT",
                        "Multi-action dispatch — primary='" + task.description()
                                + "', queued=" + queued + ", skipped=" + skipped);
            }
        } catch (IllegalStateException ex) {
            QuantumLogger.warn("INTENT",
                    "dispatchAsTask — getWorld() threw: " + ex.getMessage());
        }
    }

    /**
     * The liveness check here uses isCompanionAlive, not the variant that also counts the
     * multiplayer phantom. The platform and world lookups are each guarded separately, so a
     * failure at either step logs and returns before any task is built.
     */
    private static void handleWarningIntent(IntentResult result) {
        if (!EntitySpawner.isCompanionAlive()) {
            QuantumLogger.info("INTENT", "WARNING — no companion alive, auto-spawning to help");
            handleSpawnIntent();
        }

        Platform platform;
        try {
            platform = PlatformProvider.get();
        } catch (Throwable t) {
            QuantumLogger.warn("INTENT", "WARNING — Platform unavailable: " + t.getMessage());
            return;
        }
        PlatformWorld world;
        try {
            world = platform.getWorld();
        } catch (IllegalStateException ex) {
            QuantumLogger.warn("INTENT", "WARNING — getWorld() threw: " + ex.getMessage());
            return;
        }
        if (world == null) return;

        Optional<Pos3d> playerPosOpt = world.currentPlayerPosition();
        if (playerPosOpt.isEmpty()) {
            QuantumLogger.warn("INTENT", "WARNING — no player position available");
            return;
        }
        var playerPos = playerPosOpt.get();

        // The search is centred on the player, not on the companion, with a 16-block radius. A
        // zombie 10 blocks from the player becomes a CombatTask target; with nothing inside 16
        // blocks, the companion follows the player instead.
        Optional<PlatformTarget> threat =
                world.findNearestHostile(playerPos, 16);

        Task task;
        if (threat.isPresent()) {
            PlatformTarget target = threat.get();
            QuantumLogger.info("INTENT", "WARNING — engaging " + target.displayName()
                    + " (entityId=" + target.entityId() + ") near player (mob hint='"
                    + result.entityString("mob").orElse("?") + "')");
            task = new CombatTask(target);
        } else {
            QuantumLogger.info("INTENT",
                    "WARNING — no hostile within 16 blocks of player; running to player");
            task = new FollowPlayerTask();
        }
        // Suppression applies whichever of the two tasks was chosen.
        ReplyOverride.suppress();

        // Failures to assign are only logged, so a warning never throws back into
        // handleSideEffect.
        try {
            world.assignTask(task);
        } catch (Throwable t) {
            QuantumLogger.warn("INTENT", "WARNING — assignTask threw: " + t.getMessage());
        }
    }

    /**
     * Spawning needs the current player's UUID and a spawn position from the world. If either is
     * missing, or getWorld throws IllegalStateException, it logs and returns without spawning. The
     * player name falls back to "Owner".
     */
    private static void handleSpawnIntent() {
        Platform p = PlatformProvider.get();
        UUID uuid = p.getClientState().currentPlayerUuid().orElse(null);
        String name = p.getClientState().currentPlayerName().orElse("Owner");
        if (uuid == null) {
            QuantumLogger.warn("INTENT", "Spawn: no player UUID");
            return;
        }
        Pos3d at;
        try {
            at = p.getWorld().currentPlayerSpawnPos().orElse(null);
        } catch (IllegalStateException ex) {
            QuantumLogger.warn("INTENT", "Spawn: getWorld() threw — " + ex.getMessage());
            return;
        }
        if (at == null) {
            QuantumLogger.warn("INTENT", "Spawn: no player pos");
            return;
        }
        QuantumLogger.info("INTENT", "Spawn intent received — dispatching to EntitySpawner.spawnForOwner("
                + name + " uuid=" + uuid + " at=" + at + ")");
        EntitySpawner.spawnForOwner(uuid, name, at);
    }

    /**
     * Returns true for COMMAND_MOVEMENT with action follow, come or go, and for any intent type
     * whose verb is spawn, summon or appear. Both values are lowercased before comparison.
     */
    private static boolean shouldAutoSpawnFor(IntentResult result) {
        if (result.type() == IntentType.COMMAND_MOVEMENT) {
            String action = result.entityString("action").orElse("").toLowerCase(Locale.ROOT);
            if (action.equals("follow") || action.equals("come") || action.equals("go")) {
                return true;
            }
        }
        String verb = result.entityString("verb").orElse("").toLowerCase(Locale.ROOT);
        return verb.equals("spawn") || verb.equals("summon") || verb.equals("appear");
    }
}
