/*
 * Holds one block to place, as x, y, z offsets and a block id that must be non-empty.
 */
package com.priviza.quantum.building;

public record BlockPlacement(int x, int y, int z, String blockId) {
    public BlockPlacement {
        if (blockId == null || blockId.isEmpty()) {
            throw new IllegalArgumentException("blockId must be non-empty");
        }
    }
}
