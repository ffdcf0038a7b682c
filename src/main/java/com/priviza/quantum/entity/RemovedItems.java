package com.priviza.quantum.entity;

/**
 * Result of removing items from the companion's inventory by name. Carries
 * both the count removed and the item id of the stack matched.
 *
 * <p>{@link #NONE} is the sentinel for nothing removed; {@link #isEmpty()} is
 * true when the count is zero.
 */
public record RemovedItems(int count, String itemId) {

    /**
     * NONE carries a null itemId, so check isEmpty before reading itemId.
     */
    public static final RemovedItems NONE = new RemovedItems(0, null);

    /**
     * Only count decides emptiness; itemId is ignored.
     */
    public boolean isEmpty() { return count == 0; }
}
