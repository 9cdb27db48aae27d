package com.calvora.sprite;

import com.calvora.config.StageScreen;
import com.calvora.utility.ImageHelper;

import javax.microedition.lcdui.Graphics;

/*
 * The Bomber enemy.
 */
public class Bomber extends Sprite
{
	// Random extra depth before diving
	private int dest;
	private static final int[][] hotspots = new int[][]
    {
		{ 0, 0, 25, 35, 0 }, { 25, 0, 20, 35, 0 }, { 45, 0, 25, 35, 0 }, { 70, 0, 20, 35, 0 },
		{ 25, 0, 20, 35, 2 }, { 70, 0, 20, 35, 2 }
    };
	// Collision boxes
	public static int[][] frames;
	// Master texture
	public static short[][] sprite;
	
	// Constructor
	public Bomber(int type, int xPos, int yPos, int graphicsType)
	{
		super( type, 3, xPos, yPos, graphicsType, 90, 0, 55, 45, 1000, false, false, 6);
		width = ImageHelper.getWidth(sprite);
		height = ImageHelper.getHeight(sprite);
		int time = 90;
		// This covers 10600 units, in hundredths, over 90 updates: 10600 * 100 / 90 = 11777 per
		// update.
		speed = 10600 * 100 / 90;
		setState(981465);
	}
	
	public int[][] getCollisionBoxes()
	{
		return frames;
	}
	
	public int[][][] getSequences()
	{
		return null;
	}
	
	public void draw(Graphics g)
	{
		ImageHelper.drawFrame(g, StageScreen.frameImages, sprite, StageScreen.toScreenX(posX), StageScreen.toScreenY(posY));
	}
	
	public void update()
	{
		// Move with the screen scroll except while waiting
		if (state != 9846165)
		{
			posY -= StageScreen.scrollSpeed;
		}
		// Movement procedure
		switch (state)
		{
			case 981465:
			{
				// Fire twin shots at random once on screen
				if (StageScreen.toScreenY(posY) > 40 && StageScreen.randomInt() % 10 == 0)
				{
					// The two shots start 2100 hundredths either side of centre and 200 above.
					fireShot(posX - 2100, posY - 200, angleToPlayer(), 400, 1, 4);
					fireShot(posX + 2100, posY - 200, angleToPlayer(), 400, 1, 4);
					// randomInt() is not negative, so dest is 0 to 79 and the dive starts between 64
					// and 143 down the screen.
					dest = StageScreen.randomInt() % 80;
					setState(99992);
				}
				break;
			}
			case 99992:
			{
				/* Dive once past the chosen depth */
				if (StageScreen.toScreenY(posY) > 64 + dest)
				{
					if (StageScreen.getPlayer().posY > posY + 2000)
					{
						angle = angleToPlayer();
					}
					int distance = 16000;
					int diveTime = 60;
					// Constant acceleration from rest covers 16000 * 100 in 60 updates: 2 *
					// 1600000 / 3600 = 888.
					acceleration = 2 * (distance * 100) / (diveTime * diveTime);
					setState(99993);
				}
				break;
			}
		}
	}
	
	protected short[][][] getScript()
	{
		return null;
	}
}
