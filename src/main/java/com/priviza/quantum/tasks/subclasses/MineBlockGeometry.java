package com.priviza.quantum.tasks.subclasses;

import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.entity.Pos3d;

/**
 * Static geometry helpers for block mining: block-position equality, the
 * nearest cardinal direction and a sampled line-of-sight probe.
 */
final class MineBlockGeometry {

    private MineBlockGeometry() { /* static helper — no instances */ }

    /** True if both positions are non-null and fall in the same block. */
    static boolean samePos(Pos3d a, Pos3d b) {
        if (a == null || b == null) return false;
        // floor, not a cast alone, so negative coordinates land in the right block: -0.5 gives
        // block -1, where a plain cast would give 0.
        int ax = (int) Math.floor(a.x());
        int ay = (int) Math.floor(a.y());
        int az = (int) Math.floor(a.z());
        int bx = (int) Math.floor(b.x());
        int by = (int) Math.floor(b.y());
        int bz = (int) Math.floor(b.z());
        return ax == bx && ay == by && az == bz;
    }

    /** 4-axis nearest cardinal unit step. Picks the axis with the larger
     *  |Δx| vs |Δz| (x on ties) and steps ±1 on that axis. */
    static Pos3d closestCardinal(Pos3d from, Pos3d to) {
        double dx = to.x() - from.x();
        double dz = to.z() - from.z();
        // Example: dx 3 and dz -5 gives (0, 0, -1); equal magnitudes pick x. Identical from and to
        // gives (1, 0, 0). y is ignored.
        if (Math.abs(dx) >= Math.abs(dz)) {
            return new Pos3d(dx >= 0 ? 1.0 : -1.0, 0.0, 0.0);
        }
        return new Pos3d(0.0, 0.0, dz >= 0 ? 1.0 : -1.0);
    }

    /** Returns true iff every block sampled along the ray from the eye
     *  ({@code feet} + 1.5) to the middle height of the {@code target}
     *  block (+0.5) is passable. The ray is sampled in 0.25-block steps;
     *  the target block itself never counts as an occluder. */
    static boolean hasLineOfSight(Pos3d feet, Pos3d target, PlatformWorld world) {
        double fx = feet.x();
        // The eye sits 1.5 above the feet, and the target's y is raised 0.5 to reach its middle; x
        // and z are used as given for both ends.
        double fy = feet.y() + 1.5;
        double fz = feet.z();
        double tx = target.x();
        double ty = target.y() + 0.5;
        double tz = target.z();

        double dx = tx - fx;
        double dy = ty - fy;
        double dz = tz - fz;
        // Integer step count — we step 0.25 blocks along the ray and
        // sample the block containing each point.
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Ends less than 0.001 apart are treated as visible, avoiding a division by a near-zero
        // step count.
        if (dist < 1e-3) return true;

        // Example: a 3-block ray gives 12 steps, sampled at t = 1/12 through 11/12; neither the
        // eye point nor the exact end point is sampled.
        int steps = Math.max(1, (int) Math.ceil(dist / 0.25));
        int targetBx = (int) Math.floor(target.x());
        int targetBy = (int) Math.floor(target.y());
        int targetBz = (int) Math.floor(target.z());

        int prevBx = Integer.MIN_VALUE, prevBy = Integer.MIN_VALUE, prevBz = Integer.MIN_VALUE;
        // Start at step=1 so the first sample is one step past the
        // seeker's eye, not the eye itself.
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            int bx = (int) Math.floor(fx + dx * t);
            int by = (int) Math.floor(fy + dy * t);
            int bz = (int) Math.floor(fz + dz * t);
            // A block already checked on the previous sample is skipped, so each block is queried
            // once per run of samples.
            if (bx == prevBx && by == prevBy && bz == prevBz) continue;
            prevBx = bx; prevBy = by; prevBz = bz;
            if (bx == targetBx && by == targetBy && bz == targetBz) {
                // The target block itself never occludes.
                continue;
            }
            // The query point is the block's horizontal centre at its base height.
            Pos3d sample = new Pos3d(bx + 0.5, by, bz + 0.5);
            if (!world.isPassable(sample)) {
                return false;
            }
        }
        return true;
    }
}
