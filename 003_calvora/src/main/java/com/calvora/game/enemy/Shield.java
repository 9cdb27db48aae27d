/*
 * Stationary enemy whose think does nothing; all its work is in paint. paint draws the body
 * sequence at frame effectSlot and reads that frame's bounds to get an offset. At that offset it
 * draws shieldSprites[2] while state is 5, otherwise the sequence at the current frame index.
 */
package com.calvora.game.enemy;

import com.calvora.a.GameScene;
import com.calvora.utility.FrameSequence;
import com.calvora.utility.Painter;
import javax.microedition.lcdui.Graphics;

public class Shield extends GameObject {
    public static int[][] frames;
    public static FrameSequence[] shieldSprites;

    public Shield(int id, int config, int offsetA, int offsetB) {
		super(id, 1, config, offsetA, offsetB, 0, 0, 65, 67, 20000, false, true, 5);
		effectSlot = 0;
		hitFrame = 0;
    }

    public int[][] getHitBoxes() {
    	return frames;
    }

    public void paint(Graphics g) {
		Painter.drawSequenceFrame(g, GameScene.spriteSheets, shieldSprites[frameIndexes[frameState] + 3], GameScene.toScreenX(posX), GameScene.toScreenY(posY), effectSlot);
		short[] fr = Painter.getFrameBounds(shieldSprites[frameIndexes[frameState] + 3].getFrame(effectSlot), -1);
		// Offset taken from the body frame's bounds, so the overlay follows whichever body frame
		// effectSlot selects.
		int cx = fr[6] + fr[3] / 2;
		int cy = fr[7] + fr[4] / 2;
		if (state == 5) {
		    Painter.drawSequenceFrame(g, GameScene.spriteSheets, shieldSprites[2], GameScene.toScreenX(posX) + cx, GameScene.toScreenY(posY) + cy, hitFrame);
		    return;
		}
		Painter.drawSequenceFrame(g, GameScene.spriteSheets, shieldSprites[frameIndexes[frameState]], GameScene.toScreenX(posX) + cx, GameScene.toScreenY(posY) + cy, hitFrame);
    }

    public void think() {
    }

    protected short[][][] loadScript() {
    	return null;
    }
    static {
		shieldSprites = new FrameSequence[5];
    }
}
