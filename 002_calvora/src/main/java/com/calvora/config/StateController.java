package com.calvora.config;

import com.calvora.GameCore;
import com.calvora.GameScene;
import com.calvora.UltraPhoenix;
import com.calvora.utility.GameResources;

import javax.microedition.lcdui.Graphics;

/**
 * The engine. State 1 loads (the settings, then the scene's images) behind GameResources' progress
 * bar; state 2 flashes UltraPhoenix's loading bar and opens the curtain over it; state 3 runs the
 * scene until it ends, then the engine loads a new game. State 0 stops it.
 */
public class StateController extends GameCore {
    // the images that the scene loads, one tick of the progress bar each
    private static final int LOAD_TICKS = 41;
    private static final int BAR_STEPS = 10;

    private final GameResources resources;
    private int step;

    public StateController(UltraPhoenix midlet) {
        this.resources = GameResources.getInstance(midlet);
    }

    /**
     * Runs on the MIDlet's thread, 20 frames a second, until stop().
     */
    public void runLoop() {
        state = 1;
        reset();
        while (state != 0) {
            long start = System.currentTimeMillis();
            if (state == 3) {
                cleanup();
                if (state == 3) {
                    state = 1;
                    reset();
                }
                continue;
            }
            update();
            UltraPhoenix.input.repaintIfVisible();
            UltraPhoenix.input.sleepUntil(start + 50, System.currentTimeMillis());
        }
    }

    /**
     * The loading screen takes no keys.
     */
    public void keyPressed(int keyCode, int action) {
    }

    /**
     * In the pause overlay the right soft key quits; the left soft key or fire goes back to play.
     */
    public void overlayKeyPressed(int keyCode, int action) {
        if (keyCode == -22) {
            UltraPhoenix.exit();
        } else if (keyCode == -21 || action == 8) {
            UltraPhoenix.running = false;
        }
    }

    public void update() {
        if (state == 1) {
            if (step == 0 && resources.needsLoad) {
                resources.loadSettings();
            }
            if (step == 1) {
                UltraPhoenix.gameScene.onEnter();
                step = BAR_STEPS + 1;
                UltraPhoenix.fadeStep = 0;
                UltraPhoenix.clearScreen = true;
                state = 2;
                return;
            }
            ++step;
        } else if (state == 2) {
            if (step < BAR_STEPS + 3) {
                ++step;
            }
            if (++UltraPhoenix.fadeStep >= 25) {
                state = 3;
            }
        }
    }

    public void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, UltraPhoenix.canvas.getWidth(), UltraPhoenix.canvas.getHeight());
        if (state == 1) {
            resources.drawProgressBar(g, LOAD_TICKS);
        } else if (state == 2) {
            UltraPhoenix.drawLoadingBar(g, step, BAR_STEPS);
        }
    }

    /**
     * A dark panel over the scene, with a mark in each lower corner for the two soft keys; their
     * names are hidden strings and stay absent.
     */
    public void paintOverlay(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(Settings.width / 6, Settings.height / 3, Settings.width * 2 / 3, Settings.height / 3);
        g.setColor(255, 255, 255);
        g.drawRect(Settings.width / 6, Settings.height / 3, Settings.width * 2 / 3, Settings.height / 3);
        g.fillRect(2, Settings.height + 8, 10, 10);
        g.fillRect(Settings.width - 12, Settings.height + 8, 10, 10);
    }

    public void stop() {
        state = 0;
    }

    /**
     * Back to the start of loading; the progress bar counts from zero again.
     */
    public void reset() {
        step = 0;
        resources.tickCount = 0;
    }

    public void changeState(GameScene scene) {
        UltraPhoenix.gameScene = scene;
    }
}
