/*
 * Canvas that counts hide and show notifications and turns key presses into a request on its
 * GameScreen. keyPressed maps the code and its game action through GameUtility.keyToIndex, passes
 * the raw code to GameUtility.passThrough, and on index 8 sets actionRequested.
 */
package com.calvora.ui;

import com.calvora.UltraPhoenix;
import com.calvora.utility.GameUtility;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class GameCanvas extends Canvas {

    private int hideCount = 0;
    private int showCount = 0;
    private GameScreen gameScreen;

    public GameCanvas(GameScreen gameScreen) {
        // With enabled false gameScreen stays null; keyPressed checks the same flag before
        // reaching it.
        if (!Config.enabled) {
            return;
        }
        this.gameScreen = gameScreen;
    }

    protected final void hideNotify() {
        hideCount++;
        if (!Config.enabled) {
            return;
        }
    }

    protected final void showNotify() {
        showCount++;
        if (!Config.enabled) {
            return;
        }
    }

    protected void paint(Graphics graphics) {
    }

    protected void keyPressed(int keyCode) {
        if (!Config.enabled) {
            return;
        }
        int mappedKey;
        int action;
        
        try {
            // getGameAction throws for codes it does not know; falling back to 0 lets the mapping
            // still run.
            action = getGameAction(keyCode);
        } catch (Exception e) {
            action = 0;
        }
        
        mappedKey = GameUtility.keyToIndex(keyCode, action);

        GameUtility.passThrough(keyCode);
        
        // Mapped key 8 raises the screen's request flag unless it is blocked
        if (mappedKey == 8) {
            if (!UltraPhoenix.initialized) {
                if (!this.gameScreen.actionLocked) {
                    this.gameScreen.actionRequested = true;
                }
            }
        }
    }
}
