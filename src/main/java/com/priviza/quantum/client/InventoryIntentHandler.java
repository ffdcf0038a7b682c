/*
 * Moves items between the player and the companion, and corrects two kinds of misclassified verbs
 * by inspecting the raw transcript. The give, take and drop handlers each require a live companion
 * and a world. Give and take also require the player to be within 6 blocks, and several failures
 * set a replacement spoken reply through ReplyOverride. world() turns any platform failure into
 * null, which every caller treats as a silent abort. buildEnvironmentContext reports the
 * companion's inventory as a one-line string, or an empty string when it cannot.
 */
package com.priviza.quantum.client;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.EntitySpawner;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.entity.RemovedItems;
import com.priviza.quantum.intent.IntentResult;
import com.priviza.quantum.platform.Platform;
import com.priviza.quantum.platform.PlatformProvider;
import com.priviza.quantum.tasks.Task;
import com.priviza.quantum.tasks.subclasses.ChopTreeTask;

import java.util.Locale;

final class InventoryIntentHandler {

    /**
     * The comparison is strictly greater-than, so a distance of exactly 6.0 is allowed and 6.1
     * aborts.
     */
    private static final double NEAR_RANGE_BLOCKS = 6.0;

    private InventoryIntentHandler() {}

    /**
     * Uses case-insensitive substring checks on the whole transcript. For example, "could you put
     * the wood to me" matches " to me", and "To me the apples" matches the leading "to me " check,
     * since there is no space before it.
     */
    static boolean transcriptImpliesTake(String transcript) {
        if (transcript == null || transcript.isBlank()) return false;
        String t = transcript.toLowerCase(Locale.ROOT);
        return t.contains("give me")
                || t.contains("hand me")
                || t.contains("hand over")
                || t.contains("give it to me")
                || t.contains(" to me")
                || t.startsWith("to me ")
                || t.contains("give me back")
                || t.contains("can i have");
    }

    /** Treats a "give" verb as "take" when the transcript shows the player wants to receive. */
    static boolean maybeFlipGiveToTake(String verb, String transcript, IntentResult result) {
        if (!("give".equals(verb) || "hand".equals(verb) || "transfer".equals(verb))) {
            return false;
        }
        if (!transcriptImpliesTake(transcript)) {
            return false;
        }
        QuantumLogger.info("INTENT",
                "Direction-fix: transcript='" + transcript + "' implies player wants to RECEIVE — " +
                        "overriding verb=" + verb + " → take");
        // The unchanged result is passed on, so take reads the same item and count entities the
        // give intent carried.
        handleTakeFromCompanion(result);
        return true;
    }

    /** Redirects a "drop down ... tree" transcript, a mis-heard "chop down", to a chop task. */
    static boolean maybeFlipDropToChop(String verb, String transcript, IntentResult result) {
        // Only drop, discard and release are considered. Both a "drop down"/"dropdown" phrase and
        // the word "tree" must appear, so "drop down the dirt" is left alone.
        if (!("drop".equals(verb) || "discard".equals(verb) || "release".equals(verb))) {
            return false;
        }
        if (transcript == null) return false;
        String t = transcript.toLowerCase(Locale.ROOT);
        boolean dropDown = t.contains("drop down") || t.contains("dropdown");
        boolean treeWord = t.contains("tree") || t.contains("trees");
        if (!(dropDown && treeWord)) return false;
        // A missing, zero or negative count becomes 1. For example, "drop down three trees" with
        // count=3 yields ChopTreeTask(3).
        int count = Math.max(1, result.entityInt("count").orElse(1));
        QuantumLogger.info("INTENT",
                "Whisper-fix: '" + transcript + "' = chop (Whisper substitution)" +
                        " — redirecting to ChopTreeTask, count=" + count);
        // Returns true even if dispatch throws, so handleCommandAction never falls through to a
        // real drop.
        ReplyOverride.suppress();
        try {
            Task chop = new ChopTreeTask(count);
            PlatformProvider.get().getWorld().assignTask(chop);
        } catch (Throwable th) {
            QuantumLogger.warn("INTENT",
                    "Whisper-fix dispatch threw: " + th.getClass().getSimpleName() + ": " + th.getMessage());
        }
        return true;
    }

    /**
     * Transfers from the player to the companion. Checks run in order: companion alive, item
     * named, world present, player within range, companion entity found. A player 9.3 blocks away
     * hears "Come closer so you can give me the <item>."
     */
    static void handleGiveToCompanion(IntentResult result) {
        if (!EntitySpawner.isCompanionAlive()) {
            QuantumLogger.info("INTENT", "Give verb received but no companion alive — ignoring");
            return;
        }
        String item = result.entityString("item").orElse("").toLowerCase(Locale.ROOT).trim();
        if (item.isBlank()) {
            QuantumLogger.info("INVENTORY_TRANSFER",
                    "Give verb missing item entity — entities=" + result.entities());
            return;
        }
        // The count is clamped to at least 1, so an absent count or a count of 0 moves one item.
        int count = Math.max(1, result.entityInt("count").orElse(1));
        PlatformWorld world = world();
        if (world == null) return;
        double distance = world.playerToCompanionDistance();
        if (distance > NEAR_RANGE_BLOCKS) {
            QuantumLogger.info("INVENTORY_TRANSFER",
                    "Give: player too far (" + String.format(Locale.ROOT, "%.1f", distance) +
                            " blocks) — abort. Reply will say 'come closer'.");
            ReplyOverride.set("Come closer so you can give me the " + item + ".");
            return;
        }
        // The companion is found before anything is taken from the owner, so no items leave the
        // owner without a companion to receive them; a zero take aborts before any insert.
        PlatformEntity comp = world.getActiveCompanion().orElse(null);
        if (comp == null) return;
        // The insert uses the amount actually taken, not the requested count. A request for 10
        // planks when the owner holds 4 moves 4.
        int taken = world.takeFromOwner(item, count);
        if (taken == 0) {
            QuantumLogger.info("INVENTORY_TRANSFER", "Give: owner has no '" + item + "' to give");
            ReplyOverride.set("You don't have any " + item + " in your inventory.");
            return;
        }
        // The companion's insert drops what does not fit at its feet.
        int inserted = comp.inventoryInsertById(item, taken);
        QuantumLogger.info("INVENTORY_TRANSFER",
                "Give complete: took " + taken + " '" + item + "' from owner, Quantum inserted " + inserted);
    }

