/*
 * Runs a two-phase enemy that drifts in, fires timed volleys of shot patterns while swaying across
 * the field, and changes behaviour once its health drops below 450000. The static tables hold
 * outlines, shot patterns and five-value hitbox rows, and a few pattern offsets shrink on displays
 * narrower than 176. update advances a switch on the inherited state and stateTime, and fireShots
 * draws on the pattern tables. checkCrash sets crashed and the crash position, and state 5 later
 * sets landed and showCrashParts. draw reads these flags to choose between the intact body and
 * base, the sinking base, the debris and the explosion.
 */
package com.calvora.game.enemy;

import javax.microedition.lcdui.Graphics;
import com.calvora.game.GameConfig;
import com.calvora.game.GameScreen;
import com.calvora.utility.MathUtil;

/**
 * Relies on inherited fields it never declares: speed, health, state, stateTime, outline,
 * hitWidth, hitHeight, phaseTime, endTime, sequenceStep, shotTable, emitter, frameCounter and
 * blinkPeriod. The methods below read and overwrite these directly, so their meaning is shared
 * with Enemy.
 */
public class SkiJumper extends Enemy {

    /**
     * Subtracted from the second parameter of most stateTable rows, which lowers that value on
     * narrow displays. Example: pattern 0 holds -1100 on wide screens and -1100 - 3000 = -4100 on
     * a 128-high display narrower than 176.
     */
    private static final int heightBase;
    /**
     * Reduces only the first parameter of patterns 15 and 16: on narrow displays 3500 - 700 =
     * 2800, and -2800 for the mirrored pattern.
     */
    private static final int widthBase;
    /**
     * Subtracted only from the second parameter of patterns 15 and 16, giving 2200 - 300 = 1900 on
     * narrow displays.
     */
    private static final int heightTrim;

    // Offsets that pull the patterns in on small displays
    static {
        // Must stay before stateTable in the source, because that table's initializer reads these
        // blank finals and Java runs static initializers in textual order. Each branch assigns all
        // three finals exactly once. Narrow displays taller than 128 get 2000, and those 128 or
        // shorter get 3000.
        if (GameConfig.displayWidth < 176) {
            if (GameConfig.displayHeight > 128) {
                heightBase = 2000;
            } else {
                heightBase = 3000;
            }
            widthBase = 700;
            heightTrim = 300;
        } else {
            // Displays at least 176 wide use the pattern values exactly as written in the table.
            heightBase = 0;
            widthBase = 0;
            heightTrim = 0;
        }
    }

    private static final int[][] standingOutline = new int[][]{
            {-1, -17},
            {-22, -24},
            {-25, -33},
            {-50, -33},
            {-52, -27},
            {-69, -12},
            {-70, -1},
            {-62, 7},
            {-25, 9},
            {-4, 35},
            {6, 35},
            {23, 10},
            {61, 8},
            {69, 0},
            {69, -10},
            {54, -26},
            {50, -32},
            {24, -33},
            {21, -24}
    };
    /**
     * List of (x, y) offset pairs handed to Enemy by the constructor. It stays the active outline
     * until state 5 replaces it with landingOutline.
     */
    private static final int[][] jumpOutline = new int[][]{
            {-1, -17},
            {-25, -28},
            {-39, -26},
            {-55, -9},
            {-55, 0},
            {-42, 6},
            {-18, 7},
            {0, 28},
            {21, 6},
            {48, 5},
            {53, 0},
            {53, -8},
            {34, -27},
            {24, -28}
    };
    private static final int[][] crouchOutline = new int[][]{
            {-1, -17},
            {-19, -20},
            {-24, -28},
            {-32, -29},
            {-40, -15},
            {-40, -5},
            {-6, 17},
            {0, 28},
            {7, 16},
            {39, -4},
            {40, -17},
            {32, -28},
            {25, -27},
            {20, -22}
    };
    /**
     * Smaller point list installed on the first tick of state 5. At the same time the hit size
     * becomes 66 by 46, the frame size draw uses for the body alone after the crash.
     */
    private static final int[][] landingOutline = new int[][]{
            {-1, -10},
            {-22, -22},
            {-32, -14},
            {-32, -4},
            {-17, 10},
            {-7, 12},
            {1, 23},
            {11, 11},
            {18, 9},
            {32, -4},
            {32, -13},
            {22, -22}
    };

