/*
 * A drifting enemy like the others, with three frame columns chosen by effectSlot. After
 * decelerating to rest and picking a random reversing flag, it runs script tracks 0, 1 and 2 in
 * order. From track 2 it restarts at 0 while above half health; otherwise it alternates between
 * tracks 2 and 3.
 */
package com.calvora.game.enemy;

import com.calvora.a.GameScene;
import com.calvora.utility.FrameSequence;
import javax.microedition.lcdui.Graphics;

public class Triplet extends GameObject {

	public static int[][] hitboxes;
	public static FrameSequence[][] frames = new FrameSequence[2][3];
	public static short[][][] tiles;

	public Triplet(int id, int xpos, int ypos, int delay) {
		super(id, 2, xpos, ypos, delay, 90, 300, GameScene.imageUtil
				.widthOf(frames[0][0].getFrame(0)), GameScene.imageUtil
				.heightOf(frames[0][0].getFrame(0)), 300000, false, true, 7);

		int bnd = 180;
		int vel_last = (GameScene.viewOffset / 2 + 45) * 100;
		// With viewOffset 10, vel_last is (5+45)*100 = 5000 and velocity is 2*5000*100/180 = 5555.
		// accel is 2*(500000-999900)/32400, which truncates to -30, so the object stops after
		// about 185 steps.
		velocity = 2 * vel_last * 100 / bnd;
		// decelerate to rest over bnd frames
		accel = 2 * (vel_last * 100 - velocity * bnd) / (bnd * bnd);
		setTrack(981465);
	}

	public int[][] getHitBoxes() {
		return hitboxes;
	}

	public void paint(Graphics g) {
		// Slots 0 to 2 map to the three columns of frames and pass timers[slot]/2; other slots
		// fall back to column 0 with 0.
		if (effectSlot == 0 || effectSlot == 1 || effectSlot == 2) {
			GameScene.imageUtil.drawSequence(g, GameScene.spriteSheets,
					frames[frameIndexes[frameState]][effectSlot],
					GameScene.toScreenX(posX), GameScene.toScreenY(posY),
					timers[effectSlot] / 2);
			return;
		}

		GameScene.imageUtil.drawSequence(g, GameScene.spriteSheets,
				frames[frameIndexes[frameState]][0], GameScene.toScreenX(posX),
				GameScene.toScreenY(posY), 0);
	}

	public void think() {

		switch (track) {
		case 0:
			if (!runScriptEvents()) {
				return;
			}
			setTrack(1);
			break;

		case 1:
			if (!runScriptEvents()) {
				return;
			}
			setTrack(2);
			break;

		case 2:
			if (!runScriptEvents()) {
				return;
			}
			// The comparison is strict: exactly half health goes to track 3.
			if (health > maxHealth / 2) {
				setTrack(0);
			} else {
				setTrack(3);
			}
			break;

		case 3:
			if (!runScriptEvents()) {
				return;
			}
			setTrack(2);
			break;
		case 981465:
			// check destination
			if (velocity < 0) {
				velocity = 0;
				accel = 0;
				setTrack(0);
				reversing = GameScene.nextRandom() % 2 == 0;
			}
			break;
		}
	}

	protected short[][][] loadScript() {
		return tiles;
	}
}
