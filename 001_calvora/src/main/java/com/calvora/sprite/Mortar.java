/*
 * Moves an enemy through a wait, a slowing glide, a bobbing scripted phase and a turn toward the
 * player, all as a state machine in update(). The constructor maps the spawn type to a variant
 * index (cycle), a heading and a first script state. It then works out a speed and a negative
 * acceleration that bring the glide to rest after covering xFinal. Cycle 1, and the cycle 2 types
 * other than 135, keep those values in holdVelocity and velg and stay in the wait state, which
 * skips the scroll, until they are far enough down the screen. Stage.tickCount decides whether
 * each switch case stops or carries on into the next.
 */
package com.calvora.sprite;

import com.calvora.config.StageScreen;
import com.calvora.utility.ImageHelper;
import com.calvora.utility.TrigMath;

import javax.microedition.lcdui.Graphics;

/*
 * An enemy that glides into its holding position, turns toward the player and then follows its script.
 */
public class Mortar extends Sprite
{
	/**
	 * cycle indexes frameSets and spriteSets; fireHeight offsets the release depth; stageBegin is
	 * the script state entered once the glide stops; holdVelocity and velg hold the glide values
	 * until release, and velg later keeps the last acceleration for the turn.
	 */
	private int cycle, baseY, fireHeight, stageBegin, velg, holdVelocity;
	/* Collision boxes for each variant. */
	public static int[][][] frameSets = new int[6][][];
	/* Holds variants of graphics to load when needed. */
	public static short[][][][] spriteSets = new short[6][2][][];
	/* The model script controlling the movement. */
	public static short[][][] maskSets;
	
