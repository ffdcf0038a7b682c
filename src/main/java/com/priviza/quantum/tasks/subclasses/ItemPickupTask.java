package com.priviza.quantum.tasks.subclasses;

import com.priviza.quantum.core.QuantumLogger;
import com.priviza.quantum.entity.ItemDropRef;
import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.Task;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;

import java.util.Locale;
import java.util.Optional;

/**
 * "Pick up dropped item" action.
 *
 * <p>Serial scan-and-collect loop:</p>
 *
 * <ol>
 *   <li><b>Scan:</b> find the nearest drop whose item matches the requested
 *       substring within {@link #SCAN_RADIUS}; if there is none, fail
 *       immediately instead of waiting for one to appear.</li>
 *   <li><b>Walk:</b> move toward the drop until within {@link #PICKUP_DIST}.</li>
 *   <li><b>Absorb:</b> stop, look at the drop and absorb it into inventory. If
 *       absorb returns 0 (drop gone or inventory full), re-scan.</li>
 *   <li><b>Re-scan:</b> after each absorb, scan again for the next drop.</li>
 *   <li><b>Success:</b> when {@code absorbed >= targetCount}.</li>
 * </ol>
 */
public final class ItemPickupTask extends Task {

    /** Scan radius (blocks) for matching drops. */
    private static final int SCAN_RADIUS = 12;

    /** Within this distance of the drop, absorb it instead of walking. */
    private static final double PICKUP_DIST = 1.6;

    /** Walk speed toward drops. */
    private static final double NAV_SPEED = 1.0;

    /**
     * Already lowercased and trimmed; it is passed as is to findNearestItemDrop and shown in every
     * message.
     */
    private final String itemSubstring;
    /**
     * Always at least 1, so an item is always sought before success.
     */
    private final int targetCount;
    /**
     * Counts items, not drops: one absorb may add a whole stack, so it can exceed targetCount.
     */
    private int absorbed = 0;
    /**
     * Null means the next tick scans; it is cleared after every absorb attempt, so the nearest
     * drop is chosen anew each time.
     */
    private ItemDropRef currentTarget = null;

    public ItemPickupTask(String itemSubstring, int targetCount) {
        // Normalise the substring; always aim for at least one item.
        this.itemSubstring = itemSubstring == null ? "" : itemSubstring.toLowerCase(Locale.ROOT).trim();
        this.targetCount = Math.max(1, targetCount);
    }

    @Override
    protected void onStart(TaskContext ctx) {
        QuantumLogger.info("PICKUP_TASK", "onStart — target=" + targetCount + " of '" + itemSubstring + "' (scan radius=" + SCAN_RADIUS + ")");
    }

    @Override
    protected TaskStatus onTick(TaskContext ctx) {
        PlatformEntity me = ctx.companion();
        if (!me.method_5805()) {
            return TaskStatus.CANCELLED;
        }

        // (1) SUCCESS — target count absorbed. Checked at top of tick so a
        //     successful absorb on the previous tick terminates immediately.
        if (absorbed >= targetCount) {
            QuantumLogger.info("PICKUP_TASK", "SUCCESS — absorbed " + absorbed + "/" + targetCount + " of '" + itemSubstring + "'");
            return TaskStatus.SUCCESS;
        }

        PlatformWorld world = ctx.world();

        // (2) Scan for the current target if we don't have one.
        if (currentTarget == null) {
            Optional<ItemDropRef> next = world.findNearestItemDrop(itemSubstring, me.pos3d(), SCAN_RADIUS);
            // No waiting: if no match is in range, even after some items were taken, the task
            // fails at once and the failure message reports the partial count.
            if (next.isEmpty()) {
                QuantumLogger.warn("PICKUP_TASK", "FAILED — no '" + itemSubstring + "' drops within radius "
                    + SCAN_RADIUS + " of Quantum at " + me.pos3d() + " after " + absorbed + "/" + targetCount + " absorbed");
                return TaskStatus.FAILED;
            }
            currentTarget = next.get();
            QuantumLogger.info("PICKUP_TASK", "New target #" + (absorbed + 1) + "/" + targetCount
                + " entityId=" + currentTarget.entityId() + " at " + currentTarget.pos()
                + " (item=" + currentTarget.itemId() + " stack=" + currentTarget.count() + ")");
        }

        // (3) Walk toward the target while farther than PICKUP_DIST.
        double dist = distance(me.pos3d(), currentTarget.pos());
        // Distance is 3D, so a drop one block below and one block over (about 1.41) is already in
        // range.
        if (dist > PICKUP_DIST) {
            // moveTo is reissued every tick while walking, so a drop that moves is followed to its
            // current reported position.
            me.moveTo(currentTarget.pos(), NAV_SPEED);
            return TaskStatus.RUNNING;
        }

        // (4) Within pickup range — stop, look at the drop, absorb it, then re-scan.
        me.stopMoving();
        me.lookAt(currentTarget.pos());
        int taken = world.absorbItemDrop(currentTarget.entityId(), me);
        // A 0 result does not fail the task; the next scan may pick the same drop again if it
        // still exists, in which case this repeats until maxTicks ends it.
        if (taken == 0) {
            // Absorb refused — target already gone or inventory full.
            QuantumLogger.info("PICKUP_TASK", "absorb returned 0 for entityId=" + currentTarget.entityId()
                + " — entity gone or inventory full; re-scan");
            currentTarget = null;
            return TaskStatus.RUNNING;
        }
        absorbed += taken;
        QuantumLogger.info("PICKUP_TASK", "Absorbed " + taken + " of '" + itemSubstring + "' (" + absorbed + "/" + targetCount + ")");
        currentTarget = null;  // next tick re-scans the drop list
        return TaskStatus.RUNNING;
    }

    @Override
    protected void onStop(TaskContext ctx) {
        // Terminal cleanup. Release the path follower so the next task starts clean.
        QuantumLogger.info("PICKUP_TASK", "onStop status=" + status() + " absorbed=" + absorbed + "/" + targetCount + " ticksRun=" + ticksRun());
        ctx.companion().stopMoving();
    }

    @Override
    public long maxTicks() {
        // ~100 ticks per item plus a 600-tick buffer, capped at 3600 ticks.
        long est = targetCount * 100L + 600L;
        return Math.min(est, 3600L);
    }

    @Override
    public String description() {
        return "Pick up " + targetCount + " " + itemSubstring;
    }

    @Override
    public String getFailureMessage() {
        // absorbed of 0 means nothing was taken, as opposed to a partial pickup.
        if (absorbed == 0) return "I don't see any " + itemSubstring + " on the ground.";
        return "I only picked up " + absorbed + " " + itemSubstring + ".";
    }

    @Override
    public String getSuccessMessage() {
        return "Picked up " + absorbed + " " + itemSubstring + ".";
    }

    @Override
    public String getStartMessage() {
        return "Getting it.";
    }

    private static double distance(Pos3d a, Pos3d b) {
        double dx = a.x() - b.x();
        double dy = a.y() - b.y();
        double dz = a.z() - b.z();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
