/*
 * Arrow is an isAlly sprite drawn from the two shared images3 animations. It enters at a speed
 * that decays to rest, then leaves its entry state and picks a random turning flag. From then on
 * it walks its hp-dependent state sequence through Sprite's script runner.
 */
package com.calvora.sprite;

import com.calvora.UwanMIDlet;
import com.calvora.config.StageScreen;
import com.calvora.utility.Animation;
import com.calvora.utility.ImageHelper;

import javax.microedition.lcdui.Graphics;

public class Arrow extends Sprite {
    /**
     * Shared by every Arrow; because scripts is what getScript returns, the emitter counters
     * stored in its rows are common to all Arrows.
     */
    public static int[][] boxes;
    public static Animation[] images3 = new Animation[2];
    public static short[][][] scripts;

    /**
     * Each row is {hp percent}, {states}: while hp stays above 60% of maxHp, states 0, 2 and 3
     * repeat; below it, the next row's 1, 3 and 0 repeat.
     */
    public int[][][] sequences = {
            {{60}, {0, 2, 3}},
            {{0}, {1, 3, 0}}
    };

    public Arrow(int type, int posX, int posY, int effectFlags) {
        super(type, 1, posX, posY, effectFlags, 90, 300,
                ImageHelper.getWidth(images3[0].getFrame(0)),
                ImageHelper.getHeight(images3[0].getFrame(0)), 200000,
                false, true, 14);

        // entry speed and deceleration that bring the sprite to rest after this many ticks
        int frames = 180;
        // With speed set to 2p*100/frames, the deceleration works out to -speed/frames. For height
        // 20, p is 11600, speed is 12888 and acceleration is -71, so speed turns negative after
        // 182 steps.
        int p = (this.height / 2 + 106) * 100;
        this.speed = (2 * p) * 100 / frames;
        this.acceleration = (2 * ((p * 100) - this.speed * frames))
                / (frames * frames);
        setState(981465);
    }

    public int[][] getCollisionBoxes() {
        return boxes;
    }

    public int[][][] getSequences() {
        return sequences;
    }

    public void draw(Graphics graphics) {
        ImageHelper.drawFrame(graphics, StageScreen.frameImages,
                images3[frameOrder[frame]],
                StageScreen.toScreenX(posX),
                StageScreen.toScreenY(posY),
                (UwanMIDlet.loadCount / 2)
                        % images3[frameOrder[frame]].getFrameCount());
    }

    public void update() {
        switch (state) {
            case 981465:
                if (speed < 0) {
                    speed = 0;
                    acceleration = 0;
                    setState(0);
                    turning = StageScreen.randomInt() % 2 == 0;
                }
                // Returning here keeps advanceSequence from running until the entry motion has
                // ended.
                return;
        }

        advanceSequence();
    }

    protected short[][][] getScript() {
        return scripts;
    }
}
