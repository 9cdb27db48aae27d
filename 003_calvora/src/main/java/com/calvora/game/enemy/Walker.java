/*
 * A drifting enemy that decelerates into place, then alternates script tracks by health. Unlike
 * the other drifters it starts at track 2 after stopping. Above half health it cycles 2, 0, 1, 2;
 * at or below half the loop becomes 0, 3, 1, 0.
 */
package com.calvora.game.enemy;

import com.calvora.a.GameScene;
import javax.microedition.lcdui.Graphics;

public class Walker extends GameObject {

	public static int[][] hitboxes;
	public static short[][][] frames = new short[2][][];
	public static short[][][] tiles;

	public Walker(int id, int xpos, int ypos, int delay) {
		super(id, 2, xpos, ypos, delay, 90, 300,
				GameScene.imageUtil.widthOf(frames[0]), GameScene.imageUtil
						.heightOf(frames[0]), 200000, false, true, 6);

		int bnd = 180;
		int vel_last = (GameScene.viewOffset / 2 + 45) * 100;

		// With viewOffset 0, velocity is 5000 and accel -27; stepped once per frame, it first
		// drops below zero after 186 steps.
		velocity = 2 * vel_last * 100 / bnd;
		// decelerate to rest over bnd frames
		accel = 2 * (vel_last * 100 - velocity * bnd) / (bnd * bnd);
		setTrack(981465);
	}

	public int[][] getHitBoxes() {
		return hitboxes;
	}

	public void paint(Graphics g) {
		GameScene.imageUtil.drawSequence(g, GameScene.spriteSheets,
				frames[frameIndexes[frameState]], GameScene.toScreenX(posX),
				GameScene.toScreenY(posY));
	}

	public void think() {

		switch (track) {

		case 0:
			if (!runScriptEvents()) {
				return;
			}
			// Health is read again at the end of each track, so a Walker that drops below half
			// partway through a loop switches loops at its next decision.
			if (health > maxHealth / 2) {
				setTrack(1);
			} else {
				setTrack(3);
			}
			break;

		case 1:
			if (!runScriptEvents()) {
				return;
			}
			if (health > maxHealth / 2) {
				setTrack(2);
			} else {
				setTrack(0);
			}
			break;

		case 2:
			if (!runScriptEvents()) {
				return;
			}
			setTrack(0);
			break;

		case 3:
			if (!runScriptEvents()) {
				return;
			}
			setTrack(1);
			break;
		case 981465:
			// check destination
			if (velocity < 0) {
				velocity = 0;
				accel = 0;
				// Arrival leads to track 2, not to track 0 as in the other drifters.
				setTrack(2);
				// turn 50/50
				reversing = GameScene.nextRandom() % 2 == 0;
			}
			break;
		}
	}

	protected short[][][] loadScript() {
		return tiles;
	}
}
