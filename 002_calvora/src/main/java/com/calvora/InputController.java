/*
 * Turns canvas key events into static held-direction flags and forwards each event and each paint
 * either to the active GameScene, when GameCore.state is 3, or to UltraPhoenix.core. It also paces
 * frames with sleepUntil and triggers repaints while repainting is enabled. On pause or resume it
 * clears the key flags and stops sound through the shared GameResources. The flags are public
 * static, so every instance and any other class share one set.
 */
package com.calvora;

import com.calvora.sprite.AnimatedSprite;
import com.calvora.utility.GameResources;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class InputController {
   /**
    * While true, every key press clears all held flags before setting the new one. This class
    * never assigns it false.
    */
   public static boolean needsReset = true;
   public static boolean fireHeld = false;
   public static boolean upHeld = false;
   public static boolean downHeld = false;
   public static boolean leftHeld = false;
   public static boolean rightHeld = false;
   /**
    * Gates repaintIfVisible; pause clears it and enableRepaint sets it again.
    */
   private boolean repaintEnabled;
   private GameResources guard;
   public int lastTick = 0;
   public int lastKeyCode = 0;
   public int pointerX = 0;
   public int pointerY = 0;
   public int touchCount = 0;

   /**
    * The parameter is typed UltraPhoenix, so only a null midlet fails the instanceof test and
    * throws. When AnimatedSprite.blinkEnabled is set, debugFlag is inverted from its value on
    * entry.
    */
   public InputController(UltraPhoenix midlet) throws SecurityException {
      boolean debug = GameScene.debugFlag;
      this.repaintEnabled = true;
      if (!(midlet instanceof UltraPhoenix)) {
         throw new SecurityException();
      } else {
         this.guard = GameResources.getInstance(midlet);
         if (AnimatedSprite.blinkEnabled) {
            GameScene.debugFlag = !debug;
         }
      }
   }

   public final void sleepUntil(long target, long now) {
      try {
         // Waits on this object's monitor only when more than 3 ms remain: target 1020 and now
         // 1000 waits 20 ms, while target 1003 only yields. A notify on this object ends the wait
         // early, and any exception, such as an interrupt, is swallowed.
         if (now + 3L < target) {
            synchronized (this) {
               this.wait(target - now);
            }

            if (!GameScene.debugFlag) {
               return;
            }
         }

         Thread.currentThread();
         Thread.yield();
      } catch (Exception e) {
      }
   }

   /**
    * Disables repainting first, then reuses resume to set running, clear the keys and stop
    * playback.
    */
   public final void pause() {
      this.repaintEnabled = false;
      this.resume();
   }

   public final void handleKeyPressed(int keyCode, int gameAction) {
      boolean debug = GameScene.debugFlag;
      if (needsReset) {
         resetKeyStates();
      }

      // With the debug flag set, each case falls through into the next one.
      switch (gameAction) {
         case 1:
            rightHeld = true;
            upHeld = false;
            if (!debug) {
               break;
            }
         case 6:
            upHeld = true;
            rightHeld = false;
            if (!debug) {
               break;
            }
         case 2:
            downHeld = true;
            leftHeld = false;
            if (!debug) {
               break;
            }
         case 5:
            leftHeld = true;
            downHeld = false;
            if (!debug) {
               break;
            }
         case 8:
            fireHeld = true;
            break;
         default:
            break;
      }

      // In state 3 the scene alone gets the key, and a null scene drops it. In any other state the
      // key goes to core.
      if (GameCore.state == 3) {
         if (UltraPhoenix.gameScene == null) {
            return;
         }

         UltraPhoenix.gameScene.dispatchKey(keyCode, gameAction);
         if (!debug) {
            return;
         }
      }

      if (UltraPhoenix.core != null) {
         UltraPhoenix.core.keyPressed(keyCode, gameAction);
      }
   }

   /**
    * A release clears only the flag of its own action, and unknown actions change nothing. Unlike
    * a press, a release ignores needsReset.
    */
   public final void handleKeyReleased(int keyCode, int gameAction) {
      boolean debug = GameScene.debugFlag;
      // With the debug flag set, each case falls through into the next one.
      switch (gameAction) {
         case 2:
            downHeld = false;
            if (!debug) {
               return;
            }
         case 1:
            rightHeld = false;
            if (!debug) {
               return;
            }
         case 5:
            leftHeld = false;
            if (!debug) {
               return;
            }
         case 6:
            upHeld = false;
            if (!debug) {
               return;
            }
         case 8:
            fireHeld = false;
            break;
         default:
            break;
      }
   }

   /**
    * Uses the same routing as key presses: in state 3 the scene paints, otherwise core paints, and
    * a null Graphics draws nothing.
    */
   public final void renderFrame(Graphics g) {
      if (g == null) {
         return;
      }

      if (GameCore.state == 3) {
         if (UltraPhoenix.gameScene == null) {
            return;
         }

         UltraPhoenix.gameScene.paintSafe(g);
         if (!GameScene.debugFlag) {
            return;
         }
      }

      if (UltraPhoenix.core != null) {
         UltraPhoenix.core.paint(g);
      }
   }

   /**
    * Setting running hands keys and painting to the overlay, per GameScene. The held keys are
    * cleared so none stays stuck, and the sound player is stopped and released. Both pauseApp and
    * pause reach this.
    */
   public final void resume() {
      UltraPhoenix.running = true;
      resetKeyStates();
      this.guard.stopPlayback();
      this.guard.releasePlayer();
   }

   public final void repaintIfVisible() {
      // serviceRepaints blocks until the requested paint has run, so the frame is on screen before
      // this returns.
      if (this.repaintEnabled) {
         ((Canvas)UltraPhoenix.canvas).repaint();
         ((Canvas)UltraPhoenix.canvas).serviceRepaints();
      }
   }

   public final void enableRepaint() {
      this.repaintEnabled = true;
   }

   public static void resetKeyStates() {
      downHeld = false;
      rightHeld = false;
      leftHeld = false;
      upHeld = false;
      fireHeld = false;
   }

   /**
    * Read by UltraPhoenix.checkScreenWidth, so UltraPhoenix.canvas must already be assigned.
    */
   public int getCanvasWidth() {
      return UltraPhoenix.canvas.getWidth();
   }
}
