/*
 * Runs a boss encounter on top of Monster: a band of tiles sweeps up the screen and hurts
 * collidable sprites inside it, ring flashes go off at set points, and a pool of homing shots is
 * launched, steered, collided and drawn. advanceFrame moves the band and flashes on even ticks and
 * drives phase. updatePosition steers live shots and ages explosions; once phase has fallen to -1
 * it also feeds new shots from a rotating slot index, while onFinish adds timed volleys by stage.
 * attack tests flying shots against a sprite, and drawBody and drawOverlay render everything.
 * Positions use 100 units per screen pixel, with view offsets added.
 */
package com.calvora.a.monster;

import com.calvora.config.Game;
import com.calvora.config.Settings;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.calvora.sprite.AnimatedSprite;
import com.calvora.utility.MathUtil;

public class Battlefield extends Monster
{
	private static final int unitStats[][] = { { 0, -1652, 3, 8, 0, -1202, 5, 2038464384, 60, 3, 17, 1, 0 }, { 506, -865, 3, 8, 0, -1202, 5, 2038464384, 60, 3, 17, 1, 0 }, { -404, -865, 3, 8, 0, -1202, 5, 2038464384, 60, 3, 17, 1, 0 }, { 1000, -1270, 3, 6, 11, -888, 5, 1367375744, 50, 3, 14, 1, 1 },
			{ -910, -1270, 3, 6, -11, -888, 5, 1367375744, 50, 3, 14, 1, 1 } };
	private static final int unitLevels[][] = { { 0 }, { 1, 2 }, { 0, 1, 2 }, { 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4 } };
	private static final int pathWaypoints[][][] = { { { 0, -8 }, { 1, 2 }, { -1, -2 }, { 1, -6 }, { -1, 2 }, { 1, -2 }, { -1, -6 }, { 0, 0 }, { 0, -4 } }, { { 0, -6 }, { 1, 2 }, { -1, -3 }, { 1, -3 }, { -1, 2 }, { 0, -1 } } };
	/**
	 * bossStats goes to the superclass constructor together with pathPoints and laneIndex.
	 */
	private static final int bossStats[][] = { { 0, -1652, 3, 8, 0, -1202, 5, 2038464384, 120, 3, 17, 1, 0 }, { 0, -1652, 3, 8, 0, -1202, 5, 2038464384, 180, 3, 17, 1, 1 }, { 0, -1270, 3, 6, 11, -888, 5, 1367375744, 100, 3, 14, 1, 2 } };
	private static final int laneIndex[][] = { { 0 }, { 0 }, { 1 }, { 1, 2 }, { 1, 2 } };
	private static final int pathPoints[][][] = { { { -6, -8 }, { -6, 8 }, { 6, 8 }, { 6, -8 }, { -3, -2 }, { 3, 2 } }, { { 0, -12 }, { -6, 12 }, { -6, -3 }, { 6, -3 }, { 6, 12 }, { -3, 2 }, { 2, 7 } }, { { -12, -7 }, { -12, 7 }, { -12, 0 }, { 12, -7 }, { 12, 7 }, { -8, -3 }, { -1, 4 }, { 6, -3 } } };
	/**
	 * Four rows of eight tile codes form the band's top edge; -1 leaves a cell empty, and any
	 * other code picks sheet column code % 3 and row code / 3.
	 */
	private static final int tileMap[][] = { { -1, -1, -1, 0, 2, -1, -1, -1 }, { -1, -1, 0, 1, 1, 2, -1, -1 }, { -1, 0, 1, 1, 1, 1, 2, -1 }, { 0, 1, 1, 1, 1, 1, 1, 2 } };
	/**
	 * Only the length (25) is read: it sets how many solid rows are drawn under tileMap and how
	 * tall the damaging band is, 25 * 32 pixels.
	 */
	private static final int waveSteps[] = { 3, 4, 5, 6, 7, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 7, 6, 5, 4, 3 };
	/**
	 * One row per flash stage 0 to 5; each entry is a draw type (0 fill, 1 outline), an RGB colour
	 * and a radius scaled from a 176-pixel-wide layout.
	 */
	private static final int effectFrames[][][] = { { { 0, 249, 255, 251, 12 * (Settings.width) / 176 }, { 1, 255, 210, 0, 14 * (Settings.width) / 176 } },
			{ { 0, 249, 255, 251, 18 * (Settings.width) / 176 }, { 1, 255, 241, 173, 20 * (Settings.width) / 176 }, { 1, 255, 210, 0, 22 * (Settings.width) / 176 } },
			{ { 0, 249, 255, 251, 24 * (Settings.width) / 176 }, { 1, 255, 241, 173, 26 * (Settings.width) / 176 }, { 1, 255, 210, 0, 28 * (Settings.width) / 176 } },
			{ { 1, 255, 241, 173, 26 * (Settings.width) / 176 }, { 1, 255, 210, 0, 28 * (Settings.width) / 176 }, { 1, 255, 210, 0, 30 * (Settings.width) / 176 }, { 1, 255, 210, 0, 32 * (Settings.width) / 176 } },
			{ { 1, 255, 210, 0, 32 * (Settings.width) / 176 }, { 1, 255, 168, 0, 34 * (Settings.width) / 176 }, { 1, 255, 168, 0, 36 * (Settings.width) / 176 }, { 1, 255, 168, 0, 38 * (Settings.width) / 176 } },
			{ { 1, 255, 136, 0, 40 * (Settings.width) / 176 }, { 1, 255, 136, 0, 42 * (Settings.width) / 176 }, { 1, 255, 136, 0, 44 * (Settings.width) / 176 } } };
	/**
	 * Phase values at which flashMarkers entry i starts, matched by position.
	 */
	private static final int spawnTicks[] = { 14, 16, 17, 18, 20, 22, 24, 26, 26, 28 };
	/**
	 * Source rectangles (x, y, width, height) in the explosion image, one per frame, so an
	 * explosion lasts five updates.
	 */
	private static final int explosionRects[][] = { { 0, 0, 11, 11 }, { 11, 0, 13, 13 }, { 24, 0, 15, 15 }, { 39, 0, 15, 15 }, { 54, 0, 17, 17 } };
	/**
	 * Launch heading per shot slot; the six-value pattern repeats, so slot i shares its heading
	 * with every slot i + 6k, which onFinish uses as a column of slots.
	 */
	private static final int spawnAngles[] = { -30, 210, 0, 180, -60, 240, -30, 210, 0, 180, -60, 240, -30, 210, 0, 180, -60, 240, -30, 210, 0, 180, -60, 240, -30, 210, 0, 180, -60, 240, -30, 210, 0, 180, -60, 240 };
	/**
	 * Row stage - 2 is read when active is false: column 8 is the damage passed to damagePlayer
	 * and column 11 scales the knockback.
	 */
	private static final int levelStatsA[][] = { { 0, 0, 40, 24, 0, -1319, 1, 1602256768, 850, 31, 15, 5000, 0 }, { 0, 0, 40, 24, 0, -1319, 1, 1602256768, 1000, 31, 15, 5000, 0 }, { 0, 0, 40, 24, 0, -1319, 1, 1602256768, 1000, 31, 15, 5000, 0 } };
	/**
	 * Same layout as levelStatsA, used while active is true.
	 */
	private static final int levelStatsB[][] = { { 0, 0, 40, 24, 0, -1319, 1, 1602256768, 800, 31, 15, 5000, 0 }, { 0, 0, 40, 24, 0, -1319, 1, 1602256768, 1100, 31, 15, 5000, 0 }, { 0, 0, 40, 24, 0, -1319, 1, 1602256768, 1730, 31, 15, 5000, 0 } };
	/**
	 * Only its length is read here, to give each shot five trail points.
	 */
	private static final int colorPalette[][] = { { 255, 255, 255 }, { 255, 255, 181 }, { 255, 248, 70 }, { 255, 180, 0 }, { 255, 150, 0 }, { 224, 121, 0 } };
	/**
	 * Probe points around a shot, in pixels before scaling by 100: up, down, left, right and
	 * centre; entries 0 to 3 also bound attack's box test.
	 */
	private static final int offsets[][] = { { 0, -5 }, { 0, 5 }, { -5, 0 }, { 5, 0 }, { 0, 0 } };

