/*
 * Sorts vanilla blocks into BlockType categories and decides which blocks count as natural
 * terrain. It does this purely by reference identity against fixed immutable sets built when the
 * class loads. categorize checks three air blocks first and then walks the category sets in a
 * fixed order, so the first set holding a block decides its type. NATURAL_BLOCKS is kept apart
 * from the category sets: sixteen of the nineteen ORES entries also appear in it, so such a block
 * reports ORE from categorize and true from isNaturalReplaceable at the same time.
 */
package com.priviza.quantum.platform.fabric.v1_21_11.data;

import com.priviza.quantum.data.BlockType;

import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2248;

/**
 * Static block → {@link BlockType} categorizer.
 *
 * <p>Matches blocks by field identity against the vanilla block constants.
 */
public final class BlockCatalog {

    /**
     * The sets below come from Set.of, which throws IllegalArgumentException on a duplicate
     * element, so listing a block twice in one set makes class initialization fail. These sets are
     * unmodifiable and also throw on a null lookup.
     */
    private BlockCatalog() {}

    /** Blocks categorized as {@link BlockType#CRAFTING_TABLE}. */
    public static final Set<class_2248> CRAFTING_TABLES = Set.of(
        class_2246.field_9980
    );

    /** Blocks categorized as {@link BlockType#FURNACE}. */
    public static final Set<class_2248> FURNACES = Set.of(
        class_2246.field_10181,
        class_2246.field_16333,
        class_2246.field_16334
    );

    /** Container blocks categorized as {@link BlockType#CHEST}. */
    public static final Set<class_2248> CHESTS = Set.of(
        class_2246.field_10034,
        class_2246.field_10380,
        class_2246.field_16328,
        class_2246.field_10443,
        class_2246.field_10603,
        class_2246.field_10199,
        class_2246.field_10407,
        class_2246.field_10063,
        class_2246.field_10203,
        class_2246.field_10600,
        class_2246.field_10275,
        class_2246.field_10051,
        class_2246.field_10140,
        class_2246.field_10320,
        class_2246.field_10532,
        class_2246.field_10268,
        class_2246.field_10605,
        class_2246.field_10373,
        class_2246.field_10055,
        class_2246.field_10068,
        class_2246.field_10371
    );

    /** Log / stem blocks categorized as {@link BlockType#LOG}. */
    public static final Set<class_2248> LOGS = Set.of(
        class_2246.field_10431,
        class_2246.field_10511,
        class_2246.field_10037,
        class_2246.field_10306,
        class_2246.field_10533,
        class_2246.field_10010,
        class_2246.field_37545,
        class_2246.field_42729,
        class_2246.field_54715,
        class_2246.field_10126,
        class_2246.field_10307,
        class_2246.field_10155,
        class_2246.field_10303,
        class_2246.field_9999,
        class_2246.field_10178,
        class_2246.field_37549,
        class_2246.field_42733,
        class_2246.field_54734,
        class_2246.field_10519,
        class_2246.field_10436,
        class_2246.field_10366,
        class_2246.field_10254,
        class_2246.field_10622,
        class_2246.field_10244,
        class_2246.field_42732,
        class_2246.field_37548,
        class_2246.field_54716,
        class_2246.field_22118,
        class_2246.field_22111
    );

    /** Ore blocks categorized as {@link BlockType#ORE}. */
    public static final Set<class_2248> ORES = Set.of(
        class_2246.field_10442,
        class_2246.field_29029,
        class_2246.field_10212,
        class_2246.field_29027,
        class_2246.field_10571,
        class_2246.field_29026,
        class_2246.field_10418,
        class_2246.field_29219,
        class_2246.field_22109,
        class_2246.field_27120,
        class_2246.field_29221,
        class_2246.field_10090,
        class_2246.field_29028,
        class_2246.field_10080,
        class_2246.field_29030,
        class_2246.field_10013,
        class_2246.field_29220,
        class_2246.field_23077,
        class_2246.field_10213
    );

    /**
     * Blocks treated as natural terrain (or empty / fluid) that may be
     * replaced by placement and that surface scans stop on.
     */
    public static final Set<class_2248> NATURAL_BLOCKS = Set.of(
        class_2246.field_10124, class_2246.field_10543, class_2246.field_10382,
        class_2246.field_10164, class_2246.field_9987, class_2246.field_10219,
        class_2246.field_10566, class_2246.field_10340, class_2246.field_28888,
        class_2246.field_10255, class_2246.field_10102, class_2246.field_10534,
        class_2246.field_10460, class_2246.field_10477, class_2246.field_10491,
        class_2246.field_10295, class_2246.field_10214, class_2246.field_10479,
        class_2246.field_10112, class_2246.field_10313, class_2246.field_10428,
        class_2246.field_10376, class_2246.field_10238, class_2246.field_10515,
        class_2246.field_10471, class_2246.field_10114, class_2246.field_22090,
        class_2246.field_22091, class_2246.field_23869, class_2246.field_28049,
        class_2246.field_27114, class_2246.field_27165, class_2246.field_10474,
        class_2246.field_10508, class_2246.field_10115, class_2246.field_10182,
        class_2246.field_10449, class_2246.field_10086, class_2246.field_10226,
        class_2246.field_10573, class_2246.field_10270, class_2246.field_10048,
        class_2246.field_10156, class_2246.field_10315, class_2246.field_10554,
        class_2246.field_9995, class_2246.field_10548, class_2246.field_10418,
        class_2246.field_10212, class_2246.field_27120, class_2246.field_10571,
        class_2246.field_10080, class_2246.field_10090, class_2246.field_10442,
        class_2246.field_10013, class_2246.field_29219, class_2246.field_29027,
        class_2246.field_29221, class_2246.field_29026, class_2246.field_29030,
        class_2246.field_29028, class_2246.field_29029, class_2246.field_29220
    );

    /**
     * True if the block is in {@link #NATURAL_BLOCKS}.
     */
    public static boolean isNaturalReplaceable(class_2248 b) {
        // The null check is required: contains(null) on a Set.of set throws NullPointerException,
        // so a null block returns false here instead.
        return b != null && NATURAL_BLOCKS.contains(b);
    }

    /**
     * Maps a block to its {@link BlockType}; null and the air variants map to
     * {@link BlockType#AIR}, unlisted blocks to {@link BlockType#OTHER}.
     */
    public static BlockType categorize(class_2248 b) {
        // Three blocks are treated as air by identity before any set lookup, and the null test
        // here also keeps null away from contains. Only the first two of the three are in
        // NATURAL_BLOCKS, so the third maps to AIR yet isNaturalReplaceable returns false for it.
        if (b == null || b == class_2246.field_10124 || b == class_2246.field_10543 || b == class_2246.field_10243) {
            return BlockType.AIR;
        }
        // The sets are tested in this order and the first hit returns. If a block were ever added
        // to two category sets, the earlier one would win, for example CRAFTING_TABLES over LOGS.
        if (CRAFTING_TABLES.contains(b)) return BlockType.CRAFTING_TABLE;
        if (FURNACES.contains(b))        return BlockType.FURNACE;
        if (CHESTS.contains(b))          return BlockType.CHEST;
        if (LOGS.contains(b))            return BlockType.LOG;
        if (ORES.contains(b))            return BlockType.ORE;
        // Anything that is not one of the three air blocks and is in no category set ends up here,
        // including every NATURAL_BLOCKS entry that is not also in ORES.
        return BlockType.OTHER;
    }
}
