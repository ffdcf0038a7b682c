package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/** Pure slot-routing helpers — no entity state, no Minecraft lookups beyond
 *  the {@code class_7923.field_41178} item registry. */
public final class CompanionSlotRouting {
	private CompanionSlotRouting() {}

	/**
	 * Pick the most appropriate companion-inventory slot for an item.
	 * Slot layout:
	 * <ul>
	 *   <li>0–8: hotbar — 0=pickaxe 1=shovel 2=hoe 3=axe 4=other tools 5=sword
	 *             6=bow 7=ammo 8=shield</li>
	 *   <li>9: trident / mace / crossbow</li>
	 *   <li>10: totem of undying, 11: elytra, 12: firework rocket, 13: food</li>
	 *   <li>14: torch</li>
	 *   <li>15–18: armor slots</li>
	 * </ul>
	 *
	 * @return slot index, or -1 if the item doesn't fit any known slot.
	 */
	public static int preferredEquipSlot(class_1799 stack) {
		if (stack == null || stack.method_7960()) return -1;
		class_1792 item = stack.method_7909();
		String id = class_7923.field_41178.method_10221(item).method_12832();

		if (id.endsWith("_pickaxe")) return CompanionInventory.EQUIP_PICKAXE;
		if (id.endsWith("_shovel"))  return CompanionInventory.EQUIP_SHOVEL;
		if (id.endsWith("_hoe"))     return CompanionInventory.EQUIP_HOE;
		// The "_pickaxe" check has to run before this one, because "_pickaxe" also ends in "_axe".
		if (id.endsWith("_axe"))     return CompanionInventory.EQUIP_AXE;
		if (id.equals("shears"))     return CompanionInventory.EQUIP_TOOL_MISC;
		if (id.equals("bucket") || id.endsWith("_bucket")) return CompanionInventory.EQUIP_TOOL_MISC;
		if (id.equals("flint_and_steel")) return CompanionInventory.EQUIP_TOOL_MISC;
		if (id.equals("fishing_rod"))     return CompanionInventory.EQUIP_TOOL_MISC;
		if (id.equals("brush"))           return CompanionInventory.EQUIP_TOOL_MISC;

		if (id.endsWith("_sword")) return CompanionInventory.EQUIP_SWORD;

		if (id.equals("bow")) return CompanionInventory.EQUIP_BOW;
		// This is a suffix match, so every id ending in "arrow" goes to the ammo slot, including
		// "arrow" itself.
		if (id.endsWith("arrow")) return CompanionInventory.EQUIP_ARROWS;

		if (id.equals("shield")) return CompanionInventory.EQUIP_SHIELD;

		/* Tridents, maces and crossbows share slot 9. */
		if (id.equals("trident")) return CompanionInventory.EQUIP_WEAPON_MISC;
		if (id.equals("mace"))    return CompanionInventory.EQUIP_WEAPON_MISC;
		if (id.equals("crossbow")) return CompanionInventory.EQUIP_WEAPON_MISC;

		if (id.equals("totem_of_undying")) return CompanionInventory.EQUIP_TOTEM;
		if (id.equals("elytra"))           return CompanionInventory.EQUIP_ELYTRA;

		if (id.equals("firework_rocket")) return CompanionInventory.EQUIP_ROCKETS;

		/* Light sources */
		if (id.endsWith("torch")) return CompanionInventory.EQUIP_TORCHES;

		/* Armor */
		if (id.endsWith("_helmet"))     return CompanionInventory.EQUIP_HELMET;
		if (id.endsWith("_chestplate")) return CompanionInventory.EQUIP_CHESTPLATE;
		if (id.endsWith("_leggings"))   return CompanionInventory.EQUIP_LEGGINGS;
		if (id.endsWith("_boots"))      return CompanionInventory.EQUIP_BOOTS;
		// This line is never reached, because the "_helmet" check above already returns 15 for
		// this id.
		if (id.equals("turtle_helmet")) return CompanionInventory.EQUIP_HELMET;

		// The food check runs last, so a tool or armor id never lands in the food slot. Any throw
		// from the component lookup counts as "no slot".
		try {
			/* Food goes to slot 13, judged by the item's default components. */
			if (item.method_57347().method_57832(class_9334.field_50075)) {
				return CompanionInventory.EQUIP_FOOD;
			}
		} catch (Throwable ignored) {}
		return -1;
	}

	/**
	 * True if {@code stack}'s preferred equip slot ({@code preferredEquipSlot})
	 * matches {@code slotIndex} for the named slots 0–18. Indices outside that
	 * range accept anything. Empty stacks may go anywhere.
	 */
	public static boolean mayPlaceInNamedSlot(int slotIndex, class_1799 stack) {
		if (stack == null || stack.method_7960()) return true;
		// Only slots 0–18 have a fixed role. Everything from 19 up is free storage.
		if (slotIndex < 0 || slotIndex >= CompanionInventory.NAMED_END) return true;

		int preferred = preferredEquipSlot(stack);
		// An item whose preferred slot is -1 is rejected from every named slot.
		return preferred == slotIndex;
	}

}