	/**
	 * Next slot the steady stream in updatePosition tries; it cycles through 0..35 and returns to
	 * 0 when the boss is inactive or below stage 2.
	 */
	private int spawnIndex = 0;
	/**
	 * Top of the sweeping band in screen pixels; it starts 32 pixels below the bottom edge and is
	 * put back there whenever phase is 0.
	 */
	private int baseY = Settings.height + 32;
	/**
	 * Each marker holds x and y scaled from a 176 by 220 layout, plus a flash stage: -1 idle, 0 to
	 * 5 drawn, 6 a final undrawn step before returning to -1.
	 */
	private int[][] flashMarkers =
	{
	{ 125 * Settings.width / 176, 123 * Settings.height / 220, -1 },
	{ 74 * Settings.width / 176, 116 * Settings.height / 220, -1 },
	{ 46 * Settings.width / 176, 140 * Settings.height / 220, -1 },
	{ 113 * Settings.width / 176, 94 * Settings.height / 220, -1 },
	{ 92 * Settings.width / 176, 147 * Settings.height / 220, -1 },
	{ 126 * Settings.width / 176, 150 * Settings.height / 220, -1 },
	{ 35 * Settings.width / 176, 96 * Settings.height / 220, -1 },
	{ 53 * Settings.width / 176, 66 * Settings.height / 220, -1 },
	{ 112 * Settings.width / 176, 94 * Settings.height / 220, -1 },
	{ 45 * Settings.width / 176, 141 * Settings.height / 220, -1 },
	{ 113 * Settings.width / 176, 94 * Settings.height / 220, -1 } };
	// Per shot: x, y, angle, turn rate, speed, target id, stage, state (1 idle, 2 flying, 3 exploding), explosion frame
	private int shots[][] = new int[spawnAngles.length][9];
	/**
	 * Tail history per shot: index 0 is the midpoint to the previous head, 1 the previous head,
	 * and 2 to 4 older points.
	 */
	private int trailX[][] = new int[spawnAngles.length][colorPalette.length - 1];
	private int trailY[][] = new int[spawnAngles.length][colorPalette.length - 1];

