/*
 * Runs a gun that alternates between two frame sets. Set 2 turns heading toward getScreenPos() in
 * 2-degree steps within 34..146. Set 3 starts tracks 0 to 3 at ticks 10, 13, 16 and 19 and returns
 * to set 2 after tick 50. Set 2 also counts strength down while posY is past the scroll value and
 * zeroes it once posY - originX exceeds range. paint draws the body, then a barrel region from
 * hitBoxes in one of five directions by heading; state 5 draws a fixed frame instead.
 */
package com.calvora.game.core;

import com.calvora.tables.Game;
import com.calvora.tables.Limits;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;

/*
* frameset 2 = turning to aim
* frameset 3 = firing
*/

public class TurretSprite extends Sprite
{
    /**
     * Barrel angle, starting at 90 and moving by 2, so it stays even and within 34..146.
     */
    private int heading = 90;
    /**
     * Steps in a row where heading was on target; more than 10 starts firing.
     */
    private int idleTicks;
    /**
     * Holds the constructor's y, not x; set 2 measures posY against it.
     */
    private int originX;
    private int range;

    public TurretSprite(int instanceId, int x, int y)
    {
        super(instanceId, 1, 1500, x, y, 90, 0, 25, 25, 0, 30, 30, 3000, emptyTable, emptyFrames, frameData, true, false);

        strength = 15;
        // Adds 0 to 14, so strength starts between 15 and 29.
        strength += MathUtil.abs(Game.randomValue) % 15;
        range = 25;
        // No abs is taken here, so Game.randomValue % 25 can be negative; range is (25 + a value
        // in -24..24) * 100, e.g. randomValue -7 gives 1800.
        range = ((range) + Game.randomValue % 25) * 100;
        originX = y;
        setFrameSet(2);
    }

    private static final int[][]   emptyTable  = new int[][]{};
    private static final int[][][] emptyFrames = new int[][][]{};
    private static final int[][][] frameData   = new int[][][]
                                                                          {
                { new int[] { 0, -2, 0, 0, 2 } },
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
                new int[0][],
                {},
                new int[0][],
                new int[0][],
                {}
                };

    private static final int[][] hitBoxes = new int[][]
                                          {
                };
    
    public void paint(Graphics g)
    {
        if (state == 5)
        {
            Game.drawFrame(g, Game.turretSheet, posX, posY, 3, 0, 1, effectId, frameId);
        }
        else
        {
            drawWithImage(g, Game.turretSheet);
            // Maps heading 34..146 into five bands of 22 degrees; e.g. 90 gives 56 / 22 = 2, and
            // 146 gives 5, which is clamped to 4.
            int dir = ((heading - 34) / 22);
            if (dir < 0)
            {
                dir = 0;
            }
            if (dir > 4)
                dir = 4;

            final int x = posX;
            final int y = posY;
            // The source y of the barrel region moves by 20 for every 3 units of stunTimer.
            final int deltaY = ((stunTimer / 3) * 20);
            final int x0 = hitBoxes[dir][0];
            final int y0 = hitBoxes[dir][1] + deltaY;
            final int x1 = hitBoxes[dir][2];
            final int y1 = hitBoxes[dir][3];
            final int transform = hitBoxes[dir][4];
            final int anchor = hitBoxes[dir][5];
            
            
            Game.drawRegion(g, Game.turretBarrelSheet, x, y, x0, y0, x1, y1, transform, anchor);
        }
    }
    
    public void step()
    {
        final int tick = frameTick;
        final Sprite t = this;
        
        switch (frameSet)
        {
        case 2:
        {
            // strength counts down only once posY is past the scroll value.
            if (t.posY > Game.getScrollY())
                t.strength--;
            if ((t.strength <= 0) || (t.posY - originX > range))
            {
                t.strength = 0;
            }
            // Tick 0 of set 2 clears idleTicks, so each aiming run counts from zero.
            if (tick == 0)
                idleTicks = 0;

            int diff;
            // Turn toward the target angle
            aim:
            {
                // diff is heading minus aim wrapped into 0..359; e.g. heading 90 and aim 120 give
                // 330, so heading turns up. Only 0..2 counts as on target, and under 180 means the
                // aim is below heading.
                diff = ((heading + 360 - t.getScreenPos()) % 360);
                if (diff < 3)
                {
                    idleTicks += 1;
                    if(!RotatingSprite.debugFlag)
                        break aim;
                }
                if (diff < 180)
                {
                	 if(heading > 34)
                         heading = ((heading + 360 - 2) % 360);

                    idleTicks = 0;
                    if(!RotatingSprite.debugFlag)
                        break aim;
                }
                // Otherwise heading turns up, capped at 146. At either cap with the aim out of
                // reach, idleTicks is reset every step, so set 3 is not entered.
                if (heading < 146)
                	heading = ((heading + 2) % 360);

                idleTicks = 0;
            }

            if (idleTicks > 10)
            {
                setFrameSet(3);
                if(!RotatingSprite.debugFlag)
                    break;
            }
            else
                break;
        }

        case 3:
        {
            if (tick == 0)
            {
                // Tick 0 of set 3 stores the aim in spawnType and ends the step.
                t.spawnType = t.getScreenPos();
                if(!RotatingSprite.debugFlag)
                    break;
            }

            if (tick < 50)
            {

                // Only spawn bullets if not too low
                if (t.posY >= (Game.getScrollY() + Limits.screenHeight * 3 / 4 * 100))
                    break;

                // Four tracks start 3 ticks apart, and the tick that starts one ends the step.
                if (tick == 10)
                {
                    t.tryStartTrack(0);
                    if(!RotatingSprite.debugFlag)
                        break;
                }

                if (tick == 13)
                {
                    t.tryStartTrack(1);
                    if(!RotatingSprite.debugFlag)
                        break;
                }

                if (tick == 16)
                {
                    t.tryStartTrack(2);
                    if(!RotatingSprite.debugFlag)
                        break;
                }

                if (tick == 19)
                {
                    t.tryStartTrack(3);
                    if(!RotatingSprite.debugFlag)
                        break;
                }
            }

            // Tick 50 passes both tests, so set 2 resumes from tick 51.
            if (tick > 50)
                setFrameSet(2);

            break;
        }
        }
    }
}
