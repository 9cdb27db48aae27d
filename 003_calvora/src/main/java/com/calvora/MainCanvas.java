/*
 * Serves as the app's single full-screen canvas: it turns key and pointer events into
 * held-direction flags plus the last key and action, forwards keys to the game, and paints either
 * the scene layers or the game's own render. Held flags are set on press and cleared on release or
 * by clearInput, and a press of one direction clears its opposite. initUtils must run before
 * pauseGame or showNotify, since both use the static GameData it stores. throttle feeds frame
 * timings into a ring buffer that paint averages for the debug overlay.
 */
package com.calvora;

import com.calvora.utility.GameData;
import com.calvora.utility.Painter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MainCanvas
    extends Canvas {

    private static MainCanvas instance;
    private static GameData utils;
    private boolean upHeld;
    private boolean downHeld;
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean fireHeld;
    public static boolean hashPressed = false;
    private int lastKey;
    private int lastAction;

    /**
     * Ring buffer of the last 30 per-frame work times in ms, written by throttle only while the
     * debug overlay is on and averaged in paint.
     */
    private long[] frameTimes = new long[30];
    private int sampleIndex;


    /**
     * Full-screen mode is requested once, here; getInstance keeps this the only instance.
     */
    private MainCanvas() {
        setFullScreenMode(true);
    }

    public static MainCanvas getInstance()
     {
        if (instance == null) {
            instance = new MainCanvas();
        }
        return instance;
    }

    /**
     * Clears only the last key and action; held direction flags stay until a release or
     * clearInput.
     */
    public void resetInput() {
        lastKey = 0;
        lastAction = 0;
    }

    public final void sleepFor(long ms) {
        throttle(ms, 0L);
    }

    /**
     * Sleeps for whatever remains of targetMs after usedMs of work: target 66 with 20 used waits
     * 46 ms on this canvas's monitor, while a remainder of 3 ms or less skips the wait and only
     * yields. After a wait it returns without yielding unless Scene.forceRedraw is set.
     * Exceptions, including an interrupt, are swallowed.
     */
    public final void throttle(long targetMs, long usedMs) {
        if (GameScene.showDebugOverlay) {
            frameTimes[sampleIndex] = usedMs;
            // Wraps back to slot 0 after slot 29, so the buffer keeps the newest 30 samples.
            sampleIndex = (sampleIndex + 1) % frameTimes.length;
        }
        try {
            if (targetMs - usedMs > 3) {
                synchronized (this) {
                    wait(targetMs - usedMs);
                }
                if (!Scene.forceRedraw) {
                    return;
                }
            }
            Thread.currentThread();
            Thread.yield();
        } catch (Exception e) {
        }
    }

    public int getLastAction() {
        return lastAction;
    }

    public int getLastKey() {
        return lastKey;
    }

    /**
     * Pauses when the canvas is hidden, except while GameScene reports its player active.
     */
    public final void hideNotify() {
        if(!GameScene.isPlayerActive()) {
            pauseGame();
        }
    }

    public void initUtils() {
        MainCanvas.utils = GameData.getInstance();
    }

    public boolean isDownHeld() {
        return downHeld;
    }

    public boolean isFireHeld() {
        return fireHeld;
    }

    public boolean isLeftHeld() {
        return leftHeld;
    }

    public boolean isRightHeld() {
        return rightHeld;
    }

    public boolean isUpHeld() {
        return upHeld;
    }

    public final void paint(Graphics graphics) {
        boolean redrawFlag = Scene.forceRedraw;
        if (graphics == null) {
            return;
        }
        // Drawing targets a 240x320 area; on a taller screen the clip spans the real height and
        // the strip below row 320 is filled black.
        if (getHeight() != 320) {
            graphics.setClip(0, 0, 240, getHeight());
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 320, 240, getHeight() - 320);
        }
        drawing:
        try {
            // In scene 3 the current Scene's layers are painted clipped to 240x320, and the game's
            // own render then runs only when forceRedraw was set at the start of this paint.
            if (UwanMIDlet.game.getScene() == 3) {
                if (UwanMIDlet.scene == null) {
                    break drawing;
                }
                Painter.setClip(graphics, 0, 0, 240, 320);
                UwanMIDlet.scene.paintLayers(graphics);
                graphics.setClip(0, 0, 240, 320);
                if (!redrawFlag) {
                    break drawing;
                }
            }
            if (UwanMIDlet.game != null) {
                UwanMIDlet.game.render(graphics);
            }
        } catch (Exception e) {
        }
        if (GameScene.showDebugOverlay) {

            graphics.setColor(0, 255, 255);
            String memInfo = "" + (Runtime.getRuntime().freeMemory() / 1024) + "/" + (Runtime.getRuntime().totalMemory() / 1024) + "KB";

            graphics.drawString(memInfo, 0, 20, 20);
            long avgTime = 0;
            // With forceRedraw off, all 30 samples are summed and divided by 30: samples summing
            // to 1200 give 40 ms, drawn as FPS 1000/40 = 25. With it on, only the first sample is
            // taken and not divided.
            for (int i = 0; i < frameTimes.length; i++) {
                avgTime += frameTimes[i];
                if (redrawFlag) {
                    break;
                }
            }
            if (!redrawFlag) {
                avgTime /= frameTimes.length;
            }
            // A zero average is not drawn, which also keeps the FPS division away from zero. The
            // text turns red above 33 ms times speedFactor, so above 66 ms on Nokia, where
            // speedFactor is 2.
            if (avgTime > 0) {
                if (avgTime > 33 * Scene.speedFactor) {
                    graphics.setColor(255, 0, 0);
                }
                graphics.drawString("CPU: " + avgTime + "ms", 0, 40, 20);
                graphics.drawString("FPS: " + (1000 / avgTime), 0, 60, 20);
            }
        }
    }

    /**
     * Marks the app paused, calls stopSoundsFrom(0), drops held keys so none stay stuck after
     * resume, and closes all sounds.
     */
    public final void pauseGame() {
        UwanMIDlet.paused = true;
        utils.stopSoundsFrom(0);
        clearInput();
        utils.closeAllSounds();
    }

    public void clearInput() {
        upHeld = false;
        downHeld = false;
        rightHeld = false;
        leftHeld = false;
        fireHeld = false;
    }

    /**
     * Requests a repaint and blocks until it is serviced, so paint has run when this returns.
     */
    public final void repaintNow() {

        repaint();
        serviceRepaints();
    }

    /**
     * Resumes sound only if a pause is pending and the game is not in scene 3; in scene 3 the
     * paused flag stays set.
     */
    public final void showNotify() {
        if (UwanMIDlet.game.getScene() != 3) {
            if (UwanMIDlet.paused) {
                UwanMIDlet.paused = false;
                utils.resumeSound();
            }
        }
    }

    /**
     * Records the raw key and its mapped action, sets held flags for actions 1, 6, 2, 5 and 8 (up,
     * down, left, right, fire), and forwards the key to the game outside scene 3.
     */
    protected final void keyPressed(int keyCode) {

        boolean redrawFlag = Scene.forceRedraw;
        int gameAction;
        // getGameAction may throw for a code with no game action; 0 is used instead so mapKey
        // still runs.
        try {
            gameAction = getGameAction(keyCode);
        } catch (Exception exc) {
            gameAction = 0;
        }
        int mappedAction = GameData.mapKey(keyCode, gameAction);
        lastKey = keyCode;
        lastAction = mappedAction;
        switch (mappedAction) {
            case 1: {
                upHeld = true;
                downHeld = false;
                if (!redrawFlag) {
                    break;
                }
            }
            case 6: {
                downHeld = true;
                upHeld = false;
                if (!redrawFlag) {
                    break;
                }
            }
            case 2: {
                leftHeld = true;
                rightHeld = false;
                if (!redrawFlag) {
                    break;
                }
            }
            case 5: {
                rightHeld = true;
                leftHeld = false;
                if (!redrawFlag) {
                    break;
                }
            }
            case 8: {
                fireHeld = true;
                break;
            }
        }
        // '#' is tracked in a separate static flag, cleared again in keyReleased.
        if (keyCode == '#') {
            hashPressed = true;
        }
        if (UwanMIDlet.game.getScene() != 3) {
            UwanMIDlet.game.handleKey(keyCode, mappedAction);
        }
    }

    /**
     * Clears the held flag for the released action; lastKey and lastAction keep their values and
     * nothing is forwarded to the game.
     */
    protected final void keyReleased(int keyCode) {
        boolean redrawFlag = Scene.forceRedraw;
        int gameAction;
        try {
            gameAction = getGameAction(keyCode);
        } catch (Exception ex) {
            gameAction = 0;
        }
        int action = GameData.mapKey(keyCode, gameAction);
        switch (action) {
            case 2: {
                leftHeld = false;
                if (!redrawFlag) {
                    break;
                }
            }
            case 1: {
                upHeld = false;
                if (!redrawFlag) {
                    break;
                }
            }
            case 5: {
                rightHeld = false;
                if (!redrawFlag) {
                    break;
                }
            }
            case 6: {
                downHeld = false;
                if (!redrawFlag) {
                    break;
                }
            }
            case 8: {
                fireHeld = false;
                break;
            }

        }
        if (keyCode == '#') {
            hashPressed = false;
        }
    }

    /**
     * Taps in the bottom-left or bottom-right 50x50 box of the 240x320 layout act as presses of
     * key codes -6 and -7. Bounds are exclusive, so x 0 and x 50 miss the left box. Only a press
     * is produced, never a release.
     */
    protected void pointerPressed(int x, int y) {
        if (x > 0 && x < 50 && y > 270 && y < 320)
        {
            keyPressed(-6);
        }
        if (x > 190 && x < 240 && y > 270 && y < 320)
        {
            keyPressed(-7);
        }
    }
}