	public Battlefield()
	{
		super(0, 21, 22, 420, 17, 25, 0, 10, 10, 10, bossStats, pathPoints, laneIndex);

		update();
	}

	/**
	 * A flying shot must first pass a box check widened by 5 pixels on each side; then each of its
	 * five probe points goes to damagePlayer. The first hit turns the shot into an explosion at
	 * frame 0 and pushes the sprite along the shot's heading, so a shot hits at most once per
	 * call. If the sprite's health reaches 0, the method returns at once and later shots go
	 * untested.
	 */
	public void attack(AnimatedSprite sprite, int minY, int maxY, int minX, int maxX)
	{
		for (int counter = 0; counter < shots.length; counter++)
		{
			if (shots[counter][7] == 2)
			{
				int posX = shots[counter][0];
				int posY = shots[counter][1];

				if ((posY + offsets[0][1] * 100 <= maxY) && (posX + offsets[2][0] * 100 <= maxX) && (posX + offsets[3][0] * 100 >= minX) && (posY + offsets[1][1] * 100 >= minY))
				{
					for (int pointsCounter = 0; pointsCounter < offsets.length; pointsCounter++)
					{
						if (active)
						{
							// Stages 2, 3 and 4 map to stats rows 0, 1 and 2.
							if (damagePlayer(posX + offsets[pointsCounter][0] * 100, posY + offsets[pointsCounter][1] * 100, sprite, levelStatsB[shots[counter][6] - 2][8]))
							{
								shots[counter][7] = 3;
								shots[counter][8] = 0;
								// The impulse is the shot's per-tick step, speed * sin (or cos) /
								// 10000, multiplied by column 11 of the chosen row.
								sprite.addImpulse(levelStatsB[shots[counter][6] - 2][11] * (shots[counter][4] * MathUtil.sin(shots[counter][2]) / 10000), levelStatsB[shots[counter][6] - 2][11] * (shots[counter][4] * MathUtil.cos(shots[counter][2]) / 10000));

								if (sprite.health <= 0) return;
								break;
							}
						}
						else if (damagePlayer(posX + offsets[pointsCounter][0] * 100, posY + offsets[pointsCounter][1] * 100, sprite, levelStatsA[shots[counter][6] - 2][8]))
						{
							shots[counter][7] = 3;
							shots[counter][8] = 0;
							sprite.addImpulse(levelStatsA[shots[counter][6] - 2][11] * (shots[counter][4] * MathUtil.sin(shots[counter][2]) / 10000), levelStatsA[shots[counter][6] - 2][11] * (shots[counter][4] * MathUtil.cos(shots[counter][2]) / 10000));

							if (sprite.health <= 0) return;
							break;
						}
					}
				}
			}
		}
	}

