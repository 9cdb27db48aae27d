/*
 * MIDlet entry point: the constructor builds the singleton canvas, the GameScene and its first
 * scene, reads publisher and version properties, and refuses to start off a Nokia platform.
 * startApp launches one thread that shows the canvas and runs the game loop. pauseApp and startApp
 * also suspend and restart the video player when video is on and the game is in scene 10. Shared
 * state lives in static fields read by the canvas and scenes.
 */
package com.calvora;

import com.calvora.utility.GameData;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class UwanMIDlet
    extends MIDlet
    implements Runnable {

    public static volatile boolean ready = true;

    public static volatile boolean paused;
    public static volatile boolean quitting;

    public static volatile boolean exiting;

    public static boolean suspended = false;


    public static Display display;
    public static UwanMIDlet instance;

    private MainCanvas canvas;
    public static GameScene game;
    public static Scene scene;

    public static String version;
    public static boolean mtelPublisher, chtPublisher;
    public static String homeUrl = "http://www.portal.example/wap/index.php";
    private GameData utils;
    public static int tick;

    static {
        version = "~v0.9.0";
    }

    /**
     * initUtils must follow getInstance so the canvas's pause and resume code has its GameData.
     * The declared exception comes from checkPlatform and aborts construction.
     */
    public UwanMIDlet() throws IllegalAccessException {
        instance = this;

        // Singleton
        this.utils = GameData.getInstance();
        this.canvas = MainCanvas.getInstance();
        canvas.initUtils();
        game = new GameScene();
        scene = new com.calvora.scenes.MainScene(game);
        game.setScene(scene);

        display = Display.getDisplay(this);
        String pub = getAppProperty("Publisher");
        if (pub != null) {
            mtelPublisher = pub.equals("MTel");
            chtPublisher = pub.equals("CHT");
        }
        // Replaces the built-in default with the descriptor version, so 1.2.0 becomes "~v1.2.0".
        String ver = getAppProperty("MIDlet-Version");
        if (ver != null) {
            version = "~v" + ver;
        }

        checkPlatform();
    }

    public static void exitGame() {
        game.handleSceneChange(0);
        paused = false;
        quitting = true;
        exiting = true;
        game.onPause();
        instance.destroyApp(true);
    }

    /**
     * Unlike exitGame, first saves options if they changed; both then switch to scene 0 and set
     * quitting and exiting before onPause.
     */
    public void destroyApp(boolean unconditional) {
        utils.saveOptionsIfChanged();
        game.handleSceneChange(0);

        paused = false;
        quitting = true;
        exiting = true;
        game.onPause();
        notifyDestroyed();
    }

    public void pauseApp() {
        canvas.pauseGame();
        if (GameScene.videoEnabled) {
            int currentScene = game.getScene();
            if (currentScene == 10) {
                suspended = true;
                game.releasePlayer();
            }
        }
    }

    public void showCanvas() {
        display.setCurrent(canvas);
    }

    /**
     * Counts active run calls, so a later startApp, such as after pauseApp, starts no second game
     * loop while one is running.
     */
    private volatile int runDepth;

    public void run() {
        runDepth++;
        showCanvas();
        exiting = false;
        game.runGameLoop();
        runDepth--;
    }

    public void startApp() {
        if (runDepth == 0) {
            new Thread(this).start();
        }
        if (GameScene.videoEnabled) {
            if (game.getScene() == 10) {
                suspended = false;
                game.restartIfIdle();
            }
        }
    }

    // Only Nokia platforms are accepted; anywhere else construction fails.
    private void checkPlatform() throws IllegalAccessException {
        // On Nokia, speedFactor becomes 2, which doubles the debug overlay's 33 ms frame-time
        // threshold.
        boolean ok = false;
        try {
            if (isNokiaPlatform()) {
                Scene.speedFactor = 2;
                ok = true;
                return;
            }
        } catch (Exception e) {
        }
        if (!ok) {
            throw new IllegalAccessException();
        }
    }

    /**
     * Compares the first five characters of microedition.platform. A missing property throws
     * inside the try and yields false, and the length test keeps substring in range.
     */
    private boolean isNokiaPlatform() {
        try {
            if (System.getProperty("microedition.platform").length() < 5) {
                return false;
            }
            if ((System.getProperty("microedition.platform")).substring(0, 5).equals("Nokia")) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
