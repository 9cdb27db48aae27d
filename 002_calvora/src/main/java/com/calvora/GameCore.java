/*
 * A base for a screen: abstract loop, keys, update, paint and reset, plus one final step that runs
 * the current scene between changes to UltraPhoenix's shared flags.
 */
package com.calvora;

import javax.microedition.lcdui.Graphics;

public abstract class GameCore {

    public static int state;
    static {
        state = 0;
    }

    /**
     * Clearing running and ready first lets a play loop like Game.onResume tick until ready is
     * set; an exception from the scene is swallowed, leaving the closing flags unset.
     */
    protected final void cleanup() {
        try {
            UltraPhoenix.running = false;
            UltraPhoenix.ready = false;
            UltraPhoenix.paused = false;
            UltraPhoenix.gameScene.onResume();
            UltraPhoenix.running = false;
            UltraPhoenix.ready = true;
            UltraPhoenix.paused = true;
        } catch (Exception e) {
        }

    }

    public abstract void runLoop();

    public abstract void keyPressed(int keyCode, int action);

    public abstract void overlayKeyPressed(int keyCode, int action);

    public abstract void update();

    public abstract void paint(Graphics graphics);

    public abstract void paintOverlay(Graphics graphics);

    public abstract void stop();

    public abstract void reset();

    public abstract void changeState(GameScene scene);
}
