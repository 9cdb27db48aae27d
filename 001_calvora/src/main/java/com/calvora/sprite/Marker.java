/*
 * Marker sprite with no collision boxes, sequences, drawing or update logic; its constructor only
 * fixes phase and picks animIndex from the id.
 */
package com.calvora.sprite;

import javax.microedition.lcdui.Graphics;

public class Marker extends Sprite {
	public Marker(int id, int x, int y, int angle) {
		super(id, 3, x, y, angle, 90, 0, 23, 26, 0, false, false, 7);
	    phase = 3;
	    switch (id) {
	    case 3968:
	      animIndex = 18;
	      // Id 3968 keeps 18 only while Stage.tickCount is zero; otherwise it falls through and
	      // ends at 20.
	      if (Stage.tickCount == 0) break;
	      // falls through
	    case 3969:
	      animIndex = 19;
	      if (Stage.tickCount != 0) animIndex = 20;
	      break;
	    case 3970:
	      animIndex = 20;
	      break;
	    }
	}
	public int[][] getCollisionBoxes() {
		return null;
	}
	public int[][][] getSequences() {
		return null;
	}
	public void draw(Graphics g) {}
	public void update() {}
	protected short[][][] getScript() {
		return null;
	}
}
