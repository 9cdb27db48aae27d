package com.calvora;

import com.calvora.utility.Device;
import com.calvora.utility.DummyInput;
import com.calvora.utility.ImageHelper;
import com.calvora.utility.InputBase;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The engine: runs the scenes on the MIDlet's thread. Scene 1 is the loading animation shown at
 * the start, 3 the stage (the listener scene) and 0 the end. A frame runs speedFactor ticks of the
 * current scene and is paced to 33 ms a tick through GameCanvas2.
 */
public class GameCanvas
{
	public static boolean debugMode;
	/**
	 * The video screen (scene 10) and the snapshots need the phone's video capture; this engine
	 * offers neither.
	 */
	public static boolean featureEnabled;
	/**
	 * The phone's capability codes (19: a volume control); read by Device.getInstance().
	 */
	public static int[] capabilities = new int[0];
	public static int[] gameIndices;
	public static int[] gameGroups;
	public static int[] gameTiers;
	public static int[][] gameNameGlyphs;
	public static String[] groupNames;
	public static Image[] groupImages;
	/**
	 * The tip image that Device.readFiles loads for the loading screen.
	 */
	public static Image overlayImage;
	public static InputBase inputState;
	public boolean inputBlocked;
	public boolean keyHit;
	private GameScene listener;
	private LoadingAnimation loading = new LoadingAnimation(0);
	private int sceneId = 1;
	private int loadingFrame;

	public GameCanvas()
	{
		Device utility = Device.getInstance();
		inputState = DummyInput.getInstance();
		utility.loadOptions();
		utility.loadLanguage(ImageHelper.getInstance().language);
	}

	public static boolean hasSession()
	{
		return false;
	}

	public void setListener(GameScene scene)
	{
		listener = scene;
	}

	public void setScene(int id)
	{
		sceneId = id;
	}

	public int getSceneId()
	{
		return sceneId;
	}

	/**
	 * Runs until the MIDlet is destroyed or the scene is 0. When the stage hands back (game over,
	 * or select on the trial screen) the program ends through UwanMIDlet.exitGame.
	 */
	public void gameLoop()
	{
		GameCanvas2 canvas = GameCanvas2.getInstance();
		if (sceneId == 1)
		{
			try
			{
				loading.load();
			}
			catch (Exception e) { }
		}
		while (!UwanMIDlet.destroyed && sceneId != 0)
		{
			long start = System.currentTimeMillis();
			int frameTime = 33 * GameScene.speedFactor;
			if (sceneId == 1)
			{
				frameTime = loading.nextFrame(loadingFrame, frameTime);
				if (++loadingFrame > 50)
				{
					loading.release();
					enterStage();
				}
			}
			else if (sceneId == 3)
			{
				for (int i = 0; i < GameScene.speedFactor && !UwanMIDlet.destroyed; ++i)
				{
					inputState.tick();
					if (UwanMIDlet.canvasHidden)
					{
						// The pause list stays until a key is pressed.
						if (inputState.getAimX(0) != 0)
						{
							UwanMIDlet.canvasHidden = false;
							Device.getInstance().resumeSound();
						}
						break;
					}
					listener.handleKeys(0);
					listener.update();
				}
			}
			canvas.repaintNow();
			canvas.limitFrame(frameTime, System.currentTimeMillis() - start);
		}
		if (!UwanMIDlet.destroying)
		{
			UwanMIDlet.exitGame();
		}
	}

	/**
	 * Loads the stage's files under its loading screen, then starts a new game.
	 */
	private void enterStage()
	{
		GameScene.enterScene(1);
		sceneId = 3;
		listener.loadResources();
		listener.init();
	}

	public void paintScene(Graphics g)
	{
		if (sceneId == 1)
		{
			loading.draw(g);
		}
	}

	/**
	 * A key skips the loading animation to its last frame.
	 */
	public void handleKey(int keyCode, int action)
	{
		if (sceneId == 1 && loadingFrame < 49)
		{
			loading.setState(1);
			loadingFrame = 49;
		}
	}

	/**
	 * The pause list: a framed box over the scene while the game is paused.
	 */
	public void drawMenuList(Graphics g)
	{
		g.setColor(0, 0, 0);
		g.fillRect(60, 130, 120, 60);
		g.setColor(255, 255, 255);
		g.drawRect(60, 130, 119, 59);
		g.fillTriangle(112, 148, 112, 172, 130, 160);
	}

	/**
	 * The stage's loading screen: the tip image and the stage's title text.
	 */
	public void drawLoading(Graphics g, int titleId, boolean showTip)
	{
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 240, 320);
		if (showTip)
		{
			ImageHelper.drawImage(g, overlayImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
		}
		GameScene.imageHelper.drawText(g, titleId, 120, 300, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * The trial screen's confirm: the stage hands back to the engine, which ends.
	 */
	public void select()
	{
		sceneId = 0;
	}

	/**
	 * Opens the portal's home page through the phone, as the game ends.
	 */
	public void openGameLink()
	{
		try
		{
			UwanMIDlet.instance.platformRequest(UwanMIDlet.homePageUrl);
		}
		catch (ConnectionNotFoundException e) { }
	}

	/**
	 * Scene 10's video player; none is opened while featureEnabled is off.
	 */
	public void closeVideoPlayer()
	{
	}

	/**
	 * Leaves scene 10 for the stage.
	 */
	public void onCancelOrder()
	{
		sceneId = 3;
	}
}
