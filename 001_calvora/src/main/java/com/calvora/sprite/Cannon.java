/*
 * Cannon enemy that glides in on a decelerating entry and then follows its step table. update
 * holds it in the constructor's entry state until speed goes negative, then stops it, moves to
 * state 1 and lets advanceSequence drive it from later updates on.
 */
package com.calvora.sprite;

import com.calvora.UwanMIDlet;
import com.calvora.config.StageScreen;
import com.calvora.utility.Animation;
import com.calvora.utility.ImageHelper;

import javax.microedition.lcdui.Graphics;

public class Cannon extends Sprite {
	public static Animation[] frames = new Animation[2];
	public static int[][] tileMap;
	public static short[][][] collisionMap;
	public int[][][] moveSteps = new int[][][]{ 
			{ new int[]{ 0x42 }, 			{ 1, 0 } }, 
			{ new int[]{ 0x21 }, 			{ 3, 1 } }, 
			{ new int[]{ 0 }, 	{ 2, 4, 0 } }  };
	
	public Cannon(int id, int x, int y, int angle) {
		super(id, 2, x, y, angle, 90, 300, ImageHelper.getWidth(frames[0].getFrame(0)), ImageHelper.getHeight(frames[0].getFrame(0)), 250000, false, true, 15);
	    // With height 20: speed = 116*100*2*100/180 = 12888, and acceleration = 2*(1160000 -
	    // 2319840)/32400 = -71, so speed falls until update sees it below zero.
	    speed = (height / 2 + 106) * 100 * 2 * 100 / 180;
	    acceleration = 2 * ((height / 2 + 106) * 100 * 100 - speed * (2 * 90)) / (180 * 180);
	    setState(981465);
	    if (Sprite.debugMode) {
	      // Stage.tickCount is static, so this also changes the branches that test it in other
	      // sprites.
	      Stage.tickCount++;
	    }
	}
	public int[][] getCollisionBoxes() {
		return tileMap;
	}
	public int[][][] getSequences() {
		return moveSteps;
	}
	public void draw(Graphics g) {
		ImageHelper.drawFrame(g, StageScreen.frameImages, frames[frameOrder[frame]], StageScreen.toScreenX(posX), StageScreen.toScreenY(posY), UwanMIDlet.loadCount / 2 % frames[frameOrder[frame]].getFrameCount());
	}
	public void update() {
	    switch (state) {
	    case 981465:
	      if (speed < 0) {
	        speed = 0;
	        acceleration = 0;
	        setState(1);
	        // Turn direction comes from the parity of a random number.
	        turning = StageScreen.randomInt() % 2 == 0;
	        if (Stage.tickCount != 0) break;
	      }
	      return;
	    default:
	      break;
	    }
	    advanceSequence();
	}
	protected short[][][] getScript() {
		return collisionMap;
	}
}
