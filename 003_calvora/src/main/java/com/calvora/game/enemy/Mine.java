package com.calvora.game.enemy;

import javax.microedition.lcdui.Graphics;

/***
 * Object without graphics or behaviour
 * 
 */
public class Mine extends GameObject {

	/**
	 * Draws nothing and has no behaviour; state is set to 3 right after construction.
	 */
	public Mine(int id, int xpos, int ypos, int delay) {
		super(id, 3, xpos, ypos, delay, 90, 0, 23,
				26, 0, false, false, 0);
		// just an object no graphics
		state = 3;
	}

	public int[][] getHitBoxes() {
		return null;
	}

	public void paint(Graphics g) {
	}

	public void think() {
	}

	protected short[][][] loadScript() {
		return null;
	}
}