	public void drawBody(Graphics graphics)
	{
		// Nothing is drawn until Game.tiles is loaded.
		if (Game.tiles == null) return;

		for (int row = 0; row < tileMap.length; row++)
		{
			for (int column = 0; column < 8; column++)
			{
				if (tileMap[row][column] == -1) continue;

				// Eight 32-pixel columns span 256 pixels centred on the screen; with a width of
				// 176, column 0 starts at -40, and only cells that overlap the screen pass the
				// next test.
				int screenX = column * 32 - 128 + Settings.width / 2;
				int screenY = row * 32 + this.baseY;

				if ((screenX < Settings.width) && (screenX + 32 > 0) && (screenY < Settings.height) && (screenY + 32 > 0))
				{
					// phase % 2 - 1 lifts tiles by 1 pixel on even phases and not at all on odd
					// ones; at phase -1, Java's remainder gives a 2-pixel lift.
					Game.drawFrame(graphics, Game.tiles, screenX * 100 + Game.getViewX(), (screenY + (phase % 2 - 1)) * 100 + Game.getViewY(), 20, tileMap[row][column] % 3, tileMap[row][column] / 3, 32, 32);
				}
			}
		}

		for (int row = 0; row < waveSteps.length; row++)
		{
			for (int column = 0; column < 8; column++)
			{
				int screenX = column * 32 - 128 + Settings.width / 2;
				// Solid rows start at row 4, directly below tileMap's four rows.
				int screenY = (row + 4) * 32 + this.baseY;

				if ((screenX < Settings.width) && (screenX + 32 > 0) && (screenY < Settings.height) && (screenY + 32 > 0))
				{
					Game.drawFrame(graphics, Game.tiles, screenX * 100 + Game.getViewX(), (screenY + (phase % 2 - 1)) * 100 + Game.getViewY(), 20, 1, 0, 32, 32);
				}
			}
		}

		for (int index = 0; index < flashMarkers.length; index++)
		{
			// Stage -1 is idle and stage 6 is the last step before reset; neither has an
			// effectFrames row.
			if (flashMarkers[index][2] < 0) continue;

			if (flashMarkers[index][2] > 5) continue;

			for (int frameIndex = 0; frameIndex < effectFrames[flashMarkers[index][2]].length; frameIndex++)
			{
				graphics.setColor(effectFrames[flashMarkers[index][2]][frameIndex][1], effectFrames[flashMarkers[index][2]][frameIndex][2], effectFrames[flashMarkers[index][2]][frameIndex][3]);

				if (effectFrames[flashMarkers[index][2]][frameIndex][0] == 0)
				{
					Game.fillCircle(graphics, flashMarkers[index][0], flashMarkers[index][1], effectFrames[flashMarkers[index][2]][frameIndex][4], effectFrames[flashMarkers[index][2]][frameIndex][4], 0, 360);
				}
				else
				{
					Game.drawCircle(graphics, flashMarkers[index][0], flashMarkers[index][1], effectFrames[flashMarkers[index][2]][frameIndex][4], effectFrames[flashMarkers[index][2]][frameIndex][4], 0, 360);
				}
			}
		}

		// The marker image follows the band only while its top is within 35 pixels of the screen.
		if ((this.baseY - 35 < Settings.height) && (this.baseY + 35 > 0))
		{
			Game.drawImage(graphics, Game.markerImage, Settings.width / 2 * 100 + Game.getViewX(), (this.baseY + 8) * 100 + Game.getViewY(), 3);
		}
	}

