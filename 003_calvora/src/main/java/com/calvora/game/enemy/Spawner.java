/*
 * An enemy that decelerates into place like the other drifting enemies, then cycles script tracks
 * 0 to 5 with health thresholds at two thirds and one third. Above two thirds it runs 0, 5, 4 and
 * back to 0. Lower, it runs 0 and 3, then 1 or 2 depending on the one-third check, and returns to
 * 0.
 */
package com.calvora.game.enemy;

import com.calvora.a.GameScene;
import javax.microedition.lcdui.Graphics;

public class Spawner extends GameObject {

	public static int[][] hitboxes;
	public static short[][][] frames = new short[2][][];
	public static short[][][] tiles;

	public Spawner(int id, int xpos, int ypos, int delay) {
		super(id, 2, xpos, ypos, delay, 90, 300,
				GameScene.imageUtil.widthOf(frames[0]),
				GameScene.imageUtil.heightOf(frames[0]), 500000, false, true, 8);

		int bnd = 180;
		int vel_last = (GameScene.viewOffset / 2 + 45) * 100;

		// velocity is 2*distance/bnd and accel about -velocity/bnd, so the object comes to rest
		// after roughly bnd frames, having covered vel_last*100 units.
		velocity = 2 * vel_last * 100 / bnd;
		// decelerate to rest over bnd frames
		accel = 2 * (vel_last * 100 - velocity * bnd) / (bnd * bnd);
		setTrack(981465);
	}

	public int[][] getHitBoxes() {
		return hitboxes;
	}

	public void paint(Graphics g) {
		// frames holds raw short arrays rather than FrameSequence objects, so this uses the
		// drawSequence form with no trailing argument.
		GameScene.imageUtil.drawSequence(g, GameScene.spriteSheets, frames[frameIndexes[frameState]],
				GameScene.toScreenX(posX), GameScene.toScreenY(posY));
	}

	public void think() {
		switch (track) {
		case 0:
			if (!runScriptEvents()) {
				return;
			}
			// maxHealth * 2 is computed before the division, so the fraction is kept: with
			// maxHealth 300 the threshold is 200, and one third is 100.
			if (health > maxHealth * 2 / 3) {
				setTrack(5);
			} else if (health > maxHealth / 3) {
				setTrack(3);
			} else {
				setTrack(3);
			}

			break;

		case 1:
			if (!runScriptEvents()) {
				return;
			}
			setTrack(0);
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
			if (health > maxHealth / 3) {
				setTrack(1);
			} else {
				setTrack(2);
			}
			break;

		case 4:
			if (!runScriptEvents()) {
				return;
			}
			setTrack(0);
			break;
		case 5:
			if (!runScriptEvents()) {
				return;
			}
			setTrack(4);
			break;
		case 981465:
			// check destination
			if (velocity < 0) {
				velocity = 0;
				accel = 0;
				setTrack(0);
				// Once the object has arrived, reversing is set from the parity of a random
				// number.
				reversing = GameScene.nextRandom() % 2 == 0;
			}
			break;
		}
	}

	protected short[][][] loadScript() {
		return tiles;
	}
}
