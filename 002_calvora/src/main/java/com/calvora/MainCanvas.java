/*
 * Full-screen canvas that passes key presses, releases, painting and show/hide events to
 * UltraPhoenix.inputHandler, which must exist before the first event arrives.
 */
package com.calvora;

import com.calvora.utility.AppUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MainCanvas extends Canvas {

    public MainCanvas() {
        this.setFullScreenMode(true);
    }

    /**
     * Hiding stops repaints and resets input; showNotify turns repaints back on.
     */
    protected final void hideNotify() {
        UltraPhoenix.inputHandler.disableRepaint();
    }

    protected final void keyPressed(int keyCode) {
        int gameAction;
        // getGameAction may throw for a code with no mapping, so the action falls back to 0;
        // AppUtil then adjusts the action using the raw key code before the key code itself is
        // remapped.
        try {
            gameAction = this.getGameAction(keyCode);
        } catch (Exception e) {
            gameAction = 0;
        }

        gameAction = AppUtil.mapGameAction(keyCode, gameAction);
        keyCode = AppUtil.mapKeyCode(keyCode);
        UltraPhoenix.inputHandler.keyPressed(keyCode, gameAction);
    }

    protected final void keyReleased(int keyCode) {
        int gameAction;
        try {
            gameAction = this.getGameAction(keyCode);
        } catch (Exception e) {
            gameAction = 0;
        }

        gameAction = AppUtil.mapGameAction(keyCode, gameAction);
        keyCode = AppUtil.mapKeyCode(keyCode);
        UltraPhoenix.inputHandler.keyReleased(keyCode, gameAction);
    }

    protected final void showNotify() {
        UltraPhoenix.inputHandler.enableRepaint();
    }

    public void paint(Graphics graphics) {
        UltraPhoenix.inputHandler.paint(graphics);
    }

}
