/*
 * Drives one enemy through three frame sets chosen in step(). In set 1 strength falls by 3 per
 * step until it goes below zero. Set 2 then swings strength up and down between -81 and 81 while
 * tracks start at frame ticks 10 and 60. On the second time tick 140 is reached, set 3 raises
 * strength every step. The constructor seeds strength and subtype from Game.randomValue, bobDown
 * and cycles carry state between steps, and paint draws with Game.bobbingSheet.
 */
package com.calvora.game.core;

import com.calvora.tables.Game;
import com.calvora.tables.Limits;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;

/*
* frameset 1 = slowing down on the way in
* frameset 2 = bobbing and firing
* frameset 3 = speeding off sideways
*/

public class BobbingSprite extends Sprite
{

    /**
     * Direction of the set 2 swing: true while strength climbs, false while it falls. It is first
     * chosen by screen side when set 1 ends.
     */
    private boolean bobDown;
    /**
     * Counts the times set 2 has reached tick 140; at 2 the sprite moves to set 3. Nothing in this
     * class resets it.
     */
    private int cycles = 0;

    public BobbingSprite(int instanceId, int x, int y)
    {
        super(instanceId, 2, 5000, x, y, 90, 200, 56, 36, 55, 63, 37, 12000, emptyTable, frameData, frameDataAlt, true,
                        true);

        strength = 220;
        // Adds 0 to 49 from the shared random value, so strength starts between 220 and 269.
        strength += MathUtil.abs(Game.randomValue) % 50;
        setFrameSet(1);
        // On narrow displays the start value is scaled by screenHeight / 220, multiplying first to
        // keep integer precision; e.g. 240 with screenHeight 176 gives 240 * 176 / 220 = 192.
        if (Limits.displayWidth < 176)
        {
            strength = (((strength) * Limits.screenHeight) / 220);
        }

        // About one spawn in three gets subtype 2 and the rest get subtype 3; with debugFlag set,
        // every spawn gets 3.
        if ((MathUtil.abs(Game.randomValue) % 3) == 0)
        {
            subtype = 2;
            if(RotatingSprite.debugFlag)
                subtype = 3;
        }
        else
            subtype = 3;
    }

    private static final int[][] emptyTable = new int[][]
                                            {
                };

    /**
     * Entries are built from 3080 / screenHeight with integer division when the class loads, so
     * Limits must already hold the screen size. On a 208-pixel screen the unit is 14, giving
     * entries of ±14, ±42 and ±7.
     */
    private static final int[][][] frameData = new int[][][]
                                             {
                { new int[] { 2000, 1400, -((3080 / Limits.screenHeight)), 500, 1, 0, 3, 4, 1 },
                                new int[] { (3 * (3080 / Limits.screenHeight)) } },
                { new int[] { -2000, 1400, (3080 / Limits.screenHeight), 500, 1, 0, 3, 4, 1 }, new int[] { -(3 * (3080 / Limits.screenHeight)) } },
                { new int[] { 1400, 1400, (3080 / Limits.screenHeight), 500, 1, 0, 3, 4, 1 },
                                new int[] { -((3080 / Limits.screenHeight) / 2) } },
                { new int[] { -1400, 1400, -((3080 / Limits.screenHeight)), 500, 1, 0, 3, 4, 1 },
                                new int[] { ((3080 / Limits.screenHeight) / 2) } }
                };

    private static final int[][][] frameDataAlt = new int[][][]
                                                {
                { new int[] { -21, -2, 0, 0, 2 } },
                new int[0][],
                new int[0][],
                { new int[] { 21, -5, 0, 0, 2 } },
                new int[0][],
                new int[0][],
                new int[0][],
                new int[0][],
                new int[0][],
                { new int[] { -11, -10, 0, 0, 2 } },
                new int[0][],
                new int[0][],
                { new int[] { 8, -1, 0, 0, 2 } },
                new int[0][],
                new int[0][],
                { new int[] { -18, -1, 0, 0, 2 } },
                new int[0][],
                { new int[] { -7, 9, 0, 0, 2 } },
                new int[0][],
                new int[0][],
                new int[0][],
                { new int[] { 15, 12, 0, 0, 2 } },
                new int[0][],
                new int[0][],
                new int[0][],
                new int[0][],
                new int[0][],
                new int[0][],
                new int[0][],
                new int[0][],
                new int[0][],
                new int[0][],
                { new int[] { -3, 4, 0, 0, 2 } },
                {},
                new int[0][],
                new int[0][],
                {},
                new int[0][],
                {},
                };

    public void paint(Graphics g)
    {
        drawWithImage(g, Game.bobbingSheet);
    }
    
    public void step()
    {
        // Frame tick is read once, so every test in this step sees the same value.
        final int tick = frameTick;
        final Sprite t = this;

        switch (frameSet)
        {
        case 1:
        {
            t.strength = ((t.strength) - 3);
            // When strength goes below zero it is clamped to 0, and set 2 starts at angle 0.
            // Sprites left of the centre (half the width times 100, the scale posX is compared in)
            // start the swing climbing.
            if (t.strength < 0)
            {
            	t.strength = 0;
                setFrameSet(2);
                angle = (0);

                if (t.posX < ((Limits.screenWidth / 2) * 100))
                {
                    bobDown = true;
                    if(!RotatingSprite.debugFlag)
                        break;
                }
                // At or right of centre the swing starts falling. With debugFlag set, control
                // falls on into case 2 in the same step.
                bobDown = false;
                if(!RotatingSprite.debugFlag)
                    break;
            }
            else
            {
                break;
            }
        }

        case 2:
        {
            bob:
            {
                // Climbing stops at 80 inclusive, and the step that reaches 81 flips to falling.
                // Falling flips back once strength passes -80, so the value stays within -81..81.
                if ((bobDown))
                {
                	t.strength = (t.strength + 1);
                    if (t.strength <= 80)
                        break bob;
                    bobDown = false;
                    if(!RotatingSprite.debugFlag)
                        break bob;
                }
            	t.strength--;
                if (t.strength < -80)
                    bobDown = true;
            }

            // Tick 10 starts tracks 0 and 1, and tick 60 starts tracks 2 and 3. Each break ends
            // the step, so the tick 140 check is not reached on those ticks.
            if (tick == 10)
            {
                t.tryStartTrack(0);
                t.tryStartTrack(1);
                if(!RotatingSprite.debugFlag)
                    break;
            }

            if (tick == 60)
            {
                t.tryStartTrack(2);
                t.tryStartTrack(3);
                if(!RotatingSprite.debugFlag)
                    break;
            }

            // Only tick 140 closes a pass of set 2.
            if (tick != 140)
                break;

            cycles += 1;

            // On the second pass the sprite leaves at angle 0 when right of centre and 180
            // otherwise, then enters set 3. Before that, setFrameSet(2) repeats the pass.
            if (cycles >= 2)
            {
                if (t.posX > ((Limits.screenWidth / 2) * 100))
                {
                    angle = (0);
                    if(RotatingSprite.debugFlag)
                        angle = (180);
                }
                else
                {
                    angle = (180);
                }
                setFrameSet(3);
                if(!RotatingSprite.debugFlag)
                    break;
            }

            setFrameSet(2);
            if(!RotatingSprite.debugFlag)
                break;

        }

        case 3:
        {
            // move it
            if (Limits.displayWidth < 176)
            {
            	t.strength = (t.strength + 3);
                if(!RotatingSprite.debugFlag)
                    break;
            }
        	t.strength = (t.strength + 5);
            break;
        }

        }
    }
}
