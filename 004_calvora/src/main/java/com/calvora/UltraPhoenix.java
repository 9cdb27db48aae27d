package com.calvora;

import com.calvora.tables.EventDispatcher;
import com.calvora.tables.Game;
import com.calvora.game.core.Sprite;
import com.calvora.utility.Guard;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class UltraPhoenix extends MIDlet implements Runnable {
    public static boolean forceNoProperty = false;
    public static boolean debugEnabled = false;
    public static volatile boolean stopped;
    public static volatile boolean frozen;
    public static volatile boolean overlayActive;
    public static volatile boolean active;
    private volatile int runDepth = 0;
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x54;
        }
        return chars;
    }
    private static String xorToString(char[] chars) {
        for (int i = 0, n; (n = chars.length) > i; i++) chars[i] ^= ".\u0018M)T".charAt(i % 5);
        return new String(chars);
    }

    public static String statusText = "";
    public static UltraPhoenix instance;
    public static Display display;
    public static InputHandler inputHandler;
    public static Screen screen;
    public static GameCanvas gameCanvas;
    public static Scene scene;
    public static Image splashImage, frameImage;
    public static int targetFps = 20;
    public static boolean ready, validFlag;
    public static String appValue;
    private Guard guard = Guard.getInstance(this);
    private static String[] encodedStrings;
    static
	{
		encodedStrings = (new String[] {xorToString(xorChars("")),
										xorToString(xorChars("")),
										xorToString(xorChars("")),
										xorToString(xorChars("")),
										xorToString(xorChars(""))});
	}
    /**
     * The default constructor, does the following:
     * creates the input handler, screen, scene and game canvas,
     * checks the environment, selects the limits table
     * and verifies the checksum
     */
    public UltraPhoenix() throws IllegalAccessException {
        {
            final int t = Scene.depth;
            guard.init();
            inputHandler = new InputHandler(this);
            screen = new EventDispatcher(this);
            scene = new Game(this);
            gameCanvas = new GameCanvas();
            instance = this;
            display = Display.getDisplay(this);
            checkEnvironment();
            initHook();
            appValue = getAppProperty((encodedStrings[4]));
			forceNoProperty = false;
			if (forceNoProperty) {
				appValue = null;
			}
			if (appValue != null){

			   validFlag = true;
               int[] temp = new int[3];
               temp[0] = 13; temp[1] = 14; temp[2] = 38;
               com.calvora.tables.Limits.ifTable = temp;
			if (t != 0) {
				Sprite.toggled = !Sprite.toggled;
				int[] camp = new int[2];
				camp[0] = 13; camp[1] = 14;
				com.calvora.tables.Limits.ifTable = camp;	
			}
               
            } else {
               int[] temp = new int[2];
               temp[0] = 13; temp[1] = 14;
               com.calvora.tables.Limits.ifTable = temp;
            }
            verifyChecksum();
        }
    }

    /**
     * Resets the state flags, stops the screen and scene and destroys the application
     */
    public static void shutdown(){
        Screen.state = 0;
        overlayActive = false;
        active = true;
        frozen = true;
        stopped = true;
        screen.update();
        scene.onEnter();
        instance.destroyApp(true);
    }

    /**
     * Releases the guard, resets the state flags and notifies the device
     * that this application has been destroyed
     * @param unconditional
     */
    public void destroyApp(boolean unconditional) {
        guard.release();
        {
            Screen.state = 0;
            overlayActive = false;
            active = true;
            frozen = true;
            stopped = true;
            screen.update();
            scene.onEnter();
            notifyDestroyed();
        }
    }

    /**
     * Pause app
     */
    public void pauseApp() { inputHandler.activate(); }

    /**
     * Shows the game surface canvas
     */
    public void showGameCanvas() {
        display.setCurrent(gameCanvas);
    }

    /**
     * Thread entry point, shows the game canvas and runs the screen
     */
    public void run() {
        runDepth++;
        showGameCanvas();
        {
            stopped = false;
            screen.runFrame();
        }
        runDepth--;
    }

    /**
     * Starts a new thread running this application unless one is already running
     */
    public void startApp() {
        if (runDepth == 0)  {
            new Thread (this).start();
        }
    }
    /**
     * Checks a checksum over app properties, a mismatch throws
     */
    private void verifyChecksum() throws IllegalAccessException {
        if (((getAppProperty((encodedStrings[1])))) == null) { return; }
        if (guard.checksum(new String[]{
            getAppProperty((encodedStrings[3])),
            getAppProperty((encodedStrings[1])),
            getAppProperty((encodedStrings[2])).
                substring(0, 12)    }) != 4613958625625482739L)  { throw new IllegalAccessException(); }
    }

    /**
     * Requires the class named by encodedStrings[0] and a canvas 128 pixels wide
     */
    private void checkEnvironment() throws IllegalAccessException {
       boolean envOk;
       try {
          envOk = classAvailable() && (inputHandler.getWidth2() == 128);
       } catch (Exception e) {
          envOk = false;
       }
       if (!envOk) {
          throw new IllegalAccessException();
       }
    }

    private boolean classAvailable() {
       try {
          Class.forName(encodedStrings[0]);
          return true;
       } catch (Exception e) {
          return false;
       }
    }

    private void initHook() {
    }
}
