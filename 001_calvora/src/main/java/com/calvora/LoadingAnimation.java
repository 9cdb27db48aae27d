/*
 * Draws a loading animation on a white 240x320 screen from two image sheets, scaled by a factor
 * chosen from the constructor's index. Each region row holds width, height and source x and y
 * within the sheet, all derived from that scale, and offsets in FRAMES and SHADOW_FRAMES are in
 * twelfths of it. Draw shows nothing until load has run; the caller calls nextFrame once per frame
 * to advance the counter and get the delay to wait, and setState with a non-zero value jumps to
 * the final frame.
 */
package com.calvora;

import com.calvora.sprite.Sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class LoadingAnimation {
	public LoadingAnimation(int emotionIndex) {
		boolean fastMode = GameScene.fastMode;
		scale = 0;
		state = 0;
		flags = 1;
		type = emotionIndex;
		// Index 0 gives scale 12, 1 gives 8, 2 gives 6 and any other leaves 0; with fastMode each
		// case falls through, so every listed index ends at 6.
		switch(emotionIndex)
		{
		case 0:
			scale = 12;
			if(!fastMode)
			{
				break;
			}

		case 1:
			scale = 8;
			if(!fastMode)
			{
				break;
			}

		case 2:
			scale = 6;
			break;
		}
		// With scale 12, region 0 is 144 by 30 at the sheet's origin and region 1 is 6 by 6 at x
		// 144.
		regions = (new int[][] {
	    	         	{12 * scale, 5 * scale / 2, 0, 0}, {scale / 2, scale / 2, 24 * scale / 2, 0}, {scale / 2, scale / 2, 25 * scale / 2, 0}, {scale / 2, scale / 2, 26 * scale / 2, 0}, {scale / 2, scale, 24 * scale / 2, scale / 2}, {scale, scale, 24 * scale / 2, 3 * scale / 2}, {scale, 2 * scale, 26 * scale / 2, scale / 2}, {3 * scale / 2, scale / 2, 0, 3 * scale}, 
	    	         	{3 * scale / 2, scale / 2, 3 * scale / 2, 3 * scale}, {3 * scale / 2, scale / 2, 6 * scale / 2, 3 * scale}, {3 * scale / 2, scale / 2, 9 * scale / 2, 3 * scale}, {3 * scale / 2, scale / 2, 12 * scale / 2, 3 * scale}
	    	         });
		shadowRegions = (new int[][] {
	    	         	{13 * scale / 2, 3 * scale / 2, 0, 0}, {13 * scale / 2, 3 * scale / 2, 0, 3 * scale / 2}, {13 * scale / 2, 3 * scale / 2, 0, 6 * scale / 2}, {13 * scale / 2, 3 * scale / 2, 0, 9 * scale / 2}, {13 * scale / 2, 3 * scale / 2, 0, 12 * scale / 2}
	    	         });
		// With Sprite.debugMode on, each construction flips the shared GameScene.fastMode for all
		// code that reads it afterwards.
		if(Sprite.debugMode)
		{
			GameScene.fastMode = !fastMode;
		}
	}

	public void load() throws Exception
	{
		boolean fastMode = GameScene.fastMode;
		loadingImage = Image.createImage("/j_loading.png");
		loadingShadowImage = Image.createImage("/j_loading_sc.png");
		// Centres region 0 on the screen: with scale 12 it is 144 by 30, so the origin is (48,
		// 145).
		offsetX = (240 - regions[0][0]) / 2;
		offsetY = (320 - regions[0][1]) / 2;
		loaded = true;
		for(int j = 0; j < 50;)
		{
			j++;
			if(fastMode)
			{
				break;
			}
		}

	}

	public void release()
	{
		loaded = false;
		loadingImage = null;
		loadingShadowImage = null;
	}

	/**
	 * Returns the delay for the next frame, normally the one passed in: frame 29 switches to draw
	 * index 1, frame 44 to index 2 with 250, and a loadingState of 49 gives 1000. A non-zero state
	 * forces frame 49, so after setState(1) every call returns 1000. The counter advances by one
	 * per call.
	 */
	public int nextFrame(int loadingState, int delay)
	{
		if(state != 0)
		{
			loadingState = 49;
			frame = 49;
			frameIndex = 2;
		}
		switch(frame)
		{
		case 29: // '\035'
			frameIndex = 1;
			if(GameScene.fastMode)
			{
				delay = 250;
				frameIndex = 2;
			}
			break;

		case 44: // ','
			delay = 250;
			frameIndex = 2;
			break;
		}
		if(loadingState == 49)
		{
			delay = 1000;
		}
		frame++;
		return delay;
	}

	void setState(int loadingState)
	{
		state = loadingState;
	}

	void draw(Graphics graphics)
	{
		boolean fastMode = GameScene.fastMode;
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, 240, 320);
		if(!loaded)
		{
			return;
		}
		// Index 0 draws only the moving piece; index 2 adds a strip piece and its shadow and then
		// falls into 1, which slides region 0 in from the right; any other index leaves the screen
		// white.
		switch(frameIndex)
		{
		case 2: // '\002'
		{
			// Strip pieces are regions 7 to 11, picked by frames past 44 and held at the last one
			// once the step reaches 4.
			int step = frame - 44;
			step = step > 4 ? 4 : step;
			graphics.drawRegion(loadingImage, regions[7 + step][2], regions[7 + step][3], regions[7 + step][0], regions[7 + step][1], 0, offsetX + 12 * scale, offsetY + 3 * scale / 2, 0);
			if((flags & 1) > 0)
			{
				graphics.drawRegion(loadingShadowImage, shadowRegions[step][2], shadowRegions[step][3], shadowRegions[step][0], shadowRegions[step][1], 0, offsetX + 11 * scale / 2, offsetY + 5 * scale / 2, 0);
			}
		}

		case 1: // '\001'
		{
			int slide = frame - 29;
			// With scale 6, slide 0 places region 0 at 162 * 6 / 12 = 81 pixels right of offsetX,
			// moving left to 0 by slide 6, the last SHADOW_FRAMES row.
			slide = slide > SHADOW_FRAMES.length - 1 ? SHADOW_FRAMES.length - 1 : slide;
			if(type != 0)
			{
				graphics.drawRegion(loadingImage, regions[0][2], regions[0][3], regions[0][0], regions[0][1], 0, offsetX + SHADOW_FRAMES[slide][0] * scale / 12, offsetY + SHADOW_FRAMES[slide][1] * scale / 12, 0);
				if(!fastMode)
				{
					break;
				}
			}
			graphics.drawRegion(loadingImage, regions[0][2], regions[0][3], regions[0][0], regions[0][1], 0, offsetX + SHADOW_FRAMES[slide][0] * scale / 12, offsetY + SHADOW_FRAMES[slide][1] * scale / 12, 0);
			break;
		}

		case 0: // '\0'
			break;

		default:
			return;
		}
		// FRAMES has 45 rows, so the pose is held at 44. Each row names a region and an offset:
		// with scale 12, frame 0 draws region 1 at (48 - 60, 145 - 12) = (-12, 133).
		int pose = frame > 44 ? 44 : frame;
		if(type != 0)
		{
			graphics.drawRegion(loadingImage, regions[FRAMES[pose][0]][2], regions[FRAMES[pose][0]][3], regions[FRAMES[pose][0]][0], regions[FRAMES[pose][0]][1], 0, offsetX + FRAMES[pose][1] * scale / 12, offsetY + FRAMES[pose][2] * scale / 12, 0);
			if(!fastMode)
			{
				return;
			}
		}
		graphics.drawRegion(loadingImage, regions[FRAMES[pose][0]][2], regions[FRAMES[pose][0]][3], regions[FRAMES[pose][0]][0], regions[FRAMES[pose][0]][1], 0, offsetX + FRAMES[pose][1] * scale / 12, offsetY + FRAMES[pose][2] * scale / 12, 0);
		return;
	}

	private Image loadingImage;
	private Image loadingShadowImage;
	private int frame;
	private int scale;
	private int state;
	private int type;
	private int frameIndex;
	/**
	 * Bit 0, set to 1 by the constructor, enables the shadow under the strip pieces.
	 */
	private byte flags;
	private boolean loaded;
	private int offsetX;
	private int offsetY;
	private int[][] regions;
	private int[][] shadowRegions;
	private static final int FRAMES[][] = {
		{
			1, -60, -12
		}, {
			1, -42, -6
		}, {
			1, -24, 6
		}, {
			2, -6, 18
		}, {
			1, 0, 12
		}, {
			3, 6, 6
		}, {
			1, 12, 12
		}, {
			2, 18, 18
		}, 
		{
			1, 24, 12
		}, {
			3, 30, 6
		}, {
			1, 36, 12
		}, {
			2, 42, 18
		}, {
			1, 48, 12
		}, {
			3, 54, 6
		}, {
			1, 60, 12
		}, {
			2, 66, 18
		}, 
		{
			1, 66, 12
		}, {
			3, 66, 6
		}, {
			1, 66, 12
		}, {
			2, 66, 18
		}, {
			4, 60, 12
		}, {
			5, 54, 6
		}, {
			6, 48, -6
		}, {
			6, 54, 0
		}, 
		{
			6, 48, -6
		}, {
			6, 54, 0
		}, {
			6, 48, -6
		}, {
			5, 54, 6
		}, {
			4, 60, 12
		}, {
			2, 66, 18
		}, {
			1, 48, 12
		}, {
			3, 36, 6
		}, 
		{
			1, 24, 12
		}, {
			2, 12, 18
		}, {
			1, 6, 12
		}, {
			2, -12, 18
		}, {
			1, -12, 12
		}, {
			3, -12, 6
		}, {
			1, -12, 12
		}, {
			2, -12, 18
		}, 
		{
			1, -12, 0
		}, {
			1, -6, -18
		}, {
			3, 0, -30
		}, {
			1, 11, -12
		}, {
			1, 11, 0
		}
	};
	private static final int SHADOW_FRAMES[][] = {
		{
			162, 0
		}, {
			126, 0
		}, {
			84, 0
		}, {
			42, 0
		}, {
			18, 0
		}, {
			6, 0
		}, {
			0, 0
		}
	};

}