	public void drawOverlay(Graphics graphics)
	{
		// Flying shots draw the head and three tail points; exploding shots draw their current
		// frame only when on screen.
		for (int shotIndex = 0; shotIndex < shots.length; shotIndex++)
		{
			if (shots[shotIndex][7] == 2)
			{
				Game.drawImage(graphics, Game.trailImages[0], shots[shotIndex][0], shots[shotIndex][1], 3);

				Game.drawImage(graphics, Game.trailImages[2], trailX[shotIndex][0], trailY[shotIndex][0], 3);

				Game.drawImage(graphics, Game.trailImages[3], trailX[shotIndex][1], trailY[shotIndex][1], 3);

				Game.drawImage(graphics, Game.trailImages[4], trailX[shotIndex][2], trailY[shotIndex][2], 3);
			}

			if ((shots[shotIndex][7] == 3) && (Game.isOnScreen(shots[shotIndex][0], shots[shotIndex][1], 18, 18)))
			{
				Game.drawRegion(graphics, Game.explosionImage, shots[shotIndex][0], shots[shotIndex][1], explosionRects[shots[shotIndex][8]][0], explosionRects[shots[shotIndex][8]][1], explosionRects[shots[shotIndex][8]][2], explosionRects[shots[shotIndex][8]][3]);
			}
		}
	}

	/**
	 * Every 45 ticks a volley fires. For each slot column (0 and 1 at stages 2 and 3, 0 to 3 at
	 * stage 4), slots 6 apart are scanned and the first idle one is launched. Each column adds at
	 * most one shot, and a full column adds none.
	 */
	public void onFinish()
	{
		switch (stage)
		{
			case 2:
			case 3:

				if (Game.getTick() % 45 == 0)
				{
					for (int i = 0; i < spawnAngles.length / 6; i++)
					{
						if (launchShot(0 + i * 6))
						{
							break;
						}
					}

					for (int i = 0; i < spawnAngles.length / 6; i++)
					{
						if (launchShot(1 + i * 6))
						{
							break;
						}
					}
				}
				break;

			case 4:

				if (Game.getTick() % 45 == 0)
				{
					for (int i = 0; i < spawnAngles.length / 6; i++)
					{
						if (launchShot(0 + i * 6))
						{
							break;
						}
					}

					for (int i = 0; i < spawnAngles.length / 6; i++)
					{
						if (launchShot(1 + i * 6))
						{
							break;
						}
					}

					for (int i = 0; i < spawnAngles.length / 6; i++)
					{
						if (launchShot(2 + i * 6))
						{
							break;
						}
					}

					for (int i = 0; i < spawnAngles.length / 6; i++)
					{
						if (launchShot(3 + i * 6))
						{
							break;
						}
					}
				}
				break;
		}
	}

