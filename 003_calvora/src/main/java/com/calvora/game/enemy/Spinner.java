/*
 * Drives a rotating enemy that waits until its screen y is past 32, turns its facing angle2 toward
 * the player a few degrees per think call, and fires pairs of shots once it has stayed lined up
 * for four consecutive calls. think and paint share angle2: think moves it through
 * turnTowardPlayer, and paint maps it to one of 36 sprite frames in rotationOffsets. The track
 * value sequences the behaviour: 981465 waits, 2 aims, and 3 fires and goes back to 2 at tick 55.
 * Type 321 starts straight in aiming and fires a second pair two ticks after the first.
 */
package com.calvora.game.enemy;

import com.calvora.a.GameScene;
import com.calvora.utility.MathUtil;
import com.calvora.utility.Painter;

import javax.microedition.lcdui.Graphics;

public class Spinner extends GameObject {

    /**
     * Player direction captured when leaving track 2; every shot of the next firing track uses it,
     * so a volley keeps that heading even if the player moves.
     */
    private int savedAngle;
    /**
     * Hit boxes handed out by getHitBoxes; being static, the same array serves every Spinner.
     */
    public static int[][] frameTable;

    /**
     * Per rotation frame: source x, source y, width, height, x and y offsets added to the screen
     * position, and a seventh value passed to Painter.drawRegion ahead of the screen coordinates.
     * The 36 rows reuse five source rectangles and tell steps apart by that seventh value and the
     * offsets.
     */
    private static final int[][] rotationOffsets = {
        {86, 27, 16, 21, -10, -7, 6},
        {70, 28, 16, 21, -10, -7, 6},
        {98, 1, 16, 20, -10, -7, 6},
        {103, 21, 17, 19, -10, -7, 6},
        {101, 40, 19, 20, -10, -7, 6},
        {101, 40, 19, 20, -10, -7, 2},
        {103, 21, 17, 19, -10, -7, 2},
        {98, 1, 16, 20, -10, -7, 2},
        {70, 28, 16, 21, -10, -7, 2},
        {86, 27, 16, 21, -10, -7, 0},
        {70, 28, 16, 21, -10, -7, 0},
        {98, 1, 16, 20, -10, -7, 0},
        {103, 21, 17, 19, -11, -7, 0},
        {101, 40, 19, 20, -13, -7, 0},
        {101, 40, 19, 20, -14, -7, 7},
        {103, 21, 17, 19, -13, -7, 7},
        {98, 1, 16, 20, -14, -7, 7},
        {70, 28, 16, 21, -15, -7, 7},
        {86, 27, 16, 21, -15, -7, 5},
        {70, 28, 16, 21, -15, -7, 5},
        {98, 1, 16, 20, -14, -7, 5},
        {103, 21, 17, 19, -13, -8, 5},
        {101, 40, 19, 20, -14, -10, 5},
        {101, 40, 19, 20, -13, -11, 1},
        {103, 21, 17, 19, -11, -10, 1},
        {98, 1, 16, 20, -10, -11, 1},
        {70, 28, 16, 21, -10, -12, 1},
        {86, 27, 16, 21, -10, -12, 3},
        {70, 28, 16, 21, -10, -12, 3},
        {98, 1, 16, 20, -10, -11, 3},
        {103, 21, 17, 19, -10, -10, 3},
        {101, 40, 19, 20, -10, -11, 3},
        {101, 40, 19, 20, -10, -10, 4},
        {103, 21, 17, 19, -10, -8, 4},
        {98, 1, 16, 20, -10, -7, 4},
        {70, 28, 16, 21, -10, -7, 4}
    };

    /**
     * Facing in degrees, starting at 90; turnTowardPlayer changes it and paint picks the frame
     * from it. It is never wrapped, so it can go past 360 or below 0.
     */
    private int angle2 = 90;
    /**
     * Consecutive track-2 think calls with the facing inside the 5-degree window; any miss resets
     * it to 0.
     */
    private int alignFrames;
    /**
     * Shared switch read by Spinner and Turret2: while false, each branch returns after its step;
     * while true, control falls through into the following steps.
     */
    public static boolean skipFlag;

