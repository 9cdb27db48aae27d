/*
 * Tracks which direction and fire keys are held in shared static flags and routes key and paint
 * events to the current Scene when Screen.state is 3, or to the current Screen otherwise, with
 * Scene.depth deciding whether both receive them. It also drives repaints of the game canvas,
 * paces a loop through throttle, and on activate hands off to the Guard instance.
 */
package com.calvora;

import com.calvora.game.core.Sprite;
import com.calvora.utility.Guard;

import javax.microedition.lcdui.Graphics;

public class InputHandler {
    public static boolean fireHeld = false;
    public static boolean leftHeld = false;
    public static boolean rightHeld = false;
    public static boolean downHeld = false;
    public static boolean upHeld = false;

    private Guard guardian;

    public int frameCount = 0;
    public int tickCount = 0;
    public int touchCount = 0;

    private boolean repaintNeeded = true;

    /**
     * When true, every key down first clears all held flags, so only the flags set by the new
     * action remain.
     */
    public static boolean keyTrackingEnabled = true;
    public int lastKey = 0;
    public int nestDepth = 0;

    /**
     * Any non-null UltraPhoenix passes the instanceof test, so only a null argument is rejected;
     * Scene.depth rises by one when Sprite.toggled is set.
     */
    public InputHandler(UltraPhoenix main) throws SecurityException {
        final int t = Scene.depth;
        if (!(main instanceof UltraPhoenix)) {
            throw new SecurityException();
        }
        this.guardian = Guard.getInstance(main);
		if (Sprite.toggled) { Scene.depth = t + 1; }
    }

    public final void throttle(final long targetDelay, final long startTime) {
        try {
            // Waits only when the gap exceeds 3 ms, e.g. targetDelay 50 and startTime 20 wait up
            // to 30 ms; a notify on this object ends the wait early, and an interrupt is swallowed
            // by the catch.
            if (targetDelay > startTime + 3) {
                synchronized (this) {
                    wait(targetDelay - startTime);
                }
                if (Scene.depth == 0) { return; }
            }
            Thread.currentThread();
            Thread.yield();
        } catch (Exception ex) {
        }
    }

    public final void pauseInput() {
        this.repaintNeeded = false;
        activate();
    }

    public final void dispatchKeyDown(final int keyCode, final int gameAction) {
        final int t = Scene.depth;
        if (keyTrackingEnabled) {
            clearKeyStates();
        }
        // With Scene.depth 0 each case sets only its own pair; otherwise control runs on into the
        // later cases, so action 1 ends with left, right and fire held and up and down released.
        switch (gameAction) {
            case 1:
                upHeld = true;
                leftHeld = false;
                if (t == 0) { break; }
            case 6:
                leftHeld = true;
                upHeld = false;
                if (t == 0) { break; }
            case 2:
                downHeld = true;
                rightHeld = false;
                if (t == 0) { break; }
            case 5:
                rightHeld = true;
                downHeld = false;
                if (t == 0) { break; }
            case 8:
                fireHeld = true;
                break;
            default:
                break;
        }
        // In state 3 the scene takes the key first; a null scene stops dispatch, and the screen
        // also receives the key only when Scene.depth is nonzero.
        if (Screen.state == 3) {
            if (UltraPhoenix.scene == null) { return; }
            UltraPhoenix.scene.dispatchKey(keyCode, gameAction);
            if (t == 0) { return; }
        }
        if (UltraPhoenix.screen != null) {
            UltraPhoenix.screen.onKey(keyCode, gameAction);
        }
    }

    public final void dispatchKeyUp(final int keyCode, final int gameAction) {
        final int t = Scene.depth;
        // As in dispatchKeyDown, a nonzero Scene.depth makes each release also clear the flags of
        // every case below it.
        switch (gameAction) {
            case 2:
                downHeld = false;
                if (t == 0) { break; }
            case 1:
                upHeld = false;
                if (t == 0) { break; }
            case 5:
                rightHeld = false;
                if (t == 0) { break; }
            case 6:
                leftHeld = false;
                if (t == 0) { break; }
            case 8:
                fireHeld = false;
                break;
            default:
                break;
        }
    }

    public final void paintAll(final Graphics g) {
        if (g == null) { return; }
        // Painting follows the same routing as key presses: the scene draws in state 3, and the
        // screen overlay draws over it only when Scene.depth is nonzero.
        if (Screen.state == 3) {
            if (UltraPhoenix.scene == null) { return; }
            UltraPhoenix.scene.paintSafe(g);
            if (Scene.depth == 0) { return; }
        }
        if (UltraPhoenix.screen != null) {
            UltraPhoenix.screen.paintOverlay(g);
        }
    }

    public final void activate() {
        UltraPhoenix.overlayActive = true;
        clearKeyStates();
        this.guardian.pause();
        this.guardian.persist();
    }

    public final void repaintIfNeeded() {
        if (!this.repaintNeeded) {
            return;
        }
        // serviceRepaints blocks until the queued paint has run, so the frame is drawn before this
        // method returns.
        UltraPhoenix.gameCanvas.repaint();
        UltraPhoenix.gameCanvas.serviceRepaints();
    }

    public final void requestRepaint() {
        this.repaintNeeded = true;
    }

    public static void clearKeyStates() {
        rightHeld = false;
        upHeld = false;
        downHeld = false;
        leftHeld = false;
        fireHeld = false;
    }

    public int getWidth2() {
        return UltraPhoenix.gameCanvas.getWidth();
    }
}