	public void advanceFrame()
	{
		// Damage runs on every call, while the sweep and the flash timing advance only on even
		// ticks.
		if (phase == 0)
		{
			this.baseY = Settings.height + 32;
		}

		for (int i = 0; i < Game.sprites.length; i++)
		{
			// The band runs from baseY down 25 rows; collidable on-screen sprites inside it lose
			// 150 health per call.
			if ((Game.sprites[i] != null) && (Game.sprites[i].isCollidable()) && (Game.isOnScreen(Game.sprites[i].posX, Game.sprites[i].posY, Game.sprites[i].drawWidth, Game.sprites[i].drawHeight)) && (Game.sprites[i].posY > Game.getViewY() + this.baseY * 100) && (Game.sprites[i].posY < Game.getViewY() + (this.baseY + waveSteps.length * 32) * 100))
			{
				Game.sprites[i].health -= 150;
			}
		}

		if (Game.getTick() % 2 != 0) return;

		phase += 1;

		for (int i = 0; i < flashMarkers.length; i++)
		{
			if (flashMarkers[i][2] > -1)
			{
				flashMarkers[i][2] += 1;

				// A marker started at 0 passes through stages 1 to 6 over six even ticks, then
				// goes back to idle.
				if (flashMarkers[i][2] > 6)
				{
					flashMarkers[i][2] = -1;
				}
			}
		}

		// After phase 39 it becomes -1, which stops the sweep and is the value updatePosition
		// needs before streaming shots. The next even tick makes phase 0, so the following call
		// resets baseY, and phase 1 starts a new sweep.
		if (phase > 39)
		{
			phase = -1;
		}

		if (phase > 0)
		{
			// Each step lifts the band 32 pixels, so by phase 39 baseY is height + 32 - 1248.
			this.baseY -= 32;

			for (int i = 0; i < spawnTicks.length; i++)
			{
				// For example, marker 0 starts flashing at phase 14 and marker 9 at phase 28.
				if (phase == spawnTicks[i])
				{
					flashMarkers[i][2] = 0;
				}
			}
		}
	}

	protected Image getImage()
	{
		return Game.sheet;
	}

	protected void drawEffect(Graphics graphics, int posX, int posY, int direction)
	{
		Game.drawImage(graphics, Game.effectImages[direction], posX, posY, 3);
	}

	protected void reset()
	{
		// Only the state is cleared; launchShot overwrites the other fields and the trail when a
		// slot is reused.
		for (int i = 0; i < shots.length; i++)
		{
			shots[i][7] = 1;
		}
	}