    public Spinner(int id, int x, int y, int s1, int nextObject)
    {
        super(id, 1, x, y, s1, 0, 0, 16, 16, nextObject, false, false, 2);
        // Type 321 skips the waiting track and starts aiming at once; other ids start in 981465,
        // and with skipFlag set type 321 also ends in 981465.
        if (id == 321) {
            setTrack(2);
            if(!skipFlag)
                return;
        }
        setTrack(981465);
    }

    public int[][] getHitBoxes()
    {
        return frameTable;
    }

    public void paint(Graphics g)
    {
        boolean skipFlag = Spinner.skipFlag;
        // State 5 replaces the turning body with a two-phase blink: frame count % (2 * frameLimit)
        // / frameLimit is 0 for the first frameLimit frames of each cycle and 1 for the rest, so
        // with frameLimit 4, frames 0..3 use the first image and 4..7 the second.
        if (state == 5) {
            if (parent == null) {
                if (GameScene.getFrameCount() % (frameLimit * 2) / frameLimit == 0) {
                    Painter.drawClip(g, GameScene.spinnerImage, GameScene.toScreenX(posX) - 2, GameScene.toScreenY(posY) + 1, 28, 27, 120, 0, 3);
                    if(!skipFlag)
                        return;
                }
                Painter.drawClip(g, GameScene.spinnerImage, GameScene.toScreenX(posX) - 2, GameScene.toScreenY(posY) + 1, 28, 27, 120, 27, 3);
                if(!skipFlag)
                    return;
            }
            // With a parent, the 14x14 clip appears only in the first half of each cycle, so it
            // blinks on and off.
            if (GameScene.getFrameCount() % (frameLimit * 2) / frameLimit != 0)
                return;
            Painter.drawClip(g, GameScene.spinnerImage, GameScene.toScreenX(posX) - 2, GameScene.toScreenY(posY) + 1, 14, 14, 6, 46, 3);
            if(!skipFlag)
                return;
        }
        // Only a Spinner without a parent draws the 26x26 base under the rotating part.
        if(parent == null)
        {
            Painter.drawClip(g, GameScene.spinnerImage, GameScene.toScreenX(posX) - 2, GameScene.toScreenY(posY) + 1, 26, 26, 70, 0, 3);
        }
        // The -5 moves the 10-degree band boundaries by 5 degrees; the +36 and % 36 fold a
        // negative quotient, which appears once angle2 % 360 drops below zero, back into 0..35.
        int frame = (MathUtil.divCeil(angle2 % 360 - 5, 10) + 36) % 36;
        // one of 36 rotation frames, 10 degrees each.
        Painter.drawRegion(g, GameScene.spinnerImage,
                rotationOffsets[frame][0],
                rotationOffsets[frame][1],
                rotationOffsets[frame][2],
                rotationOffsets[frame][3],
                rotationOffsets[frame][6],
                GameScene.toScreenX(posX) + rotationOffsets[frame][4],
                GameScene.toScreenY(posY) + rotationOffsets[frame][5]);
    }

