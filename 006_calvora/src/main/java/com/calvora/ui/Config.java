/*
 * Static settings filled by the static initializer: soft-key codes, a 176 by 208 screen, an
 * enabled flag, a 33 by 33 character cell and a derived scaled width.
 */
package com.calvora.ui;

public class Config {

    public static int baseValue = 0;

    public static int leftSoftKey;

    public static int rightSoftKey;

    public static int screenWidth;

    public static int screenHeight;

    public static boolean enabled;

    public static int charWidth;

    public static int charHeight;

    public static final int[] empty = {};

    public static final int scaledWidth;

    public static final int[] emptyTable = {};

    public static final int[] nested = {37, 42, 7};

    public static final int[] values = {};

    public static int[] data;

    public static int value = 0;

    static {
        leftSoftKey = -6;
        rightSoftKey = -7;

        screenWidth = 176;
        screenHeight = 208;

        enabled = true;

        charWidth = 33;
        charHeight = 33;

        // Must follow the screenWidth assignment, since it reads it: 176 * 5 / 4 = 220.
        scaledWidth = Config.screenWidth * 5 / 4;
    }
}
