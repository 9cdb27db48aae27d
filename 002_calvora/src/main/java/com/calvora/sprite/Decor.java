/*
 * Places a sprite at a given position that draws nothing and has no per-step logic, since paint
 * and onStep are both empty. All of its effect comes from what the AnimatedSprite constructor does
 * with the arguments and the shared hitBoxes table. The constructor passes hitBoxes in the
 * argument slot where Turret and Walker pass their frame tables, and passes null for the offset
 * and spawn tables. It then writes state directly to 3 instead of calling setNextState.
 */
package com.calvora.sprite;

import javax.microedition.lcdui.Graphics;

public class Decor extends AnimatedSprite{
    /**
     * Shared by every Decor and never changed here. Each group holds zero to four rows, and many
     * groups are empty. Every row is five ints: two varying values between -125 and 128, followed
     * by 0, 0, 2. Any reader of this table must therefore handle a zero-length group.
     */
    private static final int[][][] hitBoxes = new int[][][]{{{-4, -50, 0, 0, 2}, {71, 33, 0, 0, 2}}, new int[0][], {{-67, 30, 0, 0, 2}}, {{-57, 5, 0, 0, 2}}, {{36, 3, 0, 0, 2}}, new int[0][], {{55, 60, 0, 0, 2}}, {{61, -77, 0, 0, 2}}, new int[0][], {{-54, -72, 0, 0, 2}}, {{-9, 55, 0, 0, 2}}, new int[0][], {{63, -45, 0, 0, 2}}, new int[0][], {{-75, 95, 0, 0, 2}}, {{13, 25, 0, 0, 2}}, new int[0][], {{-17, 3, 0, 0, 2}}, {{-84, 62, 0, 0, 2}}, new int[0][], {{25, 108, 0, 0, 2}}, new int[0][], {{-14, 85, 0, 0, 2}}, {{21, -82, 0, 0, 2}}, new int[0][], {{8, -15, 0, 0, 2}}, {{-67, -125, 0, 0, 2}}, new int[0][], {{73, -105, 0, 0, 2}}, {{-99, -12, 0, 0, 2}, {50, 73, 0, 0, 2}}, new int[0][], {{75, 98, 0, 0, 2}}, {{-22, -95, 0, 0, 2}}, new int[0][], {{-54, -80, 0, 0, 2}}, {{-57, 43, 0, 0, 2}}, new int[0][], new int[0][], {{-64, 3, 0, 0, 2}, {68, -47, 0, 0, 2}}, new int[0][], new int[0][], {{63, -30, 0, 0, 2}, {85, 42, 0, 0, 2}, {-87, 123, 0, 0, 2}}, new int[0][], new int[0][], {{28, 65, 0, 0, 2}, {-30, 100, 0, 0, 2}}, new int[0][], new int[0][], {{-102, 110, 0, 0, 2}, {-12, 40, 0, 0, 2}}, new int[0][], new int[0][], {{0, 10, 0, 0, 2}, {43, -70, 0, 0, 2}, {-92, 43, 0, 0, 2}}, new int[0][], new int[0][], {{-84, -37, 0, 0, 2}, {-12, -22, 0, 0, 2}, {100, -120, 0, 0, 2}}, new int[0][], new int[0][], {{75, -92, 0, 0, 2}, {-5, -102, 0, 0, 2}, {-37, -37, 0, 0, 2}, {53, 128, 0, 0, 2}}, new int[0][], new int[0][], {{6, -82, 0, 0, 2}, {-72, -102, 0, 0, 2}}, new int[0][], new int[0][], {{60, 125, 0, 0, 2}, {66, 3, 0, 0, 2}}, new int[0][], new int[0][], {{-77, -97, 0, 0, 2}, {-4, 88, 0, 0, 2}}, new int[0][], new int[0][], {{-49, 45, 0, 0, 2}, {-30, 20, 0, 0, 2}}, new int[0][], new int[0][], {{56, -25, 0, 0, 2}, {-62, 100, 0, 0, 2}, {63, 73, 0, 0, 2}}, new int[0][], new int[0][], {{13, 70, 0, 0, 2}, {-82, -12, 0, 0, 2}}, new int[0][], new int[0][], {{-39, -40, 0, 0, 2}, {18, 5, 0, 0, 2}}, new int[0][], new int[0][], {{-79, 107, 0, 0, 2}, {85, -97, 0, 0, 2}}, new int[0][], new int[0][], {{6, 20, 0, 0, 2}, {38, -70, 0, 0, 2}, {-22, -80, 0, 0, 2}}, new int[0][], new int[0][], {{68, 108, 0, 0, 2}, {1, -10, 0, 0, 2}}, new int[0][], new int[0][], {{80, -75, 0, 0, 2}, {83, 23, 0, 0, 2}}, {{-49, 50, 0, 0, 2}, {-74, -85, 0, 0, 2}, {16, -117, 0, 0, 2}}, new int[0][], {{16, -105, 0, 0, 2}, {-44, 62, 0, 0, 2}}, {{65, -7, 0, 0, 2}}, new int[0][], {{-89, -27, 0, 0, 2}, {33, 70, 0, 0, 2}}, {{-7, 125, 0, 0, 2}}, new int[0][], {{-59, 38, 0, 0, 2}, {40, 5, 0, 0, 2}, {-52, -40, 0, 0, 2}}, new int[0][], new int[0][], {{-7, 85, 0, 0, 2}, {81, -25, 0, 0, 2}}, {{-82, 98, 0, 0, 2}}, new int[0][], {{58, 63, 0, 0, 2}, {-57, 123, 0, 0, 2}}, {{23, -38, 0, 0, 2}}, new int[0][], {{-27, -25, 0, 0, 2}, {-47, -105, 0, 0, 2}}, new int[0][], {{1, 45, 0, 0, 2}}, {{33, 3, 0, 0, 2}, {26, -33, 0, 0, 2}, {63, -60, 0, 0, 2}}, new int[0][], {{71, -92, 0, 0, 2}}, {{-69, 125, 0, 0, 2}, {-14, 45, 0, 0, 2}}, new int[0][], {{16, -102, 0, 0, 2}}, {{63, -63, 0, 0, 2}, {13, -75, 0, 0, 2}, {48, 120, 0, 0, 2}}, new int[0][], new int[0][], {{-69, -57, 0, 0, 2}, {-77, 15, 0, 0, 2}}, new int[0][], {{-62, 75, 0, 0, 2}}, {{16, -107, 0, 0, 2}, {96, -7, 0, 0, 2}}, new int[0][], {{1, 110, 0, 0, 2}}, {{-52, 48, 0, 0, 2}, {76, 50, 0, 0, 2}, {-7, 108, 0, 0, 2}}, new int[0][], new int[0][], {{68, 75, 0, 0, 2}, {-19, -15, 0, 0, 2}, {-62, -108, 0, 0, 2}}, new int[0][], {{-22, -80, 0, 0, 2}}, {{15, 53, 0, 0, 2}, {56, -5, 0, 0, 2}}, new int[0][], {{36, -17, 0, 0, 2}}, {{-34, 117, 0, 0, 2}, {88, -102, 0, 0, 2}}, new int[0][], {{-87, 120, 0, 0, 2}}, {{53, -12, 0, 0, 2}, {48, -45, 0, 0, 2}}, new int[0][], {{88, -55, 0, 0, 2}}, {{-44, -2, 0, 0, 2}, {-87, -27, 0, 0, 2}}, new int[0][], {{-87, 30, 0, 0, 2}, {23, -58, 0, 0, 2}}, {{-7, -80, 0, 0, 2}}, new int[0][], {{43, 118, 0, 0, 2}}, {{-69, 78, 0, 0, 2}}, new int[0][], {{-32, 43, 0, 0, 2}}};

    public Decor(int kind, int posX, int posY) {
        // Only kind and position vary between Decors. Every other argument is a fixed constant,
        // including 319 twice, and both the offset and spawn tables are null.
        super(kind, 1, 0, posX, posY, 0, 0, 0, 0, 0, 319, 319, 0, (int[][])null, (int[][][])null, hitBoxes, false, false);
        // Assigned to state directly rather than through setNextState. onStep is empty, so nothing
        // in this class changes it afterwards.
        this.state = 3;
    }

    /**
     * Empty, so a Decor adds no drawing of its own.
     */
    public void paint(Graphics g) {
    }

    /**
     * Empty, so a Decor never reads nextState the way Turret and Walker do, and never leaves state
     * 3 on its own.
     */
    public void onStep() {
    }
}
