/*
 * Moves an enemy in with set 1, where strength falls by 1 per step until posY passes a fifth of
 * the screen below the scroll value or strength drops under 40. Set 2 then sweeps angle by 2
 * degrees every third tick count: down when the player's cameraX is right of the sprite, up
 * otherwise. Tracks 0 and 1 start at ticks 15 and 90, but only in the upper half of the screen
 * with getScreenPos() near 90. After tick 90, set 3 eases angle back toward 90 while strength
 * rises by 1 per step.
 */
package com.calvora.game.core;

import com.calvora.tables.Game;
import com.calvora.tables.Limits;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;

/*
 * frameset 1 = moving in
 * frameset 2 = turning and shooting
 * frameset 3 = turning back towards 90 degrees
 */

public class WalkerSprite extends Sprite {
	/**
	 * Chosen once, when set 1 ends: true when the player's cameraX is greater than posX.
	 */
	private boolean chasing = false;

	public WalkerSprite(int instanceId, int posX, int posY) {
		super(instanceId, 2, 3000, posX, posY, 90, 200, 65, 33, 60, 70, 57,
				6000, emptyTable, emptyFrames, frameData, true, true);

		strength = 180;
		// Start value is 180 to 229, scaled on narrow displays; e.g. 200 * 176 / 220 = 160.
		strength += MathUtil.abs(Game.randomValue) % 50;
		setFrameSet(1);
		if (Limits.displayWidth < 176) {
			strength = (((strength) * Limits.screenHeight) / 220);
		}

		// About one spawn in four gets subtype 2 and the rest get subtype 3.
		if ((MathUtil.abs(Game.randomValue) % 4) == 0) {
			subtype = 2;
			if (RotatingSprite.debugFlag)
				subtype = 3;
		} else
			subtype = 3;
	}

	private static final int[][] emptyTable = new int[][] {};
	private static final int[][][] emptyFrames = new int[][][] {};

	private static final int[][][] frameData = new int[][][]
	{
			{ new int[] { 18, -3, 0, 0, 2 } }, new int[0][], new int[0][],
			new int[0][], new int[0][], new int[0][], new int[0][],
			new int[0][], new int[0][], { new int[] { -14, 3, 0, 0, 2 } },
			new int[0][], new int[0][], new int[0][], new int[0][],
			new int[0][], new int[0][], new int[0][], new int[0][],
			{ new int[] { 6, 4, 0, 0, 2 } }, new int[0][], new int[0][],
			new int[0][], new int[0][], new int[0][], new int[0][],
			new int[0][], new int[0][], new int[0][], new int[0][],
			{ new int[] { -7, -4, 0, 0, 2 } }, new int[0][], new int[0][],
			new int[0][], new int[0][], new int[0][], new int[0][],
			new int[0][], new int[0][], new int[0][], new int[0][],
			{}, new int[0][], new int[0][],
			{ new int[] { -6, -2, 0, 0, 2 } }, new int[0][], new int[0][],

			{ new int[] { 22, -4, 0, 0, 2 } }, new int[0][], new int[0][],
			{ new int[] { 4, 3, 0, 0, 2 } }, };

	public void paint(Graphics g) {
		drawWithImage(g, Game.walkerSheet);
	}

	public void step() {
		final int tick = frameTick;
		final Sprite t = this;

		switch (frameSet) {
		case 1: {
			t.strength = ((t.strength) - 1);
			if ((t.posY > (Game.getScrollY() + Limits.screenHeight / 5 * 100))
					|| t.strength < (40)) {
				setFrameSet(2);
				if (Game.getPlayer().cameraX > t.posX) {
					chasing = true;
					if (!RotatingSprite.debugFlag)
						break;
				} else {
					break;
				}

			} else {
				break;
			}

		}

		case 2: {
			// Angle changes only on tick counts divisible by 3, so 2 degrees every three ticks.
			if ((Game.getTickCount() % 3) == 0) {
				if (chasing) {
					angle -= 2;
					if (RotatingSprite.debugFlag)
						angle += 2;
				} else {
					angle += 2;
				}
			}

			if (tick == 15) {

				// The aim is kept in spawnType. Tick 15 fires only with the aim within 60 degrees
				// of 90, and tick 90 uses a tighter 40.
				t.spawnType = t.getScreenPos();

				// Only spawn bullets if aiming downwards
				if (t.posY >= (Game.getScrollY() + Limits.screenHeight * 100 / 2))
					break;
				if ((MathUtil.abs(t.spawnType - (90))) >= (60))
					break;

				t.tryStartTrack(0);
				t.tryStartTrack(1);
				if (RotatingSprite.debugFlag)
					break;

			}

			if (tick != 90)
				break;

			t.spawnType = t.getScreenPos();

			if (t.posY < (Game.getScrollY() + Limits.screenHeight * 100 / 2))
				if ((MathUtil.abs(t.spawnType - (90))) < (40)) {
					t.tryStartTrack(0);
					t.tryStartTrack(1);
				}

			// Set 3 starts after tick 90 whether or not tracks were started.
			setFrameSet(3);
			if (!RotatingSprite.debugFlag)
				break;

		}

		case 3: {
			// On every second tick count, angle moves one degree toward 90 and stops once within
			// 15; e.g. from 120 it settles at 105, and from 60 at 75.
			if (((Game.getTickCount() % 2) == 0) && ((MathUtil.abs(angle - 90)) > (15))) {
				if ((angle) > (90)) {
					angle -= 1;
				} else if ((angle) < (90)) {
					angle += 1;
				}
			}
			t.strength = (t.strength + 1);
			break;
		}

		}
	}
}
