/*
 * Describes a structure as a name, a description, a bounding size and its block placements, and
 * rejects it on construction unless every size is at least 1 and at least one block is given. A
 * static comparator and sort helper order placements for building.
 */
package com.priviza.quantum.building;

import java.util.List;
import java.util.Objects;

public record Blueprint(
        String name,
        String description,
        int sizeX, int sizeY, int sizeZ,
        List<BlockPlacement> blocks) {

    public Blueprint {
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(blocks, "blocks");
        if (sizeX < 1 || sizeY < 1 || sizeZ < 1) {
            throw new IllegalArgumentException(
                "blueprint '" + name + "' has invalid size: "
                + sizeX + "x" + sizeY + "x" + sizeZ);
        }
        if (blocks.isEmpty()) {
            throw new IllegalArgumentException(
                "blueprint '" + name + "' has no blocks");
        }
        // List.copyOf gives an unmodifiable copy and throws on a null element, so later changes to
        // the caller's list never reach the blueprint.
        blocks = List.copyOf(blocks);
    }

    public int blockCount() { return blocks.size(); }

    // Bottom layer first, then by x, then by z.
    static java.util.Comparator<BlockPlacement> buildOrderComparator() {
        return java.util.Comparator
            .comparingInt(BlockPlacement::y)
            .thenComparingInt(BlockPlacement::x)
            .thenComparingInt(BlockPlacement::z);
    }

    /**
     * Sorts a new list and leaves raw untouched; the sort is stable, so equal positions keep their
     * input order. Example: (1,0,0), (0,1,0), (0,0,0) comes out as (0,0,0), (1,0,0), (0,1,0).
     */
    static List<BlockPlacement> sortForBuild(List<BlockPlacement> raw) {
        java.util.ArrayList<BlockPlacement> sorted = new java.util.ArrayList<>(raw);
        java.util.Collections.sort(sorted, buildOrderComparator());
        return java.util.Collections.unmodifiableList(sorted);
    }
}
