package com.calvora;

import javax.microedition.lcdui.Graphics;

public abstract class GameLoop {

    public static int state;
    static {
        state = 0;
    }

    protected final void cleanup() {
        try {
            UltraPhoenix.handlerActive = false;
            UltraPhoenix.stopRequested = false;
            UltraPhoenix.quitting = false;
            UltraPhoenix.gameState.resume();
            UltraPhoenix.handlerActive = false;
            UltraPhoenix.stopRequested = true;
            UltraPhoenix.quitting = true;
        } catch (Exception e) {
        }

    }

    public abstract void start();

    public abstract void onKeyPressed(int keyCode, int action);

    public abstract void onKeyReleased(int keyCode, int action);

    public abstract void update();

    public abstract void renderFrame(Graphics graphics);

    public abstract void drawOverlay(Graphics graphics);

    public abstract void stopLoop();

    public abstract void reset();

    public abstract void changeState(GameState state);
}
