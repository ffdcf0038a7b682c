package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.tasks.Task;
import com.priviza.quantum.tasks.subclasses.CombatTask;

import java.util.Locale;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3218;
import net.minecraft.class_5134;
import net.minecraft.class_7923;
import net.minecraft.class_8103;
import net.minecraft.class_9285;
import net.minecraft.class_9334;

/**
 * Combat-related hooks for {@link FabricCompanionEntity}: totem saves,
 * damage logging, retaliation and equipment-change logging.
 */
final class CombatHooksOps {

    private CombatHooksOps() {}

    /** Uses the Totem of Undying in slot 10 (EQUIP_TOTEM) when the incoming
     *  hit would be lethal. On a save the companion is set to 1 HP, gets
     *  regeneration II (45s), absorption II (5s) and fire resistance (40s),
     *  and slot 10 is refilled from another carried totem if one exists.
     */
    static boolean tryTotemSave(FabricCompanionEntity me, class_3218 level, class_1282 source,
                                       float incomingAmount, float postAbsorption) {
        // An invulnerable companion, or one already at zero health, is not saved.
        if (me.method_5679(level, source) || me.method_6032() <= 0.0F) return false;
        // Sources carrying this damage-type tag are never saved by a totem.
        if (source.method_48789(class_8103.field_42242)) {
            return false;
        }
        // Only slot 10 counts as the held totem. Totems elsewhere are used only for the refill
        // afterwards.
        class_1799 totem = me.inventoryRaw().getStack(CompanionInventory.EQUIP_TOTEM);
        if (totem.method_7960() || !totem.method_31574(class_1802.field_8288)) {
            return false;
        }

        // Only save when the post-absorption damage would be lethal.
        if (postAbsorption < me.method_6032()) return false;

        consumeTotemAndRevive(me, level, incomingAmount, postAbsorption);
        return true;
    }

    /**
     * Consumes one totem from slot 10, refills it from carry if possible and
     * applies the revive effects.
     *
     * @param incomingAmount raw incoming damage amount (for log only)
     * @param effectiveLethalAmount post-absorption amount that triggered lethal (for log only)
     */
    private static void consumeTotemAndRevive(FabricCompanionEntity me, class_3218 level,
                                              float incomingAmount, float effectiveLethalAmount) {
        float hpBefore = me.method_6032();
        class_1799 totem = me.inventoryRaw().getStack(CompanionInventory.EQUIP_TOTEM);
        // The stack is shrunk on a copy and the copy is written back through setStack, so the
        // inventory sees the change.
        class_1799 consumed = totem.method_7972();
        consumed.method_7934(1);
        if (consumed.method_7960() || consumed.method_7947() <= 0) {
            me.inventoryRaw().setStack(CompanionInventory.EQUIP_TOTEM, class_1799.field_8037);
        } else {
            me.inventoryRaw().setStack(CompanionInventory.EQUIP_TOTEM, consumed);
        }

        boolean refilled = false;
        // Runs after slot 10 has been emptied. If the consumed stack still held totems, the refill
        // finds the slot occupied and moves nothing.
        int refilledCount = refillTotemFromCarry(me.inventoryRaw());
        if (refilledCount > 0) refilled = true;

        // HP 1.0, regen II 45s, absorption II 5s, fire-resist 40s.
        me.method_6033(1.0F);
        // Effects are cleared before the revive effects are added, so earlier effects do not carry
        // over.
        me.method_6012();
        // Durations are in ticks at 20 per second, so 900 is 45 s, 100 is 5 s and 800 is 40 s.
        // Amplifier 1 means level II.
        me.method_6092(new class_1293(class_1294.field_5924, 900, 1));
        me.method_6092(new class_1293(class_1294.field_5898, 100, 1));
        me.method_6092(new class_1293(class_1294.field_5918, 800, 0));

        // Status 35 = totem use particles + sound (entity event broadcast).
        level.method_8421(me, (byte) 35);

        QuantumLogger.info("TOTEM",
                "Saved by Totem of Undying — incoming=" + incomingAmount
                + " effectiveLethal=" + String.format(Locale.ROOT, "%.2f", effectiveLethalAmount)
                + " HP " + hpBefore + "→1.0 (consumed 1 from EQUIP_TOTEM"
                + (refilled ? ", auto-refilled 1 from carry" : "")
                + ", regen+absorption+fire-resist applied)");
    }

    /**
     * Walks the inventory looking for ANOTHER Totem of Undying and
     * moves 1 to the EQUIP_TOTEM slot. Returns the number moved (0 or 1).
     */
    static int refillTotemFromCarry(CompanionInventory inv) {
        // Never overwrites an occupied totem slot, so a call with slot 10 filled moves nothing and
        // returns 0.
        if (!inv.getStack(CompanionInventory.EQUIP_TOTEM).method_7960()) return 0; // slot 10 already holds something
        // Scans inventory indices 0 to 48, skipping the target slot, and takes the first totem
        // stack it finds.
        for (int i = 0; i < CompanionInventory.SIZE; i++) {
            if (i == CompanionInventory.EQUIP_TOTEM) continue;
            class_1799 stack = inv.getStack(i);
            if (stack.method_7960() || !stack.method_31574(class_1802.field_8288)) continue;
            class_1799 one = stack.method_7972();
            one.method_7939(1);
            inv.setStack(CompanionInventory.EQUIP_TOTEM, one);
            class_1799 remaining = stack.method_7972();
            remaining.method_7934(1);
            if (remaining.method_7960() || remaining.method_7947() <= 0) {
                inv.setStack(i, class_1799.field_8037);
            } else {
                inv.setStack(i, remaining);
            }
            return 1;
        }
        return 0;
    }

