/*
 * Saves and restores a companion's owner, skin, hunger, spawn-grant flag, inventory and lifetime
 * stats, and maps the armor and offhand equipment slots onto fixed companion-inventory indices.
 * Each static method takes the entity and reads or changes its fields directly, so writeNbt and
 * readNbt must use the same keys for values to round-trip. Inventory autosave runs only on a
 * server world once the entity has a brain and a FabricWorld instance exists.
 */
package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.CompanionBrain;

import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_3218;

/** State serialization + equipment routing helpers. Bumps the autosave
 *  counter every tick, reads/writes NBT, and routes getItemBySlot /
 *  setItemSlotIfNamed through the named-armor layout (inventory slots 15–18)
 *  and the shield slot (8). */
final class CompanionStateOps {
	private CompanionStateOps() {}

	static void tickAutoSave(FabricCompanionEntity me) {
		// Off the server world the counter does not advance, so autosave timing counts only server
		// ticks.
		if (!(me.method_73183() instanceof class_3218 sl)) return;
		if (me.getCompanionBrain() == null) return;
		FabricWorld w = FabricWorld.instance();
		if (w == null) return;
		// Initialization is requested on every qualifying tick, before the counter is checked.
		w.ensureInitializedForLiveEntity(me, sl);
		me.ticksSinceInvAutoSave++;
		// The counter is reset before the capture, so one capture happens per INV_AUTOSAVE_TICKS
		// qualifying ticks.
		if (me.ticksSinceInvAutoSave >= FabricCompanionEntity.INV_AUTOSAVE_TICKS) {
			me.ticksSinceInvAutoSave = 0;
			w.captureInventorySilent(me.getCompanionBrain().ownerUuid(), me);
		}
	}

	static void writeNbt(FabricCompanionEntity me, class_11372 output) {
		CompanionBrain brain = me.getCompanionBrain();
		// With no brain the owner keys are left out, and readNbt then sees the defaults "" and
		// "Owner".
		if (brain != null && brain.ownerUuid() != null) {
			output.method_71469("QuantumOwnerUuid", brain.ownerUuid().toString());
		}
		if (brain != null && brain.ownerName() != null) {
			output.method_71469("QuantumOwnerName", brain.ownerName());
		}
		try {
			// If reading the tracked skin fails, the key is left out, and readNbt then keeps the
			// entity's current skin.
			output.method_71469("QuantumSkinId", me.method_5841().method_12789(FabricCompanionEntity.SKIN_ID));
		} catch (Throwable ignored) {}
		output.method_71465("QuantumHungerLevel", me.hungerLevel);
		output.method_71465("QuantumHungerDrainTicks", me.ticksSinceHungerDrain);
		output.method_71472("QuantumSpawnGrantApplied", me.spawnGrantApplied);
		me.inventoryRaw().writeNbt(output, "QuantumInventory");
		/* Lifetime stats persist with the entity — they're a character
		 * history, not session state. */
		me.stats().writeNbt(output, "QuantumStats");
	}

	static void readNbt(FabricCompanionEntity me, class_11368 input) {
		String ownerUuidStr = input.method_71428("QuantumOwnerUuid", "");
		String ownerName = input.method_71428("QuantumOwnerName", "Owner");
		UUID restored = null;
		// A blank or malformed UUID leaves restored null, so the saved owner name is dropped and
		// the existing brain is kept.
		if (ownerUuidStr != null && !ownerUuidStr.isBlank()) {
			try {
				restored = UUID.fromString(ownerUuidStr);
			} catch (IllegalArgumentException ex) {
				QuantumLogger.warn("ENTITY", "Bad QuantumOwnerUuid in save NBT: '" + ownerUuidStr + "' — ignoring");
			}
		}
		if (restored != null) {
			me.setCompanionBrain(new CompanionBrain(restored, ownerName));
			// Mirrors the owner into tracked entity data as well as the brain.
			me.method_5841().method_12778(FabricCompanionEntity.OWNER_UUID, restored.toString());
		}
		String skinId = input.method_71428("QuantumSkinId", "");
		if (skinId != null && !skinId.isBlank()) {
			me.method_5841().method_12778(FabricCompanionEntity.SKIN_ID, skinId);
		}
		// A save with no hunger key starts the companion at MAX_HUNGER.
		me.setHungerLevelInternal(input.method_71424("QuantumHungerLevel", FabricCompanionEntity.MAX_HUNGER));
		// A negative stored drain counter is clamped to 0.
		me.ticksSinceHungerDrain = Math.max(0, input.method_71424("QuantumHungerDrainTicks", 0));
		me.spawnGrantApplied = input.method_71433("QuantumSpawnGrantApplied", false);
		me.inventoryRaw().readNbt(input, "QuantumInventory");
		me.stats().readNbt(input, "QuantumStats");
	}

	/** Armor lives in inventory slots 15–18 (per {@link CompanionSlotRouting#preferredEquipSlot}). */
	static class_1799 getItemBySlot(FabricCompanionEntity me, class_1304 slot, class_1799 vanillaFallback) {
		return switch (slot) {
			case field_6174 -> me.inventoryRaw().getStack(CompanionInventory.EQUIP_CHESTPLATE);  // chest
			case field_6172 -> me.inventoryRaw().getStack(CompanionInventory.EQUIP_LEGGINGS);  // legs
			case field_6169 -> me.inventoryRaw().getStack(CompanionInventory.EQUIP_HELMET);  // head
			case field_6166 -> me.inventoryRaw().getStack(CompanionInventory.EQUIP_BOOTS);  // feet
			case field_6171 -> me.inventoryRaw().getStack(CompanionInventory.EQUIP_SHIELD);   // offhand → shield slot
			default -> vanillaFallback;
		};
	}

	/**
	 * Returns true only for the five mapped slots; any other slot, such as the main hand, returns
	 * false so the caller can handle it instead.
	 */
	static boolean setItemSlotIfNamed(FabricCompanionEntity me, class_1304 slot, class_1799 stack) {
		int idx = switch (slot) {
			case field_6174 -> CompanionInventory.EQUIP_CHESTPLATE;
			case field_6172 -> CompanionInventory.EQUIP_LEGGINGS;
			case field_6169 -> CompanionInventory.EQUIP_HELMET;
			case field_6166 -> CompanionInventory.EQUIP_BOOTS;
			case field_6171 -> CompanionInventory.EQUIP_SHIELD;
			default -> -1;
		};
		if (idx >= 0) {
			me.inventoryRaw().setStack(idx, stack);
			return true;
		}
		return false;
	}
}
