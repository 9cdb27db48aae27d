/*
 * Turret enemy built like Cannon and Drone: a height-based decelerating entry, then state 7 and
 * its three-entry step table, run by advanceSequence from later updates.
 */
package com.calvora.sprite;

import com.calvora.UwanMIDlet;
import com.calvora.config.StageScreen;
import com.calvora.utility.Animation;
import com.calvora.utility.ImageHelper;

import javax.microedition.lcdui.Graphics;

public class Turret extends Sprite {
	public static Animation[] frames = new Animation[2];
	public static int[][] tileMap;
	public static short[][][] collisionMap;
	/**
	 * Each entry pairs a one-value array with a list of numbers; getSequences exposes this table.
	 */
	public int[][][] moveSteps = new int[][][]{ 
			{ new int[]{ 0x42 }, 			{ 7, 6, 7, 0 } }, 
			{ new int[]{ 0x21 }, 			{ 4, 5, 1 } }, 
			{ new int[]{ 0 }, 	{ 2, 3, 6 } }  };
	
	public Turret(int id, int x, int y, int angle) {
		super(id, 2, x, y, angle, 90, 300, ImageHelper.getWidth(frames[0].getFrame(0)), ImageHelper.getHeight(frames[0].getFrame(0)), 500000, false, true, 17);
	    // With height 20 these give speed 12888 and acceleration -71; update ends the entry once
	    // speed is below zero.
	    speed = (height / 2 + 106) * 100 * 2 * 100 / 180;
	    acceleration = 2 * ((height / 2 + 106) * 100 * 100 - speed * (2 * 90)) / (180 * 180);
	    setState(981465);
	    // Sprite.debugMode is static, so flipping it here decides whether later Cannon
	    // constructors increment Stage.tickCount.
	    if (Stage.tickCount != 0) Sprite.debugMode = !Sprite.debugMode;
	}
	public int[][] getCollisionBoxes() {
		return tileMap;
	}
	public int[][][] getSequences() {
		return moveSteps;
	}
	public void draw(Graphics g) {
		// The frame within the chosen animation advances once per two counts of
		// UwanMIDlet.loadCount.
		ImageHelper.drawFrame(g, StageScreen.frameImages, frames[frameOrder[frame]], StageScreen.toScreenX(posX), StageScreen.toScreenY(posY), UwanMIDlet.loadCount / 2 % frames[frameOrder[frame]].getFrameCount());
	}
	public void update() {
	    switch (state) {
	    case 981465:
	      if (speed < 0) {
	        speed = 0;
	        acceleration = 0;
	        setState(7);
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