    // Shot patterns used by fireShots: a parameter row, then the angles in degrees
    private static final int[][][] stateTable = new int[][][]{
            //0
            new int[][]{
                    {3 * 1000, -11 * 100 - heightBase, 0, 370, 0, 0, 13, 12, 0},
                    {30, 150, 270}
            },
            new int[][]{
                    {3 * 1000, -11 * 100 - heightBase, 10, 370, 0, 0, 13, 12, 0},
                    {35, 155, 275}
            },
            new int[][]{
                    {3 * 1000, -11 * 100 - heightBase, -10, 370, 0, 0, 13, 12, 0},
                    {25, 145, 265}
            },

            //3
            new int[][]{
                    {-3 * 1000, -11 * 100 - heightBase, 0, 370, 0, 0, 13, 12, 0},
                    {30, 150, 270}
            },
            new int[][]{
                    {-3 * 1000, -11 * 100 - heightBase, 10, 370, 0, 0, 13, 12, 0},
                    {35, 155, 275}
            },
            new int[][]{
                    {-3 * 1000, -11 * 100 - heightBase, -10, 370, 0, 0, 13, 12, 0},
                    {25, 145, 265}
            },

            //6
            new int[][]{
                    {3 * 1000, -11 * 100 - heightBase, 0, 500, 1, 0, 4, 4, 1},
                    {0, 36, 36 * 2, 36 * 3, 36 * 4, 36 * 5, 36 * 6, 36 * 7, 36 * 8, 36 * 9}
            },
            new int[][]{
                    {-3 * 1000, -11 * 100 - heightBase, 0, 500, 1, 0, 4, 4, 1},
                    {0, 36, 36 * 2, 36 * 3, 36 * 4, 36 * 5, 36 * 6, 36 * 7, 36 * 8, 36 * 9}
            },
            new int[][]{
                    {3 * 1000, -11 * 100 - heightBase, 0, 500, 1, 0, 4, 4, 1},
                    {18, 18 + 36, 18 + 36 * 2, 18 + 36 * 3, 18 + 36 * 4, 18 + 36 * 5, 18 + 36 * 6, 18 + 36 * 7, 18 + 36 * 8, 18 + 36 * 9}
            },
            new int[][]{
                    {-3 * 1000, -11 * 100 - heightBase, 0, 500, 1, 0, 4, 4, 1},
                    {18, 18 + 36, 18 + 36 * 2, 18 + 36 * 3, 18 + 36 * 4, 18 + 36 * 5, 18 + 36 * 6, 18 + 36 * 7, 18 + 36 * 8, 18 + 36 * 9}
            },

            //10
            new int[][]{
                    {0, -10 * 100 - heightBase, 30, 210, 0, 1, 1, 1, 1, 300, 150},
                    {0, 30, 30 * 2, 30 * 3, 30 * 4, 30 * 5, 30 * 6, 30 * 7, 30 * 8, 30 * 9, 30 * 10, 30 * 11}
            },
            new int[][]{
                    {0, -10 * 100 - heightBase, 30, 210, 0, 1, 1, 1, 1, -300, 150},
                    {0, 30, 30 * 2, 30 * 3, 30 * 4, 30 * 5, 30 * 6, 30 * 7, 30 * 8, 30 * 9, 30 * 10, 30 * 11}
            },
            new int[][]{
                    {0, -10 * 100 - heightBase, 30, 210, 0, 1, 1, 1, 1, 100, 350},
                    {0, 30, 30 * 2, 30 * 3, 30 * 4, 30 * 5, 30 * 6, 30 * 7, 30 * 8, 30 * 9, 30 * 10, 30 * 11}
            },
            new int[][]{
                    {0, -10 * 100 - heightBase, 30, 210, 0, 1, 1, 1, 1, -100, 350},
                    {0, 30, 30 * 2, 30 * 3, 30 * 4, 30 * 5, 30 * 6, 30 * 7, 30 * 8, 30 * 9, 30 * 10, 30 * 11}
            },
            new int[][]{
                    {0, -10 * 100 - heightBase, 30, 210, 0, 1, 1, 1, 1, 0, 350},
                    {0, 30, 30 * 2, 30 * 3, 30 * 4, 30 * 5, 30 * 6, 30 * 7, 30 * 8, 30 * 9, 30 * 10, 30 * 11}
            },

            //15
            new int[][]{
                    {35 * 100 - widthBase, 22 * 100 - heightTrim, 0, 100, 1, 0, 3, 10, 0, 0, 600},
                    {0, 90 - 30, 180 - 60, 270 - 90}
            },
            new int[][]{
                    {-(35 * 100 - widthBase), 22 * 100 - heightTrim, 0, 100, 1, 0, 3, 10, 0, 0, 600},
                    {0, 90 - 30, 180 - 60, 270 - 90}
            },

            //17
            new int[][]{
                    {0, -10 * 100 - heightBase, 0, 300, 0, 0, 1, 1, 0, 0, 450},
                    {0, 30, 30 * 2, 30 * 3, 30 * 4, 30 * 5, 30 * 6, 30 * 7, 30 * 8, 30 * 9, 30 * 10, 30 * 11}
            },
            new int[][]{
                    {0, -10 * 100 - heightBase, 0, 350, 0, 0, 1, 1, 0, 0, 550},
                    {0, 30, 30 * 2, 30 * 3, 30 * 4, 30 * 5, 30 * 6, 30 * 7, 30 * 8, 30 * 9, 30 * 10, 30 * 11}
            },
            new int[][]{
                    {0, -10 * 100 - heightBase, 0, 400, 0, 0, 1, 1, 0, 0, 650},
                    {0, 30, 30 * 2, 30 * 3, 30 * 4, 30 * 5, 30 * 6, 30 * 7, 30 * 8, 30 * 9, 30 * 10, 30 * 11}
            },

            //20
            new int[][]{
                    {12 * 100, 20 * 100 - heightBase, 0, 600, 0, 0, 2, 6, 0, 0, 0},
                    {90 - 3, 90, 90 + 3}
            },
            new int[][]{
                    {-12 * 100, 20 * 100 - heightBase, 0, 600, 0, 0, 2, 6, 0, 0, 0},
                    {90 - 3, 90, 90 + 3}
            },
            //22
            new int[][]{
                    {0, -10 * 100 - heightBase, 30, 600, 0, 1, 1, 1, 1},
                    {0, 30, 30 * 2, 30 * 3, 30 * 4, 30 * 5, 30 * 6, 30 * 7, 30 * 8, 30 * 9, 30 * 10, 30 * 11}
            },
            new int[][]{
                    {0, -10 * 100 - heightBase, 30, 600, 0, 1, 1, 1, 1},
                    {15, 45, 75, 105, 135, 165, 195, 225, 255, 285, 315, 345}
            },

            //24
            new int[][]{
                    {-3 * 1000, -11 * 100 - heightBase, 0, 500, 0, 0, 12, 3, 1},
                    {30, 0, -30}
            },
            new int[][]{
                    {-3 * 1000, -11 * 100 - heightBase, 0, 500, 0, 0, 12, 2, 1},
                    {15, -15}
            },
            //26
            new int[][]{
                    {3 * 1000, -11 * 100 - heightBase, 0, 500, 0, 0, 12, 3, 1},
                    {30, 0, -30}
            },
            new int[][]{
                    {3 * 1000, -11 * 100 - heightBase, 0, 500, 0, 0, 12, 2, 1},
                    {15, -15}
            }
    };

