/*
 * Full-screen canvas that records held directions and fire from key events, paces the game loop
 * and paints whichever scene the shared UwanMIDlet.engine and UwanMIDlet.scene hold. Key presses
 * set the held flags and the last key and action, then go to engine.handleKey unless the engine is
 * on scene id 3; releases clear the flags. On scene 3, paint draws through paintWithOverlay,
 * otherwise through engine.paintScene. hideNotify and showNotify pause and resume sound through
 * UwanMIDlet.canvasHidden, using the Device that init stores, so init must run before the canvas
 * is first hidden or shown.
 */
package com.calvora;

import com.calvora.utility.Device;
import com.calvora.utility.ImageHelper;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas2 extends Canvas
{

	private static GameCanvas2 instance;
	private boolean fireHeld;
	private boolean rightHeld;
	private boolean downHeld;
	private boolean upHeld;
	private boolean leftHeld;
	private static Device utility;
	private int lastAction;
	private int lastKey;
	/**
	 * Ring buffer of the last 30 per-frame cost times, written by limitFrame in debug mode and
	 * averaged by paint.
	 */
	private long frameTimes[] = new long[30];
	private int frameIndex;

	/**
	 * Creates the shared instance on the first call; every later call returns that same object.
	 */
	public static GameCanvas2 getInstance()
	{
		if(instance == null)
		{
			instance = new GameCanvas2();
		}
		return instance;
	}

	private GameCanvas2()
	{
		setFullScreenMode(true);
	}

	public void resetLastInput()
	{
		lastKey = 0;
		lastAction = 0;
	}

	public final void sleep(long milliseconds)
	{
		limitFrame(milliseconds, 0L);
	}

	/**
	 * The first argument is used as a frame period in milliseconds, not a rate. With 50 and a cost
	 * of 20 it waits 30 ms on this object's monitor, while a cost of 48 leaves only 2, which is
	 * not over 3, so the thread only yields. With fastMode on it also yields after the wait. An
	 * interrupt or any other exception ends the pause early and is ignored.
	 */
	public final void limitFrame(long fps, long costTime)
	{
		if(GameCanvas.debugMode)
		{
			frameTimes[frameIndex] = costTime;
			frameIndex = (frameIndex + 1) % frameTimes.length;
		}
		try
		{
			if(fps - costTime > 3L)
			{
				synchronized(this)
				{
					wait(fps - costTime);
				}
				if(!GameScene.fastMode)
				{
					return;
				}
			}
			
			Thread.yield();
		}
		catch(Exception exception) { }
	}

	public int getLastAction()
	{
		return lastAction;
	}

	public int getLastKey()
	{
		return lastKey;
	}

	public final void hideNotify()
	{
		if(!GameCanvas.hasSession())
			pauseGame();
	}

	public void init()
	{
		utility = Device.getInstance();
	}

	public static boolean debugEnabled = false;

	public boolean isLeftHeld()
	{
		return leftHeld;
	}

	public boolean isFireHeld()
	{
		return fireHeld;
	}

	public boolean isRightHeld()
	{
		return rightHeld;
	}

	public boolean isDownHeld()
	{
		return downHeld;
	}

	public boolean isUpHeld()
	{
		return upHeld;
	}

	public final void paint(Graphics graphics)
	{
		boolean fastMode = GameScene.fastMode;
		if(graphics == null)
		{
			return;
		}
		// When the canvas is not 320 high, the area below y 320 is filled black across the
		// 240-pixel width; on a shorter canvas that height is negative and nothing is filled.
		if(getHeight() != 320)
		{
			graphics.setClip(0, 0, 240, getHeight());
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 320, 240, getHeight() - 320);
		}
		drawScene:
		try
		{
			// Scene id 3 clears the area and paints the scene with its overlay; unless fastMode is
			// set, the engine's own paintScene is then skipped. Any exception in either drawing
			// path is swallowed, so the debug text below still draws.
			if(UwanMIDlet.engine.getSceneId() == 3)
			{
				if(UwanMIDlet.scene == null)
				{
					break drawScene;
				}
				ImageHelper.fillArea(graphics, 0, 0, 240, 320);
				UwanMIDlet.scene.paintWithOverlay(graphics);
				graphics.setClip(0, 0, 240, 320);
				if(!fastMode)
				{
					break drawScene;
				}
			}
			if(UwanMIDlet.engine != null)
			{
				UwanMIDlet.engine.paintScene(graphics);
			}
		}
		catch(Exception e)
		{
		}
		if(GameCanvas.debugMode)
		{
			graphics.setColor(0, 255, 255);
			graphics.drawString((new StringBuffer()).append(Runtime.getRuntime().freeMemory() / 1024L).append("/").append(Runtime.getRuntime().totalMemory() / 1024L).append("KB").toString(), 0, 20, 20);
			// Averages the 30 recorded costs: 30 frames of 40 ms give 1200 / 30 = 40 ms, shown as
			// 25 FPS, and in red when over 33 times speedFactor (99 with speedFactor 3). With
			// fastMode the loop stops after the first entry and skips the division.
			long average = 0L;
			int i = 0;
			while(true)
			{
				if(i < frameTimes.length)
				{
					average += frameTimes[i];
					i++;
					if(fastMode)
					{
						break;
					}
					continue;
				}
				average /= frameTimes.length;
				break;
			}

			if(average > 0L)
			{
				if(average > 33 * GameScene.speedFactor)
				{
					graphics.setColor(255, 0, 0);
				}
				graphics.drawString((new StringBuffer()).append("CPU: ").append(average).append("ms").toString(), 0, 40, 20);
				graphics.drawString((new StringBuffer()).append("FPS: ").append(1000L / average).toString(), 0, 60, 20);
			}
			
		}
	}
	
	/**
	 * Marks the canvas hidden for showNotify, stops and closes sounds and clears all held flags,
	 * so no key stays held across the pause.
	 */
	public final void pauseGame()
	{
		UwanMIDlet.canvasHidden = true;
		utility.stopSoundsFrom(0);
		clearInput();
		utility.closeAllSounds();
	}

	public void clearInput()
	{
		upHeld = leftHeld = rightHeld = downHeld = fireHeld = false;
	}

	public final void repaintNow()
	{
		repaint();
		serviceRepaints();
	}

	/**
	 * Resumes sound once per hide, and not while the engine is on scene 3.
	 */
	public final void showNotify()
	{
		if(UwanMIDlet.engine.getSceneId() != 3 && UwanMIDlet.canvasHidden)
		{
			UwanMIDlet.canvasHidden = false;
			utility.resumeSound();
		}
	}

	protected final void keyPressed(int keyCode)
	{
		boolean fastMode = GameScene.fastMode;
		int gameAction = 0;
		try
		{
			// getGameAction may throw for a key code with no game action; the action then stays 0
			// before Device.mapKey remaps it.
			gameAction = getGameAction(keyCode);
		}
		catch(Exception syex)
		{
		}
		gameAction = Device.mapKey(keyCode, gameAction);
		lastKey = keyCode;
		lastAction = gameAction;
		// Without fastMode each action sets its own flag and clears one other. With fastMode the
		// cases fall through: action 1 ends with up false, left true, right false, down true and
		// fire true.
		switch(gameAction)
		{
		case 1: // '\001'
			upHeld = true;
			leftHeld = false;
			if(!fastMode)
			{
				break;
			}

		case 6: // '\006'
			leftHeld = true;
			upHeld = false;
			if(!fastMode)
			{
				break;
			}

		case 2: // '\002'
			rightHeld = true;
			downHeld = false;
			if(!fastMode)
			{
				break;
			}

		case 5: // '\005'
			downHeld = true;
			rightHeld = false;
			if(!fastMode)
			{
				break;
			}

		case 8: // '\b'
			fireHeld = true;
			break;
		}
		// Key code 35 turns debugEnabled on while held; keyReleased turns it off again.
		if(keyCode == 35)
		{
			debugEnabled = true;
		}
		if(UwanMIDlet.engine.getSceneId() != 3)
		{
			UwanMIDlet.engine.handleKey(keyCode, gameAction);
		}
	}

	protected final void keyReleased(int keyCode)
	{
		boolean fastMode = GameScene.fastMode;
		int gameAction = 0;
		try
		{
			gameAction = getGameAction(keyCode);
		}
		catch(Exception syex)
		{
		}
		gameAction = Device.mapKey(keyCode, gameAction);
		// Without fastMode only the released action's flag clears; with fastMode the cases fall
		// through, so releasing action 2 clears right, up, down, left and fire.
		switch(gameAction)
		{
		case 2: // '\002'
			rightHeld = false;
			if(!fastMode)
			{
				break;
			}

		case 1: // '\001'
			upHeld = false;
			if(!fastMode)
			{
				break;
			}

		case 5: // '\005'
			downHeld = false;
			if(!fastMode)
			{
				break;
			}

		case 6: // '\006'
			leftHeld = false;
			if(!fastMode)
			{
				break;
			}

		case 8: // '\b'
			fireHeld = false;
			break;
		}
		if(keyCode == 35)
		{
			debugEnabled = false;
		}
	}

	/**
	 * Touches inside the 49 by 49 squares at the bottom-left and bottom-right corners of the
	 * 240x320 area become key presses with codes -6 and -7.
	 */
	protected void pointerPressed(int x, int y)
	{
		if(x > 0 && x < 50 && y > 270 && y < 320)
		{
			keyPressed(-6);
		}
		if(x > 190 && x < 240 && y > 270 && y < 320)
		{
			keyPressed(-7);
		}
	}
}
