/*
 * An enemy that glides in on track 981465 under constant deceleration and stops once its velocity
 * drops below zero. It then picks a random reversing flag and loops script tracks 0 to 3, with a
 * health check choosing between the full loop and a shorter one. Paint picks a frame column by
 * effectSlot.
 */
package com.calvora.game.enemy;

import com.calvora.a.GameScene;
import com.calvora.utility.FrameSequence;
import javax.microedition.lcdui.Graphics;

public class Shooter extends GameObject {

	public static int[][] hitboxes;
	public static FrameSequence[][] frames = new FrameSequence[2][2];
	public static short[][][] tiles;

	public Shooter(int id, int xpos, int ypos, int delay) {
		super(id, 2, xpos, ypos, delay, 90, 300, GameScene.imageUtil
				.widthOf(frames[0][0].getFrame(0)), GameScene.imageUtil
				.heightOf(frames[0][0].getFrame(0)), 250000, false, true, 6);

		int bnd = 180;
		int vel_last = (GameScene.viewOffset / 2 + 45) * 100;

		// A uniform slowdown from velocity to zero over bnd frames covers vel_last*100 units:
		// velocity is twice that distance over bnd, and accel is minus velocity over bnd. With
		// viewOffset 0, vel_last is 4500, velocity 5000 and accel -27 after integer truncation.
		velocity = 2 * vel_last * 100 / bnd;
		// decelerate to rest over bnd frames
		accel = 2 * (vel_last * 100 - velocity * bnd) / (bnd * bnd);
		setTrack(981465);
	}

	public int[][] getHitBoxes() {
		return hitboxes;
	}

	public void paint(Graphics g) {

		// Slots 0 and 1 pick their own column of frames and pass timers[slot]/2; any other slot
		// draws column 0 with 0.
		if (effectSlot == 0 || effectSlot == 1) {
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
			// Above half health, track 1 skips track 2 and goes straight to 3.
			if (health > maxHealth / 2) {
				setTrack(3);
			} else {
				setTrack(2);
			}
			break;

		case 2:
			if (!runScriptEvents()) {
				return;
			}
			setTrack(3);
			break;

		case 3:
			if (!runScriptEvents()) {
				return;
			}
			if (health > maxHealth / 2) {
				setTrack(0);
			} else {
				setTrack(1);
			}
			break;
		case 981465:
			// check destination
			if (velocity < 0) {
				// Testing for below zero rather than equal to zero matters: stepping 5000 down by
				// 27 never lands exactly on 0.
				velocity = 0;
				accel = 0;
				setTrack(0);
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
