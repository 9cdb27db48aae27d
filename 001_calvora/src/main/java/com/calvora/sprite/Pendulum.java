/*
 * Moves an enemy in a straight line, then sweeps its heading through an arc and fires at the
 * player on the way. The constructor picks the start heading, a graphics row (dest) and either a
 * waiting state or an immediate launch by type. Each update scrolls the sprite unless waiting,
 * then runs the type's switch case, which waits for a screen depth or map position, enters swing
 * state 2, turns the angle a fixed step per update, and sets state 3 at the limit. The draw method
 * turns the current angle into one of 36 rotated frames.
 */
package com.calvora.sprite;

import com.calvora.config.StageScreen;
import com.calvora.utility.Animation;
import com.calvora.utility.ImageHelper;
import com.calvora.utility.TrigMath;

import javax.microedition.lcdui.Graphics;

/*
 * An enemy that swings around while moving and fires along the way.
 */
public class Pendulum extends Sprite
{
	/**
	 * Set once the mid-swing shot of types 192 and 193 has fired, so that shot happens only once.
	 */
	private boolean blitz;
	/**
	 * dest picks the row of frames to draw; spacing is the launch speed; cycle counts updates.
	 */
	private int cycle, dest, spacing;
	// Collision boxes
	public static int[][] imageGrid;
	// Master Texture
	public static Animation[][] frames = new Animation[4][2];
	
	// Constructor
	public Pendulum(int type, int xPos, int yPos, int graphicsType) 
	{
		super(type, 3, xPos, yPos, graphicsType, 0, 0, 25, 25, 500, false, false, 3);
		int tick = Stage.tickCount;
		int time = 120;
		// Launch velocity
		spacing = 32000 * 100 / 120;
		switch (type)
		{
			case 192:
			{
				angle = 315;
				dest = 0;
				// Types 192, 193, 196 and 197 wait off the scroll with no speed until update()
				// launches them.
				setState(9846165);
				// Only when Stage.tickCount is zero does each case return; otherwise it carries on
				// into the next case and overwrites these fields.
				if (tick == 0)
					return;
			}
			case 193:
			{
				angle = 225;
				dest = 0;
				setState(9846165);
				if (tick == 0)
					return;
			}
			case 194:
			case 195:
			{
				angle = 90;
				dest = 1;
				setState(981465);
				maxHp = 200;
				hp = maxHp;
				speed = spacing;
				if (tick == 0)
					return;
			}
			case 196:
			{
				angle = 0;
				dest = 2;
				setState(9846165);
				if (tick == 0)
					return;
			}
			case 197:
			{
				angle = 180;
				dest = 2;
				setState(9846165);
				if (tick == 0)
					return;
			}
			case 198:
			case 199:
			{
				angle = 90;
				dest = 3;
				setState(981465);
				maxHp = 1000;
				hp = maxHp;
				// 26666*3/5 gives 15999 by integer division.
				speed = spacing * 3 / 5;
				animIndex = 4;
			}
		}
	}
	
	public int[][] getCollisionBoxes()
	{
		return imageGrid;
	}
	
	public int[][][] getSequences()
	{
		return null;
	}
	
	public void draw(Graphics g)
	{
		// Find the nearest frame in the sequence
		int frame = (TrigMath.divideRoundUp(angle % 360 - 5, 10) + 36) % 36;
		// Draw bob
		ImageHelper.drawFrame(g, StageScreen.frameImages, frames[dest][frameOrder[this.frame]], StageScreen.toScreenX(posX), StageScreen.toScreenY(posY), frame);
	}
	
