/*
 * Base for the overlay screens that UltraPhoenix drives; the static state value selects routing,
 * with 3 sending keys and painting through the current Scene first.
 */
package com.calvora;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {
    public abstract void update();
    public abstract void onKey(int keyCode, int gameAction);
    public abstract void onKeyRelease(int keyCode, int gameAction);
    public abstract void onActivate();
    public abstract void paintOverlay(Graphics g);
    public abstract void onShow();
    public abstract void setScene(Scene scene);
    public abstract void paintScreen(Graphics g);
    public abstract void runFrame();
    /********************************STATES********************************/
    public static int state = 0;
    /**
     * Clears the state flags, ticks the scene, then marks the app active and frozen
     */
    protected final void restart() {
        try {
            UltraPhoenix.overlayActive = false;
            UltraPhoenix.active = false;
            UltraPhoenix.frozen = false;
            // If onTick throws, the exception is swallowed and all three flags stay cleared, since
            // the lines setting active and frozen never run.
            UltraPhoenix.scene.onTick();
            UltraPhoenix.overlayActive = false;
            UltraPhoenix.active = true;
            UltraPhoenix.frozen = true;
        } catch (Exception ignored) {}
    }
}
