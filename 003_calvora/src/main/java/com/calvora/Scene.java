/*
 * Abstract base for the game's screens: subclasses supply input handling, loading, updating and
 * drawing, while the static fields (helpers, background, stage counters, forceRedraw) are shared
 * by every scene. Each construction refreshes the static GameData and Painter references, and the
 * input object is created only on the first construction.
 */
package com.calvora;

import com.calvora.utility.GameData;
import com.calvora.utility.InputBase;
import com.calvora.utility.InputFactory;
import com.calvora.utility.Painter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Scene {
    public static int modeOne = 1;
    public static int modeTwo = 2;
    public static int speedFactor = 1;

    public static int[] scratch = new int[1];
    public static int lastError;

    protected GameScene game;
    protected static GameData utils;

    public static Painter imageUtil;
    protected static InputBase renderer;
    public static Image background;
    protected static int stage;
    protected static int frameIndex, lastCursor;
    public int index;
    public boolean finished = false;
    /**
     * When set, MainCanvas.paint also runs the game render after scene layers, and throttle yields
     * after waiting.
     */
    public static boolean forceRedraw;

    public Scene(GameScene game) {
        this.game = game;
        utils = GameData.getInstance();
        imageUtil = Painter.getInstance();

        if (renderer == null) {
            renderer = InputFactory.create();
        }
    }

    public abstract void handleKey(int keyCode);

    public abstract boolean handleTouch(boolean pressed, boolean dragged);

    public abstract void load();

    public abstract void onStageEvent(int stage);

    public abstract void update();

    public abstract boolean isFinished();

    public abstract void reset();

    public abstract void drawScene(Graphics g);

    public abstract void start();

    /**
     * Draws the subclass scene, then the pause overlay while paused; in that case the background
     * at y 320 with anchor 36 (Graphics.BOTTOM | Graphics.LEFT) is skipped unless forceRedraw is
     * set. Any exception ends the frame silently.
     */
    public final void paintLayers(Graphics g) {
        try {
            drawScene(g);
            if (UwanMIDlet.paused) {
                UwanMIDlet.game.drawPaused(g);
                if (!forceRedraw) {
                    return;
                }
            }
            Painter.drawImage(g, background, 0, 320, 36);
        } catch (Exception e) {
        }
    }

    /**
     * Starts a stage with frame counter 0 and lastCursor -1, a value no non-negative cursor index
     * matches.
     */
    protected static void beginStage(int id) {
        stage = id;
        frameIndex = 0;
        lastCursor = -1;
    }
}
