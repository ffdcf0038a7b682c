package com.priviza.quantum.entity;

/**
 * Snapshot of a loose item drop the companion can absorb.
 * Returned by {@link PlatformWorld#findNearestItemDrop}.
 *
 * @param entityId  platform entity id of the drop
 * @param pos       world position of the item drop
 * @param itemId    item id of the dropped stack
 * @param count     stack size in the drop
 */
public record ItemDropRef(int entityId, Pos3d pos, String itemId, int count) {}
