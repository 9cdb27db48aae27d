/*
 * Shared mutable limits, offsets, flags and tables held as public static state.
 */
package com.calvora.tables;

public class Limits {

    public static int voidValue;

    public static int nullOffset = -0x16;

    public static int longOffset = -0x15;

    public static int gotoLimit = 0x80;

    public static int elseLimit = 0x74;

    public static boolean charFlag = false;

    public static int caseLimit = 0x32;

    public static int byteLimit = 0x64;

    public static final int[] tryLimits = { 0xa0, 0xa0, 0xa0, 0xa0 };

    /**
     * Fixed at class initialization from gotoLimit's initial value: (128 * 5) / 4 = 160, equal to
     * each tryLimits entry; later writes to gotoLimit don't change it.
     */
    public static final int newLimit = (gotoLimit * 5) / 4;

    public static final int[] intTable = {};
    
    public static final int[] forTable = {};

    public static final int[] doTable = {};

    public static int[] ifTable;

    public static boolean enabled;
}