    /**
     * The reverse of give, from the companion to the owner. Unlike give, a missing companion,
     * missing item or out-of-range player returns with no reply override.
     */
    static void handleTakeFromCompanion(IntentResult result) {
        if (!EntitySpawner.isCompanionAlive()) return;
        String item = result.entityString("item").orElse("").toLowerCase(Locale.ROOT).trim();
        if (item.isBlank()) return;
        int count = Math.max(1, result.entityInt("count").orElse(1));
        PlatformWorld world = world();
        if (world == null) return;
        double distance = world.playerToCompanionDistance();
        if (distance > NEAR_RANGE_BLOCKS) {
            QuantumLogger.info("INVENTORY_TRANSFER",
                    "Take: player too far (" + String.format(Locale.ROOT, "%.1f", distance) +
                            ") — abort");
            return;
        }
        PlatformEntity comp = world.getActiveCompanion().orElse(null);
        if (comp == null) return;
        RemovedItems removed = comp.inventoryRemoveByNameDetailed(item, count);
        if (removed.isEmpty()) {
            QuantumLogger.info("INVENTORY_TRANSFER", "Take: Quantum has no '" + item + "' to give back");
            ReplyOverride.set("I don't have any " + item + " to give you.");
            return;
        }
        // The owner receives the item id resolved by the companion's removal, not the spoken name,
        // so a loose name such as "wood" is handed over as whatever the companion actually held.
        int given = world.giveToOwner(removed.itemId(), removed.count());
        QuantumLogger.info("INVENTORY_TRANSFER",
                "Take complete: removed " + removed.count() + " '" + removed.itemId() +
                        "' from Quantum, owner received " + given);
    }

    static void handleDropFromCompanion(IntentResult result) {
        if (!EntitySpawner.isCompanionAlive()) return;

        PlatformWorld world = world();
        if (world == null) return;
        PlatformEntity comp = world.getActiveCompanion().orElse(null);
        if (comp == null) return;

        // The transcript comes from the shared client snapshot rather than a parameter. The
        // drop-all check runs first, so "drop all the dirt" empties the whole inventory instead of
        // dropping only dirt.
        String transcript = QuantumClientCommon.currentTranscriptSnapshot();
        if (transcriptImpliesDropAll(transcript)) {
            // Used slots are counted before dropping so the reply can report how many stacks fell.
            int slots = comp.inventoryUsedSlots();
            if (slots == 0) {
                QuantumLogger.info("INVENTORY_TRANSFER", "Drop-all: inventory already empty");
                ReplyOverride.set("My inventory is already empty.");
                return;
            }
            comp.dropAllAtFeet();
            QuantumLogger.info("INVENTORY_TRANSFER",
                    "Drop-all complete: dropped " + slots + " stacks at Quantum's feet");
            ReplyOverride.set("Dropped everything — all " + slots + " stacks at my feet.");
            return;
        }

        String item = result.entityString("item").orElse("").toLowerCase(Locale.ROOT).trim();
        if (item.isBlank()) return;
        int count = Math.max(1, result.entityInt("count").orElse(1));
        int dropped = comp.dropFromInventory(item, count);
        QuantumLogger.info("INVENTORY_TRANSFER",
                "Drop complete: " + dropped + " '" + item + "' dropped at Quantum's feet");
        if (dropped == 0) {
            ReplyOverride.set("I don't have any " + item + " to drop.");
        } else if (dropped < count) {
            ReplyOverride.set("I only had " + dropped + " " + item + " to drop, here they go.");
        }
    }

    /**
     * Also a case-insensitive substring match. "empty your pockets" and "dump it all" both count
     * as drop-all.
     */
    private static boolean transcriptImpliesDropAll(String transcript) {
        if (transcript == null || transcript.isBlank()) return false;
        String t = transcript.toLowerCase(Locale.ROOT);
        return t.contains("drop everything")
                || t.contains("drop all")
                || t.contains("drop it all")
                || t.contains("empty your inventory")
                || t.contains("empty your pockets")
                || t.contains("dump everything")
                || t.contains("dump it all")
                || t.contains("drop your whole");
    }

    /**
     * Produces "Quantum_Inventory: [<summary>]" for the conversation context. It returns an empty
     * string when the companion is not alive or absent, or when any step throws.
     */
    static String buildEnvironmentContext() {
        if (!EntitySpawner.isCompanionAlive()) return "";
        try {
            Platform p = PlatformProvider.get();
            PlatformEntity comp =
                    p.getWorld().getActiveCompanion().orElse(null);
            if (comp == null) return "";
            return "Quantum_Inventory: [" + comp.inventoryContextSummary() + "]";
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Catching Throwable means a platform error becomes null here, and callers treat null as a
     * silent abort.
     */
    private static PlatformWorld world() {
        try {
            return PlatformProvider.get().getWorld();
        } catch (Throwable t) {
            return null;
        }
    }
}
