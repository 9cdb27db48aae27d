/*
 * MIDlet entry point that builds the shared GameCanvas2, GameCanvas and first StageScreen,
 * publishes them in static fields for the rest of the game, and runs engine.gameLoop on its own
 * thread. startApp starts that thread only while runCount is 0, and the thread shows the game
 * canvas before entering the loop. When GameCanvas.featureEnabled is on, pause and resume on scene
 * 10 close the video player and later call onCancelOrder, tracked by pausedByGame.
 */
package com.calvora;

import com.calvora.config.StageScreen;
import com.calvora.utility.Device;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class UwanMIDlet extends MIDlet implements Runnable
{
	private volatile int runCount;
	private Device utility;
	private GameCanvas2 gameCanvas;
	public static volatile boolean canvasHidden;
	public static volatile boolean destroying;
	public static volatile boolean destroyed;
	public static volatile boolean pauseEnabled = true;
	public static boolean pausedByGame;
	public static GameScene scene;
	public static UwanMIDlet instance;
	public static GameCanvas engine;
	public static Display display;
	public static int loadCount;
	public static boolean isMTel;
	public static boolean isCHT;
	public static boolean isSoMuch;
	public static String homePageUrl = "http://www.gameportal.example/wap/index.php";
	public static String version = "~v0.9.0";

	public UwanMIDlet() throws IllegalAccessException
	{
		String s;
		String s1;

		instance = this;
		utility = Device.getInstance();
		// init must run here, before any hide or show reaches the canvas, since its pause and
		// resume use the Device it stores.
		gameCanvas = GameCanvas2.getInstance();
		gameCanvas.init();
		engine = new GameCanvas();
		scene = new StageScreen(engine);
		engine.setListener(scene);
		display = Display.getDisplay(this);
		
		s = getAppProperty("Publisher");
		if (s != null)
		{
			isMTel = s.equals("MTel");
			// A combined Publisher value sets both isCHT and isSoMuch; a missing property leaves
			// all three flags false.
			isCHT = s.equals("CHT") || s.equals("CHT_SoMuch");
			isSoMuch = s.equals("SoMuch") || s.equals("CHT_SoMuch");
		}

		s1 = getAppProperty("MIDlet-Version");
		if (s1 != null) {
			version = "~v" + s1;
		}

		// Throws IllegalAccessException unless the platform check passes, which fails construction
		// of this MIDlet and of any subclass.
		checkPlatform();
	}

	public static void exitGame() {
		engine.setScene(0);
		UwanMIDlet.canvasHidden = false;
		instance.destroyed = true;
		instance.destroying = true;
		instance.engine.openGameLink();
		instance.destroyApp(true);
	}

	public void destroyApp(boolean unconditional)
	{
		utility.saveOptionsIfChanged();
		engine.setScene(0);
		UwanMIDlet.canvasHidden = false;
		destroyed = true;
		destroying = true;
		engine.openGameLink();
		notifyDestroyed();
	}

	public void pauseApp()
	{
		gameCanvas.pauseGame();
		if (GameCanvas.featureEnabled)
		{
			if (engine.getSceneId() == 10)
			{
				pausedByGame = true;
				engine.closeVideoPlayer();
			}
		}
	}

	public void showGameCanvas()
	{
		display.setCurrent(gameCanvas);
	}

	public void run()
	{
		// runCount is raised before the loop and lowered after it returns, which lets startApp
		// tell whether a game thread is running.
		runCount++;
		showGameCanvas();
		destroying = false;
		engine.gameLoop();
		runCount--;
	}

	public void startApp()
	{
		if (runCount == 0)
		{
			(new Thread(this)).start();
		}
		if (GameCanvas.featureEnabled)
		{
			if (engine.getSceneId() == 10)
			{
				pausedByGame = false;
				engine.onCancelOrder();
			}
		}
	}

	private void checkPlatform() throws IllegalAccessException {
		boolean supported = false;
		try {
			if (isNokiaPlatform()) {
				GameScene.speedFactor = 3;
				supported = true;
			}
		} catch (Exception e) {
		}
		// speedFactor 3 is set only on a supported platform; otherwise construction ends with the
		// exception.
		if (!supported) {
			throw new IllegalAccessException();
		}
	}

	private boolean isNokiaPlatform()
	{
		try
		{
			// The length test comes first so substring(0, 5) cannot throw on a short value; a
			// missing property throws NullPointerException, which is caught and gives false.
			if(System.getProperty("microedition.platform").length()
				< 5
					|| !System.getProperty("microedition.platform").substring
					(0, 5).equals("Nokia"))
			{

				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}
}