	// Constructor
	public Mortar(int type, int xPos, int yPos, int graphicsType)
	{
		super(type, 3, xPos, yPos, graphicsType, 0, 0, 0, 0, 6000, true, false, 0);
		int tick = Stage.tickCount;
		int time = 120;
		// Random offset in steps of 100, added to the distance the glide covers.
		int xFinal = StageScreen.random() % 24 * 100;
		fireHeight = StageScreen.random() % 22;
		// Pick the variant
		switch (type)
		{
			case 128: cycle = 0; angle = 90; stageBegin = 0;
				xFinal += 11700; animIndex = 0;
				// Only when Stage.tickCount is zero does each case stop here; otherwise control
				// carries on into the following cases, which overwrite these fields.
				if (tick == 0) break;
			case 129: cycle = 0; angle = 45; stageBegin = 0;
				xFinal += 16497; animIndex = 0;
				if (tick == 0) break;
			case 130: cycle = 0; angle = 135; stageBegin = 0;
				xFinal += 16497; animIndex = 0;
				if (tick == 0) break;
			case 131: cycle = 1; angle = 0; stageBegin = 1;
				animIndex = 0;
				if (tick == 0) break;
			case 132: cycle = 1; angle = 180; stageBegin = 1;
				animIndex = 0;
				if (tick == 0) break;
			case 133: cycle = 2; angle = 315; stageBegin = 1;
				animIndex = 0;
				if (tick == 0) break;
			case 134: cycle = 2; angle = 225; stageBegin = 1;
				animIndex = 0;
				if (tick == 0) break;
			case 135: cycle = 2; angle = 90; stageBegin = 1;
				animIndex = 0;
				if (tick == 0) break;
			case 136: cycle = 3; angle = 90; stageBegin = 2;
				animIndex = 1; xFinal += 11700;
				if (tick == 0) break;
			case 137: cycle = 4; angle = 90; stageBegin = 3;
				xFinal += 14400; animIndex = 2;
				if (tick == 0) break;
			case 138: cycle = 4; angle = 45; stageBegin = 3;
				xFinal += 20304; animIndex = 2;
				if (tick == 0) break;
			case 139: cycle = 4; angle = 135; stageBegin = 3;
				xFinal += 20304; animIndex = 2;
				if (tick == 0) break;
			case 140: cycle = 5; angle = 90; stageBegin = 4;
				xFinal += 14400; animIndex = 2;
				if (tick == 0) break;
			case 141: cycle = 5; angle = 45; stageBegin = 4;
				xFinal += 20304; animIndex = 2;
				if (tick == 0) break;
			case 142: cycle = 5; angle = 135; stageBegin = 4;
				xFinal += 20304; animIndex = 2;
		}
		maxDelay = frameDelays[animIndex];
		width = ImageHelper.getWidth(spriteSets[cycle][0]);
		height = ImageHelper.getHeight(spriteSets[cycle][0]);
		// Calculate velocity and deceleration that stop after covering xFinal
		switch (cycle)
		{
			case 0:
				maxHp = 6000;
				// With d = xFinal*100 over 120 updates, speed = 2d/120 and acceleration =
				// -2d/14400, so speed reaches zero at 120 updates. For xFinal 11700: speed = 19500
				// and acceleration = 2*(1170000-2340000)/14400, which truncates to -162.
				speed = 2 * xFinal * 100 / 120;
				acceleration = 2 * (xFinal * 100 - speed * 120) / 14400;
				setState(981465);
				if (tick == 0)
					break;
			case 1:
				maxHp = 4000;
				// Held back until far enough down the screen
				xFinal += StageScreen.mapWidth / 2 * 100;
				holdVelocity = 2 * xFinal * 100 / 120;
				velg = 2 * (xFinal * 100 - holdVelocity * 120) / 14400;
				// Starts waiting; speed and acceleration stay unset until update() copies them
				// from holdVelocity and velg.
				setState(9846165);
				if (tick == 0)
					break;
			case 2:
				maxHp = 15000;
				if (type == 135)
				{
					xFinal += 14400;
					speed = 2 * xFinal * 100 / 120;
					acceleration = 2 * (xFinal * 100 - speed * 120) / 14400;
					velg = acceleration;
					setState(981465);
					if (tick == 0)
						break;
				}
				// Adds half of the map width plus the sprite width, scaled by 141/100, to the
				// distance.
				xFinal += (StageScreen.mapWidth + width) / 2 * 100 * 141 / 100;
				holdVelocity = 2 * xFinal * 100 / 120;
				velg = 2 * (xFinal * 100 - holdVelocity * 120) / 14400;
				setState(9846165);
				if (tick == 0)
					break;
			case 3:
				maxHp = 10000;
				speed = 2 * xFinal * 100 / 120;
				acceleration = 2 * (xFinal * 100 - speed * 120) / 14400;
				setState(981465);
				if (tick == 0)
					break;
			case 4:
				maxHp = 4000;
				speed = 2 * xFinal * 100 / 120;
				acceleration = 2 * (xFinal * 100 - speed * 120) / 14400;
				setState(981465);
				if (tick == 0)
					break;
			case 5:
				maxHp = 4000;
				speed = 2 * xFinal * 100 / 120;
				acceleration = 2 * (xFinal * 100 - speed * 120) / 14400;
				setState(981465);
		}
		hp = maxHp;
	}
	
	public int[][] getCollisionBoxes()
	{
		return frameSets[cycle];
	}
	
	public int[][][] getSequences()
	{
		return null;
	}
	
	public void draw(Graphics g)
	{
		ImageHelper.drawFrame(g, StageScreen.frameImages, spriteSets[cycle][frameOrder[frame]], StageScreen.toScreenX(posX), StageScreen.toScreenY(posY));
	}
	
