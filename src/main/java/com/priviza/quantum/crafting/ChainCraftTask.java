package com.priviza.quantum.crafting;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.Task;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * One-shot resolver task that expands a craft request into the fully-chained
 * sequence of {@link CraftTask}s needed to produce {@code targetItem × count}.
 * <p>
 * The task resolves the full chain at start and queues every intermediate
 * {@link CraftTask} plus the original target — plus an optional trailing
 * task that runs only after the crafting tasks.
 *
 * <h3>Recipe-tree resolution</h3>
 * Walks {@link CraftingRecipes#findRecipe(String)} recursively with a
 * shadow-inventory snapshot so each subcraft consumes from the working set.
 * Recipe output counts are honoured: the number of crafts per step is
 * {@code ceil(count / outputCount)}.
 *
 * <h3>Crafting table prepend</h3>
 * If the target recipe needs a crafting table and there is none within 8
 * blocks nor in the inventory, a {@code crafting_table} sub-chain is
 * resolved first. If that can't be resolved, nothing is prepended and the
 * targeted {@link CraftTask} surfaces the failure itself.
 *
 * <h3>Raw-only items</h3>
 * Items without a recipe entry are terminal inputs — they're never emitted
 * as separate chain steps. The recipe-tree only walks what CraftingRecipes
 * can actually craft.
 *
 * @see CraftTask
 */
public final class ChainCraftTask extends Task {

    /** Max recipe-chain depth. Bounds runaway recursion if the registry ever
     *  produces a cycle. Typical chains top out at 2-3 (stick ← planks ← log). */
    private static final int MAX_RESOLVE_DEPTH = 4;

    /**
     * Never null after construction: a null name becomes "", and findRecipe("") then fails as
     * unknown_recipe.
     */
    private final String targetItem;
    private final int    targetCount;
    private final Task   trailingTask;
    private boolean resolutionFailed = false;
    private String  resolutionFailureReason = "";

    /** Number of sub-tasks this ChainCraftTask actually enqueued (excludes the
     *  trailing task). Drives whether getStartMessage fires for multi-step
     *  chains. Populated in onStart. */
    private int childrenEnqueued = 0;

    /** Convenience ctor — no trailing task. */
    public ChainCraftTask(String targetItem, int targetCount) {
        this(targetItem, targetCount, null);
    }

    /**
     * @param targetItem  canonical recipe key (e.g. "wooden_pickaxe")
     * @param targetCount requested output count
     * @param trailing    optional task queued AFTER all craft sub-tasks;
     *                    null → no trailing
     */
    public ChainCraftTask(String targetItem, int targetCount, Task trailing) {
        this.targetItem   = targetItem == null ? "" : targetItem;
        // Clamped so that zero or negative requests still craft one item. The batch arithmetic
        // below relies on a count of at least one.
        this.targetCount  = Math.max(1, targetCount);
        this.trailingTask = trailing;
    }

    // ── Task lifecycle ────────────────────────────────────────────────────────

    @Override
    protected void onStart(TaskContext ctx) {
        QuantumLogger.info("CHAIN_CRAFT", "onStart — targetItem='" + targetItem + "' count=" + targetCount);

        CraftingRecipes.CraftRecipe targetRecipe = CraftingRecipes.findRecipe(targetItem);
        if (targetRecipe == null) {
            resolutionFailed = true;
            resolutionFailureReason = "unknown_recipe";
            return;   // onTick returns FAILED
        }

        PlatformEntity me   = ctx.companion();
        PlatformWorld world = ctx.world();
        // This is a copy, so simulated consumption never touches the live inventory. Every
        // resolveStep call shares and mutates this one map, in chain order.
        Map<String, Integer> simInv = new HashMap<>(me.inventorySnapshot());
        List<ChainStep> chain = new ArrayList<>();

        // 1. Crafting table prepend: if the target recipe needs a crafting
        //    table, check whether one already exists in the world within
        //    craft range OR is already in inventory. If neither — try to
        //    chain `craft crafting_table 1`. If that fails to resolve (raw
        //    materials insufficient), proceed anyway; the targeted
        //    CraftTask surfaces the failure reason.
        boolean mainTableless = CraftTask.isTablelessRecipe(targetRecipe.outputItem);
        // Tableless recipes skip the world search entirely. The radius is the one CraftTask itself
        // scans for a table.
        if (!mainTableless) {
            Optional<Pos3d> tableInWorld = world.findNearestBlock(
                    List.of("minecraft:crafting_table"), me.pos3d(), CraftTask.TABLE_SCAN_RADIUS, Integer.MIN_VALUE, List.of());
            boolean tableInInv = countInSim(simInv, "crafting_table") > 0;
            if (tableInWorld.isEmpty() && !tableInInv) {
                // Resolved into the same chain and simInv before the target, so the planks it uses
                // are no longer counted as available for the target.
                if (resolveStep("crafting_table", 1, chain, simInv, 0)) {
                    QuantumLogger.info("CHAIN_CRAFT",
                            "Prepended crafting_table sub-chain (no table in world or inventory)");
                } else {
                    QuantumLogger.info("CHAIN_CRAFT",
                            "Couldn't resolve crafting_table sub-chain (insufficient planks/logs?) — proceeding without; main target's CraftTask will surface the failure");
                }
            }
        }

        // 2. Walk target recipe + ingredients (and ingredient recipes, etc.)
        boolean ok = resolveStep(targetRecipe.outputItem, targetCount, chain, simInv, 0);

        // 3. Even with resolution failure, enqueue the targeted CraftTask
        //    (after any prepended intermediates) so it can do its own
        //    probe and narration.
        if (!ok || chain.isEmpty()) {
            // A failed resolve may leave a partial chain. Appending the target anyway keeps it
            // last, so its own CraftTask reports the actual shortfall.
            chain.add(new ChainStep(targetRecipe.outputItem, targetCount));
        }

        // 4. Narration flags. Multi-step chains suppress every child's start
        //    message and the success message of all but the last child.
        //    Chains with a trailing task suppress start and success speech
        //    of all children.
        boolean isMultiStep = chain.size() > 1;
        // With a trailing task, every child runs silent. Otherwise a multi-step chain speaks only
        // the final child's success.
        boolean silentChildren = (trailingTask != null);
        for (int i = 0; i < chain.size(); i++) {
            ChainStep step = chain.get(i);
            boolean isLast = (i == chain.size() - 1);
            // Single-step chains without a trailing task keep the child's
            // own start and success messages.
            boolean suppressStart   = isMultiStep || silentChildren;
            boolean suppressSuccess = silentChildren || (isMultiStep && !isLast);
            world.enqueueTask(new CraftTask(step.item, step.count, suppressStart, suppressSuccess));
            // Counted for getStartMessage, which runs after onStart and must see the count
            // including the fallback step.
            childrenEnqueued++;
        }

        QuantumLogger.info("CHAIN_CRAFT",
                "Resolved " + chain.size() + " step(s) for " + targetItem + ": " +
                chain.stream().map(s -> s.count + "x " + s.item)
                     .collect(Collectors.joining(" -> ")));

        // 5. Trailing task — must run AFTER all crafting finishes, so enqueue
        //    it after every CraftTask above.
        if (trailingTask != null) {
            // Enqueued last because the queue runs tasks in order, and the trailing work depends
            // on the crafted items.
            world.enqueueTask(trailingTask);
            QuantumLogger.info("CHAIN_CRAFT", "Enqueued trailing task: " + trailingTask.description());
        }
    }

    @Override
    protected TaskStatus onTick(TaskContext ctx) {
        // The real work is done in onStart by enqueuing sub-tasks. If
        // resolution failed at onStart, report the failure here so
        // getFailureMessage is used.
        if (resolutionFailed) return TaskStatus.FAILED;
        // Succeeds at once: the real outcome belongs to the enqueued CraftTasks, not to this
        // resolver.
        return TaskStatus.SUCCESS;
    }

    @Override
    public long maxTicks() {
        // Finishes within a tick or two, so a small cap is enough.
        return 5L;
    }

    @Override
    public String description() {
        return "ChainCraft " + targetItem.replace('_', ' ') + " x" + targetCount;
    }

    // ── Narration overrides ───────────────────────────────────────────────────
    // The parent narrates only for multi-step chains, so a single craft
    // intent doesn't produce a stack of "I'm crafting..." lines.
    @Override
    public String getStartMessage() {
        // Trailing-task chains suppress all chat narration.
        if (trailingTask != null) return null;
        // Compare against childrenEnqueued (the real post-fallback count).
        if (childrenEnqueued > 1) {
            return "Crafting " + targetItem.replace('_', ' ') + ".";
        }
        // Single-step → the child speaks for itself.
        return null;
    }

    @Override
    public String getSuccessMessage() {
        // Success lines come from the child CraftTasks; the parent stays
        // silent so we don't double up.
        return null;
    }

    @Override
    public String getFailureMessage() {
        if ("unknown_recipe".equals(resolutionFailureReason)) {
            return "I don't know how to craft " + targetItem.replace('_', ' ') + ".";
        }
        return "I can't figure out how to craft " + targetItem.replace('_', ' ') + ".";
    }

    // ── Resolver ──────────────────────────────────────────────────────────────

    /**
     * Recursively walks the recipe tree, decrementing a working simulated
     * inventory as each subcraft's ingredients are consumed and adding the
     * produced outputs. Post-order: a parent appears AFTER all its
     * sub-recipes in the chain.
     *
     * @return true if the full subtree resolved; false on any unresolvable
     *         branch (chain may be partial — caller should bail or fall back).
     */
    private boolean resolveStep(String outputItem, int count,
                                List<ChainStep> chain,
                                Map<String, Integer> simInv,
                                int depth) {
        // Depth starts at 0, so at most five nested recipe levels are walked before the branch
        // fails.
        if (depth > MAX_RESOLVE_DEPTH) return false;
        CraftingRecipes.CraftRecipe recipe = CraftingRecipes.findRecipe(outputItem);
        if (recipe == null) return false;

        // Recipes yield outputCount per craft, so we need
        // ceil(count / outputCount) crafts to satisfy `count` units, and
        // enough ingredients for all of them.
        int batchesNeeded = Math.max(1, (int) Math.ceil((double) count / recipe.outputCount));

        // Resolve sub-chains for every ingredient deficit. This appends
        // sub-recipes to the chain and updates simInv.
        if (!resolveIngredients(recipe, batchesNeeded, chain, simInv, depth)) return false;

        // Second pass over the ingredients: resolves any deficit still left
        // after the first pass.
        if (!resolveIngredients(recipe, batchesNeeded, chain, simInv, depth)) return false;

        // Append this recipe to the chain. If the same item is already in
        // the chain (e.g. produced by a sub-recipe), MERGE the counts instead
        // of adding a duplicate chain element.
        String thisItem = recipe.outputItem;
        int    thisOutput = recipe.outputCount * batchesNeeded;
        boolean foundExisting = false;
        for (int k = 0; k < chain.size(); k++) {
            if (chain.get(k).item.equals(thisItem)) {
                // Merging keeps one step per item, even when that item was first emitted as a
                // deeper intermediate. The merged step keeps its earlier chain position, so it can
                // land before inputs appended after it.
                chain.set(k, new ChainStep(thisItem, chain.get(k).count + thisOutput));
                foundExisting = true;
                break;
            }
        }
        if (!foundExisting) {
            chain.add(new ChainStep(thisItem, thisOutput));
        }

        // Simulate consumption: total ingredients × batches leave simInv,
        // recipe.outputCount × batches comes back. Subsequent sub-recipes in
        // the same call see the post-craft state.
        for (int j = 0; j < recipe.ingredients.length; j++) {
            // Consumption is capped at what is present, so no entry goes negative. Any shortfall
            // is silently ignored here because it was already checked as resolvable.
            consumeFromSim(simInv, recipe.ingredients[j], recipe.counts[j] * batchesNeeded);
        }
        // Track the output as "will be available" under its qualified key.
        simInv.merge(qualifiedKey(thisItem), thisOutput, Integer::sum);
        return true;
    }

    /**
     * For each ingredient: if simInv has enough, nothing to do (the caller
     * does the actual deduction). If not, resolve a sub-chain for the
     * deficit. Recurses via resolveStep so sub-recipes are appended to the
     * chain.
     *
     * @return false if any deficit can't be filled
     */
    private boolean resolveIngredients(CraftingRecipes.CraftRecipe recipe,
                                       int batchesNeeded,
                                       List<ChainStep> chain,
                                       Map<String, Integer> simInv,
                                       int depth) {
        for (int i = 0; i < recipe.ingredients.length; i++) {
            String ingredient = recipe.ingredients[i];
            int needed = recipe.counts[i] * batchesNeeded;
            int have   = countInSim(simInv, ingredient);
            if (have >= needed) continue;
            int deficit = needed - have;

            // Ingredient is itself craftable? Recurse a sub-chain.
            CraftingRecipes.CraftRecipe subRecipe =
                    CraftingRecipes.findRecipe(ingredient);
            // Any raw ingredient that is short fails the whole branch. Sub-chains already appended
            // stay in the chain.
            if (subRecipe == null) return false;     // raw input we don't have
            // The sub-chain is sized to the deficit, not the full need, so existing stock is used
            // first.
            if (!resolveStep(subRecipe.outputItem, deficit, chain, simInv, depth + 1)) return false;
        }
        return true;
    }

    /** Min length applied to BOTH sides of a suffix comparison in
     *  {@link #countInSim} / {@link #consumeFromSim}. Prevents short names
     *  from matching unrelated longer names. */
    private static final int MIN_KEY_LEN_FOR_SUFFIX_MATCH = 4;

    /**
     * Sums inventory entries whose short name equals the ingredient, or —
     * when both names are at least {@link #MIN_KEY_LEN_FOR_SUFFIX_MATCH}
     * characters long — where one name ends with the other (so
     * "oak_planks" also counts "pale_oak_planks", but "stick" not
     * "sticky_piston" and "cobblestone" not "cobblestone_wall").
     */
    private static int countInSim(Map<String, Integer> simInv, String ingredient) {
        if (ingredient == null) return 0;
        String needle = stripPrefix(ingredient).toLowerCase(Locale.ROOT);
        int total = 0;
        for (Map.Entry<String, Integer> e : simInv.entrySet()) {
            String key = stripPrefix(e.getKey()).toLowerCase(Locale.ROOT);
            if (key.equals(needle)) {
                total += e.getValue();
                continue;
            }
            // Suffix fallback for variants, only when both names are long
            // enough not to be coincidental suffixes.
            if (needle.length() >= MIN_KEY_LEN_FOR_SUFFIX_MATCH
                    && key.length()  >= MIN_KEY_LEN_FOR_SUFFIX_MATCH
                    && (key.endsWith(needle) || needle.endsWith(key))) {
                total += e.getValue();
            }
        }
        return total;
    }

    /** Mirror of {@link #countInSim} — deducts {@code amount} from matching inv entries. */
    private static void consumeFromSim(Map<String, Integer> simInv, String ingredient, int amount) {
        if (ingredient == null || amount <= 0) return;
        String needle = stripPrefix(ingredient).toLowerCase(Locale.ROOT);
        int remaining = amount;
        // Iterates over a copy because simInv.put is called inside the loop. Entry order then
        // follows the HashMap's order, so which matching stack is drawn first is unspecified.
        Map<String, Integer> snapshot = new LinkedHashMap<>(simInv);
        for (Map.Entry<String, Integer> e : snapshot.entrySet()) {
            if (remaining <= 0) break;
            String key = stripPrefix(e.getKey()).toLowerCase(Locale.ROOT);
            boolean match = key.equals(needle)
                    // Same guards as countInSim's suffix fallback.
                    || (needle.length() >= MIN_KEY_LEN_FOR_SUFFIX_MATCH
                            && key.length() >= MIN_KEY_LEN_FOR_SUFFIX_MATCH
                            && (key.endsWith(needle) || needle.endsWith(key)));
            if (!match) continue;
            int take = Math.min(e.getValue(), remaining);
            simInv.put(e.getKey(), e.getValue() - take);
            remaining -= take;
        }
    }

    private static String qualifiedKey(String shortName) {
        return shortName != null && shortName.startsWith("minecraft:")
                ? shortName : "minecraft:" + shortName;
    }

    private static String stripPrefix(String key) {
        return key != null && key.startsWith("minecraft:")
                ? key.substring("minecraft:".length()) : (key == null ? "" : key);
    }

    private record ChainStep(String item, int count) {}
}
