package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.core.QuantumLogger;

import java.util.Locale;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1665;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_4174;
import net.minecraft.class_8103;
import net.minecraft.class_9334;

/** Hunger drain + HP regen ticks, shield damage absorption, post-hurt
 *  retaliation kickoff, food nutrition snapshot/apply, and the spawn-time
 *  starter-bread grant. */
final class CompanionVitalsOps {
	private CompanionVitalsOps() {}

	/** Per-tick vitals: hunger drain + passive HP regen gated on hunger. */
	static void tickVitals(FabricCompanionEntity me) {
		/* HUNGER drain */
		if (me.method_73183() instanceof class_3218 && me.hungerLevel > 0) {
			me.ticksSinceHungerDrain++;
			if (me.ticksSinceHungerDrain >= FabricCompanionEntity.HUNGER_DRAIN_TICKS) {
				me.ticksSinceHungerDrain = 0;
				me.setHungerLevelInternal(me.hungerLevel - 1);
				QuantumLogger.debug("HUNGER", "Drained — hungerLevel=" + me.hungerLevel + "/20");
			}
		}
		/* HP REGEN */
		if (me.method_73183() instanceof class_3218 && me.hungerLevel >= 6 && me.method_6032() < me.method_6063()) {
			me.ticksSinceHpRegen++;
			if (me.ticksSinceHpRegen >= FabricCompanionEntity.HP_REGEN_TICKS) {
				me.ticksSinceHpRegen = 0;
				me.method_6025(1.0F);
			}
		} else {
			// Whenever the conditions fail, the regen timer resets, so a heal always needs 80
			// ticks in a row that qualify.
			me.ticksSinceHpRegen = 0;
		}
	}

	/**
	 * Shield wear for hits of at least 3 damage. If the offhand holds a shield
	 * that is facing the incoming attack, consume shield durability equal to
	 * the rounded-up damage and log the block.
	 */
	static void applyShieldDamageBeforeSuper(FabricCompanionEntity me, class_1282 source, float amount) {
		// Hits under 3 damage leave the shield's durability untouched.
		if (amount < 3.0F) return;
		if (!isShieldAbsorbingThisSource(me, source)) return;
		class_1799 shield = me.method_6118(class_1304.field_6171);
		if (shield.method_7960() || !shield.method_31574(class_1802.field_8255)) return;
		// Wear is the damage rounded up, so a 3.2 hit costs 4 durability.
		int wear = (int) Math.ceil(amount);
		shield.method_7970(wear, me, class_1304.field_6171);
		QuantumLogger.info("SHIELD", "Blocked " + String.format(Locale.ROOT, "%.1f", amount)
			+ " from " + (source.method_5529() != null
				? source.method_5529().method_5864().method_35050()
				: source.method_48792().comp_1242())
			+ " — shield took " + wear + " durability (now "
			+ (shield.method_7936() - shield.method_7919()) + "/" + shield.method_7936() + ")");
	}

	/**
	 * After vanilla applies damage, log the hit and install the retaliation
	 * plan against the attacker. Isolated in its own try/catch so a
	 * combat-system failure can't roll back the hit that already applied.
	 */
	static void afterHurtRetaliate(FabricCompanionEntity me, class_1282 source, float amount, float hpBefore, int armorValue) {
		try {
			/* HURT event — every damage source with amount + before/after HP. */
			CombatHooksOps.logDamageEvent(source, amount, hpBefore, me.method_6032(), armorValue);
			/* Fight back against any living attacker other than self or the owner. */
			class_1297 attacker = source.method_5529();
			// Damage from the companion itself, from its owner, or from a source that isn't a
			// living entity never starts a fight.
			if (attacker instanceof class_1309 attackerLE && attackerLE != me
					&& !CompanionEntityOps.isOwner(me, attackerLE)) {
				CombatHooksOps.installRetaliationCombat(me, attackerLE, amount);
			}
		} catch (Throwable hookErr) {
			// The error is logged and swallowed, so the damage that was already applied stands.
			QuantumLogger.warn("COMBAT_RETALIATE",
				"hurtServer hook threw — "
					+ hookErr.getClass().getSimpleName() + ": " + hookErr.getMessage());
		}
	}

	/**
	 * Shield only blocks damage from the forward hemisphere while blocking.
	 * Two extra exclusions: damage types in the {@code class_8103.field_56242}
	 * tag, and arrows with a pierce level above zero.
	 */
	static boolean isShieldAbsorbingThisSource(FabricCompanionEntity me, class_1282 source) {
		if (!me.method_6039()) return false;
		if (source.method_48789(class_8103.field_56242)) return false;
		class_1297 direct = source.method_5526();
		if (direct instanceof class_1665 arrow && arrow.method_7447() > 0) return false;
		class_243 sourcePos = source.method_5510();
		if (sourcePos == null) return false;
		class_243 viewVec = me.method_5828(1.0F);
		// The flat direction to the source has its Y set to 0 before normalizing, so only
		// horizontal direction counts.
		class_243 toAttacker = sourcePos.method_1035(me.method_73189())
			.method_38499(class_2350.class_2351.field_11052, 0.0D)
			.method_1029();
		// The dot product is negative only when the offset and the view vector point in opposite
		// directions. That decides whether the shield covers the hit.
		return toAttacker.method_1026(viewVec) < 0.0D;
	}

	/** Pre-finishUsing nutrition snapshot. Returns the food value of what
	 *  the companion is currently eating, or 0 if it's not a food item. */
	static int snapshotNutritionBeforeUse(FabricCompanionEntity me) {
		// The food value has to be read before use finishes, since finishing may consume the
		// stack. Any failure counts as 0 nutrition.
		try {
			class_1799 used = me.method_6030();
			if (used == null || used.method_7960()) return 0;
			class_4174 food = used.method_58694(class_9334.field_50075);
			if (food == null) return 0;
			return food.comp_2491();
		} catch (Throwable ignored) {
			return 0;
		}
	}

	/** Post-finishUsing: apply the snapshot-computed nutrition to
	 *  {@code hungerLevel}, then run the leftover-food sweep. */
	static void applyNutritionAfterUse(FabricCompanionEntity me, int restoredNutrition) {
		// The setter gets the raw sum. Any capping happens there, and the log shows the resulting
		// level.
		if (restoredNutrition > 0) {
			int oldHunger = me.hungerLevel;
			int newHunger = oldHunger + restoredNutrition;
			me.setHungerLevelInternal(newHunger);
			QuantumLogger.info("HUNGER", "Finished eating — restored " + restoredNutrition + " hunger ("
				+ oldHunger + " → " + me.hungerLevel + "/20)");
		}
		/* Stash any leftover food. */
		CompanionEntityOps.stashLeftoverFood(me);
	}

	/**
	 * Grant a fresh starter bread only on first-ever spawn. If the inventory
	 * already has items, skip the grant and just flag it as done.
	 */
	static void grantStarterBreadIfNeeded(FabricCompanionEntity me) {
		if (me.spawnGrantApplied) return;
		// A non-empty inventory means the stacks were restored from a save, so no bread is
		// granted. The grant is still marked as done, so it won't be retried.
		if (!me.inventoryRaw().method_5442()) {
			QuantumLogger.info("ENTITY", "grantStarterBread — skipped (inventory has "
				+ me.inventoryRaw().usedSlots() + " stacks restored from prior despawn)");
			me.spawnGrantApplied = true;
			return;
		}
		CompanionEntityOps.grantStarterBread(me);
		me.spawnGrantApplied = true;
	}
}
