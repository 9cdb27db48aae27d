/*
 * Drives a spark enemy that scrolls with the stage, may fire one shot aimed at the player, then
 * turns aside and spins its sprite. think() moves the object through tracks 981465, 2 and 3 as its
 * screen Y passes set thresholds. paint() picks one of ten sprite strips from phase, and only
 * track 3 advances phase. Hit boxes come from the static sparkCells array, which all instances
 * share.
 */
package com.calvora.game.enemy;

import com.calvora.a.GameScene;
import com.calvora.utility.MathUtil;
import com.calvora.utility.Painter;

import javax.microedition.lcdui.Graphics;

public class Sparkle extends GameObject {
    /**
     * Returned as-is by getHitBoxes(), so every Sparkle reports the same boxes.
     */
    public static int[][] sparkCells;
    private int phase;
    /**
     * Each row holds x, y, width and height inside GameScene.sparkImage, plus a fifth value passed
     * through to drawRegion. Rows 6 to 9 repeat the strips of rows 4 down to 1, with that value
     * set to 2 instead of 0.
     */
    private static final int[][] frameRects = {
            {
                0, 0, 23, 26, 0
            }, {
                23, 0, 19, 26, 0
            }, {
                42, 0, 11, 26, 0
            }, {
                53, 0, 9, 26, 0
            }, {
                62, 0, 17, 26, 0
            }, {
                79, 0, 23, 26, 0
            }, {
                62, 0, 17, 26, 2
            }, {
                53, 0, 9, 26, 2
            }, {
                42, 0, 11, 26, 2
            }, {
                23, 0, 19, 26, 2
            }
    };

    public int[][] getHitBoxes() {
        return sparkCells;
    }

    public Sparkle(int typeId, int startX, int startY, int spawnParam) {
        super(typeId, 3, startX, startY, spawnParam, 90, 0, 23, 26, 100, false, false, 0);
        phase = 0;
        // 48000 * 100 / 120 evaluates to 40000.
        super.velocity = 48000 * 100 / 120;
        super.setTrack(981465);
    }

    public void paint(Graphics g) {
        // Splits phase into ten 36-degree sectors centred on multiples of 36. Phase 0 gives
        // divCeil(-18, 36) = 0, and phase 20 gives divCeil(2, 36) = 1. The +10 keeps the index in
        // 0..9 when divCeil returns a negative value.
        int i = (MathUtil.divCeil(phase % 360 - 18, 36) + 10) % 10;
        // Subtracting half the strip size centres the sprite on the object's position.
        Painter.drawRegion(g, GameScene.sparkImage, frameRects[i][0], frameRects[i][1], frameRects[i][2], frameRects[i][3], frameRects[i][4], GameScene.toScreenX(super.posX) - frameRects[i][2] / 2, GameScene.toScreenY(super.posY) - frameRects[i][3] / 2);
    }

    public void think() {
        // When Spinner.skipFlag is clear, each call advances at most one track and then returns.
        // When it is set, control falls through into the following cases.
        boolean flag = Spinner.skipFlag;
        if (super.track != 9846165)
            super.posY -= GameScene.scrollSpeed;
        switch (super.track) {
            case 981465:
                // The object stays on this track until its screen Y exceeds 53.
                if (GameScene.toScreenY(super.posY) <= 53)
                    return;
                // Firing chance in percent, indexed by GameScene.enemyCount. A count of 0 never
                // fires, a count of 3 fires on 75 of 100 rolls, and a count of 5 or more skips
                // firing through the length check.
                int chances[] = {
                        0, 50, 50, 75, 100
                };
                if (GameScene.enemyCount < chances.length && GameScene.nextAbsRandom() % 100 < chances[GameScene.enemyCount])
                    spawnEffect(super.posX, super.posY, getAngleToPlayer(), 400, 0, 0);
                super.setTrack(2);
                if (!flag)
                    return;
                // fall through

            case 2: // '\002'
                if (GameScene.toScreenY(super.posY) <= 106)
                    return;
                // Scales speed by 200/173, so 40000 becomes 46242.
                super.velocity = super.velocity * 200 / 173;
                if (super.typeId == 256)
                    super.angle = 60;
                else if (super.typeId == 257)
                    super.angle = 120;
                super.setTrack(3);
                if (!flag)
                    return;
                // fall through

            case 3: // '\003'
                // Type 256 adds 15 to phase each tick. Type 257 adds 345, which steps the sprite
                // sector backward as -15 would, while phase stays non-negative for the % in
                // paint().
                if (super.typeId == 256) {
                    phase += 15;
                    if (!flag)
                        return;
                }
                if (super.typeId == 257)
                    phase += 345;
                return;
        }
    }

    protected short[][][] loadScript() {
        return null;
    }
}
