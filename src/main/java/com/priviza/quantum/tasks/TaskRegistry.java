package com.priviza.quantum.tasks;

import com.priviza.quantum.building.BuildTask;
import com.priviza.quantum.cooking.ChainSmeltTask;
import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.crafting.ChainCraftTask;
import com.priviza.quantum.data.ItemAliases;
import com.priviza.quantum.intent.IntentResult;
import com.priviza.quantum.tasks.subclasses.ChopTreeTask;
import com.priviza.quantum.tasks.subclasses.CombatTask;
import com.priviza.quantum.tasks.subclasses.FollowPlayerTask;
import com.priviza.quantum.tasks.subclasses.ItemPickupTask;
import com.priviza.quantum.tasks.subclasses.MineBlockTask;
import com.priviza.quantum.tasks.subclasses.StayPutTask;
import com.priviza.quantum.tasks.subclasses.SuitOwnerUpTask;
import com.priviza.quantum.tasks.subclasses.SuitUpTask;

import java.util.Locale;
import java.util.Optional;

/**
 * Maps an {@link IntentResult} into a {@link Task} instance, or
 * {@link Optional#empty()} if the intent is conversational or names no
 * known task. Pure mapping — no queue mutation, no tick scheduling.
 *
 * <p>Any action whose {@code item} is "tree"/"trees" is routed to
 * {@link ChopTreeTask} regardless of verb.
 */
public final class TaskRegistry {

    private TaskRegistry() {}

    /**
     * Multi-command discriminator for narrating-vs-acting task paths.
     *
     * <p>A transcript is "multi-command" when it splits on sentence-
     * terminating punctuation ({@code .}/{@code !}/{@code ?}) into 2+
     * non-trivial segments:
     * <ul>
     *   <li>{@code "Nova, what do you want? Find me building blocks."}
     *       — count=2, multi=true</li>
     *   <li>{@code "Hey Nova, how are you today?"} — count=1, multi=false</li>
     *   <li>{@code "go find birch trees"} — count=1, multi=false</li>
     * </ul>
     *
     * <p>Splitting is purely textual. Counts non-trivial segments
     * (length &gt; 2 chars after trim) to ignore trailing-punctuation
     * artifacts.
     *
     * @param transcript the user's utterance, possibly multi-command
     * @return {@code true} if 2+ non-trivial segments detected;
     *         {@code false} for single-command or null/blank input
     */
    public static boolean isMultiCommandSentence(String transcript) {
        if (transcript == null) return false;
        // Consecutive terminators collapse into one split point, so "Stop!! Come here." yields two
        // segments, not three with an empty one between them.
        String[] segments = transcript.split("[.!?]+");
        int nonTrivial = 0;
        for (String s : segments) {
            // Segments of two characters or fewer after trimming are ignored, so stray fragments
            // such as "ok" or a lone letter never count as a second command.
            if (s.trim().length() > 2) nonTrivial++;
            // Returns as soon as the second qualifying segment is seen; later segments are never
            // examined.
            if (nonTrivial >= 2) return true;
        }
        return false;
    }

    /**
     * Returns {@code true} when the intent's verb or movement action maps
     * to a task that speaks its own outcome line, so no generic success
     * prefix is needed on top of it.
     */
    public static boolean taskSpeaksItsOwnOutcome(IntentResult intent) {
        if (intent == null) return false;
        // Verbs are checked before the movement action, so an intent carrying both a listed verb
        // and a listed action returns true from the verb alone.
        String verb = intent.entityString("verb").orElse("").toLowerCase(Locale.ROOT).trim();
        switch (verb) {
            case "mine":
            case "dig":
            case "break":
            case "harvest":
            case "find":
            case "locate":
            case "get":
            case "fetch":
            case "bring":
            case "gather":
            case "collect":
            case "pick":
            case "pluck":
            case "kill":
            case "attack":
            case "fight":
            case "slay":
            case "pickup":
            case "scoop":
            case "grab":
            case "chop":
            case "fell":
            case "suit":
            case "kit":
            case "gear":
            case "equip":
            case "armor":
            case "armour":
            case "outfit":
            case "craft":
            case "make":
            case "smelt":
            case "cook":
            case "build":
                return true;
        }
        // These movement actions mirror the cases handled in fromMovement; a new movement case
        // there that speaks its own outcome needs adding here too.
        String action = intent.entityString("action").orElse("").toLowerCase(Locale.ROOT).trim();
        switch (action) {
            case "follow":
            case "come":
            case "go":
            case "stay":
            case "stop":
            case "wait":
            case "halt":
            case "freeze":
                return true;
        }
        return false;
    }

