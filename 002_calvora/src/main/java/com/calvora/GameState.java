/*
 * Base for game screens: subclasses supply loading, reset, pause, exit checks, key handling and
 * drawing, while the final handleKey and render decide, via UltraPhoenix.handlerActive, whether
 * input and painting also reach the overlay in UltraPhoenix.gameLoop.
 */
package com.calvora;

import javax.microedition.lcdui.Graphics;

public abstract class GameState {

    public static int stateIndex;
    public static int pendingState;
    public static int checkFlag;

    /**
     * Key -21 accepted by canExit() switches input to the overlay rather than reaching the state;
     * other keys go to UltraPhoenix.gameState, not necessarily this instance.
     */
    public final void handleKey(int keyCode, int action) {
        int flag = checkFlag;
        if (UltraPhoenix.handlerActive) {
            UltraPhoenix.gameLoop.onKeyReleased(keyCode, action);
            if (flag == 0) {
                return;
            }
        }

        if (!UltraPhoenix.quitting) {
            if (keyCode == -21 && this.canExit()) {
                UltraPhoenix.handlerActive = true;
                if (flag == 0) {
                    return;
                }
            }

            UltraPhoenix.gameState.onKey(keyCode, action);
        }
    }

    public final void render(Graphics graphics) {
        try {
            this.drawFrame(graphics);
            if (UltraPhoenix.handlerActive) {
                UltraPhoenix.gameLoop.drawOverlay(graphics);
            }
        } catch (Exception e) {
        }
    }

    public abstract void load();

    public abstract void reset();

    public abstract boolean canExit();

    public abstract void onKey(int keyCode, int action);

    public abstract void stop();

    public abstract void drawFrame(Graphics graphics);

    public abstract void pause();

    public abstract void resume();

}