	public void update()
	{
		int tick = Stage.tickCount;
		// Move with the screen scroll except while waiting
		if (state != 9846165)
		{
			posY -= StageScreen.scrollSpeed;
		}
		switch (type)
		{
			case 196:
			{
				// Types 192, 193, 196 and 197 launch once they are past 160 on screen.
				if (state == 9846165 && StageScreen.toScreenY(posY) > 160)
				{
					speed = spacing;
					setState(981465);
					if (tick == 0)
						break;
				}
				// Fires one shot toward the player on passing the middle of the map, then starts
				// the swing.
				if (state == 981465 && posX / 100 > StageScreen.mapWidth / 2)
				{
					fireShot(posX, posY, angleToPlayer(), 300, 1, 0);
					setState(2);
					if (tick == 0)
						break;
				}
				if (state != 2)
					break;
				angle -= 3;
				// Turns 3 degrees each update until the angle reaches -135, then stops swinging in
				// state 3.
				if (angle > -135)
					break;
				setState(3);
				if (tick == 0)
					break;
			}
			case 197:
			{
				if (state == 9846165 && StageScreen.toScreenY(posY) > 160)
				{
					speed = spacing;
					setState(981465);
					if (tick == 0)
						break;
				}
				if (state == 981465 && posX / 100 < StageScreen.mapWidth / 2)
				{
					fireShot(posX, posY, angleToPlayer(), 300, 1, 0);
					setState(2);
					if (tick == 0)
						break;
				}
				if (state != 2)
					break;
				angle += 3;
				if (angle < 315)
					break;
				setState(3);
				if (tick == 0)
					break;
			}
			case 192:
			{
				if (state == 9846165 && StageScreen.toScreenY(posY) > 160)
				{
					speed = spacing;
					setState(981465);
					if (tick == 0)
						break;
				}
				if (state == 981465 && posX / 100 > 0)
				{
					setState(2);
					if (tick == 0)
						break;
				}
				if (state != 2)
					break;
				angle++;
				// Fire once partway through the swing
				if (!blitz && angle >= 390)
				{
					blitz = true;
					fireShot(posX, posY, angleToPlayer(), 400, 1, 0);
				}
				if (angle < 450)
					break;
				setState(3);
				if (tick == 0)
					break;
			}
			case 193:
			{
				if (state == 9846165 && StageScreen.toScreenY(posY) > 160)
				{
					speed = spacing;
					setState(981465);
					if (tick == 0)
						break;
				}
				if (state == 981465 && posX / 100 < StageScreen.mapWidth)
				{
					setState(2);
					if (tick == 0)
						break;
				}
				if (state != 2)
					break;
				angle--;
				// Fire once partway through the swing
				if (!blitz && angle <= 150)
				{
					blitz = true;
					fireShot(posX, posY, angleToPlayer(), 400, 1, 0);
				}
				if (angle > 90)
					break;
				setState(3);
				if (tick == 0)
					break;
			}
			case 194:
			{
				// These types launch in the constructor and start swinging 64 pixels down the
				// screen (198 and 199 at 128), firing once as the swing begins.
				if (state == 981465 && StageScreen.toScreenY(posY) > 64)
				{
					setState(2);
					fireShot(posX, posY, angleToPlayer(), 400, 1, 0);
					if (tick == 0)
						break;
				}
				if (state != 2)
					break;
				angle -= 2;
				if (angle >= -90)
					break;
				setState(3);
				if (tick == 0)
					break;
			}
			case 198:
			{
				if (state == 981465 && StageScreen.toScreenY(posY) > 128)
				{
					setState(2);
					fireShot(posX, posY, angleToPlayer(), 300, 1, 3);
					if (tick == 0)
						break;
				}
				if (state != 2)
					break;
				angle -= 2;
				if (angle >= -90)
					break;
				setState(3);
				if (tick == 0)
					break;
			}
			case 195:
			{
				if (state == 981465 && StageScreen.toScreenY(posY) > 64)
				{
					setState(2);
					fireShot(posX, posY, angleToPlayer(), 400, 1, 0);
					if (tick == 0)
						break;
				}
				if (state != 2)
					break;
				angle += 2;
				if (angle <= 270)
					break;
				setState(3);
				if (tick == 0)
					break;
			}
			case 199:
			{
				if (state == 981465 && StageScreen.toScreenY(posY) > 128)
				{
					setState(2);
					fireShot(posX, posY, angleToPlayer(), 300, 1, 3);
					if (tick == 0)
						break;
				}
				if (state == 2)
				{
					angle += 2;
					if (angle > 270)
					{
						setState(3);
					}
				}
				break;
			}
		}
		// Count updates
		cycle++;
	}
	
	protected short[][][] getScript()
	{
		return null;
	}
}
