/*
 * Fires a single pellet through Sprite.drawPart once posY passes a fifth of the screen below the
 * scroll position, and does nothing else per step. The constructor decides once, from
 * Game.randomValue, whether that shot is still pending and keeps the answer in fired. paint draws
 * one of two tiles of Game.smallSpriteSheet by variant.
 */
package com.calvora.game.core;

import com.calvora.tables.Game;
import com.calvora.tables.Limits;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;

public class ShooterSprite extends Sprite
{
    private boolean fired;

    public ShooterSprite(int instanceId, int posX, int posY, int variation)
    {
        super(instanceId, 3, 350, posX, posY, 90, 200, 23, 21, 40, 27, 11, 300, emptyTable, emptyFrames, frameData, false, true);
        
        variant = variation;

        // Narrow displays halve lifeSpan.
        if (Limits.displayWidth < 176)
            lifeSpan /= 2;

        // fires at most once, and only on about half of the spawns
        if ((MathUtil.abs(Game.randomValue) % 2) == 0)
        {
            fired = false;
            if(RotatingSprite.debugFlag)
                fired = true;
        }
        else
            fired = true;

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

    /**
     * Set in the constructor: 1 or 2 picks the tile, and any other value draws nothing.
     */
    private int variant;

    public void paint(Graphics g)
    {
        if (variant == 1)
        {
            Game.drawTile(g, Game.smallSpriteSheet, posX, posY, 42, 0, effectId, frameId);
            if(!RotatingSprite.debugFlag)
                return;
        }

        if (variant == 2)
        {
            Game.drawTile(g, Game.smallSpriteSheet, posX, posY, 65, 0, effectId, frameId);
        }
    }
    
    public void step()
    {
        final Sprite t = this;

        if (!fired)
        {
            // On 208 pixels the limit is 208 / 5 = 41, times 100 = 4100 below the scroll value.
            // Setting fired after the call keeps later steps from firing again.
            if (t.posY > (Game.getScrollY() + Limits.screenHeight / 5 * 100))
            {
                Sprite.drawPart((t.posX), (t.posY), t.getScreenPos(), 500, 1, 0);
                fired = true;
            }
        }
    }
}
