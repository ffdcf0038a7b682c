package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.Pos3d;

import java.util.Deque;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2397;
import net.minecraft.class_2555;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Mobility / world-interaction helpers for
 * {@link FabricCompanionEntity}.
 *
 * <p>Houses the companion-movement helpers:
 * <ul>
 *   <li>{@link #scaffoldTowards} — one step up/down/across toward
 *       a target, placing a footing block when needed</li>
 *   <li>{@link #clearLeavesAroundFeet} — break leaf blocks in a
 *       box around the entity's feet</li>
 *   <li>{@link #tryPlaceTorch} — torch placement near the entity
 *       (wall / floor at head / floor beside feet)</li>
 *   <li>{@link #pillarDown} — descend by breaking the most-recent
 *       scaffold block</li>
 *   <li>{@link #estimatedBreakTicks} — break-time estimate from
 *       block hardness and the held tool</li>
 * </ul>
 */
final class MobilityOps {

    private MobilityOps() { /* utility class */ }


    /**
     * Take one step from the entity's block position toward
     * {@code target}, moving at most one block along each axis.
     *
     * <p>If the block under the next foot position is air,
     * replaceable or leaves, a block from the inventory is placed
     * there first and pushed onto the scaffold stack. The entity
     * is then moved to the centre of the next foot position.
     *
     * <p>The pillar-down path uses {@link #pillarDown} separately
     * — that breaks the scaffold top rather than placing at the
     * bottom.
     *
     * <p>Returns {@code true} if the step succeeded. Returns
     * {@code false} if the target is already at the entity, the
     * world ceiling is reached, no footing could be placed, or the
     * feet / head space of the next step is blocked — caller
     * should treat the task as stuck.
     */
    static boolean scaffoldTowards(FabricCompanionEntity me,
                                    CompanionInventory inv, Pos3d target) {
        if (!(me.method_73183() instanceof class_3218 level)) {
            QuantumLogger.warn("MOBILITY", "scaffoldTowards — not on a ServerLevel; skipping");
            return false;
        }

        class_2338 current = class_2338.method_49637(
                me.method_23317(), me.method_23318(), me.method_23321());

        // Per-axis sign of the step toward the target.
        int dx = Integer.compare((int) Math.floor(target.x()), current.method_10263());
        int dy = Integer.compare((int) Math.floor(target.y()), current.method_10264());
        int dz = Integer.compare((int) Math.floor(target.z()), current.method_10260());
        // Reaching this return means the floored target lies in the entity's own block; callers
        // get false exactly as for a stuck step.
        if (dx == 0 && dy == 0 && dz == 0) {
            QuantumLogger.warn("MOBILITY", "scaffoldTowards — target " + target
                    + " is already at me; nothing to do");
            return false;
        }

        // When climbing and already within 2 blocks of the target
        // column horizontally, go straight up instead of stepping
        // diagonally.
        double horizDx = target.x() - me.method_23317();
        double horizDz = target.z() - me.method_23321();
        double horizDist = Math.sqrt(horizDx * horizDx + horizDz * horizDz);
        // Zeroing dx and dz turns the step into a pure vertical climb, so the footing is placed
        // straight under the entity. For example, a target 1.5 blocks away horizontally and 5
        // blocks up gives dy = 1, dx = dz = 0.
        if (dy > 0 && horizDist < 2.0) dx = dz = 0;

        class_2338 nextFeet = current.method_10069(dx, dy, dz);
        // The walk stops one block short of the build limit so the head cell, one above nextFeet,
        // stays inside the world; a step whose feet would land on the top buildable layer is
        // refused.
        if (nextFeet.method_10264() >= level.method_31600() - 1) {
            QuantumLogger.warn("MOBILITY", "scaffoldTowards — at world ceiling y="
                    + nextFeet.method_10264() + "; can't go higher");
            return false;
        }

        // Clear leaves in the feet, head and above-head spaces of
        // the next step.
        clearIfLeaves(level, nextFeet);
        clearIfLeaves(level, nextFeet.method_10084());
        clearIfLeaves(level, nextFeet.method_10086(2));

        // Make sure there's a floor block at the next-foot level.
        // The block we place sits one BELOW nextFeet — that's the
        // platform the entity will stand on after the move.
        class_2338 footing = nextFeet.method_10074();
        class_2680 footingState = level.method_8320(footing);
        // Leaves count as missing footing because they are broken below and replaced with a solid
        // block rather than stood on.
        boolean needsFooting = footingState.method_26215()
                || footingState.method_45474()
                || footingState.method_26204() instanceof class_2397;
        if (needsFooting) {
            // Leaves at the footing are broken before the footing
            // block goes in.
            if (footingState.method_26204() instanceof class_2397) {
                clearIfLeaves(level, footing);
            }
            // Prefer a block item whose default state is a full cube
            // at the footing position; fall back to any block item.
            // The first pass picks only block items whose default state is a full cube at the
            // footing; the second pass accepts any block item, which may still fail the survival
            // check below.
            int slot = inv.findFirstSlot(s -> {
                class_1792 it = s.method_7909();
                if (!(it instanceof class_1747 bi)) return false;
                class_2680 st = bi.method_7711().method_9564();
                return st.method_26234(level, footing);
            });
            if (slot < 0) {
                slot = inv.findFirstSlot(s -> s.method_7909() instanceof class_1747);
            }
            if (slot < 0) {
                QuantumLogger.warn("MOBILITY", "scaffoldTowards — no block-item"
                        + " in inventory; can't place footing under " + nextFeet);
                return false;
            }
            class_1799 stack = inv.getStack(slot);
            // Re-checks the slot contents, since the chosen slot is read again here after the
            // search.
            if (!(stack.method_7909() instanceof class_1747 blockItem)) {
                return false;
            }
            class_2248 block = blockItem.method_7711();
            class_2680 placeState = block.method_9564();
            // At least one neighbour must offer a sturdy face to the
            // footing, otherwise the block would float in mid-air.
            if (!hasSturdyNeighborFace(level, footing)) {
                QuantumLogger.warn("MOBILITY", "scaffoldTowards — footing "
                        + footing + " has no sturdy neighbor face"
                        + " (vanilla-impossible — would be placing block"
                        + " in mid-air); refusing step");
                return false;
            }
            if (!placeState.method_26184(level, footing)) {
                QuantumLogger.warn("MOBILITY", "scaffoldTowards — " + block
                        + " can't survive at " + footing
                        + " (canSurvive=false); refusing");
                return false;
            }
            if (!level.method_8501(footing, placeState)) {
                QuantumLogger.warn("MOBILITY", "scaffoldTowards — setBlockAndUpdate"
                        + " refused at footing " + footing);
                return false;
            }
            // Verify the placement actually landed before consuming
            // the item.
            class_2680 after = level.method_8320(footing);
            if (!after.method_27852(block)) {
                QuantumLogger.warn("MOBILITY", "scaffoldTowards — placement"
                        + " state mismatch at " + footing + ": expected "
                        + block + ", got " + after.method_26204());
                return false;
            }
            // The stack is shrunk in place; an emptied slot is then set to the shared empty stack.
            stack.method_7934(1);
            if (stack.method_7960()) {
                inv.setStack(slot, class_1799.field_8037);
            }
            // Only footing blocks placed here are pushed, which is what pillarDown later pops and
            // breaks, newest first.
            me.scaffoldStack().push(footing);
            QuantumLogger.info("MOBILITY", "scaffoldTowards — placed " + block
                    + " footing at " + footing
                    + " (scaffold stack now " + me.scaffoldStack().size() + ")");
        }

        // The feet and head spaces of the next step must be air or
        // replaceable.
        class_2680 nfs = level.method_8320(nextFeet);
        if (!nfs.method_26215() && !nfs.method_45474()) {
            QuantumLogger.warn("MOBILITY", "scaffoldTowards — nextFeet "
                    + nextFeet + " is " + nfs.method_26204()
                    + " (not air/replaceable); refusing step");
            return false;
        }
        class_2338 headPos = nextFeet.method_10084();
        class_2680 hs = level.method_8320(headPos);
        boolean headOk = hs.method_26215() || hs.method_45474();
        if (!headOk) {
            QuantumLogger.warn("MOBILITY", "scaffoldTowards — head pos "
                    + headPos + " is " + hs.method_26204() + " (would"
                    + " suffocate); refusing step — caller should break"
                    + " it first");
            return false;
        }

        // The entity is centred on the block horizontally, with its feet on the block's lower
        // face, so it stands on the footing.
        me.method_5859(nextFeet.method_10263() + 0.5,
                       nextFeet.method_10264(),
                       nextFeet.method_10260() + 0.5);
        QuantumLogger.info("MOBILITY", "scaffoldTowards — stepped to "
                + nextFeet + " (toward target " + target + ")");
        return true;
    }


    /**
     * Break every leaf block in the box
     * {@code [-radius, radius] × [0, height] × [-radius, radius]}
     * around the entity's feet, dropping their loot. Returns the
     * number of blocks cleared.
     */
    static int clearLeavesAroundFeet(FabricCompanionEntity me, int radius, int height) {
        // Returns 0 off a server level, the same value as when nothing was cleared.
        if (!(me.method_73183() instanceof class_3218 level)) return 0;
        class_2338 feet = class_2338.method_49637(
                me.method_23317(), me.method_23318(), me.method_23321());
        int cleared = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // dy starts at 0, so the feet layer is included and nothing below it is touched.
                // radius 1 and height 2 scan 3 × 3 × 3 = 27 cells.
                for (int dy = 0; dy <= height; dy++) {
                    class_2338 pos = feet.method_10069(dx, dy, dz);
                    if (!(level.method_8320(pos).method_26204()
                            instanceof class_2397)) continue;
                    // Break with drops, like a normal leaf break.
                    level.method_22352(pos, true);
                    cleared++;
                }
            }
        }
        if (cleared > 0) {
            QuantumLogger.info("MOBILITY", "clearLeavesAroundFeet — cleared "
                    + cleared + " leaf block(s) near " + feet
                    + " (radius=" + radius + ", height=" + height + ")");
        }
        return cleared;
    }

    /** Breaks [pos] (with drops) if it's a leaf block. Used by
     *  {@link #scaffoldTowards} to open the next step's space. */
    private static void clearIfLeaves(class_3218 level, class_2338 pos) {
        if (level.method_8320(pos).method_26204() instanceof class_2397) {
            level.method_22352(pos, true);
        }
    }


    /**
     * Attempt to place a single torch near the entity, trying in
     * order:
     *
     * <ul>
     *   <li><b>Wall torch</b> — in a free cell beside the head,
     *       attached to a solid block one further out.</li>
     *   <li><b>Floor torch at head</b> — if the head cell is free
     *       and the block below it has a solid top face.</li>
     *   <li><b>Floor torch beside feet</b> — in a free cell beside
     *       the feet whose block below has a solid top face.</li>
     * </ul>
     *
     * <p>One torch placed per call. Returns {@code true} if a torch
     * was placed, {@code false} if there are no torches in the
     * inventory or no valid attach site.
     */
    static boolean tryPlaceTorch(FabricCompanionEntity me, CompanionInventory inv) {
        if (!(me.method_73183() instanceof class_3218 level)) return false;

        int slot = inv.findFirstSlot(s -> s.method_7909() == class_1802.field_8810);
        if (slot < 0) {
            QuantumLogger.debug("MOBILITY", "tryPlaceTorch — no torches in inventory");
            return false;
        }

        class_2338 feet = class_2338.method_49637(
                me.method_23317(), me.method_23318(), me.method_23321());
        class_2338 head = feet.method_10084();

        // Try wall torch first — each horizontal direction beside
        // the head.
        for (class_2350 dir : class_2350.class_2353.field_11062) {
            class_2338 torchPos = head.method_10093(dir);
            // The torch position itself must be free.
            if (!level.method_8320(torchPos).method_26215()) continue;
            // The wall block we attach to sits one further out.
            class_2338 wallPos = torchPos.method_10093(dir);
            class_2680 wallState = level.method_8320(wallPos);
            // Air and replaceable blocks such as grass are skipped before the sturdy-face test, so
            // a torch is never attached to them.
            if (wallState.method_26215() || wallState.method_45474()) continue;
            // The wall's face toward the torch must be sturdy.
            if (!wallState.method_26206(level, wallPos, dir.method_10153())) continue;
            try {
                // A wall torch faces away from the block it hangs on.
                class_2680 torchState = class_2246.field_10099.method_9564()
                        .method_11657(class_2555.field_11731, dir.method_10153());
                // A refused set moves on to the next direction without using a torch.
                if (!level.method_8501(torchPos, torchState)) continue;
                // The slot is re-read after placement; the torch is taken only once the block has
                // been set.
                inv.getStack(slot).method_7934(1);
                if (inv.getStack(slot).method_7960()) {
                    inv.setStack(slot, class_1799.field_8037);
                }
                QuantumLogger.info("MOBILITY", "Placed wall torch at " + torchPos
                        + " (against " + wallState.method_26204() + " "
                        + dir.method_10153() + ")");
                return true;
            } catch (Throwable t) {
                // Try the next direction.
            }
        }

        // Fall back to a floor torch at the head position.
        class_2338 floorPos = head;
        if (level.method_8320(floorPos).method_26215()) {
            class_2680 below = level.method_8320(floorPos.method_10074());
            // Requires the block under the head, the one the entity stands in or on, to have a
            // sturdy top face.
            if (!below.method_26215() && below.method_26206(level, floorPos.method_10074(),
                    class_2350.field_11036)
                    && level.method_8501(floorPos,
                            class_2246.field_10336.method_9564())) {
                inv.getStack(slot).method_7934(1);
                if (inv.getStack(slot).method_7960()) {
                    inv.setStack(slot, class_1799.field_8037);
                }
                QuantumLogger.info("MOBILITY", "Placed floor torch at " + floorPos);
                return true;
            }
        }

        // Last: a floor torch in a free cell beside the feet, on top
        // of a block with a sturdy top face.
        for (class_2350 dir : class_2350.class_2353.field_11062) {
            class_2338 torchPos = feet.method_10093(dir);
            if (!level.method_8320(torchPos).method_26215()) continue;
            class_2338 belowPos = torchPos.method_10074();
            class_2680 sideBelow = level.method_8320(belowPos);
            if (sideBelow.method_26215()) continue;
            if (!sideBelow.method_26206(level, belowPos, class_2350.field_11036)) continue;
            try {
                if (!level.method_8501(torchPos,
                        class_2246.field_10336.method_9564())) continue;
                inv.getStack(slot).method_7934(1);
                if (inv.getStack(slot).method_7960()) {
                    inv.setStack(slot, class_1799.field_8037);
                }
                QuantumLogger.info("MOBILITY", "Placed floor torch at "
                        + torchPos + " (above " + sideBelow.method_26204() + ")");
                return true;
            } catch (Throwable t) { /* try next dir */ }
        }

        QuantumLogger.debug("MOBILITY", "tryPlaceTorch — no valid wall/floor slot near feet=" + feet);
        return false;
    }

    /** True if any of the 6 neighbors of {@code pos} is neither air
     *  nor replaceable and has a sturdy face on its side facing
     *  {@code pos}. */
    private static boolean hasSturdyNeighborFace(class_3218 level, class_2338 pos) {
        for (class_2350 dir : class_2350.values()) {
            class_2338 neighbor = pos.method_10093(dir);
            class_2680 nbState = level.method_8320(neighbor);
            if (nbState.method_26215() || nbState.method_45474()) continue;
            if (nbState.method_26206(level, neighbor, dir.method_10153())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Flush-descend by exactly 1 y block. Break the top of the
     * scaffold stack — the block directly below current entity
     * foot position — collect the drop, pop the stack, and let
     * the entity's gravity carry it down 1 block next tick.
     *
     * <p>Returns {@code true} if the scaffold entry was consumed
     * (broken, or already air). Returns {@code false} if the stack
     * was empty, the break was refused, or the entity is below the
     * scaffold top already; in the last two cases the stack is
     * cleared.
     */
    static boolean pillarDown(FabricCompanionEntity me) {
        if (!(me.method_73183() instanceof class_3218 level)) return false;
        Deque<class_2338> stack = me.scaffoldStack();
        if (stack.isEmpty()) return false;
        // peek reads the newest footing without removing it; it is popped only once it is broken
        // or found to be air.
        class_2338 top = stack.peek();
        // Sanity: top of scaffold should be below our current feet.
        class_2338 here = class_2338.method_49637(
                me.method_23317(), me.method_23318(), me.method_23321());
        // The newest footing must be at least one block below the feet. If the entity has dropped
        // lower by some other means, the stack no longer matches the world and is dropped
        // entirely.
        if (here.method_10264() < top.method_10264() + 1) {
            // Entity is BELOW the scaffold top space — out of sync
            // with the world. Clear the stack.
            QuantumLogger.warn("MOBILITY", "pillarDown — entity at y="
                    + here.method_10264() + " is BELOW scaffold top at "
                    + top + "; abandoning stack of " + stack.size() + " entries");
            stack.clear();
            return false;
        }
        class_2680 topState = level.method_8320(top);
        // Air means the block is already gone, so the entry is popped and counted as a success
        // without a break attempt.
        if (topState.method_26215()) {
            // Already air — pop and consider the step done.
            stack.pop();
            QuantumLogger.info("MOBILITY", "pillarDown — scaffold at " + top
                    + " already air; popped (" + stack.size() + " left)");
            return true;
        }
        // The break target is the centre of the top face of the footing block, in the Pos3d form
        // that breakBlockAndCollect takes.
        Pos3d breakPos = new Pos3d(top.method_10263() + 0.5, top.method_10264(), top.method_10260() + 0.5);
        boolean ok = me.breakBlockAndCollect(breakPos);
        if (!ok) {
            QuantumLogger.warn("MOBILITY", "pillarDown — breakBlockAndCollect"
                    + " refused at " + top + "; abandoning descent");
            stack.clear();
            return false;
        }
        stack.pop();
        QuantumLogger.info("MOBILITY", "pillarDown — broke scaffold at " + top
                + " (" + stack.size() + " left in stack)");
        return true;
    }

    /**
     * Estimate how many ticks the entity needs to break the block
     * at {@code at}. Equips the best tool first, then computes
     * {@code ceil(hardness * divisor / toolSpeed)} with divisor 30
     * for the correct tool and 100 otherwise; Efficiency adds
     * {@code level² + 1} to the tool speed.
     *
     * <p>Returns 30 when {@code at} is null, the entity isn't on a
     * server level or the tool speed is not positive, 0 for air, 1
     * for instantly-breakable blocks, and
     * {@code Integer.MAX_VALUE} for indestructible blocks
     * (hardness &lt; 0 like bedrock).
     */
    static int estimatedBreakTicks(FabricCompanionEntity me, Pos3d at) {
        if (at == null) return 30;
        if (!(me.method_73183() instanceof class_3218 sw)) return 30;
        class_2338 pos = class_2338.method_49637(at.x(), at.y(), at.z());
        class_2680 state = sw.method_8320(pos);
        if (state.method_26215()) return 0;
        float hardness = state.method_26214(sw, pos);
        // Negative hardness marks an unbreakable block; MAX_VALUE makes any time budget reject it.
        if (hardness < 0) return Integer.MAX_VALUE;
        if (hardness == 0) return 1;
        // Equip the best tool BEFORE reading the hand speed so the
        // estimate reflects the tool that will actually be used.
        try {
            String blockId = class_7923.field_41175
                    .method_10221(state.method_26204()).toString();
            ToolSelectionOps.equipBestToolFor(me, me.inventoryRaw(), blockId);
        } catch (Throwable t) {
            QuantumLogger.debug("MOBILITY", "estimatedBreakTicks — pre-equip threw: " + t.getMessage());
        }
        class_1799 tool = me.method_6047();
        // An empty hand breaks at speed 1. Example: stone with hardness 1.5 and no correct tool
        // gives ceil(1.5 × 100 / 1) = 150 ticks.
        float toolSpeed = tool.method_7960() ? 1.0f : tool.method_7924(state);
        boolean correctTool = !tool.method_7960() && tool.method_7951(state);
        if (correctTool && !tool.method_7960()) {
            try {
                int effLvl = class_1890.method_8203(me.method_56673().method_30530(class_7924.field_41265)
                        .method_46747(class_1893.field_9131), me);
                // Efficiency adds level² + 1 only for the correct tool. Example: a speed-8 pickaxe
                // with Efficiency II gives 8 + 5 = 13, and stone takes ceil(1.5 × 30 / 13) = 4
                // ticks.
                if (effLvl > 0) toolSpeed += effLvl * effLvl + 1;
            } catch (Throwable ignored) {}
        }
        float divisor = correctTool ? 30.0f : 100.0f;
        if (toolSpeed <= 0) return 30;
        int ticks = (int) Math.ceil(hardness * divisor / toolSpeed);
        // A result under one tick is raised to 1, so a breakable block never reports 0, which is
        // kept for air.
        return Math.max(1, ticks);
    }

}
