/*
 * Small enemy that draws one of two tiles by kind. On half of spawns, picked from
 * Game.randomValue, it fires one bullet aimed at the player after passing a fifth of the screen
 * height below Game.cameraY(). Its update does nothing else.
 */
package com.calvora.enemy;

import com.calvora.config.Game;
import com.calvora.config.GameConstants;
import com.calvora.utility.TrigMath;

import javax.microedition.lcdui.Graphics;

public class Bomber extends Actor {

	private static final int[][] emptyList = {};

	private static final int[][][] emptyFrameSets = new int[0][][];

	private static final int[][][] frameSets = { { { 0, 0, 0, 0, 0 } } };

	private int kind;

	private boolean dropped;

	public Bomber(int x, int y, int z, int variant) {
		super(x, 3, 350, y, z, 90, 200, 23, 21, 40, 27, 11, 300, emptyList, emptyFrameSets, frameSets, false, true);
		this.kind = variant;
		if (GameConstants.screenWidth < 176) {
			// Screens narrower than 176 pixels halve the inherited driftSpeed.
			driftSpeed /= 2;
		}
		if (TrigMath.abs(Game.randomValue) % 2 == 0) {// fires once far enough down the screen
			dropped = false;
		} else { // never fires
			dropped = true;
		}
		if (variant == 2) {
			dropType = 1;
		}
	}

	@Override
	public void paint(Graphics g) {
		if (kind == 1) {
			Game.drawTile(g, Game.smallEnemyImage, posX, posY, 42, 0, width, height);
		}
		if (kind == 2) {
			Game.drawTile(g, Game.smallEnemyImage, posX, posY, 65, 0, width, height);
		}
	}

	@Override
	public void update() {
		// With screenHeight 220 the threshold is 220 / 5 * 100 = 4400 past cameraY, in integer
		// steps; setting dropped afterwards limits it to one shot.
		if (!dropped && posY > Game.cameraY() + GameConstants.screenHeight / 5 * 100) {
			Actor.fireBullet(posX, posY, angleToPlayer(), 500, 1, 0);
			dropped = true;
		}
		return;
	}

}