    /** Top-level dispatch. */
    public static Optional<Task> fromIntent(IntentResult intent) {
        // A null intent or a null type yields empty rather than throwing, so callers can pass
        // unclassified results straight through.
        if (intent == null || intent.type() == null) return Optional.empty();
        switch (intent.type()) {
            case COMMAND_MOVEMENT: return fromMovement(intent);
            case COMMAND_ACTION:   return fromAction(intent);
            default:               return Optional.empty();
        }
    }

    private static Optional<Task> fromMovement(IntentResult intent) {
        String action = intent.entityString("action").orElse("").toLowerCase(Locale.ROOT).trim();
        switch (action) {
            case "come", "follow", "go" -> {
                QuantumLogger.info("TASK_REGISTRY", "fromIntent COMMAND_MOVEMENT action='" + action + "' → FollowPlayerTask");
                return Optional.of(new FollowPlayerTask());
            }
            case "stop", "stay", "wait", "halt", "freeze" -> {
                QuantumLogger.info("TASK_REGISTRY", "fromIntent COMMAND_MOVEMENT action='" + action + "' → StayPutTask");
                return Optional.of(new StayPutTask());
            }
            default -> {
                QuantumLogger.info("TASK_REGISTRY", "fromIntent COMMAND_MOVEMENT action='" + action + "' — no task match, ignoring");
                return Optional.empty();
            }
        }
    }

    /**
     * Convert a spoken-item name into the input item of its smelting
     * recipe. Smelt verbs ("smelt iron") name the OUTPUT; what we want
     * to dispatch is the input.
     * <ul>
     *   <li>"raw X" for a food base returns that raw item directly</li>
     *   <li>names known to {@link ItemAliases} are mapped from output to
     *       input (e.g. {@code iron_ingot} → {@code raw_iron},
     *       {@code cooked_beef} → {@code beef})</li>
     *   <li>anything else is namespaced as-is</li>
     * </ul>
     */
    static String resolveSmeltInput(String spokenItem) {
        if (spokenItem == null || spokenItem.isBlank()) return "";
        String s = spokenItem.toLowerCase(Locale.ROOT).trim();

        // Disambiguate "raw X" for cook verbs — user explicitly says raw.
        if (s.startsWith("raw ") || s.startsWith("raw_")) {
            // Both "raw " and "raw_" are four characters long, so substring(4) strips either
            // prefix. Example: "raw beef" gives base "beef" and returns "minecraft:beef".
            String base = s.substring(4).trim();
            // A "raw" prefix on a non-food base such as "raw iron" falls through to alias
            // resolution with the full string.
            if (isFoodBaseId(base)) return "minecraft:" + base.replace(' ', '_');
        }

        // Resolve the spoken name to a canonical output ID.
        String resolvedOutput = ItemAliases.tryResolveAlias(s);
        // An unknown name is returned as its own input: spaces become underscores and the
        // namespace is added once. Example: "oak log" gives "minecraft:oak_log".
        if (resolvedOutput == null) {
            String fallback = s.replace(' ', '_');
            return fallback.startsWith("minecraft:") ? fallback : "minecraft:" + fallback;
        }
        // Strips the namespace before the lookup, because smeltOutputToInput matches bare paths
        // only.
        String outputPath = resolvedOutput.startsWith("minecraft:")
                ? resolvedOutput.substring("minecraft:".length())
                : resolvedOutput;
        String inputPath = smeltOutputToInput(outputPath);
        return "minecraft:" + inputPath;
    }

    private static boolean isFoodBaseId(String id) {
        return switch (id) {
            case "beef", "porkchop", "chicken", "mutton", "rabbit",
                 "salmon", "cod" -> true;
            default -> false;
        };
    }

