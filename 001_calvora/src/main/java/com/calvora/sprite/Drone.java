/*
 * Drone enemy with the same decelerating entry as the other sequenced sprites, but with a
 * two-entry step table and state 0 once it stops. update returns early during the entry, and
 * advanceSequence only starts running after speed drops below zero.
 */
package com.calvora.sprite;

import com.calvora.UwanMIDlet;
import com.calvora.config.StageScreen;
import com.calvora.utility.Animation;
import com.calvora.utility.ImageHelper;

import javax.microedition.lcdui.Graphics;

public class Drone extends Sprite {
	public static Animation[] frames = new Animation[2];
	public static int[][] tileMap;
	public static short[][][] collisionMap;
	public int[][][] moveSteps = new int[][][]{ 
			{ new int[]{ 0x42 }, 			{ 0, 2 } }, 
			{ new int[]{ 0 }, 	{ 1, 3, 4, 2 } }  };
	
	public Drone(int id, int x, int y, int angle) {
		super(id, 2, x, y, angle, 90, 300, ImageHelper.getWidth(frames[0].getFrame(0)), ImageHelper.getHeight(frames[0].getFrame(0)), 300000, false, true, 16);
	    // Speed and acceleration come from height alone, so a taller drone starts faster and
	    // brakes harder; with height 20 they are 12888 and -71.
	    speed = (height / 2 + 106) * 100 * 2 * 100 / 180;
	    acceleration = 2 * ((height / 2 + 106) * 100 * 100 - speed * (2 * 90)) / (180 * 180);
	    setState(981465);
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
	        setState(0);
	        // Turn direction comes from the parity of a random number.
	        turning = StageScreen.randomInt() % 2 == 0;
	        // With Stage.tickCount zero the switch returns here, so the first advanceSequence call
	        // waits for the next update.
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
