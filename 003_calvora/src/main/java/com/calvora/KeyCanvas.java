/*
 * A blank canvas that, on any key press while video is enabled, the app is not suspended and the
 * game has not yet captured video, flags a pending key on its GameScene.
 */
package com.calvora;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class KeyCanvas
    extends Canvas {

    private GameScene game;

    public KeyCanvas(GameScene game) {
        this.game = game;
    }

    protected void paint(Graphics g) {
    }

    protected void keyPressed(int keyCode) {
        if(GameScene.videoEnabled && !UwanMIDlet.suspended) {
            if(!this.game.videoCaptured) {
                this.game.keyPending = true;
            }
        }
    }
}
