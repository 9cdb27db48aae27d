/*
 * Acts as the MIDlet entry point. The constructor builds the shared objects (resources, input,
 * core, scene and canvas) into static fields, then throws IllegalAccessException unless the canvas
 * is 240 pixels wide and the property hash matches. startApp starts a thread whose run shows the
 * canvas and hands control to core.runLoop until it returns, while exit and destroyApp set every
 * flag to its stopped value and stop core and the scene. Static helpers draw the loading bar and
 * the splash transition, laid out separately for widths below 176, 176, 208 and 240.
 */
package com.calvora;

import com.calvora.config.Game;
import com.calvora.config.Settings;
import com.calvora.config.StateController;
import com.calvora.sprite.AnimatedSprite;
import com.calvora.utility.GameResources;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class UltraPhoenix extends MIDlet implements Runnable {
   /**
    * These flags are volatile because the game thread and the MIDlet lifecycle callbacks both read
    * and write them.
    */
   public static volatile boolean loading = false;
   public static volatile boolean paused = false;
   public static volatile boolean running = false;
   public static volatile boolean ready = false;
   public static boolean debugMode;
   public static boolean isDemo;
   private GameResources crypto;
   public static UltraPhoenix instance;
   public static GameCore core;
   public static GameScene gameScene;
   /**
    * Holds four property keys: indexes 0 to 2 feed verifyLicense and index 3 gives installSource.
    */
   private static String[] propertyKeys;
   public static String pendingText;
   public static Display display;
   public static InputController input;
   public static GameCanvas canvas;
   public static Image splashImage;
   public static Image logoImage;
   /**
    * drawLoadingBar draws the transition only while this is below 25, and the red bands only while
    * it is below 20.
    */
   public static int fadeStep;
   public static boolean clearScreen;
   public static boolean licenseChecked;
   public static String installSource;
   /**
    * Counts calls of run still in progress, so startApp starts a thread only when no loop is
    * active.
    */
   private static volatile int runDepth;

   /**
    * Order matters here: input and canvas must exist before checkScreenWidth, which reads the
    * width through input. Both checks run last, so a failure throws out of the constructor after
    * the statics are already assigned.
    */
   public UltraPhoenix() throws IllegalAccessException {
      boolean debug = GameScene.debugFlag;
      this.crypto = GameResources.getInstance(this);
      this.crypto.init();
      input = new InputController(this);
      core = new StateController(this);
      gameScene = new Game(this);
      canvas = new GameCanvas();
      instance = this;
      display = Display.getDisplay(this);
      this.checkScreenWidth();
      this.initHook();
      installSource = this.getAppProperty(propertyKeys[3]);
      isDemo = false;
      if (isDemo) {
         installSource = null;
      }

      // With installSource present, bufferData holds 13, 14 and 38. Otherwise, or in debug, it
      // holds only 13 and 14, and debug also toggles blinkEnabled.
      if (installSource != null) {
         licenseChecked = true;
         Settings.bufferData = new int[3];
         Settings.bufferData[0] = 13;
         Settings.bufferData[1] = 14;
         Settings.bufferData[2] = 38;
         if (debug) {
            AnimatedSprite.blinkEnabled = !AnimatedSprite.blinkEnabled;
            Settings.bufferData = new int[2];
            Settings.bufferData[0] = 13;
            Settings.bufferData[1] = 14;
         }
      } else {
         Settings.bufferData = new int[2];
         Settings.bufferData[0] = 13;
         Settings.bufferData[1] = 14;
      }

      this.verifyLicense();
   }

   /**
    * Performs the stop sequence and then calls destroyApp, which saves settings and repeats that
    * sequence.
    */
   public static void exit() {
      GameCore.state = 0;
      running = false;
      ready = true;
      paused = true;
      loading = true;
      core.stop();
      gameScene.shutdown();
      instance.destroyApp(true);
   }

   /**
    * Callers need steps other than 2, since the fill divides by steps - 2. For width 240, steps 10
    * and step 4, the green fill is 98 * 4 / 8 = 49 pixels. Steps + 1, + 2 and + 3 paint the whole
    * bar white, then green, then white.
    */
   public static void drawLoadingBar(Graphics g, int step, int steps) {
      if (clearScreen) {
         g.setColor(0, 0, 0);
         g.fillRect(0, 0, Settings.width, Settings.height);
      }

      int barOffset;
      int top = 0;
      int bottom = 0;
      // Only widths below 176, 176, 208 and 240 draw a bar; any other width leaves top and bottom
      // at 0.
      if (Settings.width < 176) {
         top = (Settings.height - 31) / 2;
         barOffset = 13;
         bottom = top + 31;
         if (step <= steps) {
            clearScreen = false;
            g.setColor(0, 0, 0);
            g.fillRect(26, top + barOffset, 69, 5);
            g.setColor(10, 255, 122);
            g.fillRect(26, top + barOffset, 69 * step / (steps - 2), 5);
         }

         if (step == steps + 1) {
            g.setColor(255, 255, 255);
            g.fillRect(26, top + barOffset, 69, 5);
         }

         if (step == steps + 2) {
            g.setColor(10, 255, 122);
            g.fillRect(26, top + barOffset, 69, 5);
         }

         if (step == steps + 3) {
            g.setColor(255, 255, 255);
            g.fillRect(26, top + barOffset, 69, 5);
         }
      }

      if (Settings.width == 176) {
         top = (Settings.height - 39) / 2;
         barOffset = 16;
         bottom = top + 39;
         if (step <= steps) {
            clearScreen = false;
            g.setColor(0, 0, 0);
            g.fillRect(37, top + barOffset, 73, 6);
            g.setColor(10, 255, 122);
            g.fillRect(37, top + barOffset, 73 * step / (steps - 2), 6);
         }

         if (step == steps + 1) {
            g.setColor(255, 255, 255);
            g.fillRect(37, top + barOffset, 73, 6);
         }

         if (step == steps + 2) {
            g.setColor(10, 255, 122);
            g.fillRect(37, top + barOffset, 73, 6);
         }

         if (step == steps + 3) {
            g.setColor(255, 255, 255);
            g.fillRect(37, top + barOffset, 73, 6);
         }
      }

      if (Settings.width == 208) {
         top = (Settings.height - 39) / 2;
         barOffset = 16;
         bottom = top + 39;
         if (step <= steps) {
            clearScreen = false;
            g.setColor(0, 0, 0);
            g.fillRect(53, top + barOffset, 73, 6);
            g.setColor(10, 255, 122);
            g.fillRect(53, top + barOffset, 73 * step / (steps - 2), 6);
         }

         if (step == steps + 1) {
            g.setColor(255, 255, 255);
            g.fillRect(53, top + barOffset, 73, 6);
         }

         if (step == steps + 2) {
            g.setColor(10, 255, 122);
            g.fillRect(53, top + barOffset, 73, 6);
         }

         if (step == steps + 3) {
            g.setColor(255, 255, 255);
            g.fillRect(53, top + barOffset, 73, 6);
         }
      }

      if (Settings.width == 240) {
         top = (Settings.height - 52) / 2;
         barOffset = 22;
         bottom = top + 52;
         if (step <= steps) {
            clearScreen = false;
            g.setColor(0, 0, 0);
            g.fillRect(51, top + barOffset, 98, 7);
            g.setColor(10, 255, 122);
            g.fillRect(51, top + barOffset, 98 * step / (steps - 2), 7);
         }

         if (step == steps + 1) {
            g.setColor(255, 255, 255);
            g.fillRect(51, top + barOffset, 98, 7);
         }

         if (step == steps + 2) {
            g.setColor(10, 255, 122);
            g.fillRect(51, top + barOffset, 98, 7);
         }

         if (step == steps + 3) {
            g.setColor(255, 255, 255);
            g.fillRect(51, top + barOffset, 98, 7);
         }
      }

      // The red bands above and below the box shrink toward the screen edges as fadeStep rises.
      // For height 320 at width 240, top is 134 and bottom is 186, so fadeStep 10 gives a 67-pixel
      // top band and a lower band starting at y 253. At 20 both bands are gone.
      if (fadeStep < 25) {
         if (fadeStep < 20) {
            g.setColor(159, 36, 36);
            g.fillRect(0, 0, Settings.width, top - top * fadeStep / 20);
            g.fillRect(
               0,
               bottom + (Settings.height - bottom) * fadeStep / 20,
               Settings.width,
               Settings.height - (bottom + (Settings.height - bottom) * fadeStep / 20)
            );
         }

         drawTransition(g, fadeStep);
      }
   }

   /**
    * Draws splash image slices that move with the red bands, using the same top and bottom as
    * drawLoadingBar, and draws nothing before splashImage is set. At step 20 the top slice reaches
    * y 0, and for width 240 the bottom slice sits at height - 23, so its 23 rows end at the screen
    * edge.
    */
   public static void drawTransition(Graphics g, int step) {
      if (splashImage == null) {
         return;
      }

      int top;
      int bottom;
      if (Settings.width < 176) {
         top = (Settings.height - 31) / 2;
         bottom = top + 31;
         Game.drawRegion(g, splashImage, 0, top - top * step / 20, 0, 0, Settings.width, 13);
         Game.drawRegion(g, splashImage, 0, top - top * step / 20 + 13, 0, 13, 30, 5);
         Game.drawRegion(
            g, splashImage, 91, bottom + (Settings.height - bottom) * step / 20 - 18, 91, 13, 37, 5
         );
         Game.drawRegion(
            g, splashImage, 0, bottom + (Settings.height - bottom) * step / 20 - 13, 0, 18, Settings.width, 13
         );
      }

      if (Settings.width == 176) {
         top = (Settings.height - 39) / 2;
         bottom = top + 39;
         Game.drawRegion(g, splashImage, 0, top - top * step / 20, 0, 0, Settings.width, 16);
         Game.drawRegion(g, splashImage, 0, top - top * step / 20 + 16, 0, 16, 42, 6);
         Game.drawRegion(
            g, splashImage, 105, bottom + (Settings.height - bottom) * step / 20 - 23, 105, 16, 71, 6
         );
         Game.drawRegion(
            g, splashImage, 0, bottom + (Settings.height - bottom) * step / 20 - 17, 0, 22, Settings.width, 17
         );
      }

      if (Settings.width == 208) {
         top = (Settings.height - 39) / 2;
         bottom = top + 39;
         Game.drawRegion(g, splashImage, 0, top - top * step / 20, 0, 0, Settings.width, 16);
         Game.drawRegion(g, splashImage, 0, top - top * step / 20 + 16, 0, 16, 58, 6);
         Game.drawRegion(
            g, splashImage, 121, bottom + (Settings.height - bottom) * step / 20 - 23, 121, 16, 87, 6
         );
         Game.drawRegion(
            g, splashImage, 0, bottom + (Settings.height - bottom) * step / 20 - 17, 0, 22, Settings.width, 17
         );
      }

      if (Settings.width == 240) {
         top = (Settings.height - 52) / 2;
         bottom = top + 52;
         Game.drawRegion(g, splashImage, 0, top - top * step / 20, 0, 0, Settings.width, 22);
         Game.drawRegion(g, splashImage, 0, top - top * step / 20 + 22, 0, 22, 57, 7);
         Game.drawRegion(
            g, splashImage, 143, bottom + (Settings.height - bottom) * step / 20 - 30, 143, 22, 97, 7
         );
         Game.drawRegion(
            g, splashImage, 0, bottom + (Settings.height - bottom) * step / 20 - 23, 0, 29, Settings.width, 23
         );
      }
   }

   /**
    * Settings are saved before the flags change and core is stopped. notifyDestroyed comes last.
    */
   public void destroyApp(boolean unconditional) {
      this.crypto.saveSettingsIfChanged();
      GameCore.state = 0;
      running = false;
      ready = true;
      paused = true;
      loading = true;
      core.stop();
      gameScene.shutdown();
      this.notifyDestroyed();
   }

   /**
    * Delegates to input.resume, which stops sound and clears the keys.
    */
   public void pauseApp() {
      input.resume();
   }

   public void showGameCanvas() {
      display.setCurrent(canvas);
   }

   public void run() {
      // The depth stays raised for as long as core.runLoop runs, so startApp calls during that
      // time start no second thread.
      ++runDepth;
      this.showGameCanvas();
      loading = false;
      core.runLoop();
      --runDepth;
   }

   public void startApp() {
      if (runDepth == 0) {
         new Thread(this).start();
      }
   }

   // Compares a hash of three application properties with the expected value when they are present.
   private void verifyLicense() throws IllegalAccessException {
      // Without property 1 the whole check is skipped.
      if (this.getAppProperty(propertyKeys[1]) == null) {
         return;
      }

      // Property 2 must be present and at least 12 characters long, or substring throws.
      String[] values = new String[]{
         this.getAppProperty(propertyKeys[0]), this.getAppProperty(propertyKeys[1]), this.getAppProperty(propertyKeys[2]).substring(0, 12)
      };
      if (this.crypto.hashStrings(values) != 4613958625625482739L) {
         throw new IllegalAccessException();
      }
   }

   // Only a 240-pixel-wide canvas is accepted.
   private void checkScreenWidth() throws IllegalAccessException {
      boolean supported = false;

      // Any exception while reading the width counts as unsupported.
      try {
         if (input.getCanvasWidth() == 240) {
            supported = true;
         }
      } catch (Exception e) {
      }

      if (!supported) {
         throw new IllegalAccessException();
      }
   }

   private void initHook() {
   }

   private static char[] decodeChars(String text) {
      char[] chars = text.toCharArray();
      // Only one-character input is XORed with 89 here; decodeString then applies its own key on
      // top.
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 89);
      }

      return chars;
   }

   // XORs each character with a key repeating every five characters.
   private static String decodeString(char[] chars) {
      int length = chars.length;

      // The key cycles every five indexes: index 7 gives 7 % 5 = 2, so key 49.
      for (int index = 0; length > index; ++index) {
         int key;
         switch (index % 5) {
            case 0:
               key = 98;
               break;
            case 1:
               key = 62;
               break;
            case 2:
               key = 49;
               break;
            case 3:
               key = 121;
               break;
            default:
               key = 89;
               break;
         }

         chars[index] = (char)(chars[index] ^ key);
      }

      return new String(chars);
   }

   static {
      // Each property key is built by passing its literal through decodeChars and then
      // decodeString.
      propertyKeys = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
      debugMode = false;
      pendingText = "";
      fadeStep = 20;
      clearScreen = false;
      licenseChecked = false;
      runDepth = 0;
   }
}
