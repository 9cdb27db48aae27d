package com.calvora;

import com.calvora.utility.Guard;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {
    public GameCanvas() {
        setFullScreenMode(true);
    }

    protected final void hideNotify() {
        UltraPhoenix.inputHandler.pauseInput();
    }

    protected final void keyPressed(final int keyCode) {
        int gameAction;
        try {
            gameAction = getGameAction(keyCode);
        } catch (Exception ex) {
            gameAction = 0;
        }
        final int logicalAction = Guard.toAction(keyCode, gameAction);
        final int logicalKey = Guard.toKeyCode(keyCode);
        UltraPhoenix.inputHandler.dispatchKeyDown(logicalKey, logicalAction);
    }

    protected final void keyReleased(final int keyCode) {
        int gameAction;
        try {
            gameAction = getGameAction(keyCode);
        } catch (Exception ex) {
            gameAction = 0;
        }
        final int logicalAction = Guard.toAction(keyCode, gameAction);
        final int logicalKey = Guard.toKeyCode(keyCode);
        UltraPhoenix.inputHandler.dispatchKeyUp(logicalKey, logicalAction);
    }

    protected final void showNotify() {
        UltraPhoenix.inputHandler.requestRepaint();
    }

    public void paint(final Graphics g) {
        UltraPhoenix.inputHandler.paintAll(g);
    }
}
