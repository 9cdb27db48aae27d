/*
 * Defines the base class for game screens. Subclasses supply the lifecycle, input and paint hooks,
 * and the two final methods route key presses and painting between the current scene and the
 * overlay held in UltraPhoenix.core. Whether the overlay takes part is decided by the shared
 * UltraPhoenix.running flag.
 */
package com.calvora;

import javax.microedition.lcdui.Graphics;

public abstract class GameScene {
   public static int score;
   public static int screenHeight;
   public static boolean debugFlag;

   /**
    * While running is set, the overlay gets the key first, and unless debugFlag is set the scene
    * never sees it. Otherwise, while not paused, keyCode -21 asks handleBack. A true result sets
    * running, so later keys go to the overlay.
    */
   public final void dispatchKey(int keyCode, int gameAction) {
      boolean debug = debugFlag;
      if (UltraPhoenix.running) {
         UltraPhoenix.core.overlayKeyPressed(keyCode, gameAction);
         if (!debug) {
            return;
         }
      }

      if (!UltraPhoenix.paused) {
         if (keyCode == -21) {
            if (this.handleBack()) {
               UltraPhoenix.running = true;
               if (!debug) {
                  return;
               }
            }
         }

         // The key goes to whatever scene UltraPhoenix.gameScene currently holds, which need not
         // be this instance.
         UltraPhoenix.gameScene.onKey(keyCode, gameAction);
      }
   }

   /**
    * The overlay is painted after the scene so it lies on top. An exception in onPaint also skips
    * the overlay for that frame.
    */
   public final void paintSafe(Graphics g) {
      try {
         this.onPaint(g);
         if (UltraPhoenix.running) {
            UltraPhoenix.core.paintOverlay(g);
         }
      } catch (Exception e) {
         // Painting errors are ignored.
      }
   }

   public abstract void shutdown();

   public abstract void onEnter();

   public abstract boolean handleBack();

   public abstract void onKey(int keyCode, int gameAction);

   public abstract void onPause();

   public abstract void onPaint(Graphics g);

   public abstract void onUpdate();

   public abstract void onResume();
}
