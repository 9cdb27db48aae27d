package com.calvora.sprite;

import com.calvora.UwanMIDlet;
import com.calvora.config.StageScreen;
import com.calvora.utility.Animation;
import com.calvora.utility.ImageHelper;

import javax.microedition.lcdui.Graphics;

/*
 * A turret that drops into view, stops for a random time and then runs its script.
 */
public class Turret2 extends Sprite
{
	/* Animations shown while dying. */
	public static Animation[] imageSets = new Animation[3];
	/**
	 * delay offsets this turret's explosion frames. speedg keeps the velocity set by the super
	 * constructor so it can be restored after each stop.
	 */
	private int cycle, delay, speedg;
	/* Collision boxes for each variant. */
	public static int[][][] frameSets = new int[3][][];
	/* Holds variants of graphics to load when needed. */
	public static short[][][][] spriteSets = new short[3][2][][];
	/* The model script controlling the movement. */
	public static short[][][] maskSets;
	
	// Constructor
	public Turret2(int type, int xPos, int yPos, int graphicsType)
	{
		super(type, 1, xPos, yPos, graphicsType, 0, 2000, 26, 38, 5000, false, false, 8);
		angle = 90;
		speedg = speed;
		switch (type)
		{
			case 704:
				cycle = 0;
				animIndex = 8;
				break;
			case 705: 
				cycle = 1;
				animIndex = 9;
				break;
			case 706: 
				cycle = 2;
				animIndex = 10;
				break;
		}
		width = ImageHelper.getWidth(spriteSets[cycle][0]);
		height = ImageHelper.getHeight(spriteSets[cycle][0]);
		// Animation settings
		delay = StageScreen.randomInt() % imageSets[cycle].getFrameCount();
		setState(981465);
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
		if (dying)
		{
			// The explosion advances one frame every two loadCount steps, starting delay frames
			// in.
			ImageHelper.drawFrame(g, StageScreen.frameImages, imageSets[cycle], StageScreen.toScreenX(posX), StageScreen.toScreenY(posY), (UwanMIDlet.loadCount / 2 + delay) % imageSets[cycle].getFrameCount());
			if (Stage.tickCount == 0)
				return;
		}
		ImageHelper.drawFrame(g, StageScreen.frameImages, spriteSets[cycle][frameOrder[frame]], StageScreen.toScreenX(posX), StageScreen.toScreenY(posY));
	}
	
	public void update()
	{
		int tick = Stage.tickCount;
		switch (state)
		{
			case 981465:
			{
				// Wait until on screen
				if (StageScreen.toScreenY(posY) > 0)
				{
					setState(349857345);
					if (tick == 0)
						return;
				}
				else
				{
					return;
				}
			}
			case 349857345:
			{
				if (animTimer == 0)
				{
					speed = speedg;
					// Stop after a random time
					prevFrame = animTimer + StageScreen.randomInt() % 30 + 30;
					if (tick == 0)
						return;
				}
				if (animTimer != prevFrame)
					return;
				speed = 0;
				// States 0 to 2 reach the default branch and run the script for this cycle.
				setState(cycle);
				if (tick == 0)
					return;
			}
			case 90834509:
			{
				// Movement resumes only once counter is back at 0.
				if (animTimer != 0)
					return;
				speed = speedg;
				if (tick == 0)
					return;
			}
			default:
			{
				/* Finished executing script */
				if (runScript())
				{
					setState(90834509);
				}
			}
		}
	}
	
	protected short[][][] getScript()
	{
		return maskSets;
	}
}
