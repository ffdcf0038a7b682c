/*
 * A fixed set of block categories: seven constants with no fields or methods.
 */
package com.priviza.quantum.data;

public enum BlockType {
    AIR,
    CRAFTING_TABLE,
    FURNACE,
    CHEST,
    LOG,
    ORE,
    OTHER
}
