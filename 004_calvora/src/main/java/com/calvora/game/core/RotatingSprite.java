/*
 * Runs one sprite along a scripted path picked by a row of phaseTable. Set 0 waits until posY
 * passes the row's column 7 below the scroll position, and set 1 waits for the row's stop test.
 * Sets 2 and 3 then turn angle by the row's column 1 per step, up or down, until it reaches column
 * 2 and set 4 begins. While turning, a pellet is spawned through Sprite.drawPart when angle is 60
 * or 120 on a tick count divisible by 5. Angle picks one of 12 drawn directions of 30 degrees
 * each.
 */
package com.calvora.game.core;

import com.calvora.tables.Game;
import com.calvora.tables.Limits;

import javax.microedition.lcdui.Graphics;

public class RotatingSprite extends Sprite
{
    /**
     * Read by every sprite class here: when true, each break guarded by it is skipped and control
     * runs into the next branch in the same step.
     */
    public static boolean debugFlag = false;

    /**
     * Columns as step() reads them: 0 start angle, 1 degrees turned per step, 2 angle that ends
     * turning, 3 picks set 2 when 1 and set 3 otherwise, 4 stop test, 5 x limit, 6 y offset for
     * test 0, 7 y offset that ends set 0. The table is built at class load from Limits.
     */
    private static final int[][] phaseTable = new int[][] {
            new int[] { 210, 3, 90, 0, 2, (Limits.screenWidth * 100 * 2 / 3), 0, (Limits.screenHeight * 3 / 5 * 100) },
            new int[] { 330, 3, 90, 1, 1, (Limits.screenWidth * 100 * 1 / 3), 0, (Limits.screenHeight * 3 / 5 * 100) },
            new int[] { 150, 3, 270, 1, 2, (Limits.screenWidth * 100), 0, (Limits.screenHeight * 2 / 5 * 100) },
            new int[] { 30, 3, 270, 0, 1, (0), 0, (Limits.screenHeight * 2 / 5 * 100) },
            new int[] { 180, 6, 270, 0, 2, (Limits.screenWidth * 100 * 3 / 5), 0, (Limits.screenHeight * 1 / 10 * 100) },
            new int[] { 0, 6, 270, 1, 1, (Limits.screenWidth * 100 * 2 / 5), 0, (Limits.screenHeight * 1 / 10 * 100) },
            new int[] { 210, 6, 150, 1, 2, (Limits.screenWidth * 100 / 2), 0, (Limits.screenHeight * 3 / 5 * 100) },
            new int[] { 330, 6, 30, 0, 1, (Limits.screenWidth * 100 / 2), 0, (Limits.screenHeight * 3 / 5 * 100) },
        };

    /**
     * Taken straight from variation, so it must be 0 to 7 or the table lookups throw.
     */
    private int tableRow;

    public RotatingSprite(int instanceId, int posX, int posY, int variation)
    {
        super(instanceId, 3, 100, posX, posY, 90, 0, 23, 23, 30, 27, 11, 10, (int[][]) null, noFrames, frameData, false, false);

        tableRow = variation;

        setFrameSet(0);
        angle = phaseTable[tableRow][0];
    }

    /**
     * Maps angle to one of 12 slots of 30 degrees, shifted by 15 so 345..14 is slot 0; e.g. angle
     * 100 gives 115 / 30 = 3.
     */
    public int[][] getFrameBounds()
    {
        return frameSets[(((angle + 15) % 360) / 30)];
    }

    private static final int[][][] frameSets = new int[][][]
    {
    };

    private static final int[][][] noFrames = new int[0][][];

    private static final int[][][] frameData = new int[][][]
    {
        { new int[] { 0, 0, 0, 0, 0 } }
    };

    public void paint(Graphics g)
    {
        // Same slot as getFrameBounds, passed on as dir % 6 and dir / 6, so slot 8 becomes 2 and
        // 1.
        int dir = (((angle + 15) % 360) / 30);
        Game.drawFrame(g, Game.rotatingSheet, posX, posY, 3, dir % 6, dir / 6, effectId, frameId);
    }
    
    public void step()
    {
        final Sprite t = this;
        switch (frameSet)
        {
        case 0:
            // Set 0 ends when posY passes the row's column 7 below the scroll value. Set 1 then
            // starts with elevated set and strength 300.
            if (posY > (Game.getScrollY() + phaseTable[tableRow][7]))
            {
                t.elevated = true;
                setFrameSet(1);
                strength = 300;
                if(!debugFlag)
                    break;
            }
            else
            {
                break;
            }
            
        case 1:
            // column 4 picks the stop test: 0 = y limit, 1 = x limit reached moving right, 2 = x limit reached moving left
            switch (phaseTable[tableRow][4])
            {
            case 0:
                // Reaching the limit snaps the position onto it so no overshoot carries over.
                // Column 3 then picks the turn: 1 gives set 2, anything else set 3.
                if ((posY) > (Game.getScrollY() + phaseTable[tableRow][6]))
                {
                    posY = (Game.getScrollY() + phaseTable[tableRow][6]);
                    if (phaseTable[tableRow][3] == 1)
                    {
                        setFrameSet(2);
                        if(!debugFlag)
                            break;
                    }
                    setFrameSet(3);
                    if(!debugFlag)
                        break;
                }
                else
                {
                    break;
                }

            case 1:
                if ((posX) > (phaseTable[tableRow][5]))
                {
                    posX = (phaseTable[tableRow][5]);
                    if (phaseTable[tableRow][3] == 1)
                    {
                        setFrameSet(2);
                        if(!debugFlag)
                            break;
                    }
                    setFrameSet(3);
                    if(!debugFlag)
                        break;
                }
                else
                {
                    break;
                }

            case 2:
                if ((posX) < (phaseTable[tableRow][5]))
                {
                    posX = (phaseTable[tableRow][5]);
                    if (phaseTable[tableRow][3] == 1)
                    {
                        setFrameSet(2);
                        if(debugFlag)
                            setFrameSet(3);
                    }
                    else setFrameSet(3);
                }
                break;
            }

            if(!debugFlag)
                break;
        case 2:
            // Set 2 turns upward modulo 360; e.g. row 1 goes 330, 333, ..., 357, 0, ..., 90 and
            // stops after 40 steps. Equality is hit only because in every row the gap to column 2
            // is a multiple of column 1.
            angle = ((angle + phaseTable[tableRow][1]) % 360);
            if (angle == phaseTable[tableRow][2])
                setFrameSet(4);
            
            // spawn pellet at angle
            if (((angle != 60) && (angle != 120)) || ((Game.getTickCount() % 5) != 0))
                break;
            Sprite.drawPart((t.posX), (t.posY), t.getScreenPos(), 450, 0, 0);
            if(!debugFlag)
                break;

        case 3:
            // Set 3 turns downward, adding 360 before the modulo so the angle stays in 0..359 when
            // it crosses zero; e.g. 0 - 6 gives 354.
            angle = (((angle - phaseTable[tableRow][1]) + 360) % 360);
            if (angle == phaseTable[tableRow][2])
                setFrameSet(4);
            
            // spawn pellet at angle
            if ((angle == 60) || (angle == 120))
                if (((Game.getTickCount() % 5) == 0))
                    Sprite.drawPart((t.posX), (t.posY), t.getScreenPos(), 450, 0, 0);

            break;
        }
    }
}
