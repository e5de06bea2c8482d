/*
 * Packs a cell's flags and coordinates into one long. The constructor stores col, row and value as
 * single bytes, getBits reads a byte back, and hasFlag and setFlag test and change single low
 * bits.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

/**
 * One map cell as packed bits: the flags in the low bits, then the col (bits 16..23), the row (bits
 * 24..31) and the cell's value (bits 40..47). occupant is the unit placed on the cell.
 */
public final class MapCell
{
    /** A walker's step lock: set on the cell being left and the one being entered. */
    public static final int FLAG_STEP_LOCK = 1;
    /**
     * The flag constants are bit numbers, not masks: FLAG_ROAD tests bit 2, whose value is 4.
     */
    public static final int FLAG_ROAD = 2;
    public static final int FLAG_PATH_ZONE = 3;
    /** Nothing can walk on or be built on a blocked cell. */
    public static final int FLAG_BLOCKED = 4;
    /** Kept for a unit that is about to be placed. */
    public static final int FLAG_RESERVED = 5;

    long bits;
    public BattleUnit occupant;

    public MapCell(int col, int row, int value) {
        // Each input keeps only its low 8 bits: new MapCell(3, 7, 9) stores 3 at bit 16, 7 at bit
        // 24 and 9 at bit 40, and getBits(24) then gives 7.
        bits = ((long)(col & 0xFF) << 16) | ((long)(row & 0xFF) << 24) | ((long)(value & 0xFF) << 40);
    }

    /**
     * The byte at that shift: 16 gives the col, 24 the row and 40 the cell's value.
     */
    public final int getBits(int shift) {
        return (int)(bits >>> shift) & 0xFF;
    }

    public final boolean hasFlag(int n) {
        return (bits & (1L << n)) != 0;
    }

    public final void setFlag(int n, boolean on) {
        if (on) {
            bits |= 1L << n;
        } else {
            bits &= ~(1L << n);
        }
    }

    public final boolean isReserved() {
        return hasFlag(FLAG_RESERVED);
    }

    public final boolean isWalkable() {
        return !hasFlag(FLAG_BLOCKED);
    }
}
