package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.PlatformTarget;

import java.util.Locale;

import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1665;
import net.minecraft.class_1675;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3481;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Shield, line-of-sight and bow handling for {@link FabricCompanionEntity}.
 */
final class CompanionCombatOps {

    private static final int MAX_LEAVES_TO_CLEAR = 3;

    private CompanionCombatOps() {}

    /**
     * Checks if she has a shield in the OFFHAND slot (slot 8).
     */
    static boolean hasShield(FabricCompanionEntity me) {
        // Slot 8 is the offhand slot. Only a shield item there counts.
        class_1799 offhand = me.inventoryRaw().getStack(CompanionInventory.EQUIP_SHIELD);
        return !offhand.method_7960() && offhand.method_31574(class_1802.field_8255);
    }

    /**
     * Raises the offhand shield. Safe to call repeatedly.
     */
    static void raiseShield(FabricCompanionEntity me) {
        // Skipped while any item is in use, so this never interrupts eating or drawing a bow.
        if (me.method_6115()) return; // already using something
        if (!hasShield(me)) return;
        try {
            me.method_6019(class_1268.field_5810);
        } catch (Throwable t) {
            QuantumLogger.warn("SHIELD", "raiseShield threw — "
                    + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    /**
     * Lowers the shield if the item in use is a shield.
     */
    static void lowerShield(FabricCompanionEntity me) {
        if (!me.method_6115()) return; // not using anything
        class_1799 using = me.method_6030();
        // A non-shield item in use is left alone, so eating or drawing a bow is not cancelled.
        if (using == null || !using.method_31574(class_1802.field_8255)) return;
        try {
            me.method_6021();
        } catch (Throwable t) {
            QuantumLogger.warn("SHIELD", "lowerShield threw — "
                    + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    /**
     * True if no block lies between her eyes and the lower third of the target.
     */
    static boolean hasLineOfSightTo(FabricCompanionEntity me, PlatformTarget target) {
        if (!(target instanceof FabricLivingTarget flt)) return false;
        if (!(me.method_73183() instanceof class_3218 sl)) return false;
        class_1309 rawTarget = flt.raw();
        class_243 from = new class_243(me.method_23317(), me.method_23320(), me.method_23321());
        // Aims at one third of the target's height, matching the point fireArrowAt checks.
        class_243 to = new class_243(rawTarget.method_23317(), rawTarget.method_23323(0.3333), rawTarget.method_23321());
        class_3959 ctx = new class_3959(from, to,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, me);
        class_3965 hit = sl.method_17742(ctx);
        // Any result other than a block hit, including a miss, counts as a clear line of sight.
        return hit.method_17783() != class_239.class_240.field_1332;
    }

    /** True iff she has a bow + arrows in the ranged slots. */
    static boolean hasRangedWeapon(FabricCompanionEntity me) {
        class_1799 bow = me.inventoryRaw().getStack(CompanionInventory.EQUIP_BOW);
        class_1799 arrows = me.inventoryRaw().getStack(CompanionInventory.EQUIP_ARROWS);
        if (bow.method_7960() || arrows.method_7960()) return false;
        if (!bow.method_31574(class_1802.field_8102)) return false;
        // Accepts three arrow item kinds in slot 7. The bow in slot 6 must be a plain bow.
        return arrows.method_31574(class_1802.field_8107) || arrows.method_31574(class_1802.field_8236)
                || arrows.method_31574(class_1802.field_8087);
    }

    /**
     * Fires one arrow at {@code target}, clearing up to
     * {@link #MAX_LEAVES_TO_CLEAR} leaf blocks in the way. Returns false
     * without firing when the shot is blocked or no bow/arrows are available.
     */
    static boolean fireArrowAt(FabricCompanionEntity me, PlatformTarget target) {
        if (!(target instanceof FabricLivingTarget flt)) return false;
        if (!hasRangedWeapon(me)) return false;
        if (!(me.method_73183() instanceof class_3218 sl)) return false;
        // Don't swap the held item while she is eating.
        if (CompanionEntityOps.isEating(me)) return false;
        class_1309 rawTarget = flt.raw();

        // Leaf-clear pass: break leaves on the path to the target; any
        // other solid block cancels the shot.
        class_243 from = new class_243(me.method_23317(), me.method_23320(), me.method_23321());
        class_243 targetCenter = new class_243(rawTarget.method_23317(),
                rawTarget.method_23323(0.3333), rawTarget.method_23321());
        class_3959 ctx = new class_3959(from, targetCenter,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, me);
        class_3965 hit = sl.method_17742(ctx);
        int leavesCleared = 0;
        // At most three leaf blocks are broken per shot. Once the limit is reached, a remaining
        // leaf or solid block declines the shot like any other obstruction.
        while (hit.method_17783() == class_239.class_240.field_1332) {
            class_2680 hitState =
                    sl.method_8320(hit.method_17777());
            if (hitState.method_26164(class_3481.field_15503) && leavesCleared < MAX_LEAVES_TO_CLEAR) {
                sl.method_8651(hit.method_17777(), /* drop= */ true, me);
                leavesCleared++;
                // Re-raycast after clearing the leaf.
                hit = sl.method_17742(ctx);
                continue;
            }
            // Solid non-leaf block — decline the shot.
            if (hitState.method_26225()) {
                QuantumLogger.info("RANGED", "Skipping arrow at " + flt.displayName()
                        + " (entityId=" + flt.entityId()
                        + ") — no LOS, blocked at " + hit.method_17777()
                        + " (cleared " + leavesCleared + " leaves)");
                return false;
            }
            // A hit on a block that is neither leaves nor solid still allows the shot.
            break;
        }
        if (leavesCleared > 0) {
            QuantumLogger.info("RANGED", "Cleared " + leavesCleared
                    + " leaves on path to " + flt.displayName()
                    + " (entityId=" + flt.entityId() + ")");
        }

        // Slots: 6 = bow, 7 = arrows. Stash the held item and put the bow
        // in the main hand for the shot.
        class_1799 bowSlot = me.inventoryRaw().getStack(CompanionInventory.EQUIP_BOW);
        class_1799 arrows = me.inventoryRaw().getStack(CompanionInventory.EQUIP_ARROWS);
        class_1799 mainHand = me.method_6047();
        if (mainHand.method_7960() || !mainHand.method_31574(class_1802.field_8102)) {
            if (!mainHand.method_7960()) {
                // Skip stashing if the same stack already sits in its preferred slot.
                int preferredSlot = CompanionInventory.preferredEquipSlot(mainHand);
                // The held stack is re-inserted only when no equal copy already sits in its
                // preferred equipment slot, so it is not duplicated.
                boolean alreadyPreserved = preferredSlot >= 0
                        && !me.inventoryRaw().getStack(preferredSlot).method_7960()
                        && class_1799.method_31577(me.inventoryRaw().getStack(preferredSlot), mainHand);
                if (!alreadyPreserved) {
                    // What does not fit is dropped at the feet, not lost with the cleared hand.
                    class_1799 rest = mainHand.method_7972();
                    rest.method_7939(me.inventoryRaw().insert(mainHand.method_7972()));
                    CompanionInventoryOps.spawnItemEntityOnServerThread(sl, me.method_23317(),
                            me.method_23318(), me.method_23321(), rest, "fireArrowAt");
                }
                me.method_5673(class_1304.field_6173, class_1799.field_8037);
            }
            class_1799 bowCopy = bowSlot.method_7972();
            // A copy of the bow is equipped, and the bow in slot 6 stays where it is.
            me.method_5673(class_1304.field_6173, bowCopy);
        }

        class_1799 bow = me.method_6047();
        try {
            class_1309 raw = flt.raw();
            class_1665 arrow = class_1675.method_18813(me, arrows, 1.0F, bow);

            // Lead the target by up to 8 ticks of its current motion.
            double aimX = raw.method_23317();
            double aimY = raw.method_23323(0.3333);
            double aimZ = raw.method_23321();
            class_243 vel = raw.method_18798();
            double horizDistRaw = Math.sqrt(
                    (aimX - me.method_23317()) * (aimX - me.method_23317())
                  + (aimZ - me.method_23321()) * (aimZ - me.method_23321()));
            // Each 3 blocks of horizontal distance adds one tick of lead, capped at 8. At 12
            // blocks the aim moves 4 ticks along the target's velocity.
            double leadTicks = Math.min(8.0, horizDistRaw / 3.0);
            aimX += vel.field_1352 * leadTicks;
            aimY += vel.field_1351 * leadTicks;
            aimZ += vel.field_1350 * leadTicks;
            double dx = aimX - me.method_23317();
            double dy = aimY - arrow.method_23318();
            double dz = aimZ - me.method_23321();
            double horizDist = Math.sqrt(dx * dx + dz * dz);
            float inaccuracy = 1f;
            // Aim higher with distance to compensate for arrow drop.
            double gravityLift = (horizDist * horizDist) / (3.0 * 120.0);
            arrow.method_7485(
                    dx, dy + gravityLift, dz,
                    3.0F, inaccuracy);

            // The pitch varies randomly between 1/1.2 and 1/0.8.
            me.method_5783(class_3417.field_14633, 1.0F, 1.0F / (me.method_59922().method_43057() * 0.4F + 0.8F));

            sl.method_8649(arrow);

            me.method_6104(class_1268.field_5808);

            // Consume 1 arrow from CompanionInventory.
            class_1799 used = arrows.method_7972();
            used.method_7934(1);
            // The arrow is only removed after the spawn has succeeded. A stack that drops to zero
            // is written back as it is.
            me.inventoryRaw().setStack(CompanionInventory.EQUIP_ARROWS, used);

            QuantumLogger.info("RANGED", "Fired arrow at " + flt.displayName()
                    + " (entityId=" + flt.entityId()
                    + ", horizDist=" + String.format(Locale.ROOT, "%.1f", horizDist)
                    + ", arrows left=" + used.method_7947() + ")");
            return true;
        } catch (Throwable t) {
            QuantumLogger.warn("RANGED", "fireArrowAt threw — "
                    + t.getClass().getSimpleName() + ": " + t.getMessage());
            return false;
        }
    }
}
