/*
 * Runs a stage in which bullets fly out from centerX, centerY, hit sprites and split into weaker
 * bullets, while a timed wave effect driven by actionIndex pulls sprites in, damages them and
 * pushes them out. Bullet slots live in unitStates, one row per bulletGroups entry. spawnUnit
 * fills free slots, onCycle moves and ages them, onTarget tests them against a sprite, and
 * drawBackground draws the flying ones. The wave uses its own centre, centerX2/centerY2:
 * onRoundBegin moves sprites and steps actionIndex, and drawOverlay paints the matching fill,
 * tiles and rings. New slots hold state 0, which spawnUnit never takes, so initLevel must mark
 * them free before anything can spawn.
 */
package com.calvora.tower;

import com.calvora.tables.Game;
import com.calvora.tables.Limits;
import com.calvora.game.core.Sprite;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TowerDefenseScreen extends BaseStage {
	private static final int[][] unitGroups = {
			{ 0, -539, 3, 8, 0, -1000, 3, 1870692224, 120, 5, 12, 1, 0 },
			{ -506, -494, 3, 8, 0, -1000, 3, 1870692224, 60, 4, 11, 1, 1 },
			{ 708, -494, 3, 8, 0, -1000, 3, 1870692224, 60, 4, 11, 1, 1 },
			{ -404, -135, 3, 8, -45, -1000, 3, 1870692224, 60, 4, 11, 1,
				1 },
			{ 607, -135, 3, 8, 45, -1000, 3, 1870692224, 60, 4, 11, 1, 1 }
	};
	private static final int[][] unitSizes = { { 0 }, { 1, 2 }, { 0, 1, 2 },
			{ 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4 } };
	private static final int[][][] spritePoints = {
			{ { 0, -5 }, { 2, 3 }, { -2, -2 }, { 2, -2 }, { -2, 3 }, { 0, 0 },
				{ -1, -1 }, { 1, 2 } },
			{ { 0, -5 }, { 2, 3 }, { -2, -2 }, { 2, -2 }, { -2, 2 }, { 0, 0 },
				{ -1, -1 }, { 1, 0 } } };
	private static final int[][] baseGroupBases = {
			{ 0, -494, 3, 8, 0, -1202, 3, 1870692224, 120, 5, 12, 1, 0 },
			{ 0, -494, 3, 8, 0, -1202, 3, 1870692224, 180, 5, 12, 1, 1 },
			{ 0, -494, 3, 8, 0, -888, 3, 1870692224, 120, 5, 12, 1, 2 } };
	private static final int[][] groupOrder = { { 0 }, { 0 }, { 1 }, { 1, 2 },
			{ 1, 2 } };
	private static final int[][][] spritePolygons2 = {
			{ { 0, -5 }, { 0, 5 }, { -8, -3 }, { 8, -3 }, { -4, 2 }, { 5, 2 } },
			{ { 0, -6 }, { 0, 6 }, { -8, -2 }, { 8, -2 }, { -5, -4 }, { 4, -4 },
				{ -7, 5 }, { 6, 5 } },
			{ { 0, -5 }, { 0, 5 }, { -13, -3 }, { 13, -3 }, { -6, 0 },
				{ 6, 0 } } };
	/**
	 * Ring lists for each actionIndex from 0 to 28. Each row is {kind, red, green, blue, size},
	 * where kind 0 fills a disc and any other value draws an outline. Sizes are scaled from a
	 * 176-pixel-wide layout, so on a 240-pixel screen 62 becomes 62*240/176 = 84 after integer
	 * division. Entries 0 to 3 and 25 are empty, and drawOverlay reads only indexes 4 to 28.
	 */
	private static final int[][][] drawCommands = {
			new int[0][],
			new int[0][],
			new int[0][],
			new int[0][],
			{ { 0, 0, 0, 0, 62 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 200 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 202 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 204 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 206 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 208 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 210 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 212 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 214 * Limits.screenWidth / 176 } },
			{ { 0, 0, 0, 0, 64 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 152 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 154 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 156 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 158 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 160 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 162 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 164 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 166 * Limits.screenWidth / 176 } },
			{ { 0, 0, 0, 0, 68 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 118 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 120 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 124 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 126 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 128 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 130 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 132 * Limits.screenWidth / 176 } },
			{ { 0, 0, 0, 0, 72 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 92 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 94 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 96 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 98 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 100 * Limits.screenWidth / 176 } },
			{ { 0, 0, 0, 0, 76 * Limits.screenWidth / 176 } },
			{ { 0, 0, 0, 0, 80 * Limits.screenWidth / 176 } },
			{ { 0, 0, 0, 0, 84 * Limits.screenWidth / 176 } },
			{ { 0, 0, 0, 0, 88 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 200 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 202 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 204 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 206 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 208 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 210 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 212 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 214 * Limits.screenWidth / 176 } },
			{ { 0, 0, 0, 0, 92 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 152 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 154 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 156 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 158 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 160 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 162 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 164 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 166 * Limits.screenWidth / 176 } },
			{ { 0, 0, 0, 0, 96 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 118 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 120 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 122 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 124 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 126 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 128 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 130 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 132 * Limits.screenWidth / 176 } },
			{ { 0, 0, 0, 0, 100 * Limits.screenWidth / 176 } },
			{ { 0, 0, 0, 0, 104 * Limits.screenWidth / 176 } },
			{ { 0, 0, 0, 0, 100 * Limits.screenWidth / 176 } },
			{ { 0, 0, 0, 0, 104 * Limits.screenWidth / 176 } },
			{ { 0, 0, 0, 0, 96 * Limits.screenWidth / 176 } },
			{ { 0, 0, 0, 0, 100 * Limits.screenWidth / 176 } },
			{ { 0, 0, 0, 0, 92 * Limits.screenWidth / 176 } },
			{ { 0, 0, 0, 0, 96 * Limits.screenWidth / 176 } },
			{ { 0, 0, 0, 0, 68 * Limits.screenWidth / 176 } },
			{ { 0, 0, 0, 0, 52 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 68 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 70 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 72 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 74 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 76 * Limits.screenWidth / 176 } },
			{ { 0, 0, 0, 0, 32 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 118 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 120 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 124 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 126 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 128 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 130 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 132 * Limits.screenWidth / 176 } },
			new int[0][],
			{ { 0, 255, 255, 255, 166 * Limits.screenWidth / 176 },
					{ 0, 0, 0, 0, 14 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 200 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 202 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 204 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 206 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 208 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 210 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 212 * Limits.screenWidth / 176 },
					{ 1, 0, 0, 0, 214 * Limits.screenWidth / 176 } },
			{ { 0, 255, 255, 255, 68 * Limits.screenWidth / 176 } },
			{ { 0, 255, 255, 255, 24 * Limits.screenWidth / 176 } } };
	/**
	 * Bullet power per stage, read by onCycle as timerValues[stage]. Stages 0 and 1 give 0, which
	 * spawnUnit ignores. No nonzero value equals the full power of 3000 in column 8, so these
	 * bullets always start with the spawn delay.
	 */
	private static final int[] timerValues = { 0, 0, 1500, 2000, 1800 };
	/**
	 * One row per bullet group: [0],[1] spawn offset, [2] spawn interval in ticks used by
	 * onFinish, [3] slot count, [4],[5] movement per onCycle, [8] full power, [9],[10] width and
	 * height for the off-screen test, [11] multiplier for the push given to a hit sprite, [12]
	 * shape index into spritePoints2 and drawRects.
	 */
	private static final int[][] bulletGroups = {
			{ 0, 0, 40, 10, 0, -1319, 1, 1602256768, 3000, 31, 15, 6000,
				0 },
			{ 0, 0, 40, 8, -659, -1142, 1, 1602256768, 3000, 30, 29, 6000,
				1 },
			{ 0, 0, 40, 8, 659, -1142, 1, 1602256768, 3000, 30, 29, 6000,
				2 },
			{ 0, 0, 40, 8, -1142, -659, 1, 1602256768, 3000, 23, 29, 6000,
				3 },
			{ 0, 0, 40, 8, 1142, -659, 1, 1602256768, 3000, 23, 29, 6000,
				4 },
			{ 0, 0, 40, 10, 341, -1274, 1, 1602256768, 3000, 31, 15, 6000,
				0 },
			{ 0, 0, 40, 10, -341, -1274, 1, 1602256768, 3000, 31, 15, 6000,
				0 }
	};
	/**
	 * Hit points for each shape, in pixels around the bullet centre. onTarget multiplies them by
	 * 100 and builds a quick box from entry 0's y, entry 1's y, entry 2's x and entry 3's x before
	 * testing every point.
	 */
	private static final int[][][] spritePoints2 = {
			{ { 0, -7 }, { 15, 7 }, { -15, 6 }, { 15, 3 }, { -10, -3 },
				{ -11, 2 }, { -5, 0 }, { 5, 0 }, { 11, 2 }, { 10, -3 } },
			{ { 0, -11 }, { -11, 11 }, { -15, 6 }, { 15, -4 }, { -9, -7 },
				{ -13, -1 }, { -9, 5 }, { -7, 0 }, { -2, -3 }, { 7, -5 },
				{ 8, -10 } },
			{ { 0, -11 }, { 12, 11 }, { -15, -4 }, { 15, 6 }, { 9, -7 },
				{ 13, -1 }, { 10, 5 }, { 7, 0 }, { 2, -4 }, { -7, -6 },
				{ -7, -10 } },
			{ { 0, -14 }, { -4, 14 }, { -11, -3 }, { 10, -13 }, { -6, -10 },
				{ -11, 6 }, { -6, 9 }, { -6, 3 }, { -4, -4 }, { 1, -8 } },
			{ { 0, -14 }, { 4, 14 }, { -11, -12 }, { 11, -3 }, { 7, -9 },
				{ 11, 6 }, { 6, 10 }, { 6, 2 }, { 4, -4 }, { -1, -8 } } };
	private static final int[][][] spriteRects2 = {
			{ { 0, 0, 8, 92, 31, 15, 31, 15 } },
			{ { 0, 0, 0, 0, 30, 23, 30, 23 } },
			{ { 0, 0, 18, 74, 30, 18, 30, 23 },
					{ 25, 18, 43, 92, 4, 5, 30, 23 } },
			{ { 2, 0, 2, 68, 21, 9, 23, 29 }, { 0, 9, 0, 77, 10, 20, 23, 29 } },
			{ { 0, 0, 52, 31, 23, 29, 23, 29 } } };
	/**
	 * Frame parts for each shape as drawn by drawBackground. [0],[1] go last to Game.drawFrame and
	 * [2] to [5] follow the position in order. [6],[7] are the full frame size; their halves shift
	 * the drawing so that the bullet position lands at its centre.
	 */
	private static final int[][][] drawRects = {
			{ { 0, 0, 28, 14, 31, 15, 31, 15 } },
			{ { 3, 0, 17, 6, 27, 8, 30, 23 }, { 0, 8, 14, 14, 14, 15, 30, 23 } },
			{ { 0, 0, 44, 6, 27, 8, 30, 23 }, { 16, 8, 60, 14, 14, 15, 30, 23 } },
			{ { 0, 0, 0, 0, 23, 9, 23, 29 },
					{ 0, 9, 0, 9, 10, 20, 23, 29 } },
			{ { 0, 0, 65, 0, 21, 9, 23, 29 },
					{ 13, 9, 78, 9, 10, 20, 23, 29 } } };
	private static final int[][] buttonRects = {
			{ 34, 112, 21, 11 },
			{ 14, 110, 19, 14 },
			{ 57, 110, 19, 14 },
			{ 0, 107, 12, 19 },
			{ 80, 107, 12, 19 } };
	private static final int[] difficultyLevels = { 0, 0, 0, 0, 0, 0, 0, 0, 3,
		1, 5, 0, 0, 0, 1, 2, 0, 0, 4, 5, 0, 0, 0, 2, 1, 0, 0, 0, 0, 0 };
	private static final int[][][] attackPoints = {
			{ { -2, -18, 45, 22, 0, 27 }, { 40, -45, 33, 27, 42, 0 },
				{ -70, -56, 48, 19, 3, 49 }, { -25, -37, 25, 39, 48, 68 },
				{ -4, 4, 9, 42, 90, 0 }, { -19, 46, 18, 50, 75, 42 } },
			{ { -72, 27, 45, 22, 0, 27 }, { -30, 0, 33, 27, 42, 0 },
				{ 0, 0, 48, 19, 3, 49 }, { 45, 19, 25, 39, 48, 68 },
				{ 0, -91, 9, 42, 90, 0 }, { -15, -49, 18, 50, 75, 42 } },
			{ { -20, 44, 45, 22, 0, 27 }, { -1, -24, 33, 27, 42, 0 },
				{ -45, -14, 48, 19, 3, 49 }, { 0, 5, 25, 39, 48, 68 },
				{ 29, -66, 9, 42, 90, 0 }, { -61, -62, 18, 50, 75, 42 } },
			{ { -1, -69, 45, 22, 0, 27 }, { -31, 2, 33, 27, 42, 0 },
				{ 1, 1, 48, 19, 3, 49 }, { 46, 20, 25, 39, 48, 68 },
				{ -33, 29, 9, 42, 90, 0 }, { -16, -47, 18, 50, 75, 42 } },
			{ { -1, -18, 45, 22, 0, 27 }, { -78, -14, 33, 27, 42, 0 },
				{ -46, -13, 48, 19, 3, 49 }, { -2, 5, 25, 39, 48, 68 },
				{ 18, 44, 9, 42, 90, 0 }, { 26, -67, 18, 50, 75, 42 } } };
	/**
	 * Centre of the wave effect, kept at 100 units per pixel like the bullet positions. On a 176
	 * by 208 screen it starts at 8800, 8300 (208*2/5 = 83).
	 */
	private int centerX2 = Limits.screenWidth / 2 * 100;
	private int centerY2 = Limits.screenHeight * 2 / 5 * 100;
	// per group and slot: [0] state (1 free, 2 flying, 3 hit, 4 spawning), [1] x, [2] y, [5] timer, [6] power
	private int[][][] unitStates = new int[TowerDefenseScreen.bulletGroups.length][][];

	/**
	 * Gives each group a slot array of bulletGroups[g][3] rows of seven ints, so groups 0, 5 and 6
	 * get 10 slots and the others 8. It calls reset once every group has its array.
	 */
	public TowerDefenseScreen() {
		super(1, 21, 22, 480, 20, 30, 0, 12, 12, 12,
				TowerDefenseScreen.baseGroupBases,
				TowerDefenseScreen.spritePolygons2,
				TowerDefenseScreen.groupOrder);
		int i = 0;
		do {
			if (i >= this.unitStates.length) {
				reset();
				break;
			}
			this.unitStates[i] = new int[TowerDefenseScreen.bulletGroups[i][3]][7];
			i++;
		} while (!BaseStage.skipFlag);
	}

	/**
	 * Checks every flying bullet against one sprite whose box spans top to bottom and left to
	 * right, in the same ×100 units. A bullet first passes a cheap box test built from its shape's
	 * outer points. Then each shape point goes to hitTarget with the bullet's power, and the first
	 * point that hits ends that bullet's check, so one bullet hits at most once per call.
	 */
	@Override
	public void onTarget(Sprite sprite, int top, int bottom, int left, int right) {
		boolean skip = BaseStage.skipFlag;
		for (int group = 0; group < this.unitStates.length; group++) {
			int slot = 0;
			do {
				if (slot >= TowerDefenseScreen.bulletGroups[group][3])
					break;
				if (this.unitStates[group][slot][0] == 2) {
					int life = sprite.life;
					int x = this.unitStates[group][slot][1];
					int y = this.unitStates[group][slot][2];
					// For shape 0 the box spans -700 to +700 in y and -1500 to +1500 in x around
					// the bullet, and it must overlap the sprite's box on both axes.
					if ((y + (TowerDefenseScreen.spritePoints2[(TowerDefenseScreen.bulletGroups[group][12])][0][1]) * 100) <= bottom
							&& ((x + (TowerDefenseScreen.spritePoints2[(TowerDefenseScreen.bulletGroups[group][12])][2][0]) * 100) <= right)
							&& ((x + (TowerDefenseScreen.spritePoints2[(TowerDefenseScreen.bulletGroups[group][12])][3][0]) * 100) >= left)
							&& ((y + (TowerDefenseScreen.spritePoints2[(TowerDefenseScreen.bulletGroups[group][12])][1][1]) * 100) >= top)) {
						int point = 0;
						do {
							if (point >= (TowerDefenseScreen.spritePoints2[(TowerDefenseScreen.bulletGroups[group][12])]).length)
								break;
							// Each point is passed at its absolute position, the bullet position
							// plus the point times 100.
							if (hitTarget(
									(x + ((TowerDefenseScreen.spritePoints2[(TowerDefenseScreen.bulletGroups[group][12])][point][0])
											* 100)),
									(y + ((TowerDefenseScreen.spritePoints2[(TowerDefenseScreen.bulletGroups[group][12])][point][1])
											* 100)),
									sprite,
									(this.unitStates[group][slot][6]))) {
								// Setting timer 0 together with state 3 lets onCycle free the slot
								// after two cycles.
								this.unitStates[group][slot][5] = 0;
								this.unitStates[group][slot][0] = 3;
								// The push is the bullet's step scaled by column 11; for group 0
								// that is 6000*0 in x and 6000*-1319 in y.
								sprite.addVelocity(
										((TowerDefenseScreen.bulletGroups[group][11])
												* (TowerDefenseScreen.bulletGroups[group][4])),
										((TowerDefenseScreen.bulletGroups[group][11])
												* (TowerDefenseScreen.bulletGroups[group][5])));
								// life was read before hitTarget, so a killing hit leaves the
								// bullet with its power minus that life. A power of 3000 against
								// 1000 life leaves 2000, which spawns as two 1000 halves; these
								// differ from full power and so wait in state 4. If the sprite had
								// more life than the power, the halves are zero or negative and
								// spawnUnit drops them.
								if (sprite.life <= 0) {
									// the remaining power is split between two smaller bullets
									this.unitStates[group][slot][6] -= life;
									// Groups 0, 5 and 6 split into groups 1 and 2, group 1 into 0
									// and 3, and group 2 into 0 and 4; groups 3 and 4 do not
									// split. Every kill returns at once, so the remaining bullets
									// are not tested in this call.
									switch (group) {
									case 5:
									case 6:
									case 0:
										spawnUnit(x, y,
												1,
												(this.unitStates[group][slot][6] / 2));
										spawnUnit(x, y,
												2,
												(this.unitStates[group][slot][6] / 2));
										return;
									case 1:
										spawnUnit(x, y,
												0,
												(this.unitStates[group][slot][6] / 2));
										spawnUnit(x, y,
												3,
												(this.unitStates[group][slot][6] / 2));
										return;
									case 2:
										spawnUnit(x, y,
												0,
												(this.unitStates[group][slot][6] / 2));
										spawnUnit(x, y,
												4,
												(this.unitStates[group][slot][6] / 2));
										return;
									default:
										return;
									}
								}
								// A hit that does not kill leaves the point loop and goes on to
								// the next slot.
								break;
							}
							point++;
						} while (!skip);
					}
				}
				slot++;
			} while (!skip);
			if (skip)
				return;
		}
	}

	/**
	 * Paints the wave for the current actionIndex: a black fill at 3, a white fill at 25, the
	 * shaking tile grid from 2 to 24, and then the rings of drawCommands from 4 to 28. Nothing is
	 * drawn while Game.tileImage is null, and that includes the fills.
	 */
	@Override
	public void drawOverlay(Graphics g) {
		boolean skip = BaseStage.skipFlag;
		if (Game.tileImage == null)
			return;
		if (actionIndex == 3) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, Limits.screenWidth, Limits.screenHeight);
		} else if (actionIndex == 25) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, Limits.screenWidth, Limits.screenHeight);
		} else if (actionIndex > 1 && actionIndex < 25) {
			// The grid has screenWidth/30+1 columns and screenHeight/30+1 rows but steps by the
			// tile image's own size. Anchor 20 is Graphics.TOP|LEFT. The y shift
			// (actionIndex%4/2)-1 is -1 for indexes 4 and 5 and 0 for 6 and 7.
			for (int column = 0; column <= (Limits.screenWidth / 30); column++) {
				for (int row = 0; row <= Limits.screenHeight / 30; row++) {
					// the tiles shake by one pixel every two frames
					g.drawImage(
							Game.tileImage,
							column * (Game.tileImage.getWidth()),
							((row * (Game.tileImage.getHeight())) + ((actionIndex
									% 4 / 2) - 1)),
							20);
				}
			}
		}
		boolean bool = actionIndex >= 4;
		if (bool) {
			bool = actionIndex <= 28;
			if (bool) {
				// Each ring is centred on centerX2, centerY2, with its size value passed as both
				// the width and the height argument.
				for (int i = 0; i < TowerDefenseScreen.drawCommands[actionIndex].length; i++) {
					g.setColor((TowerDefenseScreen.drawCommands[actionIndex][i][1]),
							(TowerDefenseScreen.drawCommands[actionIndex][i][2]),
							(TowerDefenseScreen.drawCommands[actionIndex][i][3]));
					if ((TowerDefenseScreen.drawCommands[actionIndex][i][0]) == 0)
						Game.fillArc(g, centerX2, centerY2,
								(TowerDefenseScreen.drawCommands[actionIndex][i][4]),
								(TowerDefenseScreen.drawCommands[actionIndex][i][4]),
								0, 360);
					else
						Game.drawArc(g, centerX2, centerY2,
								(TowerDefenseScreen.drawCommands[actionIndex][i][4]),
								(TowerDefenseScreen.drawCommands[actionIndex][i][4]),
								0, 360);
					if (skip)
						break;
				}
			}
		}
	}

	/**
	 * Draws each flying bullet that Game.overlaps accepts with a 32 by 32 size, using one
	 * Game.drawFrame call per part of its shape. Only state 2 is drawn, so bullets waiting in
	 * state 4 or just hit in state 3 stay hidden.
	 */
	@Override
	public void drawBackground(Graphics g) {
		boolean skip = BaseStage.skipFlag;
		for (int group = 0; group < this.unitStates.length; group++) {
			int shape = (TowerDefenseScreen.bulletGroups[group][12]);
			int slot = 0;
			do {
				if (slot >= TowerDefenseScreen.bulletGroups[group][3])
					break;
				if (this.unitStates[group][slot][0] == 2
						&& Game.overlaps(
								this.unitStates[group][slot][1],
								this.unitStates[group][slot][2], 32, 32)) {
					int part = 0;
					do {
						if (part >= (TowerDefenseScreen.drawRects[shape]).length)
							break;
						// Halving comes before scaling, so shape 0's width 31 gives 31/2 = 15 and
						// a left shift of 1500.
						Game.drawFrame(
								g,
								Game.towerSheet,
								(this.unitStates[group][slot][1] - (TowerDefenseScreen.drawRects[shape][part][6])
										/ 2 * 100),
								(this.unitStates[group][slot][2] - (TowerDefenseScreen.drawRects[shape][part][7])
										/ 2 * 100),
								(TowerDefenseScreen.drawRects[shape][part][2]),
								(TowerDefenseScreen.drawRects[shape][part][3]),
								(TowerDefenseScreen.drawRects[shape][part][4]),
								(TowerDefenseScreen.drawRects[shape][part][5]),
								(TowerDefenseScreen.drawRects[shape][part][0]),
								(TowerDefenseScreen.drawRects[shape][part][1]));
						part++;
					} while (!skip);
				}
				slot++;
			} while (!skip);
			if (skip)
				return;
		}
	}

	/**
	 * In stage 4 only, fires a group 0 bullet from centerX, centerY whenever the tick count is a
	 * multiple of bulletGroups[0][2], which is 40. Its power of 3000 equals that group's full
	 * power, so it flies at once.
	 */
	@Override
	public void onFinish() {
		boolean bool = stage == 4;
		if (bool) {
			int tick = Game.getTick();
			int spawnInterval = (TowerDefenseScreen.bulletGroups[0][2]);
			bool = tick % spawnInterval == 0;
			if (bool)
				spawnUnit(centerX, centerY, 0,
						(TowerDefenseScreen.bulletGroups[0][8]));
		}
	}

	/**
	 * Runs one step of the wave: it places the wave centre, moves and damages sprites for the
	 * current actionIndex, then advances actionIndex on some ticks.
	 */
	@Override
	public void onRoundBegin() {
		boolean skip = BaseStage.skipFlag;
		if (actionIndex == 0) {
			// At index 0 the centre is placed relative to Game.getCenterX and Game.getFloorY,
			// offset by half the screen width and two fifths of its height.
			centerX2 = Game.getCenterX() + Limits.screenWidth / 2 * 100;
			centerY2 = Game.getFloorY() + Limits.screenHeight * 2 / 5 * 100;
		}
		// Every call, whatever the index, changes the centre's y by -100, one pixel at this scale.
		centerY2 = centerY2 - 100;
		for (int i = 0; i < Game.sprites.length; i++) {
			// Only active sprites that Game.overlaps accepts are affected; its last two arguments
			// are passed in the order dampingY, dampingX.
			if (Game.sprites[i] != null
					&& Game.sprites[i].isActive()
					&& (Game.overlaps(
							Game.sprites[i].posX,
							Game.sprites[i].posY,
							(Game.sprites[i].dampingY),
							(Game.sprites[i].dampingX)))) {
				// From 23 to 26 each affected sprite loses 900 life per call, in the same steps in
				// which it is pushed away.
				boolean bool = actionIndex >= 23;
				if (bool) {
					bool = actionIndex <= 26;
					if (bool)
						Game.sprites[i].life -= 900;
				}
				// sprites are pulled towards the centre first, then pushed away
				bool = actionIndex >= 4;
				if (bool) {
					bool = actionIndex <= 22;
					if (bool) {
						// angleOf from the sprite to the centre gives the pull direction, and the
						// cos and sin results are scaled by 300 before addVelocity.
						int angle = MathUtil.angleOf(
								Game.sprites[i].posX,
								Game.sprites[i].posY,
								centerX2, centerY2);
						Game.sprites[i]
								.addVelocity(
										(MathUtil
												.cosOf(angle)) * 300,
										(MathUtil
												.sinOf(angle)) * 300);
					}
				}
				bool = actionIndex >= 23;
				if (bool) {
					bool = actionIndex <= 26;
					if (bool) {
						// The points are swapped here, giving the angle from the centre to the
						// sprite, so the same 300 scale now pushes outward.
						int angle = MathUtil
								.angleOf(
										centerX2,
										centerY2,
										(Game.sprites[i].posX),
										(Game.sprites[i].posY));
						Game.sprites[i]
								.addVelocity(
										(MathUtil
												.cosOf(angle)) * 300,
										(MathUtil
												.sinOf(angle)) * 300);
					}
				}
			}
			if (skip)
				break;
		}
		// Below 21 the index advances only on ticks divisible by 4, and from 21 on ticks divisible
		// by 2, so the closing steps run twice as fast. After 28 it becomes -1, the value onCycle
		// needs before it spawns bullets.
		boolean bool = actionIndex < 21;
		if (bool) {
			int tick = Game.getTick();
			bool = tick % 4 == 0;
			if (!bool)
				return;
		} else {
			int tick = Game.getTick();
			bool = tick % 2 == 0;
			if (!bool)
				return;
		}
		actionIndex = actionIndex + 1;
		if (actionIndex > 28)
			actionIndex = -1;
	}

	@Override
	protected Image getSprite() {
		return Game.spriteSheet;
	}

	@Override
	protected void drawSegment(Graphics g, int x, int y, int index) {
		Game.drawIconAt(g, Game.icons[index], x, y, 3);
	}

	/**
	 * Marks every slot of every group as free (state 1), the only state spawnUnit fills, so no
	 * earlier bullet stays drawn or tested.
	 */
	@Override
	protected void initLevel() {
		boolean skip = BaseStage.skipFlag;
		int i = 0;
		do {
			if (i >= this.unitStates.length)
				break;
			int slot = 0;
			do {
				if (slot >= TowerDefenseScreen.bulletGroups[i][3])
					break;
				this.unitStates[i][slot][0] = 1;
				slot++;
			} while (!skip);
			i++;
		} while (!skip);
	}

	/**
	 * Ages and moves every slot. Then, while hit is true, actionIndex is -1 or below and Game.mode
	 * is 2, it spawns new bullets from centerX, centerY at power timerValues[stage]. stage must be
	 * 0 to 4 to index that table.
	 */
	@Override
	protected void onCycle() {
		boolean skip = BaseStage.skipFlag;
		for (int group = 0; group < this.unitStates.length; group++) {
			int slot = 0;
			do {
				if (slot >= TowerDefenseScreen.bulletGroups[group][3])
					break;
				switch (this.unitStates[group][slot][0]) {
				// Hit slots count up from 0: the first cycle reaches 1 and the slot stays hit, and
				// the second reaches 2 and frees it.
				case 3:
					this.unitStates[group][slot][5] = (this.unitStates[group][slot][5] + 1);
					if (this.unitStates[group][slot][5] < 2)
						break;
					this.unitStates[group][slot][0] = 1;
					break;
				// Delayed slots start at -4 and begin flying on the cycle that lifts the timer
				// above 0, which is the fifth.
				case 4:
					this.unitStates[group][slot][5] = (this.unitStates[group][slot][5] + 1);
					if (this.unitStates[group][slot][5] > 0)
						this.unitStates[group][slot][0] = 2;
					break;
				case 2:
					this.unitStates[group][slot][1] = (this.unitStates[group][slot][1] + (TowerDefenseScreen.bulletGroups[group][4]));
					this.unitStates[group][slot][2] = (this.unitStates[group][slot][2] + (TowerDefenseScreen.bulletGroups[group][5]));
					int y = this.unitStates[group][slot][2];
					// Half sizes are halved before scaling, so group 0's height 15 gives 700. The
					// slot is freed when y plus that half is below Game.getFloorY, or when the
					// bullet lies wholly right of worldWidth*100 or wholly left of 0.
					int halfHeight = ((TowerDefenseScreen.bulletGroups[group][10])
							/ 2 * 100);
					// bullets leaving the visible area are freed
					if ((y + halfHeight) < (Game.getFloorY())
							|| ((this.unitStates[group][slot][1]
									- ((TowerDefenseScreen.bulletGroups[group][9])
											/ 2 * 100) > (Limits.worldWidth * 100))
									|| (this.unitStates[group][slot][1]
											+ ((TowerDefenseScreen.bulletGroups[group][9])
													/ 2 * 100) < 0)))
						this.unitStates[group][slot][0] = 1;
					break;
				default:
					break;
				}
				slot++;
			} while (!skip);
			if (skip)
				break;
		}
		if (hit) {
			if (actionIndex > -1 || Game.mode != 2)
				return;
			// On ticks divisible by 10, groups 1 and 2 spawn and the method returns, so those
			// ticks skip the divisible-by-5 branch. On the other multiples of 5, group 0 spawns,
			// joined by groups 5 and 6 when stage is above 3. In stage 2 the power is 1500, so
			// each of these bullets waits in state 4.
			if (Game.getTick() % 10 == 0) {
				spawnUnit(centerX, centerY, 1, timerValues[stage]);
				spawnUnit(centerX, centerY, 2, timerValues[stage]);
				if (!skip)
					return;
			}
			if (Game.getTick() % 5 == 0) {
				spawnUnit(centerX, centerY, 0, timerValues[stage]);
				if (stage > 3) {
					spawnUnit(centerX, centerY, 5,
							timerValues[stage]);
					spawnUnit(centerX, centerY, 6,
							timerValues[stage]);
				}
			}
		}
	}

	/**
	 * Puts one bullet into the first free slot of the group, at x, y plus the group's offset,
	 * carrying the given power. A power of 0 or less, or a group with no free slot, spawns
	 * nothing.
	 */
	private void spawnUnit(int x, int y, int group, int power) {
		boolean skip = BaseStage.skipFlag;
		boolean bool = power <= 0;
		if (!bool) {
			int slot = 0;
			do {
				if (slot >= TowerDefenseScreen.bulletGroups[group][3])
					break;
				// Busy slots are stepped over, and the loop breaks right after filling the first
				// free one, so a call uses at most one slot.
				if (this.unitStates[group][slot][0] != 1) {
					slot++;
					if (skip)
						break;
				} else {
					this.unitStates[group][slot][1] = (x + (TowerDefenseScreen.bulletGroups[group][0]));
					this.unitStates[group][slot][2] = (y + (TowerDefenseScreen.bulletGroups[group][1]));
					this.unitStates[group][slot][6] = power;
					// full-power bullets fly at once, split ones wait a few cycles
					bool = power == (TowerDefenseScreen.bulletGroups[group][8]);
					if (bool) {
						this.unitStates[group][slot][0] = 2;
						if (!skip)
							break;
					}
					// The timer of -4 gives the five-cycle wait counted in onCycle. The flying
					// branch above leaves the timer as it was, since state 2 does not read it.
					this.unitStates[group][slot][0] = 4;
					this.unitStates[group][slot][5] = -4;
					if (!skip)
						break;
				}
			} while (!skip);
		}
	}
}
