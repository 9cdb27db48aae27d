/*
 * Base for game scenes: subclasses supply lifecycle, input and drawing hooks, while the two final
 * methods route keys and painting through UltraPhoenix.scene and, when overlayActive is set,
 * UltraPhoenix.screen.
 */
package com.calvora;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {
    /************************IMPLEMENTED METHODS************************/
    public final void dispatchKey(int keyCode, int gameAction) {
        int t;
        t = Scene.depth;
        // While the overlay is active the screen takes the key; with Scene.depth 0 the scene never
        // sees it.
        if (UltraPhoenix.overlayActive) {
            UltraPhoenix.screen.onKeyRelease(keyCode, gameAction);
            if (t == 0) { return; }
        }
        if (!UltraPhoenix.frozen) {
            // consumeBack runs only for key code -21; when it returns true the overlay is switched
            // on instead of the scene handling the key.
            if (keyCode == -21 && consumeBack()) {
                UltraPhoenix.overlayActive = true;
                if (t == 0) { return; }
            }
            UltraPhoenix.scene.handleKey(keyCode, gameAction);
        }
    }

    public final void paintSafe(Graphics g) {
        // Any exception ends the frame silently, leaving whatever render drew so far.
        try {
            render(g);
            if (UltraPhoenix.overlayActive) {
                UltraPhoenix.screen.paintScreen(g);
            }
        } catch (Exception ignored) {}
    }

    public abstract void onEnter();
    public abstract void onLeave();
    public abstract boolean consumeBack();
    public abstract void handleKey(int keyCode, int gameAction);
    public abstract void onUpdate();
    public abstract void render(Graphics g);
    public abstract void onStart();
    public abstract void onTick();
    /************************STATIC VARIABLES************************/
    public static int pageState;

    public static int slot;

    public static int depth;
}
