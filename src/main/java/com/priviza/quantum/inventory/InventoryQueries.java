package com.priviza.quantum.inventory;

import com.priviza.quantum.entity.PlatformEntity;

/**
 * Companion-inventory queries, delegating to
 * {@link PlatformEntity#inventoryCountOf}.
 */
public final class InventoryQueries {

    private InventoryQueries() {}

    /**
     * True if {@link PlatformEntity#inventoryCountOf} reports at least one
     * item matching {@code substring}. False for null or blank input.
     */
    public static boolean hasItemMatching(PlatformEntity me, String substring) {
        // The guard means inventoryCountOf is never asked about a null or blank substring, so its
        // handling of those inputs never matters here.
        if (me == null || substring == null || substring.isBlank()) return false;
        return me.inventoryCountOf(substring) > 0;
    }

    /** Count of items matching {@code substring}; 0 for null or blank input. */
    public static int countItemMatching(PlatformEntity me, String substring) {
        // Same guard as hasItemMatching, so the two methods always agree on what counts as no
        // match.
        if (me == null || substring == null || substring.isBlank()) return 0;
        return me.inventoryCountOf(substring);
    }
}