    /**
     * Mapping of known smelt-output paths to their input paths.
     * Falls back to identity (input == output) for unknown paths.
     */
    private static String smeltOutputToInput(String outputPath) {
        return switch (outputPath) {
            // Ore → raw ore
            case "iron_ingot"       -> "raw_iron";
            case "gold_ingot"       -> "raw_gold";
            case "copper_ingot"     -> "raw_copper";
            case "netherite_scrap"  -> "ancient_debris";
            // Other smelted blocks and items
            case "charcoal"         -> "oak_log";   // any log; oak is the default
            case "glass"            -> "sand";
            case "stone"            -> "cobblestone";
            case "smooth_stone"     -> "stone";
            case "brick"            -> "clay_ball";
            case "nether_brick"     -> "netherrack";
            case "terracotta"       -> "clay";
            case "dried_kelp"       -> "kelp";
            // Cooked food → the raw variant
            case "cooked_beef"      -> "beef";
            case "cooked_porkchop"  -> "porkchop";
            case "cooked_chicken"   -> "chicken";
            case "cooked_mutton"    -> "mutton";
            case "cooked_rabbit"    -> "rabbit";
            case "cooked_salmon"    -> "salmon";
            case "cooked_cod"       -> "cod";
            case "baked_potato"     -> "potato";
            // Fallback — input matches output ID
            default                 -> outputPath;
        };
    }