    /**
     * Logs a damage event: source, incoming amount, the part that was
     * absorbed, and health before/after.
     */
    static void logDamageEvent(class_1282 source, float incoming, float healthBefore, float healthAfter, int armorValue) {
        // The damage taken is the actual health drop. The absorbed part is whatever of the
        // incoming amount did not reach health, never below zero.
        float damageTaken = healthBefore - healthAfter;
        // Uses the attacking entity's type key when there is one, otherwise the source's message
        // id.
        String sourceTag = (source.method_5529() != null) ? source.method_5529().method_5864().method_35050()
                                                        : source.method_5525();
        QuantumLogger.info("DAMAGE",
                "Hit by " + sourceTag
                        + " incoming=" + incoming
                        + " absorbed=" + Math.max(0F, incoming - damageTaken)
                        + " hp " + healthBefore + "→" + healthAfter
                        + " armorValue=" + armorValue);
    }


    /** Installs a CombatTask against the living entity that hurt the companion. */
    static void installRetaliationCombat(FabricCompanionEntity me, class_1309 attackerLE, float amount) {
        // Don't replace a running CombatTask that is already engaged with
        // this attacker; only retaliate against a different one.
        if (me.getCompanionBrain() == null) return;
        // A running combat task is kept when the attacker's type matches its mob id by either-way
        // substring, or when the id is "attacker". Any other case replaces it.
        Task current = me.getCompanionBrain().queue().currentTask();
        if (current instanceof CombatTask currentCombat
                && !current.status().isTerminal()) {
            String attackerType = attackerLE.method_5864().method_35050().toLowerCase(Locale.ROOT);
            String currentMobId = currentCombat.getMobId();
            if (currentMobId != null) {
                String currentMobLower = currentMobId.toLowerCase(Locale.ROOT);
                // Substring matching is loose: a short mob id such as "spider" also matches
                // "cave_spider".
                if (attackerType.equals(currentMobLower)
                        || attackerType.contains(currentMobLower)
                        || currentMobLower.contains(attackerType)
                        || "attacker".equals(currentMobLower)) {
                    // Same-mob target — keep going.
                    return;
                }
            }
        }
        FabricLivingTarget attackerTarget = new FabricLivingTarget(attackerLE);
        CombatTask combat = new CombatTask(attackerTarget);
        QuantumLogger.info("COMBAT_RETALIATE",
                "Hurt by " + attackerLE.method_5864().method_35050()
                        + " (id=" + attackerLE.method_5628()
                        + ") for " + amount + " HP — installing CombatTask");
        // Replaces the current task directly instead of queueing the new one behind it.
        me.getCompanionBrain().queue().setCurrent(combat);
    }

    /** Equipment slot-changed observer. Logs armor / weapon swaps together
     *  with the resulting armor value and approximate swing damage.
     */
    static void logEquipUpdate(FabricCompanionEntity me, class_1304 slot,
                                       class_1799 oldItem,
                                       class_1799 newItem) {
        // Everything is inside a catch-all, so a failure while building the log line is logged and
        // never breaks the equip change.
        try {
            String oldName = oldItem == null || oldItem.method_7960() ? "empty"
                    : class_7923.field_41178.method_10221(oldItem.method_7909()).toString();
            String newName = newItem == null || newItem.method_7960() ? "empty"
                    : class_7923.field_41178.method_10221(newItem.method_7909()).toString();
            // Compute swing damage by adding the mainhand item's attack-damage
            // attribute modifiers to the base attribute value.
            class_1799 mainHand = me.method_6047();
            double weaponBonus = 0.0;
            if (!mainHand.method_7960()) {
                class_9285 mods =
                        mainHand.method_58695(class_9334.field_49636, class_9285.field_49326);
                // Only attack-damage modifiers that apply to the main hand are summed. Values are
                // added flat, so multiplying modifiers are counted as plain addition too.
                for (class_9285.class_9287 entry : mods.comp_2393()) {
                    if (entry.comp_2395() == class_5134.field_23721
                            && entry.comp_2397().method_57286(class_1304.field_6173)) {
                        weaponBonus += entry.comp_2396().comp_2449();
                    }
                }
            }
            double effectiveSwing = me.method_5996(class_5134.field_23721)
                    .method_6194() + weaponBonus;
            QuantumLogger.info("EQUIP_UPDATE",
                    slot.name() + ": " + oldName + " → " + newName
                            + " (armorValue=" + me.method_6096()
                            + ", swingDamage~" + String.format(Locale.ROOT, "%.1f", effectiveSwing) + ")");
        } catch (Throwable t) {
            QuantumLogger.warn("EQUIP_UPDATE",
                    "onEquipItem log threw — " + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }
}
