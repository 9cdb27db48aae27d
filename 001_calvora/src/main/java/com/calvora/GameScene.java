/*
 * Abstract base for game scenes: subclasses supply the lifecycle, input and render hooks, while
 * the static fields hold state every scene shares, such as the current scene id, timer, Device,
 * ImageHelper, input source and banner image. The constructor binds the scene to its GameCanvas
 * and fills in those shared helpers.
 */
package com.calvora;

import com.calvora.utility.DummyInput;
import com.calvora.utility.Device;
import com.calvora.utility.ImageHelper;
import com.calvora.utility.InputBase;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameScene
{
	public GameScene(GameCanvas canvas)
	{
		engine = canvas;
		utility = Device.getInstance();
		imageHelper = ImageHelper.getInstance();
		// The input source is shared, so only the first scene built installs the DummyInput
		// default; later scenes keep whatever is already set.
		if(resources == null)
		{
			resources = DummyInput.getInstance();
		}
	}

	public abstract void init();

	public abstract boolean isDone();

	public abstract void handleKeys(int playerSlot);

	public abstract void loadResources();

	public abstract void render(Graphics graphics);

	public abstract void dispose();

	public abstract boolean handleInput(boolean isPressed, boolean wasPressed);

	public abstract void update();

	public abstract void onEvent(int keyCode);

	public final void paintWithOverlay(Graphics graphics)
	{
		try
		{
			render(graphics);
			// While the canvas is hidden the engine's menu list is drawn over the scene and,
			// unless fastMode is on, the banner is skipped. Anchor 36 is BOTTOM|LEFT, so the
			// banner's bottom edge sits on y 320.
			if(UwanMIDlet.canvasHidden)
			{
				UwanMIDlet.engine.drawMenuList(graphics);
				if(!fastMode)
				{
					return;
				}
			}
			imageHelper.drawImage(graphics, banner, 0, 320, 36);
		}
		catch(Exception exception) { }
	}

	/**
	 * Resets timer to 0 and lastEvent to -1 so the next scene starts counting afresh.
	 */
	protected static void enterScene(int nextSceneId)
	{
		sceneId = nextSceneId;
		timer = 0;
		lastEvent = -1;
	}

	public static int MODE_A = 1;
	public static int MODE_B = 2;
	public static int counter;
	public static int scoreBuffer[] = new int[1];
	public static boolean fastMode;
	public static int speedFactor = 1;
	public static ImageHelper imageHelper;
	protected static InputBase resources;
	protected static int sceneId;
	protected static Device utility;
	public static Image banner;
	protected GameCanvas engine;
	protected static int timer;
	protected static int lastEvent;
	public boolean finished;
	public int index;
}
