/*
 * Rotor enemies follow the stepTable row chosen by variant. Each waits until past an entry line,
 * flies in at speed 300 until a stop line, then turns by a fixed step toward an end angle, firing
 * at the player on the way. The sprite cell comes from the angle in twelve 30-degree sectors.
 */
package com.calvora.enemy;

import com.calvora.config.Game;
import com.calvora.config.GameConstants;

import javax.microedition.lcdui.Graphics;

public class Rotor extends Actor {

	// Per variant: start angle, turn step, end angle, turn direction, stop mode, stop x, stop y offset, entry y offset
	private static final int[][] stepTable = { { 210, 3, 90, 0, 2, GameConstants.scaledWidth * 100 * 2 / 3, 0, GameConstants.screenHeight * 3 / 5 * 100 },
			{ 330, 3, 90, 1, 1, GameConstants.scaledWidth * 100 * 1 / 3, 0, GameConstants.screenHeight * 3 / 5 * 100 },
			{ 150, 3, 270, 1, 2, GameConstants.scaledWidth * 100, 0, GameConstants.screenHeight * 2 / 5 * 100 },
			{ 30, 3, 270, 0, 1, 0, 0, GameConstants.screenHeight * 2 / 5 * 100 },
			{ 180, 6, 270, 0, 2, GameConstants.scaledWidth * 100 * 3 / 5, 0, GameConstants.screenHeight * 1 / 10 * 100 },
			{ 0, 6, 270, 1, 1, GameConstants.scaledWidth * 100 * 2 / 5, 0, GameConstants.screenHeight * 1 / 10 * 100 },
			{ 210, 6, 150, 1, 2, GameConstants.scaledWidth * 100 / 2, 0, GameConstants.screenHeight * 3 / 5 * 100 },
			{ 330, 6, 30, 0, 1, GameConstants.scaledWidth * 100 / 2, 0, GameConstants.screenHeight * 3 / 5 * 100 } };

	private static final int[][][] frameTable = {};

	private static final int[][][] emptyFrames = new int[0][][];

	private static final int[][][] defaultFrames = { { { 0, 0, 0, 0, 0 } } };

	public static int stepFlag;

	private int variant;

	public Rotor(int x, int y, int z, int variant) {
		super(x, 3, 100, y, z, 90, 0, 23, 23, 30, 27, 11, 10, null, emptyFrames, defaultFrames, false, false);
		this.variant = variant;
		setState(0);
		angle = stepTable[variant][0];
	}

	@Override
	public int[][] getCurrentFrames() {
		int dir = (angle + 15) % 360 / 30;
		return frameTable[dir];
	}

	@Override
	public void paint(Graphics g) {
		// Adding 15 centres each sector on a multiple of 30: angle 200 gives 215 / 30 = 7, passed
		// as column 7 % 6 = 1 and row 7 / 6 = 1.
		int dir = (angle + 15) % 360 / 30;
		Game.drawCell(g, Game.rotorImage, posX, posY, 3, dir % 6, dir / 6, width, height);
	}

	@Override
	public void update() {
		switch (state) {
		case 0:
			if (posY > stepTable[variant][7] + Game.cameraY()) {
				active = true;
				setState(1);
				speed = 300;
			}
			break;
		case 1:
			// Column 4 picks the stop test: 0 waits for y past column 6 relative to the camera, 1
			// for x above column 5, and 2 for x below it. The position is clamped onto the line,
			// then column 3 chooses adding (state 2) or subtracting (state 3).
			switch (stepTable[variant][4]) {
			case 0:
				if (posY > stepTable[variant][6] + Game.cameraY()) {
					posY = stepTable[variant][6] + Game.cameraY();
					if (stepTable[variant][3] == 1) {
						setState(2);
					} else {
						setState(3);
					}
					break;
				}
				break;
			case 1:
				if (posX > stepTable[variant][5]) {
					posX = stepTable[variant][5];
					if (stepTable[variant][3] == 1) {
						setState(2);
					} else {
						setState(3);
					}
					break;
				}
				break;
			case 2:
				if (posX < stepTable[variant][5]) {
					posX = stepTable[variant][5];
					if (stepTable[variant][3] == 1) {
						setState(2);
					} else {
						setState(3);
					}
					break;
				}
				break;
			}
			break;
		case 2:
			// The end angle must be hit exactly; variant 0 turns down from 210 by 3 and reaches 90
			// after 40 updates. State 4 has no case, so update then does nothing.
			angle = (angle + stepTable[variant][1]) % 360;
			if (angle == stepTable[variant][2]) {
				setState(4);
			}
			// A shot goes out only when the angle lands exactly on 60 or 120 on an update where
			// tickCount is a multiple of five.
			if ((angle == 60 || angle == 120) && tickCount % 5 == 0)
				Actor.fireBullet(posX, posY, angleToPlayer(), 450, 0, 0);
			break;
		case 3:
			angle = ((angle - stepTable[variant][1]) + 360) % 360;
			if (angle == stepTable[variant][2]) {
				setState(4);
			}
			if ((angle == 60 || angle == 120) && tickCount % 5 == 0)
				Actor.fireBullet(posX, posY, angleToPlayer(), 450, 0, 0);
			break;
		}
	}
}
