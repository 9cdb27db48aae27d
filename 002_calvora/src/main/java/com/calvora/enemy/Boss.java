/*
 * Drives the boss through three states: it brakes while entering, then sways and fires paired
 * patterns on a fixed timer for two passes, then accelerates away. Speed and dropType are
 * randomised from Game.randomValue in the constructor.
 */
package com.calvora.enemy;

import com.calvora.config.Game;
import com.calvora.config.GameConstants;
import com.calvora.utility.TrigMath;

import javax.microedition.lcdui.Graphics;

public class Boss extends Actor {

	private static final int[][] emptyList = {};

	private static final int[][][] frameSets = {
			{ { 2000, 1400, -(3080 / GameConstants.screenHeight), 500, 1, 0, 3, 4, 1 }, { 3 * (3080 / GameConstants.screenHeight) } },
			{ { -2000, 1400, (3080 / GameConstants.screenHeight), 500, 1, 0, 3, 4, 1 }, { -(3 * (3080 / GameConstants.screenHeight)) } },
			{ { (1400), 1400, (3080 / GameConstants.screenHeight), 500, 1, 0, 3, 4, 1 }, { -(3080 / GameConstants.screenHeight) / 2 } },
			{ { -(1400), 1400, -(3080 / GameConstants.screenHeight), 500, 1, 0, 3, 4, 1 }, { (3080 / GameConstants.screenHeight) / 2 } } };

	private static final int[][][] offsetTable = {

			{ { -21, -2, 0, 0, 2 } }, {}, {}, { { 21, -5, 0, 0, 2 } }, {}, {}, {}, {}, {}, { { -11, -10, 0, 0, 2 } }, {}, {},
			{ { 8, -1, 0, 0, 2 } }, {}, {}, { { -18, -1, 0, 0, 2 } }, {}, { { -7, 9, 0, 0, 2 } }, {}, {}, {}, { { 15, 12, 0, 0, 2 } }, {},
			{}, {}, {}, {}, {}, {}, {}, {}, {}, { { -3, 4, 0, 0, 2 } }, {}, {}, {}, {}, {}, {} };

	private int passes = 0;

	private boolean swayRight;

	public Boss(int x, int y, int z) {
		super(x, 2, 5_000, y, z, 90, 200, 56, 36, 55, 63, 37, 12000, emptyList, frameSets, offsetTable, true, true);
		this.speed = (TrigMath.abs(Game.randomValue) % 50) + 220;
		setState(1);
		if (GameConstants.screenWidth < 176) {
			// Narrow screens scale the random 220 to 269 speed by screenHeight / 220; for example,
			// 240 at height 160 becomes 38400 / 220 = 174.
			this.speed = this.speed * GameConstants.screenHeight / 220;
		}
		if (TrigMath.abs(Game.randomValue) % 3 == 0) {
			dropType = 2;
		} else {
			dropType = 3;
		}
	}

	@Override
	public void paint(Graphics g) {
		drawSprite(g, Game.bossImage);
	}

	@Override
	public void update() {
		switch (state) {
		case 1:
			speed -= 3;
			if (speed < 0) {
				speed = 0;
				setState(2);
				angle = 0;
				// swayRight starts true when posX is left of the screen centre, compared in the
				// same x100 units.
				if (posX < GameConstants.scaledWidth / 2 * 100) {
					swayRight = true;
				} else {
					swayRight = false;

				}
			}
			break;
		case 2:
			// Speed ramps by one per update and flips once it passes 80 or -80, so it oscillates
			// between 81 and -81 at angle 0.
			if (swayRight) {
				speed++;
				if (speed > 80) {
					swayRight = false;
				}
			} else {
				speed--;
				if (speed < -80) {
					swayRight = true;
				}
			}
			if (stateTimer == 10) {
				firePattern(0);
				firePattern(1);
			}
			if (stateTimer == 60) {
				firePattern(2);
				firePattern(3);
			}
			// At timer 140 a pass is counted. After the second pass the boss takes angle 0 if
			// right of centre or 180 otherwise and moves to state 3; before that it re-enters
			// state 2 for another pass.
			if (stateTimer == 140) {
				passes++;
				if (passes >= 2) {
					if (posX > GameConstants.scaledWidth / 2 * 100) {
						angle = 0;
					} else {
						angle = 180;
					}
					setState(3);
					break;
				}
				setState(2);
				break;
			} else {
				break;
			}
		case 3:
			if (GameConstants.screenWidth < 176) {
				speed += 3;
			} else {
				speed += 5;
			}
			break;
		}
	}
}
