/*
 * A boss that carries two Spinner children at fixed offsets to its left and right. It advances
 * them from its own think and switches their tracks when its hitFrame reaches 13 to 16. It enters
 * on track 981465 and moves until its screen Y passes 74, then halts itself and the scene scroll
 * and cycles script tracks 0 to 3. Above half health it loops through tracks 0, 1 and 2; at or
 * below half the cycle goes through track 3 instead.
 */
package com.calvora.game.enemy;

import com.calvora.a.GameScene;
import com.calvora.utility.FrameSequence;
import javax.microedition.lcdui.Graphics;

/***
 * Dualboss class spawns with two child objects attached at its sides.
 * 
 */
public class Dualboss extends GameObject {

	public static int[][] hitboxes;
	public static FrameSequence[] frames = new FrameSequence[2];

	public static short[][][] tiles;

	private int lastState;

	public Dualboss(int id, int xpos, int ypos, int delay) {
		super(id, 1, xpos, ypos, delay,

		2000, GameScene.imageUtil.widthOf(frames[0].getFrame(0)), GameScene.imageUtil
				.heightOf(frames[0].getFrame(0)), 90, 200000, false, true, 7);

		// Each child's offsetX/offsetY equals its spawn displacement from xpos/ypos, so the stored
		// offset describes where the child sits relative to this boss.
		children = new GameObject[2];
		children[0] = new Spinner(321, xpos - 3200, ypos - 600, 0, 20000);
		children[0].parent = this;
		children[0].offsetX = -3200;
		children[0].offsetY = -600;

		children[1] = new Spinner(321, xpos + 3400, ypos - 600, 0, 20000);
		children[1].parent = this;
		children[1].offsetX = 3400;
		children[1].offsetY = -600;
		children[0].setTrack(0);
		children[1].setTrack(0);

		effectSlot = 6;
		// Starting at -1 makes the first think call record whatever hitFrame is current, unless
		// hitFrame is itself -1.
		lastState = -1;
		setTrack(981465);
	}

	public int[][] getHitBoxes() {
		return hitboxes;
	}

	public void paint(Graphics g) {
		GameScene.imageUtil.drawSequence(g, GameScene.spriteSheets,
				frames[frameIndexes[frameState]], GameScene.toScreenX(posX),
				GameScene.toScreenY(posY), effectSlot);
	}

	public void think() {
		// advance the children
		children[0].advance();
		children[1].advance();
		// switch the children's tracks on certain frames
		if (hitFrame != lastState) {
			lastState = hitFrame;
			switch (hitFrame) {
			case 13:
				children[1].setTrack(2);
				break;
			case 14:
				children[1].setTrack(0);
				break;
			case 15:
				children[0].setTrack(2);
				break;
			case 16:
				children[0].setTrack(0);
				break;
			}
		}
		// main actions
		switch (track) {

		case 981465:
			if (GameScene.toScreenY(posY) > 74) {
				velocity = 0;
				// Setting GameScene.scrollSpeed to 0 halts scrolling for the whole scene, not just
				// this object.
				GameScene.scrollSpeed = 0;
				setTrack(0);
			}
			break;

		case 0:
			// A false result returns without changing track, so the same track resumes on the next
			// think.
			if (!runScriptEvents()) {
				return;
			}
			setTrack(1);
			break;

		case 1:
			if (!runScriptEvents()) {
				return;
			}
			// The comparison is strict: at exactly half health the boss takes track 3.
			if (health > maxHealth / 2) {
				setTrack(2);
			} else {
				setTrack(3);
			}
			break;
		case 2:
			if (!runScriptEvents()) {
				return;
			}
			if (health > maxHealth / 2) {
				setTrack(0);
			} else {
				setTrack(1);
			}
			break;
		case 3:
			if (!runScriptEvents()) {
				return;
			}
			setTrack(2);
			break;
		}
	}

	protected short[][][] loadScript() {
		return tiles;
	}
}