    private static Optional<Task> fromAction(IntentResult intent) {
        String verb     = intent.entityString("verb").orElse("").toLowerCase(Locale.ROOT).trim();
        String topItem  = intent.entityString("item").orElse("").toLowerCase(Locale.ROOT).trim();

        // Tree chop via item=tree/trees regardless of verb.
        if (topItem.equals("tree") || topItem.equals("trees")) {
            // The tree check runs before the verb switch, so "mine trees" or "get tree" still
            // becomes a ChopTreeTask. A count of zero or less is raised to 1.
            int count = Math.max(1, intent.entityInt("count").orElse(1));
            QuantumLogger.info("TASK_REGISTRY", "fromIntent COMMAND_ACTION verb=" + verb + " item='" + topItem + "' count=" + count + " → ChopTreeTask (tree-keyword reroute)");
            return Optional.of(new ChopTreeTask(count));
        }

        switch (verb) {
            case "chop":
            case "fell": {
                int count = Math.max(1, intent.entityInt("count").orElse(1));
                QuantumLogger.info("TASK_REGISTRY", "fromIntent COMMAND_ACTION verb=" + verb + " count=" + count + " → ChopTreeTask");
                return Optional.of(new ChopTreeTask(count));
            }
            case "pickup":
            case "scoop":
            case "grab": {
                // Unlike craft, smelt and build, an empty item is not rejected here;
                // ItemPickupTask receives the blank string.
                String item = intent.entityString("item").orElse("").toLowerCase(Locale.ROOT).trim();
                int count = Math.max(1, intent.entityInt("count").orElse(1));
                QuantumLogger.info("TASK_REGISTRY", "fromIntent COMMAND_ACTION verb=" + verb + " item='" + item + "' count=" + count + " → ItemPickupTask");
                return Optional.of(new ItemPickupTask(item, count));
            }
            case "suit":
            case "kit":
            case "gear":
            case "equip":
            case "armor":
            case "armour":
            case "outfit": {
                // Branch on target slot. "me"/"i"/"player"/"owner" kits out
                // the player; everything else kits out the companion itself.
                String target = intent.entityString("target").orElse("").toLowerCase(Locale.ROOT).trim();
                // Only these four exact tokens target the player; "my" or "owner's" fall through
                // to the companion self-kit.
                boolean playerKit = target.equals("me")
                        || target.equals("player")
                        || target.equals("owner")
                        || target.equals("i");
                if (playerKit) {
                    QuantumLogger.info("TASK_REGISTRY", "fromIntent COMMAND_ACTION verb='" + verb + "' target='" + target + "' → SuitOwnerUpTask");
                    return Optional.of(new SuitOwnerUpTask());
                }
                // All other targets (yourself/empty/unknown) → self-kit.
                QuantumLogger.info("TASK_REGISTRY", "fromIntent COMMAND_ACTION verb='" + verb + "' target='" + target + "' → SuitUpTask");
                return Optional.of(new SuitUpTask());
            }
            case "craft":
            case "make": {
                // The spoken item token is passed through unchanged.
                String craftItem = intent.entityString("item").orElse("").toLowerCase(Locale.ROOT).trim();
                int craftCount = Math.max(1, intent.entityInt("count").orElse(1));
                // A blank item returns empty instead of building a task with nothing to craft.
                if (craftItem.isBlank()) {
                    QuantumLogger.info("TASK_REGISTRY", "fromIntent COMMAND_ACTION verb=" + verb + " — no item, skipping");
                    return Optional.empty();
                }
                QuantumLogger.info("TASK_REGISTRY", "fromIntent COMMAND_ACTION verb=" + verb + " item='" + craftItem + "' count=" + craftCount + " → ChainCraftTask");
                return Optional.of(new ChainCraftTask(craftItem, craftCount));
            }
            case "smelt":
            case "cook": {
                // The spoken item names the OUTPUT; resolveSmeltInput maps it
                // to the smelt input. Cook verbs prefer a campfire.
                String smeltInput = intent.entityString("item").orElse("").toLowerCase(Locale.ROOT).trim();
                int smeltCount = Math.max(1, intent.entityInt("count").orElse(1));
                if (smeltInput.isBlank()) {
                    QuantumLogger.info("TASK_REGISTRY", "fromIntent COMMAND_ACTION verb=" + verb + " — no item, skipping");
                    return Optional.empty();
                }
                // Smelt verbs name the output, so "smelt iron" is turned into the input ID first.
                // Example: "iron" resolves through ItemAliases to iron_ingot, giving
                // "minecraft:raw_iron".
                String resolvedSmeltInput = resolveSmeltInput(smeltInput);
                boolean preferCampfire = verb.equals("cook");
                QuantumLogger.info("TASK_REGISTRY", "fromIntent COMMAND_ACTION verb=" + verb + " item='" + smeltInput + "' count=" + smeltCount + " inputId='" + resolvedSmeltInput + "' preferCampfire=" + preferCampfire + " → ChainSmeltTask");
                return Optional.of(new ChainSmeltTask(resolvedSmeltInput, smeltCount, preferCampfire));
            }
            case "build": {
                String buildItem = intent.entityString("item").orElse("").toLowerCase(Locale.ROOT).trim();
                if (buildItem.isBlank()) {
                    QuantumLogger.info("TASK_REGISTRY", "fromIntent COMMAND_ACTION verb=build — no item, skipping");
                    return Optional.empty();
                }
                QuantumLogger.info("TASK_REGISTRY", "fromIntent COMMAND_ACTION verb=build item='" + buildItem + "' → BuildTask");
                return Optional.of(new BuildTask(buildItem));
            }
            case "mine":
            case "dig":
            case "break":
            case "harvest":
            case "find":
            case "locate":
            case "get":
            case "fetch":
            case "bring":
            case "gather":
            case "collect":
            // "pick" is kept apart from "pickup", which is routed to ItemPickupTask above.
            case "pick":   // "pick X" idiom — split from "pickup"
            case "pluck": {
                // Missing item defaults to cobblestone; 0/negative count is
                // normalized to 1 and logged.
                String item = intent.entityString("item").orElse("cobblestone")
                                    .toLowerCase(Locale.ROOT).trim();
                // Unlike the other branches, this one clamps with an explicit check so that a
                // non-positive count is logged before it is reset.
                int count = intent.entityInt("count").orElse(1);
                if (count <= 0) {
                    QuantumLogger.info("TASK_REGISTRY", "fromIntent COMMAND_ACTION verb=" + verb
                            + " item=" + item + " count=" + count + " → defaulting count=1");
                    count = 1;
                }
                QuantumLogger.info("TASK_REGISTRY", "fromIntent COMMAND_ACTION verb=" + verb
                        + " item='" + item + "' count=" + count + " → MineBlockTask");
                return Optional.of(new MineBlockTask(item, count));
            }
            case "kill":
            case "attack":
            case "fight":
            case "slay": {
                // Entity slot is "mob" (not "item"). Defaults to zombie when
                // the user didn't name a target.
                String mob = intent.entityString("mob").orElse("").toLowerCase(Locale.ROOT).trim();
                if (mob.isBlank()) {
                    QuantumLogger.info("TASK_REGISTRY", "fromIntent COMMAND_ACTION verb=" + verb
                            + " — no mob entity, defaulting to 'zombie'");
                    mob = "zombie";
                }
                QuantumLogger.info("TASK_REGISTRY", "fromIntent COMMAND_ACTION verb=" + verb
                        + " mob='" + mob + "' → CombatTask");
                return Optional.of(new CombatTask(mob));
            }
            case "spawn":
            case "summon":
            case "appear":
            case "despawn":
            case "dismiss":
            case "disappear":
            case "leave":
                // Companion (de)materialization verbs map to no task.
                return Optional.empty();
            default:
                QuantumLogger.info("TASK_REGISTRY", "fromIntent COMMAND_ACTION verb='" + verb + "' — no task match");
                return Optional.empty();
        }
    }
}
