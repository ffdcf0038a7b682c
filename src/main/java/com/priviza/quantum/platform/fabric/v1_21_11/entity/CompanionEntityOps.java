package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.CompanionBrain;
import com.priviza.quantum.entity.Pos3d;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Static helpers for {@link FabricCompanionEntity}.
 *
 * <p>Each method takes the entity as first arg. Failures are logged and
 * swallowed rather than propagated to the caller.</p>
 */
final class CompanionEntityOps {

    private CompanionEntityOps() {}

    /** Path the entity's navigation toward {@code target}. */
    static void moveTo(FabricCompanionEntity me, Pos3d target, double speedMultiplier) {
        if (target == null) return;
        try {
            me.method_5942().method_6337(target.x(), target.y(), target.z(), speedMultiplier);
        } catch (Throwable t) {
            QuantumLogger.warn("ENTITY", "moveTo threw — " + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    /** Cancel any pending path. */
    static void stopMoving(FabricCompanionEntity me) {
        try {
            me.method_5942().method_6340();
        } catch (Throwable t) {
            QuantumLogger.warn("ENTITY", "stopMoving threw — " + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    /** Whether the navigation has not finished its current path. */
    static boolean isPathing(FabricCompanionEntity me) {
        try {
            // This inverts the "finished" check, so a nav with no path also reads as not pathing.
            // Any failure reports false rather than throwing.
            return !me.method_5942().method_6357();
        } catch (Throwable t) {
            return false;
        }
    }

    /** Rotate the entity's head and body to face {@code focus}. */
    static void lookAt(FabricCompanionEntity me, Pos3d focus) {
        if (focus == null) return;
        try {
            me.method_5988().method_20248(focus.x(), focus.y(), focus.z());
            // Body yaw follows the look direction so the player doesn't see a
            // torso facing one way and a head facing another.
            double dx = focus.x() - me.method_23317();
            double dz = focus.z() - me.method_23321();
            // atan2 gives the angle from the +X axis, and the subtraction of 90 converts it to the
            // entity yaw convention. For example, a focus straight along +Z (dx=0, dz=1) gives 90
            // - 90 = 0.
            float targetYaw = (float) (Math.atan2(dz, dx) * (180D / Math.PI)) - 90.0F;
            // Body yaw and entity yaw get the same value so the torso and the overall facing both
            // agree with the head turn.
            me.method_5636(targetYaw);
            me.method_36456(targetYaw);
        } catch (Throwable t) {
            QuantumLogger.warn("ENTITY", "lookAt threw — " + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    /** Eye position of the entity, for ray casts. */
    static Pos3d eyePos(FabricCompanionEntity me) {
        class_243 eye = me.method_33571();
        return new Pos3d(eye.field_1352, eye.field_1351, eye.field_1350);
    }

    /** Play a viewer-visible mainhand arm-swing animation. */
    static void swingMainArm(FabricCompanionEntity me) {
        try { me.method_6104(class_1268.field_5808); } catch (Throwable t) {
            QuantumLogger.warn("ENTITY", "swingMainArm threw — " + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    /**
     * Destroy the block at {@code at} with drops, crediting the entity.
     * Returns the operation's success; always false off a server level.
     */
    static boolean breakBlock(FabricCompanionEntity me, Pos3d at) {
        if (at == null) return false;
        class_1937 level = me.method_73183();
        if (!(level instanceof class_3218 serverLevel)) {
            QuantumLogger.warn("ENTITY", "breakBlock — entity is not on a ServerLevel? Skipping (level=" + level + ")");
            return false;
        }
        // Coordinates are floored to the containing block, so 3.7 maps to block 3 and -0.2 maps to
        // block -1.
        class_2338 pos = class_2338.method_49637(at.x(), at.y(), at.z());
        try {
            // The true argument requests drops, and passing the entity credits it as the breaker.
            return serverLevel.method_8651(pos, true, me);
        } catch (Throwable t) {
            QuantumLogger.warn("ENTITY", "breakBlock threw at " + pos + " — " + t.getClass().getSimpleName() + ": " + t.getMessage());
            return false;
        }
    }

    /** Snap the entity to {@code to}. */
    static void teleportTo(FabricCompanionEntity me, Pos3d to) {
        if (to == null) return;
        try {
            me.method_5859(to.x(), to.y(), to.z());
            QuantumLogger.info("ENTITY", "teleportTo — entityId=" + me.method_5628() + " landed at " + to);
        } catch (Throwable t) {
            QuantumLogger.warn("ENTITY", "teleportTo threw — " + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    /**
     * Distance down to the first non-air block below the entity, probing at
     * most 64 blocks. Returns {@link Integer#MAX_VALUE} if none is found or
     * the probe passes the world's bottom.
     */
    static int getDistanceToGround(FabricCompanionEntity me) {
        net.minecraft.class_2338 start = me.method_24515();
        net.minecraft.class_1937 lvl = me.method_73183();
        final int maxProbe = 64;
        // The probe starts at dy=1 so the block the entity stands in is never counted. The result
        // is therefore at least 1 when found.
        for (int dy = 1; dy <= maxProbe; dy++) {
            net.minecraft.class_2338 test = start.method_10087(dy);
            // The probe stops before reading below the world's minimum height and treats that as
            // no ground.
            if (test.method_10264() < lvl.method_31607()) {
                return Integer.MAX_VALUE;
            }
            var here = lvl.method_8320(test).method_26204();
            // Only these three block types count as empty space. Any other block, including
            // fluids, ends the probe.
            if (here != net.minecraft.class_2246.field_10124 && here != net.minecraft.class_2246.field_10543 && here != net.minecraft.class_2246.field_10243) {
                return dy;
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Swing-and-apply-damage with the entity's actual attribute set.
     * Casts the platform-agnostic {@link com.priviza.quantum.entity.PlatformTarget}
     * back to a {@link FabricLivingTarget} so we can get the underlying
     * class_1309 for method_6121.
     */
    static boolean attack(FabricCompanionEntity me, com.priviza.quantum.entity.PlatformTarget target) {
        if (target == null) return false;
        // Only the Fabric wrapper exposes the raw living entity that the damage call needs. Other
        // implementations are refused with false.
        if (!(target instanceof FabricLivingTarget flt)) {
            QuantumLogger.warn("ENTITY", "attack — target is not a FabricLivingTarget (got " + target.getClass().getSimpleName() + ")");
            return false;
        }
        class_1937 level = me.method_73183();
        if (!(level instanceof class_3218 serverLevel)) {
            QuantumLogger.warn("ENTITY", "attack — entity not on a ServerLevel (level=" + level + ")");
            return false;
        }
        try {
            // The swing plays before the damage call, so the animation shows even when the hit is
            // rejected and false is returned.
            me.method_6104(class_1268.field_5808);
            return me.method_6121(serverLevel, flt.raw());
        } catch (Throwable t) {
            QuantumLogger.warn("ENTITY", "attack threw — " + t.getClass().getSimpleName() + ": " + t.getMessage());
            return false;
        }
    }

    /**
     * Whether the entity is currently holding an item with the
     * {@code class_9334.field_50075} (food) data component.
     */
    static boolean hasFoodInMainHand(FabricCompanionEntity me) {
        try {
            class_1799 mainHand = me.method_6047();
            // An empty or missing stack has no components to inspect, so it short-circuits to
            // false.
            if (mainHand == null || mainHand.method_7960()) return false;
            return mainHand.method_58694(net.minecraft.class_9334.field_50075) != null;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Begin eating whatever food is in the main hand. Returns whether eating
     * was started; false if the hand holds no food or the same item is
     * already being eaten.
     */
    static boolean tryEatMainHandFood(FabricCompanionEntity me) {
        try {
            class_1799 mainHand = me.method_6047();
            if (mainHand == null || mainHand.method_7960()) return false;
            // Not edible — nothing to do.
            net.minecraft.class_4174 food = mainHand.method_58694(net.minecraft.class_9334.field_50075);
            if (food == null) return false;
            // Already using this exact item? Don't restart. If a different
            // item is in use, stop it first and start eating this one.
            if (me.method_6115()) {
                class_1799 using = me.method_6030();
                // Item-and-components equality, not identity, decides "same item", so an equal
                // copy still counts as already being eaten.
                if (using != null && !using.method_7960()
                        && net.minecraft.class_1799.method_31577(using, mainHand)) {
                    return false;
                }
                // A different in-progress use is stopped so the main-hand eat can start cleanly.
                me.method_6021();
            }
            me.method_6019(class_1268.field_5808);
            QuantumLogger.info("HUNGER", "Started eating " + mainHand.method_7909()
                    + " — animation " + mainHand.method_7935(me)
                    + " ticks; will restore " + food.comp_2491() + " hunger on completion"
                    + " (" + me.getHungerLevel() + "/20 current)");
            return true;
        } catch (Throwable t) {
            QuantumLogger.warn("HUNGER", "tryEatMainHandFood threw — " + t.getClass().getSimpleName() + ": " + t.getMessage());
            return false;
        }
    }

    /** Whether the entity is currently mid-eat (using an item with food data). */
    static boolean isEating(FabricCompanionEntity me) {
        try {
            if (!me.method_6115()) return false;
            class_1799 using = me.method_6030();
            return using != null && !using.method_7960()
                    && using.method_58694(net.minecraft.class_9334.field_50075) != null;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Open the companion's equipment menu for a server-side player. Any
     * other player, or a failure while opening, yields a pass result.
     */
    static class_1269 openChestGui(FabricCompanionEntity me, class_1657 player, class_1268 hand) {
        // The menu can only be opened for a server player. Client-side calls pass so the
        // interaction is not consumed.
        if (!(player instanceof class_3222 serverPlayer)) return class_1269.field_5811;
        try {
            // Menu provider: a lambda (containerId, inv, player) -> menu,
            // plus a Component title.
            serverPlayer.method_17355(new net.minecraft.class_747(
                    (id, playerInv, p) -> new com.priviza.quantum.platform.fabric.v1_21_11.menu.QuantumMenu(
                            id, playerInv, me.inventoryRaw(),
                            com.priviza.quantum.platform.fabric.v1_21_11.menu.QuantumMenuFactory.entityBackedData(me)),
                    net.minecraft.class_2561.method_43470("Quantum's Equipment")));
            QuantumLogger.info("INVENTORY", "Right-click GUI opened by player=" + serverPlayer.method_5477().getString()
                    + " (entityId=" + me.method_5628() + " inv=" + me.inventoryRaw() + ")");
            return class_1269.field_5812;
        } catch (Throwable t) {
            QuantumLogger.warn("INVENTORY", "openChestGui threw — " + t.getClass().getSimpleName() + ": " + t.getMessage());
            return class_1269.field_5811;
        }
    }

    /**
     * Post-eat cleanup. Keeps the food equipment slot (13) in step with what
     * was eaten, discards a leftover main-hand copy of the eaten food, and
     * stashes any other leftover (a transformation result) in the inventory.
     */
    static void stashLeftoverFood(FabricCompanionEntity me) {
        try {
            class_1799 leftover = me.method_6047();
            // Slot 13 is the food equipment slot. It is read live, so the shrinks below mutate the
            // inventory's stack directly.
            class_1799 foodSlot = me.inventoryRaw().getStack(CompanionInventory.EQUIP_FOOD);

            // The food was fully consumed — mainhand ends up empty.
            if (leftover == null || leftover.method_7960()) {
                // Decrement the food slot directly on the inventory.
                if (!foodSlot.method_7960() && foodSlot.method_58694(net.minecraft.class_9334.field_50075) != null) {
                    // An emptied main hand means exactly one item was eaten, so the slot drops by
                    // one.
                    foodSlot.method_7934(1);
                    if (foodSlot.method_7960()) {
                        // A shrunk-to-zero stack is replaced with the shared empty stack so the
                        // slot reads as empty.
                        me.inventoryRaw().setStack(CompanionInventory.EQUIP_FOOD, class_1799.field_8037);
                    }
                    QuantumLogger.info("HUNGER", "Mainhand consumed last food copy after eat — decremented EQUIP_FOOD; slot now "
                            + foodSlot.method_7947() + " " + foodSlot.method_7909());
                }
                return;
            }

            // If the food slot still holds the same item as the leftover, the
            // leftover is a copy of the eaten food — discard, don't stash.
            // Otherwise the leftover is something else (transformed result).
            boolean sameItem = !foodSlot.method_7960() && net.minecraft.class_1799.method_31577(foodSlot, leftover);
            if (sameItem) {
                // Bring the food slot down to the leftover count, then clear
                // the mainhand copy.
                int consumed = foodSlot.method_7947() - leftover.method_7947();
                if (consumed > 0) {
                    foodSlot.method_7934(consumed);
                    if (foodSlot.method_7960()) {
                        me.inventoryRaw().setStack(CompanionInventory.EQUIP_FOOD, class_1799.field_8037);
                    }
                }
                // The main-hand stack mirrors the food slot, so it is cleared rather than stashed
                // to avoid duplicating food.
                me.method_5673(net.minecraft.class_1304.field_6173, class_1799.field_8037);
                QuantumLogger.info("HUNGER", "Discarded mainhand food copy after eat (consumed "
                        + consumed + "× " + leftover.method_7909() + " from EQUIP_FOOD; slot now "
                        + foodSlot.method_7947() + ")");
                return;
            }

            // Different item in mainhand → treat as transformation result. Decrement
            // the food slot by 1 and stash the leftover via insert.
            if (!foodSlot.method_7960()) {
                foodSlot.method_7934(1);
                if (foodSlot.method_7960()) {
                    me.inventoryRaw().setStack(CompanionInventory.EQUIP_FOOD, class_1799.field_8037);
                }
            }
            // A copy is inserted; on a partial fit the main hand keeps just the uninserted part.
            int notInserted = me.inventoryRaw().insert(leftover.method_7972());
            // The main hand is cleared only when everything fit. Otherwise it is shrunk to the
            // part that did not fit.
            if (notInserted == 0) {
                me.method_5673(net.minecraft.class_1304.field_6173, class_1799.field_8037);
                QuantumLogger.info("HUNGER", "Stashed transform-item " + leftover.method_7947() + "× "
                        + leftover.method_7909() + " after eat (decremented EQUIP_FOOD by 1)");
            } else {
                leftover.method_7939(notInserted);
                QuantumLogger.warn("HUNGER", "Couldn't stash transform-item — inventory full, leaving "
                        + notInserted + " in main hand");
            }
        } catch (Throwable t) {
            QuantumLogger.warn("HUNGER", "post-eat stash threw — " + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    /** Insert five starter bread into the inventory; whatever doesn't fit is discarded. */
    static void grantStarterBread(FabricCompanionEntity me) {
        try {
            class_1799 bread = new class_1799(net.minecraft.class_1802.field_8229, 5);
            int notInserted = me.inventoryRaw().insert(bread);
            // The leftover bread is only logged. Nothing is dropped into the world.
            if (notInserted > 0) {
                QuantumLogger.warn("ENTITY", "grantStarterBread — couldn't fit " + notInserted + " bread (inventory full?), discarding");
            }
            QuantumLogger.info("ENTITY", "Granted starter bread × " + (5 - notInserted) + " to fresh spawn (id=" + me.method_5628() + ", inventory slot 0) — pulled to main hand on first hunger trigger");
        } catch (Throwable t) {
            QuantumLogger.warn("ENTITY", "grantStarterBread threw — " + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    /**
     * Pickup logic — moves a {@link class_1542} from the world into the
     * companion's inventory. Shrinks the ground stack only by however
     * many items actually fit; if nothing fits, leaves the entity.
     */
    static void pickUpItem(FabricCompanionEntity me, class_3218 level, class_1542 itemEntity) {
        class_1799 stack = itemEntity.method_6983();
        if (stack.method_7960()) return;
        // Insert a COPY so the original stays intact for the
        // partial-pickup decrement.
        class_1799 copy = stack.method_7972();
        int notInserted = me.inventoryRaw().insert(copy);
        // Example: a ground stack of 10 with 4 rejected gives 4 uninserted, so 6 are absorbed.
        int absorbed = stack.method_7947() - notInserted;
        if (absorbed <= 0) {
            QuantumLogger.info("INVENTORY", "Pickup refused — inventory full (would have absorbed " + stack.method_7947() + " " + stack.method_7909() + ")");
            return;
        }
        // Item pickup is credited to the companion before the ground stack is changed, and the
        // absorbed count is used for the pickup.
        me.method_29499(itemEntity);
        me.method_6103(itemEntity, absorbed);
        if (absorbed >= stack.method_7947()) {
            // The entity is removed only when everything fit. Otherwise the original stack is
            // shrunk in place.
            itemEntity.method_31472();
        } else {
            // Partial pickup — leave the remainder on the ground.
            stack.method_7934(absorbed);
        }
        QuantumLogger.info("INVENTORY", "Picked up " + absorbed + "x " + copy.method_7909() + " from world (inv=" + me.inventoryRaw() + ")");
    }

    /**
     * Swing-damage for the damageable item in mainhand. The item's
     * preferred equipment slot is re-synced after damage so the
     * inventory copy stays in step.
     */
    static void damageMainHandFromSwing(FabricCompanionEntity me) {
        class_1799 mainHand = me.method_6047();
        // Items with no max damage cannot wear, so they are skipped.
        if (mainHand.method_7960() || mainHand.method_7936() <= 0) return;
        mainHand.method_7970(1, me, net.minecraft.class_1304.field_6173);
        // Copy the new damage to the matching stack in the preferred slot.
        int preferredSlot = CompanionInventory.preferredEquipSlot(mainHand);
        if (preferredSlot < 0) return;
        class_1799 inSlot = me.inventoryRaw().getStack(preferredSlot);
        if (inSlot.method_7960()) return;
        // The slot must hold the same item and components apart from the damage just taken,
        // otherwise another stack would inherit this damage.
        class_1799 probe = inSlot.method_7972();
        probe.method_7974(mainHand.method_7919());
        if (!class_1799.method_31577(probe, mainHand)) return;
        // Matching damage needs no write.
        if (inSlot.method_7919() == mainHand.method_7919()) return;
        inSlot.method_7974(mainHand.method_7919());
    }

    /** Whether {@code other}'s UUID matches the brain's configured owner. */
    static boolean isOwner(FabricCompanionEntity me, class_1309 other) {
        CompanionBrain brain = me.getCompanionBrain();
        if (brain == null || other == null) return false;
        // A missing owner UUID in the brain never equals a real UUID, so the result is false.
        return other.method_5667().equals(brain.ownerUuid());
    }
}
