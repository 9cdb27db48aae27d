/*
 * A single shared input source with no key handling: each tick only records a snapshot of the
 * canvas keys, and it always reports itself paused, in mode 0, not exiting and not in demo.
 */
package com.calvora.utility;

public class DummyInput extends InputBase {
   private static DummyInput instance;

   private DummyInput() {
      this.currentKey = 0;
   }

   public static DummyInput getInstance() {
      if(instance == null) {
         instance = new DummyInput();
      }

      return instance;
   }

   public boolean tick() {
      this.captureState();
      return true;
   }

   public int getMode() {
      return 0;
   }

   public boolean isPaused() {
      return true;
   }

   public boolean isExiting() {
      return false;
   }

   public boolean isDemo() {
      return false;
   }

   public void reset() {
   }

   public void onKeyPressed(int keyCode) {
   }

   public void onKeyReleased(int keyCode) {
   }
}