	public void update()
	{
		int tick = Stage.tickCount;
		// Move with the screen scroll except while waiting
		if (state != 9846165)
		{
			posY -= StageScreen.scrollSpeed;
		}
		switch (state)
		{
			case 9846165:
			{
				// Wait until far enough down the screen
				if (cycle == 1)
				{
					// Cycle 1 is released only once its screen Y is past 80 plus its random
					// fireHeight.
					if (StageScreen.toScreenY(posY) <= 80 + fireHeight)
						return;
					speed = holdVelocity;
					acceleration = velg;
					setState(981465);
					if (tick == 0)
						return;
				}
				// Cycle 2 waits much deeper, past 274 plus fireHeight; other cycles return here
				// and stay waiting.
				if (cycle == 2 && StageScreen.toScreenY(posY) > 274 + fireHeight)
				{
					speed = holdVelocity;
					acceleration = velg;
					setState(981465);
					if (tick == 0)
						return;
				}
				else
				{
					return;
				}
			}
			case 981465:
			{
				// Glide until the velocity runs out
				if (speed >= 0)
					return;
				speed = 0;
				// Keeps the glide acceleration so the turn step can base its new acceleration on
				// its size.
				velg = acceleration;
				acceleration = 0;
				// Set new value for baseline
				baseY = posX / 100;
				// stageBegin (0 to 4) is not a named state, so the next update falls to default
				// and runs the script.
				setState(stageBegin);
				if (tick == 0)
					return;
			}
			case 324234:
			{
				// Returns while any acceleration is still set, so the turn is chosen only once per
				// entry into this state.
				if (acceleration != 0)
					return;
				// Turn toward the player
				switch (type) 
				{
					case 128:
					case 129:
					case 130:
					{
						// Speeds away at four times the stored glide deceleration, angled right at
						// 45 when the player is further right, otherwise at 135.
						acceleration = TrigMath.abs(velg) * 4;
						if (StageScreen.getPlayer().posX > posX)
						{
							angle = 45;
							if (tick == 0)
								break;
						}
						angle = 135;
						if (tick == 0)
							break;
					}
					case 131:
					case 132:
					{
						acceleration = TrigMath.abs(velg) * 4;
						if (StageScreen.getPlayer().posX > posX)
						{
							angle = 60;
							if (tick == 0)
								break;
						}
						angle = 120;
						if (tick == 0)
							break;
					}
					case 133:
					case 134:
					case 135:
					{
						acceleration = TrigMath.abs(velg) * 3; 
						angle = 90;
						if (tick == 0)
							break;
					}
					case 136:
					{
						acceleration = TrigMath.abs(velg) * 3; 
						angle = 90;
						if (tick == 0)
							break;
					}
					case 137:
					case 138:
					case 139:
					{
						acceleration = TrigMath.abs(velg) * 4; 
						if (StageScreen.getPlayer().posX > posX)
						{
							angle = 60;
							if (tick == 0)
								break;
						}
						angle = 120;
						if (tick == 0)
							break;
					}
					case 140:
					case 141:
					case 142:
					{
						acceleration = TrigMath.abs(velg) * 4; 
						if (StageScreen.getPlayer().posX > posX)
						{
							// Unlike the cases above, this one ends in a break, so the turn
							// returns before the script runs on this update.
							angle = 45;
							if (tick != 0)
								angle = 135;
						}
						else
						{
							angle = 135;
						}
						break;
					}
				}
				if (tick == 0)
					return;
			}
			default:
			{
				// Bobs every update while the script runs; when runScript() reports completion the
				// next update turns toward the player.
				adjustBob();
				/* Finished executing script */
				if (runScript())
				{
					setState(324234);
				}
			}
		}
	}
	
	protected short[][][] getScript()
	{
		return maskSets;
	}
	
	/*
	 * Applies a bob back and forth near its baseline.
	 */
	private void adjustBob()
	{
		if (turning)
		{
			posX += StageScreen.mapWidth / 10;
			if (posX / 100 > baseY + StageScreen.mapWidth / 20)
			{
				turning = false;
				if (Stage.tickCount == 0)
					return;
			}
			else
			{
				return;
			}
		}
		posX -= StageScreen.mapWidth / 10;
		if (posX / 100 < baseY - StageScreen.mapWidth / 20)
		{
			turning = true;
		}
	}
}
