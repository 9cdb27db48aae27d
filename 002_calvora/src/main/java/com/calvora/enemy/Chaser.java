/*
 * Enemy that slows while entering. Once it is a sixth of the screen below the camera, it
 * accelerates while turning toward the player one unit per update. When lined up, it speeds up
 * straight on. The variant picks the tile and whether dropType is 1.
 */
package com.calvora.enemy;

import com.calvora.config.Game;
import com.calvora.config.GameConstants;

import javax.microedition.lcdui.Graphics;

public class Chaser extends Actor {

	private static final int[][] emptyList = {};

	private static final int[][][] emptyFrameSets = new int[0][][];

	private static final int[][][] frameSets = { { { 0, 0, 0, 0, 0 } } };

	private int variant;

	public Chaser(int x, int y, int z, int variant) {
		super(x, 3, 100, y, z, 90, 300, 21, 20, 29, 27, 11, 10, emptyList, emptyFrameSets, frameSets, false, true);
		this.variant = variant;
		setState(1);
		if (variant == 2) {
			dropType = 1;
		}

	}

	@Override
	public void paint(Graphics g) {
		if (variant == 1) {

			Game.drawTile(g, Game.smallEnemyImage, posX, posY, 21, 0, width, height);

		}
		if (variant == 2) {
			Game.drawTile(g, Game.smallEnemyImage, posX, posY, 0, 0, width, height);
		}
	}

	@Override
	public void update() {
		switch (state) {
		case 1:
			speed -= 2;
			if (posY > Game.cameraY() + GameConstants.screenHeight / 6 * 100) {
				setState(3);
			}
			break;
		case 3:
			speed += 5;
			int dir = angleToPlayer();
			// Angle and target are compared as plain numbers, and state 4 starts only when they
			// are exactly equal.
			if (angle > dir) {
				angle--;
			} else if (angle < dir) {
				angle++;
			} else {
				setState(4);
			}
			break;
		case 4:
			speed += 10;
			break;
		default:
			return;
		}
	}
}