    public void think()
    { 
        boolean skipFlag = Spinner.skipFlag;
        switch(track)
        {
            case 981465:

                // Nothing happens until the screen y is greater than 32.
                if(GameScene.toScreenY(posY) <= 32)
                    return;
                setTrack(2);
                if(!skipFlag)
                    return;
            case 2:
                if(turnTowardPlayer())
                {
                    alignFrames++;
                    if(skipFlag)
                        alignFrames = 0;
                }
                else
                {
                    alignFrames = 0;
                }
                // Tick 0 restarts the count, so each fresh track-2 cycle needs its own run of
                // aligned calls.
                if(tick == 0)
                {
                    alignFrames = 0;
                    if(!skipFlag)
                        return;
                }
                // Fires only after more than three consecutive aligned calls, and only at a tick
                // above zero.
                if(alignFrames <= 3 || tick <= 0)
                    return;
                savedAngle = getAngleToPlayer();
                setTrack(3);
                if(!skipFlag)
                    return;
            case 3:
                // Tick 5 fires the first pair: each shot sits 1200 units out along (sin, cos) of
                // savedAngle and 200 to either side along (cos, -sin), both divided by 10000, so
                // the pair straddles the aim line. Type 321 passes 500 at any height; other types
                // pass 400 and fire nothing once their screen y reaches 192.
                if(tick == 5)
                {
                    if (typeId == 321) {
                        spawnEffect(posX - (200 * MathUtil.cos(savedAngle) / 10000) + (1200 * MathUtil.sin(savedAngle) / 10000), posY + (200 * MathUtil.sin(savedAngle) / 10000) + (1200 * MathUtil.cos(savedAngle) / 10000), savedAngle, 500, 0, 0);
                        spawnEffect(posX + (200 * MathUtil.cos(savedAngle) / 10000) + (1200 * MathUtil.sin(savedAngle) / 10000), posY - (200 * MathUtil.sin(savedAngle) / 10000) + (1200 * MathUtil.cos(savedAngle) / 10000), savedAngle, 500, 0, 0);
                        if(!skipFlag)
                            return;
                    }
                    if (GameScene.toScreenY(posY) >= 192) {
                        return;
                    }
                    spawnEffect(posX - (200 * MathUtil.cos(savedAngle) / 10000) + (1200 * MathUtil.sin(savedAngle) / 10000), posY + (200 * MathUtil.sin(savedAngle) / 10000) + (1200 * MathUtil.cos(savedAngle) / 10000), savedAngle, 400, 0, 0);
                    spawnEffect(posX + (200 * MathUtil.cos(savedAngle) / 10000) + (1200 * MathUtil.sin(savedAngle) / 10000), posY - (200 * MathUtil.sin(savedAngle) / 10000) + (1200 * MathUtil.cos(savedAngle) / 10000), savedAngle, 400, 0, 0);
                    if(!skipFlag)
                        return;
                }
                // Only type 321 fires the second pair at tick 7.
                if(tick == 7)
                {
                    if (typeId != 321) {
                        return;
                    }
                    spawnEffect(posX - (200 * MathUtil.cos(savedAngle) / 10000) + (1200 * MathUtil.sin(savedAngle) / 10000), posY + (200 * MathUtil.sin(savedAngle) / 10000) + (1200 * MathUtil.cos(savedAngle) / 10000), savedAngle, 500, 0, 0);
                    spawnEffect(posX + (200 * MathUtil.cos(savedAngle) / 10000) + (1200 * MathUtil.sin(savedAngle) / 10000), posY - (200 * MathUtil.sin(savedAngle) / 10000) + (1200 * MathUtil.cos(savedAngle) / 10000), savedAngle, 500, 0, 0);
                    if(!skipFlag)
                        return;
                }
                // Tick 55 ends the firing cycle and goes back to aiming.
                if(tick == 55)
                {
                    setTrack(2);
                }
                return;
            default:
                return;
        }
    }

    protected short[][][] loadScript()
    {
        return null;
    }

    /**
     * Turns angle2 3 degrees per call toward the player and returns true only when already within
     * 5 degrees. Example: angle2 90 and target 100 give ((90 - 100) % 360 + 360) % 360 = 350, so angle2
     * rises to 93.
     */
    private boolean turnTowardPlayer()
    {
        int dstAngle = getAngleToPlayer();
        // Java's % keeps the sign of the dividend, so the + 360 and second % bring the difference
        // into 0..359.
        int angleSub = ((angle2 - dstAngle) % 360 + 360) % 360;
        // The window covers differences 0..4, which is wider than the 3-degree step, so the turn
        // lands in it instead of swinging past: 6 steps to 3, and 358 steps to 1.
        if(angleSub < 5)
        {
            return true;
        }
        if(angleSub < 180)
        {
            angle2 -= 3;
            return false;
        } else
        {
            angle2 += 3;
            return false;
        }
    }
}
