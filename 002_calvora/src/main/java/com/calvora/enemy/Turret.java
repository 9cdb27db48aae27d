/*
 * Turret that slows to a stop and swings its heading two degrees per update toward the player,
 * kept near 34 to 146. After holding aim for more than ten updates, it fires four patterns in a
 * burst and then resumes aiming. Paint draws the base sprite plus a barrel clip picked by heading
 * and status.
 */
package com.calvora.enemy;

import com.calvora.config.Game;
import com.calvora.config.GameConstants;
import com.calvora.utility.TrigMath;

import javax.microedition.lcdui.Graphics;

public class Turret extends Actor {

	private static final int[][] offsetTable = {};

	private static final int[][] emptyList = {};

	private static final int[][][] emptyFrameSets = {};

	private static final int[][][] frameSets = { { { 0, -2, 0, 0, 2 } }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {} };

	private int heading;

	private int repeatCount;

	private int range;

	private int originX;

	public Turret(int x, int y, int z) {
		super(x, 1, 1500, y, z, 90, 0, 25, 25, 0, 39, 30, 3000, emptyList, emptyFrameSets, frameSets, true, false);
		heading = 90;
		speed = TrigMath.abs(Game.randomValue) % 15 + 15;
		// Java's remainder keeps the sign of randomValue, so range lies between 100 and 4900.
		range = (Game.randomValue % 25 + 25) * 100;
		originX = z;
		setState(2);
	}

	@Override
	public void paint(Graphics g) {
		if (status == 5) {
			Game.drawCell(g, Game.turretImage, posX, posY, 3, 0, 3, width, height);
			return;
		}
		drawSprite(g, Game.turretImage);
		// Headings are binned in 22-degree steps from 34 and clamped to 0 to 4; heading 90 gives
		// 56 / 22 = 2.
		int d = (heading - 34) / 22;
		if (d < 0) {
			d = 0;
		} else if (d > 4) {
			d = 4;
		}
		switch (status) {
		case 1:
			Game.drawClip(g, Game.barrelImage, posX, posY, offsetTable[d][0], offsetTable[d][1] + animTick / 3 * 20, offsetTable[d][2],
					offsetTable[d][3], offsetTable[d][4], offsetTable[d][5]);
			break;
		case 2:
		case 3:
			// Switches between the animated row and the +40 row every blinkInterval frames.
			if (Game.frameCounter() % (blinkInterval * 2) / blinkInterval == 0) {
				Game.drawClip(g, Game.barrelImage, posX, posY, offsetTable[d][0], offsetTable[d][1] + animTick / 3 * 20, offsetTable[d][2],
						offsetTable[d][3], offsetTable[d][4], offsetTable[d][5]);
			} else {
				Game.drawClip(g, Game.barrelImage, posX, posY, offsetTable[d][0], offsetTable[d][1] + 40, offsetTable[d][2], offsetTable[d][3], offsetTable[d][4],
						offsetTable[d][5]);
			}
			break;
		}
	}

	@Override
	public void update() {
		switch (state) {
		case 2:
			if (posY > Game.cameraY()) {
				speed--;
			}
			// Speed is zeroed once it runs out or once posY is more than range past the z value
			// stored in originX.
			if (speed <= 0 || posY - originX > range) {
				speed = 0;
			}
			if (stateTimer == 0)
				repeatCount = 0;
			int directionTowardPlayer = angleToPlayer();
			// heading2 is how far heading lies past the player direction modulo 360: heading 90
			// against direction 100 gives 350, over 180, so heading grows by 2.
			int heading2 = (heading + 360 - directionTowardPlayer) % 360;
			if (heading2 < 3) {
				repeatCount++;
			} else if (heading2 < 180) {
				if (heading > 34)
					heading = (heading + 360 - 2) % 360;
				repeatCount = 0;
			} else {
				if (heading < 146)
					heading = (heading + 2) % 360;
				repeatCount = 0;
			}
			if (repeatCount > 10) {
				setState(3);
			}
			break;
		case 3:
			if (stateTimer == 0) {
				aimAngle = angleToPlayer();
			}
			// In the bottom quarter of the screen update returns without firing. At exactly timer
			// 50 nothing happens, and above 50 it goes back to aiming.
			if (stateTimer < 50) {
				if (posY >= Game.cameraY() + GameConstants.screenHeight * 3 / 4 * 100) {
					return;
				}
				if (stateTimer == 10)
					firePattern(0);
				if (stateTimer == 13)
					firePattern(1);
				if (stateTimer == 16)
					firePattern(2);
				if (stateTimer == 19) {
					firePattern(3);
				}
				break;
			} else if (stateTimer > 50) {
				setState(2);
			}
		}
	}
}
