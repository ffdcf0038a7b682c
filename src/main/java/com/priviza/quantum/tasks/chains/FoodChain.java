package com.priviza.quantum.tasks.chains;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.tasks.TaskContext;

/**
 * Food chain — single-job intent: "companion has eaten; companion is
 * not hungry."
 *
 * <ul>
 *   <li>Gate on hunger: priority is {@code NEGATIVE_INFINITY} when
 *       hunger is above the active threshold.
 *   <li>Gate on food availability: never report a priority we cannot
 *       fulfil. If main hand has no food AND no food can be equipped
 *       from the inventory, return NEGATIVE_INFINITY.
 *   <li>Two attempt-thresholds: at full health the companion eats
 *       at hunger 14; when hurt it eats at hunger 6. Cooldown 40
 *       ticks between attempts so a malformed item-swap can't
 *       fire-loop.
 * </ul>
 */
public final class FoodChain extends Chain {

    /** Hunger threshold (0-20 scale) used while at full health. */
    private static final int CRITICAL_HUNGER = 14;

    /** Hunger threshold used while below full health. */
    private static final int IN_COMBAT_HUNGER = 6;

    /** 40 ticks (2 seconds) between attempts. */
    private static final long ATTEMPT_COOLDOWN_TICKS = 40;

    /** Log-throttle: at most one INFO line per 10 seconds when no
     *  food is on hand. */
    private static final long DIAG_LOG_INTERVAL_TICKS = 200;

    /**
     * Starting at -1000 puts the first attempt well outside the 40-tick cooldown, so the companion
     * can eat on its very first eligible tick.
     */
    private long lastAttemptTick = -1000;
    private long lastDiagLogTick = -1000;

    @Override
    public float getPriority(TaskContext ctx) {
        if (ctx == null || ctx.companion() == null) return Float.NEGATIVE_INFINITY;
        PlatformEntity me = ctx.companion();

        int hunger = me.getHungerLevel();

        // Threshold: at full health eat at CRITICAL (≤14); when
        // hurt (used as a proxy for "in combat or recently hit"),
        // eat at IN_COMBAT (≤6).
        boolean recentlyHit = !me.isAtFullHealth();
        // The lower threshold when hurt means a damaged companion waits until it is hungrier
        // before eating, at 6 or below rather than 14 or below.
        int threshold = recentlyHit ? IN_COMBAT_HUNGER : CRITICAL_HUNGER;
        if (hunger > threshold) return Float.NEGATIVE_INFINITY;

        // Already mid-eat — don't re-fire, just wait for the action
        // to finish and the hunger bar to bump.
        if (me.isEating()) return Float.NEGATIVE_INFINITY;

        // Out of food = nothing this chain can do. Throttled log so
        // the owner sees when a restock is needed. Only looks: tick() equips the food, since
        // another chain or the cooldown may still win this tick.
        if (!me.hasFoodInMainHand() && !me.hasFoodInInventory()) {
            // Strict greater-than: the first INFO line fires, then at most one more every 201
            // ticks while food stays missing.
            if ((ctx.globalTick() - lastDiagLogTick) > DIAG_LOG_INTERVAL_TICKS) {
                // The message always prints CRITICAL_HUNGER even when the hurt threshold of 6 was
                // the gate that applied.
                QuantumLogger.info("FOOD_CHAIN",
                    "GATED: hunger=" + hunger + "/" + CRITICAL_HUNGER
                    + " but no food in main hand or inventory — owner say 'give quantum bread'");
                lastDiagLogTick = ctx.globalTick();
            }
            return Float.NEGATIVE_INFINITY;
        }

        // The cooldown check comes after the food check, so the missing-food log still fires
        // during a cooldown window.
        if ((ctx.globalTick() - lastAttemptTick) < ATTEMPT_COOLDOWN_TICKS) {
            return Float.NEGATIVE_INFINITY;
        }

        return ChainPriority.FOOD_EMERGENCY;
    }

    @Override
    public void tick(TaskContext ctx) {
        if (ctx == null || ctx.companion() == null) return;
        PlatformEntity me = ctx.companion();

        // Defensive re-check: state may have changed since the
        // priority was computed. Either condition aborts without
        // stamping the cooldown.
        if (me.getHungerLevel() > CRITICAL_HUNGER) {
            QuantumLogger.debug("FOOD_CHAIN",
                "tick — hunger recovered above threshold during gate; no-op");
            return;
        }
        if (!me.hasFoodInMainHand() && !me.equipBestFoodToMainHand()) {
            QuantumLogger.debug("FOOD_CHAIN",
                "tick — food disappeared from main hand and inventory between priority+tick; no-op");
            return;
        }

        boolean ate = me.tryEatMainHandFood();
        // The cooldown is stamped whether or not the eat succeeded, so a failing swap retries at
        // most every 40 ticks.
        lastAttemptTick = ctx.globalTick();
        if (ate) {
            me.recordEaten();
            QuantumLogger.info("FOOD_CHAIN",
                "FIRE — ate from main hand, new hunger=" + me.getHungerLevel() + "/20");
        } else {
            // The checks above passed, so a false return here is
            // unexpected. Leave log for diagnosis.
            QuantumLogger.warn("FOOD_CHAIN",
                "FIRE — tryEatMainHandFood returned false despite passing checks (race?)");
        }
    }

    @Override public void onInterrupt(TaskContext ctx, Chain other) {
        // Nothing to clean up; cooldown stays.
    }

    @Override public String name() { return "Food"; }

    @Override public void reset() {
        // Restores the -1000 start values so the first attempt and first log after a reset are not
        // held back by old ticks.
        lastAttemptTick = -1000;
        lastDiagLogTick = -1000;
    }
}