    /**
     * Passed to Enemy at construction. Every non-empty entry is a list of five-value rows, and the
     * empty entries only hold their index, so an entry must not be removed without shifting every
     * later index.
     */
    private static final int[][][] hitboxes = new int[][][]{
            //0
            new int[][]{
                    {-32, -8, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //6
            new int[][]{
                    {33, -3, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //12
            new int[][]{
                    {-15, 2, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            {},
            //19
            new int[][]{
                    {31, -33, 314, 300, 0},
                    {36, -15, 338, 300, 0},
                    {13, -11, 320, 300, 0},
                    {26, -23, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //25
            new int[][]{
                    {-39, -15, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //31
            new int[][]{
                    {8, 9, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //37
            new int[][]{
                    {48, -13, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //43
            new int[][]{
                    {-27, -8, 197, 300, 0},
                    {-37, 9, 167, 300, 0},
                    {-12, 7, 150, 300, 0},
                    {-22, 2, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            {},
            //50
            new int[][]{
                    {18, -11, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //56
            new int[][]{
                    {-42, -13, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //62
            new int[][]{
                    {-7, 7, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //68
            new int[][]{
                    {36, -30, 321, 300, 0},
                    {53, -11, 349, 300, 0},
                    {31, -13, 338, 300, 0},
                    {43, -18, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //74
            new int[][]{
                    {-19, -15, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //80
            new int[][]{
                    {21, -3, 352, 300, 0},
                    {-2, 9, 103, 300, 0},
                    {18, 17, 44, 300, 0},
                    {16, 7, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //86
            new int[][]{
                    {-50, -18, 200, 300, 0},
                    {-59, -1, 181, 300, 0},
                    {-35, 2, 177, 300, 0},
                    {-47, -6, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //92
            new int[][]{
                    {21, -33, 303, 300, 0},
                    {36, -25, 326, 300, 0},
                    {13, -16, 310, 300, 0},
                    {23, -25, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //98
            new int[][]{
                    {-39, 2, 178, 300, 0},
                    {-19, 9, 155, 300, 0},
                    {-21, -13, 212, 300, 0},
                    {-24, -5, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //104
            new int[][]{
                    {41, -1, 359, 300, 0},
                    {23, 17, 37, 300, 0},
                    {16, -5, 343, 300, 0},
                    {30, 4, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //110
            new int[][]{
                    {-64, -20, 198, 300, 0},
                    {-49, -35, 216, 300, 0},
                    {-42, -8, 191, 300, 0},
                    {-44, -20, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //116
            new int[][]{
                    {-16, 12, 144, 300, 0},
                    {9, 27, 72, 300, 0},
                    {9, 0, 0, 300, 0},
                    {1, 10, 0, 0, 2},

                    {36, -35, 316, 300, 0},
                    {58, -13, 348, 300, 0},
                    {34, -3, 355, 300, 0},
                    {43, -20, 0, 0, 2},

                    {-24, -18, 217, 300, 0},
                    {-49, -1, 182, 300, 0},
                    {-19, 7, 160, 300, 0},
                    {-25, 0, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            //134
            new int[][]{
                    {28, 14, 27, 300, 0},
                    {9, -6, 327, 300, 0},
                    {41, -13, 343, 300, 0},
                    {28, 0, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //140
            new int[][]{
                    {-54, -25, 205, 300, 0},
                    {-34, -16, 206, 300, 0},
                    {-59, 0, 180, 300, 0},
                    {-52, -10, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //146
            new int[][]{
                    {51, -8, 0, 0, 2}
            }
    };

    /**
     * Uses the same five-value row layout as hitboxes. It replaces shotTable when state 5 ends, in
     * the same step that sets phaseTime to 109 and endTime to 139.
     */
    private static final int[][][] jumpHitboxes = new int[][][]{
            //0
            new int[][]{
                    {-14, 1, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //6
            new int[][]{
                    {11, 6, 0, 0, 2}
            },
            //7
            new int[][]{
                    {-19, -12, 0, 0, 2}
            },
            {},
            //9
            new int[][]{
                    {-4, 12, 0, 0, 2}
            },
            {},
            {},
            //12
            new int[][]{
                    {-32, -14, 204, 300, 0},
                    {-50, -2, 183, 300, 0},
                    {-47, 13, 165, 300, 0},
                    {-32, 28, 139, 300, 0},
                    {-15, 16, 134, 300, 0},
                    {-7, -6, 221, 300, 0},
                    {-25, -4, 0, 0, 2},
                    {-39, 3, 0, 0, 2},
                    {-30, 16, 0, 0, 2},
                    {-15, 4, 0, 0, 2}
            },
            {},
            {},
            {},
            //16
            new int[][]{
                    {1, -5, 0, 0, 2}
            },
            {},
            {},
            //19
            new int[][]{
                    {15, 4, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            //24
            new int[][]{
                    {-2, -6, 252, 300, 0},
                    {-12, 9, 144, 300, 0},
                    {0, 28, 90, 300, 0},
                    {23, 24, 47, 300, 0},
                    {30, 11, 21, 300, 0},
                    {21, -9, 337, 300, 0},
                    {18, 8, 0, 0, 2},
                    {1, 11, 0, 0, 2},
                    {13, 24, 0, 0, 2},
                    {11, -2, 0, 0, 2}
            },
            //25
            new int[][]{
                    {28, -21, 0, 0, 2}
            },
            {},
            {},
            //28
            new int[][]{
                    {-17, 10, 0, 0, 2}
            },
            {},
            {},
            //31
            new int[][]{
                    {-22, -5, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            //36
            new int[][]{
                    {-24, -39, 239, 300, 0},
                    {-44, -29, 214, 300, 0},
                    {-47, -9, 191, 300, 0},
                    {-32, 9, 165, 300, 0},
                    {-10, -4, 202, 300, 0},
                    {-5, -29, 261, 300, 0},
                    {-14, -19, 0, 0, 2},
                    {-22, -29, 0, 0, 2},
                    {-37, -19, 0, 0, 2},
                    {-27, -7, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //42
            new int[][]{
                    {-16, -8, 0, 0, 2}
            },
            {},
            {},
            //45
            new int[][]{
                    {6, 1, 0, 0, 2}
            },
            {},
            {},
            //48
            new int[][]{
                    {16, -5, 0, 0, 2}
            },
            {},
            {},
            {},
            //52
            new int[][]{
                    {33, -29, 319, 300, 0},
                    {3, -21, 279, 300, 0},
                    {-5, -2, 202, 300, 0},
                    {16, 18, 49, 300, 0},
                    {38, 4, 7, 300, 0},
                    {43, -16, 340, 300, 0},
                    {31, -14, 0, 0, 2},
                    {28, 1, 0, 0, 2},
                    {10, -4, 0, 0, 2},
                    {15, -19, 0, 0, 2}
            },
            {},
            {},
            //55
            new int[][]{
                    {-24, -15, 0, 0, 2}
            },
            {},
            {},
            //58
            new int[][]{
                    {-27, -6, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //64
            new int[][]{
                    {-17, -29, 240, 300, 0},
                    {-44, -17, 202, 300, 0},
                    {-44, 6, 173, 300, 0},
                    {-25, 21, 140, 300, 0},
                    {-2, 9, 103, 300, 0},
                    {0, -14, 270, 300, 0},
                    {-14, -16, 0, 0, 2},
                    {-29, -9, 0, 0, 2},
                    {-22, 6, 0, 0, 2},
                    {-10, -1, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            //72
            new int[][]{
                    {6, -5, 0, 0, 2}
            },
            {},
            {},
            //75
            new int[][]{
                    {18, 0, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            //80
            new int[][]{
                    {23, -21, 318, 400, 2},
                    {38, -19, 334, 450, 2},
                    {38, -7, 350, 400, 2},
                    {18, -9, 334, 300, 2},
                    {28, -34, 310, 620, 2},
                    {43, -29, 327, 600, 2},
                    {53, -16, 344, 560, 2},

                    {-17, -56, 254, 1500, 0},
                    {-29, -39, 234, 1300, 0},
                    {-29, -19, 214, 900, 0},
                    {-24, 1, 178, 800, 0},
                    {-12, 18, 124, 900, 0},
                    {10, 33, 74, 1300, 0},
                    {31, 39, 52, 1500, 0},
                    {40, 21, 28, 1300, 0},
                    {40, -1, 359, 900, 0},
                    {33, -24, 324, 800, 0},
                    {21, -44, 296, 800, 0},
                    {3, -56, 274, 900, 0},
                    {-2, 26, 95, 900, 0}
            },
            //81
            new int[][]{
                    {-17, -17, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //87
            new int[][]{
                    {-10, 10, 0, 0, 2},
            },
            {},
            //89
            new int[][]{
                    {-32, -26, 0, 0, 2},
            },
            {},
            //91
            new int[][]{
                    {-19, -9, 206, 300, 2},
                    {-22, -19, 221, 400, 2},
                    {-34, -9, 195, 420, 2},
                    {-34, -34, 226, 600, 2},
                    {-49, -24, 207, 580, 2},
                    {-22, -36, 239, 540, 2},
                    {-44, -8, 195, 520, 2},

                    {16, -44, 290, 1500, 0},
                    {23, -31, 307, 1300, 0},
                    {25, -12, 335, 1000, 0},
                    {18, 6, 19, 900, 0},
                    {6, 21, 75, 900, 0},
                    {-7, 31, 103, 1100, 0},
                    {-32, 36, 132, 1500, 0},
                    {-39, 19, 155, 1400, 0},
                    {-37, -1, 182, 1100, 0},
                    {-32, -19, 211, 900, 0},
                    {-20, -34, 240, 1000, 0},
                    {-2, -44, 268, 1200, 0},
                    {-17, 33, 118, 1300, 0},
                    {23, -6, 346, 1000, 0},
                    {11, 13, 50, 900, 0}
            },
            {},
            //93
            new int[][]{
                    {16, -14, 0, 0, 2}
            },
            {},
            //95
            new int[][]{
                    {1, -1, 0, 0, 2}
            },
            {},
            {},
            {},
            {},
            {},
            //101
            new int[][]{
                    {28, -16, 0, 0, 2}
            },
            //102
            new int[][]{
                    {1, -31, 272, 1500, 1},
                    {-19, -24, 232, 1300, 1},
                    {-34, -14, 203, 1100, 1},
                    {-44, -2, 183, 1000, 1},
                    {-37, 14, 160, 1100, 1},
                    {-17, 24, 126, 1300, 1},
                    {1, 36, 89, 1500, 1},
                    {20, 23, 42, 1300, 1},
                    {35, 11, 18, 1100, 1},
                    {45, -4, 355, 1000, 1},
                    {36, -21, 330, 1100, 1},
                    {16, -29, 299, 1300, 1}
            },
            //103
            new int[][]{
                    {18, -6, 342, 300, 2},
                    {8, 13, 59, 300, 2},
                    {-12, -16, 234, 300, 2},
                    {-12, 8, 147, 300, 2},
                    {-29, -4, 188, 300, 2},
                    {33, -1, 359, 300, 2},
                    {8, -29, 286, 300, 2}
            },
            {},
            {},
            //106
            new int[][]{
                    {23, -16, 0, 0, 2},
                    {26, -1, 0, 0, 2},
                    {8, 13, 0, 0, 2},
                    {-29, 4, 0, 0, 2},
                    {-10, -26, 0, 0, 2},
                    {-12, -2, 0, 0, 2},

                    {53, -12, 348, 300, 2},
                    {-64, 1, 180, 300, 2},
                    {26, 29, 49, 300, 2},
                    {23, -49, 296, 300, 2},

                    {-2, -51, 268, 2000, 0},
                    {-22, -44, 244, 2000, 0},
                    {-37, -34, 223, 2000, 0},
                    {-49, -19, 202, 2000, 0},
                    {-54, 1, 179, 2000, 0},
                    {-45, 16, 161, 2000, 0},
                    {-32, 31, 136, 2000, 0},
                    {-17, 41, 113, 2000, 0},
                    {0, 46, 90, 2000, 0},
                    {20, 36, 61, 2000, 0},
                    {38, 21, 29, 2000, 0},
                    {48, 4, 5, 2000, 0},
                    {51, -11, 348, 2000, 0},
                    {31, -44, 306, 2000, 0},
                    {43, -34, 322, 2000, 0},
                    {16, -48, 287, 2000, 0}
            },
            {},
            //108
            new int[][]{
                    {-34, -41, 231, 300, 2}
            },
            //109
            new int[][]{
                    {80, -19, 347, 300, 2},
                    {-105, 9, 176, 300, 2},
                    {48, 51, 47, 300, 2},
                    {40, -62, 303, 300, 2}
            },
            {},
            //111
            new int[][]{
                    {-64, -71, 228, 300, 2},
                    {-17, 23, 127, 300, 2}
            },
            //112
            new int[][]{
                    {118, -19, 351, 300, 2},
                    {-150, 28, 170, 300, 2},
                    {63, 78, 52, 300, 2},
                    {58, -71, 310, 300, 2}
            },
            {},
            //114
            new int[][]{
                    {-107, -91, 221, 300, 2},
                    {-54, 51, 137, 300, 2}
            },
            //115
            new int[][]{
                    {156, -6, 358, 300, 2},
                    {71, 118, 59, 300, 2},
                    {83, -81, 316, 300, 2}
            },
            {},
            //117
            new int[][]{
                    {-164, -99, 212, 300, 2},
                    {-102, 94, 138, 300, 2}
            },
            //118
            new int[][]{
                    {196, 23, 7, 300, 2}
            }
    };

    private static final int[][] flightParts = new int[][]{
            {0, 0, 28, 20, 3, 0},
            {0, 20, 21, 15, 0, 24},
            {7, 32, 20, 28, 6, 35},
            {28, 0, 28, 20, 95, 0},
            {35, 20, 21, 15, 104, 24},
            {29, 32, 20, 28, 100, 35},
    };

    /**
     * Each row supplies, in order, the six trailing arguments of one drawRegion call on the debris
     * image. All pieces are drawn relative to the point 49*100 left of and 32*100 above the
     * jumper's position.
     */
    private static final int[][] crashParts = new int[][]{
            {0, 0, 21, 16, 2, 0},
            {0, 16, 16, 12, 0, 19},
            {6, 25, 15, 20, 4, 29},
            {21, 0, 21, 16, 75, 0},
            {26, 16, 16, 12, 82, 19},
            {21, 25, 15, 20, 79, 29},
    };

    /**
     * Turned on in state 5 when stateTime equals phaseTime. From then on draw renders the
     * crashParts debris.
     */
    private boolean showCrashParts = false;

    /**
     * Direction flag for updateVerticalSpeed and starts false. While it is true, speed is pushed
     * upward until x passes the right bound. While it is false, speed is pushed downward until x
     * passes the left bound.
     */
    private boolean descending = false;
    /**
     * Set only by checkCrash and never cleared here. It switches draw from the intact
     * body-and-base rendering to the crash rendering.
     */
    private boolean crashed = false;
    /**
     * Set with showCrashParts when state 5 reaches phaseTime. After that the base at the crash
     * position stops being drawn.
     */
    private boolean landed = false;

    /**
     * Copied from x and y in checkCrash. crashY then grows by 30 on each early tick of state 5, so
     * the base sinks, and the explosion is drawn at this point.
     */
    private int crashX;
    private int crashY;

    /**
     * Scales the inherited speed by display width, then starts in state 1, where that speed is
     * spent down to zero.
     */
    public SkiJumper(int width, int x, int y) {
        super(width, 2, 2000 * 100 , x, y, 90, 200, 110, 57, 90, 167, 120, 7 * 90 * 1000, jumpOutline, stateTable, hitboxes, true, false);

        // On 240-wide displays speed grows by 10% with integer arithmetic, so 1000 becomes 1100.
        if (GameConfig.displayWidth == 240) {
            this.speed = this.speed * 110 / 100;
            // When branchFlag is zero the constructor starts state 1 here. Otherwise it continues
            // to the narrow-display check, which cannot match at width 240, and then reaches the
            // same setState(1).
            if (GameFlags.branchFlag==0) {
                this.setState(1);
                return;
            }
        }
        if (GameConfig.displayWidth < 176) {
            // Narrow displays cut speed to 80%, so 1000 becomes 800 and the state 1 drift-in ends
            // sooner.
            this.speed = this.speed * 80 / 100;
        }
        this.setState(1);
    }

    /**
     * Chooses the rendering from the crash flags. Before the crash it draws body and base
     * together. After the crash it draws the debris, the body alone, the sinking base until
     * landed, and the explosion while in state 5.
     */
    public void draw(Graphics graphics) {
        // Intact: body and base together, blinking while health is low
        if (!crashed) {
            // Above 510000 health, which is 60000 above the crash threshold of 450000, both
            // sprites animate with frame frameCounter / 3.
            if (health - (450 * 1000) > 60 * 1000) {
                GameScreen.drawFrame(graphics, GameScreen.bodyImage, this.x, this.y, 3, 0, this.frameCounter / 3, 66, 46);
                GameScreen.drawFrame(graphics, GameScreen.baseImage, this.x, this.y, 3, 0, this.frameCounter / 3, 110, 57);
                if (GameFlags.branchFlag==0) return;
            }
            // Shows the animated frame during the first half of each 2 * blinkPeriod tick cycle.
            // With blinkPeriod 4, ticks 0 to 3 give 0, so the animated frame is drawn, while ticks
            // 4 to 7 give 1 and fall through to frame 2.
            if (GameScreen.getTicks() % (blinkPeriod * 2) / blinkPeriod == 0) {
                GameScreen.drawFrame(graphics, GameScreen.bodyImage, this.x, this.y, 3, 0, this.frameCounter / 3, 66, 46);
                GameScreen.drawFrame(graphics, GameScreen.baseImage, this.x, this.y, 3, 0, this.frameCounter / 3, 110, 57);
                if (GameFlags.branchFlag==0) return;
            }
            // Frame 2 is the fixed alternate frame used for the other half of the blink cycle.
            // Here it also becomes the frame drawn last whenever branchFlag is non-zero.
            GameScreen.drawFrame(graphics, GameScreen.bodyImage, this.x, this.y, 3, 0, 2, 66, 46);
            GameScreen.drawFrame(graphics, GameScreen.baseImage, this.x, this.y, 3, 0, 2, 110, 57);
            if (GameFlags.branchFlag==0) return;
        }


        // Crashed: debris, then the body on its own
        boolean skipHealthCheck = false;
        // With branchFlag zero, all debris pieces are drawn. Otherwise the loop stops after the
        // first piece and skips the health test below, so the body goes straight to the blinking
        // path.
        if (showCrashParts) {
            for (int i = 0; i < crashParts.length; i++) {
                GameScreen.drawRegion(graphics, GameScreen.debrisImage, this.x - 49 * 100, this.y - 32 * 100, crashParts[i][0], crashParts[i][1], crashParts[i][2], crashParts[i][3], crashParts[i][4], crashParts[i][5]);

                if (GameFlags.branchFlag!=0) {
                    skipHealthCheck = true;
                    break;
                }
            }
        }
        boolean blinkBody = true;
        // Above 150000 health, a third of 450000, the body animates steadily. Below it, or when
        // the test is skipped, the body blinks.
        if (!skipHealthCheck && health > 450 * 1000 / 3) {

            GameScreen.drawFrame(graphics, GameScreen.bodyImage, this.x, this.y, 3, 0, this.frameCounter / 3, 66, 46);
            // With branchFlag zero, the steady frame is the only body drawing. A non-zero flag
            // also runs the blink block below on top of it.
            blinkBody = GameFlags.branchFlag!=0;
        }

        if (blinkBody) {
            // Uses the same half-cycle blink test as the intact case. In the visible half a
            // non-zero branchFlag draws frame 2 over the animated frame.
            if (GameScreen.getTicks() % (blinkPeriod * 2) / blinkPeriod == 0) {
                GameScreen.drawFrame(graphics, GameScreen.bodyImage, this.x, this.y, 3, 0, this.frameCounter / 3, 66, 46);
                if (GameFlags.branchFlag!=0) {
                    GameScreen.drawFrame(graphics, GameScreen.bodyImage, this.x, this.y, 3, 0, 2, 66, 46);
                }
            } else {
                GameScreen.drawFrame(graphics, GameScreen.bodyImage, this.x, this.y, 3, 0, 2, 66, 46);
            }
        }

        // Base left behind at the crash position until it has dropped away
        if (!landed) {
            // The base left at the crash point blinks between frames 0 and 2 until state 5 marks
            // it as landed.
            if (GameScreen.getTicks() % (blinkPeriod * 2) / blinkPeriod == 0) {
                GameScreen.drawFrame(graphics, GameScreen.baseImage, this.crashX, this.crashY, 3, 0, 0, 110, 57);

                if (GameFlags.branchFlag!=0) {
                    GameScreen.drawFrame(graphics, GameScreen.baseImage, this.crashX, this.crashY, 3, 0, 2, 110, 57);
                }
            } else {
                GameScreen.drawFrame(graphics, GameScreen.baseImage, this.crashX, this.crashY, 3, 0, 2, 110, 57);
            }
        }

        // The explosion is drawn at the crash point only while in state 5, so it ends when that
        // state hands over to state 6.
        if (state == 5) {
            this.drawExplosion(graphics, this.crashX, this.crashY);
        }
    }

    /**
     * A tick-driven state machine. Before the crash it runs 1 (drift in), then alternates between
     * 2 and 3. The crash moves it to 5, and after that it loops through 6, 9, 7 and 10. After each
     * transition, a branchFlag of zero returns at once. A non-zero flag lets execution fall into
     * the next case in the same tick, which is why the cases appear in this order rather than by
     * number.
     */
    public void update() {
        // Cases are ordered so that each one may fall through into the next
        switch (state) {
            case 1:
                // Speed drops by 2 per tick, so a starting speed of 1100 reaches zero after 550
                // ticks and switches to state 2.
                this.speed -= 2;
                if (this.speed <= 0) {
                    this.speed = 0;
                    this.setState(2);
                    // Resets the inherited stepCounter as state 2 begins.
                    stepCounter = 0;

                    if (GameFlags.branchFlag==0) return;
                } else {
                    return;
                }
            case 2:
                // Checked first in each pre-crash state, so a lethal hit switches to state 5
                // before any volley is fired on that tick.
                if (this.checkCrash()) return;

                this.updateVerticalSpeed(10);
                // On entry to state 2 it picks one of the mirrored patterns 15 or 16, which differ
                // only in the sign of their first parameter, with equal odds. With branchFlag
                // non-zero, the even branch fires 15 and then 16 as well.
                if (stateTime == 0) {
                    if (MathUtil.nextInt(GameScreen.random) % 2 == 0) {
                        this.fireShots(15);
                        if (GameFlags.branchFlag==0) return;
                    }
                    this.fireShots(16);
                    if (GameFlags.branchFlag==0) return;
                }

                // After more than 60 ticks of swaying, it moves to state 3.
                if (stateTime <= 60) return;
                this.setState(3);

                if (GameFlags.branchFlag==0) return;
            case 3:
                if (this.checkCrash()) return;

                // While speed is still easing toward zero, stateTime is held at -1, so the timed
                // volleys below only start counting once the jumper has stopped.
                if (!this.settleSpeed()) {
                    stateTime = -1;
                    if (GameFlags.branchFlag==0) return;
                }

                // Alternates patterns 22 and 23 every 10 ticks. Both are twelve shots spaced 30
                // degrees apart, and 23 is offset by 15 degrees so the second ring fills the gaps
                // of the first.
                if (stateTime == 0) {
                    this.fireShots(22);
                    if (GameFlags.branchFlag==0) return;
                }
                if (stateTime == 10) {
                    this.fireShots(23);
                    if (GameFlags.branchFlag==0) return;
                }
                if (stateTime == 20) {
                    this.fireShots(22);
                    if (GameFlags.branchFlag==0) return;
                }
                if (stateTime == 30) {
                    this.fireShots(23);
                    if (GameFlags.branchFlag==0) return;
                }

                // After 120 ticks it returns to state 2, where the next entry repeats the side
                // shot and the sway.
                if (stateTime < 8 * 15) return;
                this.setState(2);

                if (GameFlags.branchFlag==0) return;
            case 5:
                // Keeps swaying while the base sinks. sequenceStep counts the ticks spent in this
                // state and is reset when the state ends.
                this.updateVerticalSpeed(10);
                sequenceStep++;

                // The first tick swaps in the post-crash outline and hit size. The base position
                // has already been captured by checkCrash.
                if (this.stateTime == 0) {
                    this.outline = landingOutline;
                    this.hitWidth = 66;
                    this.hitHeight = 46;

                    if (GameFlags.branchFlag==0) return;
                }
                // Before phaseTime the base sinks 30 units per tick, so after 20 ticks crashY is
                // 600 below the crash point.
                if (this.stateTime < phaseTime) {
                    this.crashY += 30;
                    if (GameFlags.branchFlag==0) return;
                }
                // At exactly phaseTime the base stops being drawn and the debris appears.
                if (stateTime == phaseTime) {
                    this.landed = true;
                    this.showCrashParts = true;
                    if (GameFlags.branchFlag==0) return;
                }
                // Only an exact match with endTime ends this state, so endTime must be reachable
                // by counting up from 0.
                if (this.stateTime != endTime) return;
                this.setState(6);
                sequenceStep = 0;
                // Prepares the second phase: jumpHitboxes becomes shotTable, and new phase and end
                // times are set before state 6 starts.
                shotTable = jumpHitboxes;
                phaseTime = 109;
                endTime = 139;

                if (GameFlags.branchFlag==0) return;
            case 6:
                // Each tick moves x 30 units toward the field centre and keeps stateTime at -1, so
                // the burst below waits until the jumper has arrived.
                if (!this.steerToCenter()) {
                    stateTime = -1;
                    if (GameFlags.branchFlag==0) return;
                }

                // When the jumper arrives it fires all six three-way spreads at once. Patterns 0
                // to 2 share one positive horizontal offset and 3 to 5 its mirror, and within each
                // group the spreads are rotated by 0, +5 and -5 degrees.
                if (this.stateTime == 0) {
                    this.fireShots(0);
                    this.fireShots(1);
                    this.fireShots(2);
                    this.fireShots(3);
                    this.fireShots(4);
                    this.fireShots(5);

                    this.speed = 0;

                    if (GameFlags.branchFlag==0) return;
                }
                // After more than 200 ticks it moves to state 9.
                if (this.stateTime <= 25 * 8) return;
                this.setState(9);

                if (GameFlags.branchFlag==0) return;
            // Fires a ten-shot ring from both sides at 0, 30 and 60 ticks. Patterns 8 and 9 are
            // rotated 18 degrees from 6 and 7, so the rings interleave, and the state moves to 10
            // at exactly 120 ticks.
            case 7:
                this.updateVerticalSpeed(10);

                if (this.stateTime == 0) {
                    this.fireShots(6);
                    this.fireShots(7);

                    this.speed = 0;

                    if (GameFlags.branchFlag==0) return;
                }
                if (this.stateTime == 30) {
                    this.fireShots(8);
                    this.fireShots(9);
                    if (GameFlags.branchFlag==0) return;
                }
                if (this.stateTime == 60) {
                    this.fireShots(6);
                    this.fireShots(7);
                    if (GameFlags.branchFlag==0) return;
                }
                if (this.stateTime != 120) return;
                this.setState(10);

                if (GameFlags.branchFlag==0) return;
            // Sweeps from the left and then from the right. The emitter offsets match the first
            // two parameters of patterns 24 to 27, which use -3000 or 3000 horizontally and -1100
            // vertically. Each side fires a three-shot spread and, 6 ticks later, a two-shot
            // spread between those angles.
            case 10:
                this.updateVerticalSpeed(10);
                if (stateTime == 0) {
                    this.emitter = this.createEmitter(-30 * 100, -11 * 100);
                    this.speed = 0;
                    this.fireShots(24);

                    if (GameFlags.branchFlag==0) return;
                }
                if (stateTime == 6) {
                    this.fireShots(25);
                    if (GameFlags.branchFlag==0) return;
                }
                if (stateTime == 50) {
                    this.emitter = this.createEmitter(30 * 100, -11 * 100);
                    this.fireShots(26);
                    if (GameFlags.branchFlag==0) return;
                }
                if (stateTime == 56) {
                    this.fireShots(27);
                    if (GameFlags.branchFlag==0) return;
                }

                // After 120 ticks it returns to state 6, which re-centres the jumper and repeats
                // the burst.
                if (stateTime < 8 * 15) return;
                this.setState(6);

                if (GameFlags.branchFlag==0) return;
            // Sways faster with a bound of 15. It fires the twelve-shot rings 10 to 14 at 20-tick
            // intervals, and their last two parameters differ from ring to ring. After more than
            // 160 ticks it moves to state 10.
            case 8:
                this.updateVerticalSpeed(15);

                if (stateTime == 0) {
                    this.fireShots(10);
                    if (GameFlags.branchFlag==0) return;
                }
                if (stateTime == 20) {
                    this.fireShots(11);
                    if (GameFlags.branchFlag==0) return;
                }
                if (stateTime == 40) {
                    this.fireShots(12);
                    if (GameFlags.branchFlag==0) return;
                }
                if (stateTime == 60) {
                    this.fireShots(13);
                    if (GameFlags.branchFlag==0) return;
                }
                if (stateTime == 80) {
                    this.fireShots(14);
                    if (GameFlags.branchFlag==0) return;
                }

                if (stateTime <= 8 * 20) return;
                this.setState(10);

                if (GameFlags.branchFlag==0) return;
            // Fires the rings 17, 18 and 19 at 0, 5 and 15 ticks, with the speed parameter rising
            // from 300 to 400. At tick 28 it fires the mirrored pair 20 and 21, each aimed around
            // 90 degrees with a 3-degree spread.
            case 9:
                if (this.stateTime == 0) {
                    this.fireShots(17);
                    this.speed = 0;

                    if (GameFlags.branchFlag==0) return;
                }
                if (this.stateTime == 5) {
                    this.fireShots(18);
                    if (GameFlags.branchFlag==0) return;
                }
                if (this.stateTime == 15) {
                    this.fireShots(19);
                    if (GameFlags.branchFlag==0) return;
                }
                if (this.stateTime == 28) {
                    this.fireShots(20);
                    this.fireShots(21);
                    if (GameFlags.branchFlag==0) return;
                }
                // After more than 120 ticks it moves to state 7. This case always returns, so
                // nothing falls past it.
                if (this.stateTime > 8 * 15) {
                    this.setState(7);
                }
                return;
            // Any other state, such as 0 or 4, does nothing here.
            default:
                return;
        }
    }

    /**
     * When health falls below 450000 it enters state 5, marks the crash, records the current
     * position as the base's crash point and calls onDestroyed. Returning true tells the caller to
     * stop this tick. Because the state is now 5, later ticks never reach this check again.
     */
    private boolean checkCrash() {
        if (health < 450 * 1000) {
            this.setState(5);
            this.crashed = true;
            this.crashX = x;
            this.crashY = y;
            this.onDestroyed();

            return true;
        }
        return false;
    }

    /**
     * Stops horizontal speed and moves x 30 units per call toward the field centre, computed as
     * fieldWidth / 2 * 100. The centre is reached within a dead band of 30 on either side.
     * Example: with fieldWidth 176 the centre is 8800, x 9000 becomes 8970 and returns false, and
     * any x from 8770 to 8830 returns true.
     */
    private boolean steerToCenter() {
        this.speed = 0;
        if (this.x > GameConfig.fieldWidth / 2 * 100 + 30) {
            this.x -= 30;

            return false;
        }
        if (this.x < GameConfig.fieldWidth / 2 * 100 - 30) {
            this.x += 30;

            return false;
        }
        return true;
    }

    /**
     * Moves speed one unit toward zero per call, snapping to zero and returning true once its
     * magnitude is at most 1. Starting from 5, four calls return false (4, 3, 2, 1) and the fifth
     * sets 0 and returns true.
     */
    private boolean settleSpeed() {
        if (this.speed > 1 * 1) {
            this.speed -= 1;

            return false;
        }
        if (this.speed < -1 * 1) {
            this.speed += 1;

            return false;
        }
        this.speed = 0;

        return true;
    }


    /**
     * Swings speed back and forth so the jumper sways around the field centre. The bound is
     * measured in the same hundred-scaled units as x.
     */
    private void updateVerticalSpeed(int max) {
        // Scales the bound to the display width with integer division, so max 10 on a 240-wide
        // display becomes 2400 / 176 = 13.
        max = max * GameConfig.displayWidth / 176;
        if (this.descending) {
            // Speed that still opposes the new direction changes by 4 per tick, for a quick
            // reversal. Once it has crossed zero it changes by only 1 per tick, and a non-zero
            // branchFlag adds one more unit while reversing.
            if (this.speed < 0) {
                this.speed += 4;

                if (GameFlags.branchFlag!=0) {
                    this.speed += 1;
                }
            } else {
                this.speed += 1;
            }

            // The upward push continues until x exceeds (fieldWidth / 2 + max) * 100. With
            // branchFlag non-zero, the same tick then also applies the downward push.
            if (this.x <= (GameConfig.fieldWidth / 2 + max) * 100) return;
            this.descending = false;

            if (GameFlags.branchFlag==0) return;
        }

        // Mirrors the upward push: 4 per tick while speed is still positive, 1 per tick after
        // that.
        if (this.speed > 0) {
            this.speed -= 4;

            if (GameFlags.branchFlag!=0) {
                this.speed -= 1;
            }
        } else {
            this.speed -= 1;
        }

        // Below (fieldWidth / 2 - max) * 100 the direction flips, so the next call starts pushing
        // speed upward.
        if (this.x < (GameConfig.fieldWidth / 2 - max) * 100) {
            this.descending = true;
        }
    }
}
