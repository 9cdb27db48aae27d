/*
 * Ground enemy that holds still until its screen y passes 0. It then walks at its starting
 * velocity for 30 plus nextRandom() % 30 ticks, stops, and hands control to runScriptEvents. When
 * the script reports completion it moves to track 2 and walks again. While state is 5 it paints a
 * blinking warning tile instead of its walk sprite.
 */
package com.calvora.game.enemy;

import com.calvora.a.GameScene;
import com.calvora.utility.Painter;
import javax.microedition.lcdui.Graphics;

public class Crawler extends GameObject {
    public static int[][] frames;
    public static short[][][] hitShapes;
    public static short[][][] walkSprites;
    /**
     * Velocity as the superclass constructor left it, kept so both walking tracks can restore it
     * after think sets velocity to 0.
     */
    private int homeX;

    public Crawler(int id, int config, int offsetA, int offsetB) {
        super(id, 1, config, offsetA, offsetB, 0, 2000, 26, 38, 5000, false, false, 3);
        angle = 90;
        homeX = velocity;
        setTrack(981465);
    }

    public int[][] getHitBoxes() {
        return frames;
    }

    public void paint(Graphics g) {
        if (state == 5) {
            // frameCount % (2 * cooldown) / cooldown is 0 for the first cooldown frames of each
            // period and 1 for the next: with cooldown 4, frames 0-3 show the tile at source y 0
            // and frames 4-7 the one at y 27.
            if (GameScene.getFrameCount() % (cooldown * 2) / cooldown == 0)
                Painter.drawTile(g, GameScene.warnSheet, GameScene.toScreenX(posX) - 2, GameScene.toScreenY(posY) + 1, 28, 27, 120, 0, 3);
            else
                Painter.drawTile(g, GameScene.warnSheet, GameScene.toScreenX(posX) - 2, GameScene.toScreenY(posY) + 1, 28, 27, 120, 27, 3);
            return;
        }
        Painter.drawSprite(g, GameScene.spriteSheets, walkSprites[frameIndexes[frameState]], GameScene.toScreenX(posX), GameScene.toScreenY(posY));
    }

    public void think() {
        switch (track) {
            case 981465 :
                if (GameScene.toScreenY(posY) > 0) {
                    setTrack(1);
                }
                return;
            case 1 :
                if (tick == 0) {
                    velocity = homeX;
                    pendingTrack = tick + GameScene.nextRandom() % 30 + 30;
                    return;
                }
                if (tick == pendingTrack) {
                    velocity = 0;
                    setTrack(0);
                }
                return;
            case 2 :
                if (tick == 0)
                    velocity = homeX;
                return;
        }

        // Track 0, set when the walk ends, reaches this point, as does any track the switch does
        // not name.
        if (runScriptEvents()) {
            setTrack(2);
        }
    }

    protected short[][][] loadScript() {
        return hitShapes;
    }

    static {
        walkSprites = new short[2][][];
    }
}