	protected void updatePosition()
	{
		// Each flying shot is steered and moved, and each explosion is aged; then, if active and
		// at stage 2 or above, a shot is launched from the rotating slot.
		for (int index = 0; index < shots.length; index++)
		{
			if (shots[index][7] == 2)
			{
				AnimatedSprite sprite = Game.findSprite(shots[index][5]);

				// Re-targeting needs speed % 15 to be 0, which holds from launch speed 690 through
				// every +15 step. The ++ after one attempt leaves a remainder of 1 for good, so a
				// lost target gets at most one replacement try per flight.
				if ((sprite == null) && (shots[index][4] % 15 < 1))
				{
					sprite = Game.spawnSprite(index);
					shots[index][4]++;

					if (sprite != null)
					{
						shots[index][5] = sprite.instanceId;
					}
				}

				if (sprite != null)
				{
					int targetAngle = MathUtil.angleTo(shots[index][0], shots[index][1], sprite.posX, sprite.posY);

					// Gives how far the heading must decrease to reach the target, 0 to 359.
					// Example: heading 10, target 350 gives (10 + 720 - 350) % 360 = 20, below
					// 180, so the heading drops by the turn rate to 6. Below the turn rate nothing
					// changes, so a nearly aligned shot holds course instead of swinging past.
					int positiveTurnDistance = (shots[index][2] + 720 - targetAngle) % 360;

					if (positiveTurnDistance >= shots[index][3])
					{
						if (positiveTurnDistance < 180)
						{
							shots[index][2] = (shots[index][2] + 360 - shots[index][3]) % 360;
						}
						else
						{
							shots[index][2] = (shots[index][2] + shots[index][3]) % 360;
						}
					}
				}

				// Speed grows by 15 per tick from 690 until it reaches 1200, or 1201 after a
				// re-target.
				if (shots[index][4] < 1200)
				{
					shots[index][4] += 15;
				}

				// Turn rate climbs to 90, by one degree every 2, 3 or 4 ticks for screen heights
				// up to 128, up to 160, or taller, so homing tightens fastest on small screens.
				if (Settings.height <= 128)
				{
					if ((shots[index][3] < 90) && (Game.getTick() % 2 == 0))
					{
						shots[index][3]++;
					}
				}
				else if (Settings.height <= 160)
				{
					if ((shots[index][3] < 90) && (Game.getTick() % 3 == 0))
					{
						shots[index][3]++;
					}
				}
				else if ((shots[index][3] < 90) && (Game.getTick() % 4 == 0))
				{
					shots[index][3]++;
				}

				int oldX = shots[index][0];
				int oldY = shots[index][1];

				shots[index][0] += shots[index][4] * MathUtil.sin(shots[index][2]) / 10000;
				shots[index][1] += shots[index][4] * MathUtil.cos(shots[index][2]) / 10000;
				// Every shot also drifts up 100 units, one screen pixel, per tick on top of its
				// heading.
				shots[index][1] -= 100;

				// Tail points shift one place older, and each is lifted 100 units to match the
				// head's drift, before point 1 takes the old head position.
				trailX[index][4] = trailX[index][2];
				trailY[index][4] = trailY[index][2] - 100;

				trailX[index][3] = trailX[index][1];
				trailY[index][3] = trailY[index][1] - 100;

				trailX[index][2] = trailX[index][0];
				trailY[index][2] = trailY[index][0] - 100;

				trailX[index][1] = oldX;
				trailY[index][1] = oldY - 100;

				// Point 0 sits halfway between the new and old head, filling the gap between them.
				trailX[index][0] = (shots[index][0] + trailX[index][1]) / 2;
				trailY[index][0] = (shots[index][1] + trailY[index][1]) / 2;

				// Shots more than 100 pixels above the view, 130 below its bottom, or 100 beyond
				// either side of the scaled width go back to idle.
				if ((shots[index][1] + 10000 < Game.getViewY()) || (shots[index][1] - 13000 > Game.getViewY() + Settings.height * 100) || (shots[index][0] - 10000 > Settings.scaledWidth * 100) || (shots[index][0] + 10000 < 0))
				{
					shots[index][7] = 1;
				}
			}

			// Explosions advance one frame per tick and go idle after the fifth, so drawOverlay
			// never indexes past explosionRects.
			if (shots[index][7] == 3)
			{
				shots[index][8]++;

				if (shots[index][8] >= explosionRects.length)
				{
					shots[index][7] = 1;
				}
			}
		}

		if ((active) && (stage >= 2))
		{
			// Streaming waits until phase is -1 or lower and Game.state is 2, then fires on even
			// ticks only.
			if ((phase > -1) || (!(Game.state == 2))) return;

			if (Game.getTick() % 2 != 0) return;

			launchShot(spawnIndex);

			// The index advances even when launchShot refuses a busy slot, so busy slots are
			// skipped, not retried.
			spawnIndex = (spawnIndex + 1) % spawnAngles.length;
		}
		else
		{
			spawnIndex = 0;
		}
	}

	/**
	 * Fills an idle slot: the head starts 7 pixels below the boss, heading spawnAngles[index],
	 * with turn rate 4 and speed 690, tagged with the current stage, and every tail point starts
	 * at the boss position. A flying or exploding slot returns false unchanged. If spawnSprite
	 * returns null, the slot's earlier target id stays.
	 */
	private boolean launchShot(int index)
	{
		if (shots[index][7] != 1)
		{
			return false;
		}

		shots[index][0] = this.posX;
		shots[index][1] = this.posY + 700;
		shots[index][2] = spawnAngles[index];
		shots[index][3] = 4;
		shots[index][4] = 690;
		shots[index][6] = stage;
		shots[index][7] = 2;

		AnimatedSprite sprite = Game.spawnSprite(index);

		if (sprite != null)
		{
			shots[index][5] = sprite.instanceId;
		}

		for (int i = 0; i < trailX[index].length; i++)
		{
			trailX[index][i] = this.posX;
			trailY[index][i] = this.posY;
		}

		return true;
	}
}
