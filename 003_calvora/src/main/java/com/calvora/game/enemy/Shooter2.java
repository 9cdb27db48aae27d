/*
 * Enemy that scrolls with the scene on its entry track and may fire one shot at the player. Past
 * screen row 64 it switches to track 2 with a fixed acceleration. paint picks a frame row from the
 * track and heading, flickering between two rows.
 */
package com.calvora.game.enemy;

import com.calvora.a.GameScene;
import com.calvora.utility.Painter;
import javax.microedition.lcdui.Graphics;

public class Shooter2 extends GameObject {
    public static int[][] frames;
    private static final int[][] frameTable;
    private int phase;
    private boolean fired;

    public Shooter2(int id, int config, int offsetA, int offsetB) {
        super(id, 3, config, offsetA, offsetB, 90, 0, 23, 26, 1000, false, false, 1);
        // Offset from nextRandom() % 97 that puts the flicker of several instances out of step.
        phase = GameScene.nextRandom() % 97;
        // 10600 * 100 / 90 = 11777 after integer division.
        velocity = 10600 * 100 / 90;
        setTrack(981465);
    }

    public int[][] getHitBoxes() {
        return frames;
    }

    public void paint(Graphics g) {
        int row;
        if (track == 981465) {
            row = 2;
        } else if (angle == 90) {
            // (frameCount + phase) % 8 / 4 flips between 0 and 1 every 4 frames. Rows 4 and 5,
            // used for headings past 90, reuse the regions of rows 1 and 3 with a different last
            // argument.
            row = (GameScene.getFrameCount() + phase) % 8 / 4 != 0 ? 2 : 0;
        } else if (angle > 90) {
            row = (GameScene.getFrameCount() + phase) % 8 / 4 == 0 ? 4 : 5;
        } else {
            row = (GameScene.getFrameCount() + phase) % 8 / 4 == 0 ? 1 : 3;
        }
        Painter.drawRegion(g, GameScene.shooterSheet, frameTable[row][0], frameTable[row][1], frameTable[row][2], frameTable[row][3], frameTable[row][4], GameScene.toScreenX(posX) - frameTable[row][2] / 2, GameScene.toScreenY(posY) - frameTable[row][3] / 2);
    }

    public void think() {
        int speed = 16000;
        int frames = 30;
        if (track != 9846165)
            posY -= GameScene.scrollSpeed;
        switch (track) {
            default :
                break;
            case 981465 :
                // Each think on screen has a nextRandom() % 10 == 0 chance to fire; a think that
                // fires skips the turn, so the track change comes on a later think.
                if (!fired && GameScene.toScreenY(posY) > 0 && GameScene.nextRandom() % 10 == 0) {
                    spawnEffect(posX, posY, getAngleToPlayer(), 400, 1, 0);
                    fired = true;
                } else if (GameScene.toScreenY(posY) > 64) {
                    // Turns toward the player only when the player is more than 2000 below it;
                    // otherwise it keeps its current angle.
                    if (GameScene.getPlayer().posY > posY + 2000) {
                        angle = getAngleToPlayer();
                    }
                    // 2 * 1600000 / 900 = 3555 by integer division; the local frames hides the
                    // static hit-box field inside this method.
                    accel = 2 * (speed * 100) / (frames * frames);
                    setTrack(2);
                }
                break;
        }
    }

    protected short[][][] loadScript() {
        return null;
    }

    static {
        frameTable = new int[][]{
                {0, 0, 25, 35, 0}, {25, 0, 20, 35, 0}, {45, 0, 25, 35, 0}, {70, 0, 20, 35, 0}, {25, 0, 20, 35, 2}, {70, 0, 20, 35, 2}
        };
    }
}
