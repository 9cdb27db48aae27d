/*
 * Moves one small sprite through frame sets 1, 3 and 4. Set 1 lowers strength by 2 each step until
 * posY passes a sixth of the screen below the scroll position. Set 3 raises strength by 5 and
 * turns angle one degree per step toward getScreenPos(), and set 4 raises it by 10 each step.
 * paint picks a tile of Game.smallSpriteSheet by the variant passed to the constructor.
 */
package com.calvora.game.core;

import com.calvora.tables.Game;
import com.calvora.tables.Limits;

import javax.microedition.lcdui.Graphics;

public class BulletSprite extends Sprite
{
    /**
     * A value of 1 or 2 selects the tile column, and any other value draws nothing.
     */
    private int variant;

    public BulletSprite(int instanceId, int posX, int posY, int variation)
    {
        super(instanceId, 3, 100, posX, posY, 90, 300, 21, 20, 29, 27, 11, 10, emptyTable, emptyFrames, frameData, false, true);
        variant = variation;
        setFrameSet(1);

        // Variation 2 also sets subtype 1; other variations keep the subtype left by the
        // superclass.
        if (variation == 2)
        {
            subtype = 1;
        }
    }

    private static final int[][] emptyTable = new int[][]
                                            {
                };
    private static final int[][][] emptyFrames = new int[][][]
                                               {
                };

    private static final int[][][] frameData = new int[][][]
                                             {
                { new int[] { 0, 0, 0, 0, 0 } }
                };

    public void paint(Graphics g)
    {
        if (variant == 1)
        {
            Game.drawTile(g, Game.smallSpriteSheet, posX, posY, 21, 0, effectId, frameId);
            if(!RotatingSprite.debugFlag)
                return;
        }

        if (variant == 2)
        {
            Game.drawTile(g, Game.smallSpriteSheet, posX, posY, 0, 0, effectId, frameId);
        }
    }
    
    public void step()
    {
        final Sprite t = this;

        switch (frameSet)
        {
        case 1:
        	strength = ((t.strength) - 2);
            // screenHeight / 6 is divided before multiplying by 100, so on 208 pixels the limit is
            // 34 * 100 = 3400 below the scroll value.
            if ((posY > (Game.getScrollY() + Limits.screenHeight / 6 * 100)))
            {
                setFrameSet(3);
                if(!RotatingSprite.debugFlag)
                    return;
            }
            else
            {
                break;
            }

        case 3:
        {
        	strength = ((t.strength) + 5);
            int aim = t.getScreenPos();
            // Each step moves angle one degree toward the aim and ends there. Set 4 starts only on
            // the step where angle already equals the aim.
            if (angle > aim)
            {
                angle -= 1;
                if(!RotatingSprite.debugFlag)
                    break;
            }
            if (angle < aim)
            {
                angle += 1;
                if(!RotatingSprite.debugFlag)
                    break;
            }
            setFrameSet(4);
            if(!RotatingSprite.debugFlag)
                break;
            
            t.strength = (t.strength + 10);
            break;
        }

        case 4:
        	strength = (t.strength + 10);
            break;
        }
    }
}
