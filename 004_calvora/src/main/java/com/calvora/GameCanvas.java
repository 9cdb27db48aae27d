/*
 * Full-screen canvas that turns each key press and release into a logical key and action via
 * GameResources, hands them to the shared UltraPhoenix.input object, and forwards visibility
 * changes and paint calls to that same object.
 */
package com.calvora;

import com.calvora.utility.GameResources;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {
    public GameCanvas() {
        setFullScreenMode(true);
    }

    protected final void hideNotify() {
        UltraPhoenix.input.pause();
    }

    protected final void keyPressed(final int keyCode) {
        int gameAction;
        // getGameAction may throw for a code the device does not map, so the action falls back to
        // 0 and the key is still forwarded.
        try {
            gameAction = getGameAction(keyCode);
        } catch (Exception ex) {
            gameAction = 0;
        }
        final int logicalAction = GameResources.keyToAction(keyCode, gameAction);
        final int logicalKey = GameResources.negateDirection(keyCode);
        UltraPhoenix.input.handleKeyPressed(logicalKey, logicalAction);
    }

    protected final void keyReleased(final int keyCode) {
        int gameAction;
        try {
            gameAction = getGameAction(keyCode);
        } catch (Exception ex) {
            gameAction = 0;
        }
        final int logicalAction = GameResources.keyToAction(keyCode, gameAction);
        final int logicalKey = GameResources.negateDirection(keyCode);
        UltraPhoenix.input.handleKeyReleased(logicalKey, logicalAction);
    }

    protected final void showNotify() {
        UltraPhoenix.input.enableRepaint();
    }

    public void paint(final Graphics g) {
        UltraPhoenix.input.renderFrame(g);
    }
}
