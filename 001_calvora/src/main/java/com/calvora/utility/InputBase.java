/*
 * Base for input sources: captureState copies the canvas key states into the next slot of a
 * 32-entry ring of snapshots, and every query reads the slot at historyIndex, so captureState must
 * run before the queries and updateCounters on each tick. updateCounters turns consecutive held
 * snapshots into per-direction tick counts. keyMask gathers one bit per key through setReady for
 * isAllKeysHeld, and random supplies nonzero random numbers.
 */
package com.calvora.utility;

import com.calvora.GameCanvas2;
import com.calvora.UwanMIDlet;
import com.calvora.sprite.Sprite;

import java.util.Random;

public abstract class InputBase {
   protected int currentKey = -1;
   protected int historyIndex;
   protected int playerCount = 1;
   protected int[] scratch;
   protected int[] pressTicks;
   protected int[] releaseTicks;
   protected int[] fireTicks;
   protected int[] holdTicks;
   protected int[] table;
   protected int[][][] history;
   protected Random random;
   public int keyMask;
   protected GameCanvas2 keys;
   private boolean active;

   protected InputBase() {
      this.pressTicks = new int[1];
      this.releaseTicks = new int[1];
      this.fireTicks = new int[1];
      this.holdTicks = new int[1];
      this.table = new int[107];
      // Snapshot fields: 0 up, 1 down, 2 left, 3 right, 4 fire, 5 last key, 6 last action, 7
      // canvas hidden. The canvas keeps down in leftHeld, left in rightHeld and right in downHeld.
      this.history = new int[32][1][8];
      this.keys = GameCanvas2.getInstance();
      this.random = new Random();
   }

   public abstract boolean tick();

   public abstract int getMode();

   public abstract boolean isPaused();

   public abstract boolean isExiting();

   public abstract boolean isDemo();

   public abstract void reset();

   public abstract void onKeyPressed(int keyCode);

   public abstract void onKeyReleased(int keyCode);

   public void captureState() {
      int guard = ImageHelper.guard;
      ++UwanMIDlet.loadCount;
      // Advancing before writing keeps historyIndex on the newest snapshot; after 32 captures the
      // oldest slot is overwritten.
      this.historyIndex = (this.historyIndex + 1) % 32;
      this.history[this.historyIndex][0][0] = this.keys.isUpHeld()?1:0;
      this.history[this.historyIndex][0][1] = this.keys.isLeftHeld()?1:0;
      this.history[this.historyIndex][0][2] = this.keys.isRightHeld()?1:0;
      this.history[this.historyIndex][0][3] = this.keys.isDownHeld()?1:0;
      this.history[this.historyIndex][0][4] = this.keys.isFireHeld()?1:0;
      this.history[this.historyIndex][0][5] = this.keys.getLastKey();
      this.history[this.historyIndex][0][6] = this.keys.getLastAction();
      this.history[this.historyIndex][0][7] = UwanMIDlet.canvasHidden?1:0;
      this.keys.resetLastInput();
      // When ImageHelper.guard is nonzero, each capture flips Sprite.debugMode.
      if(guard != 0) {
         Sprite.debugMode = !Sprite.debugMode;
      }

   }

   public int getCurrentKey() {
      // Reports key 0 while inactive, so setReady then sets bit 0.
      return this.active?this.currentKey:0;
   }

   public int[] getScratch() {
      return this.scratch;
   }

   public int getAimY(int player) {
      // Returns field 6, the last action, of the newest snapshot, while getAimX returns field 5,
      // the last key.
      return this.history[this.historyIndex][player][6];
   }

   public int getAimX(int player) {
      return this.history[this.historyIndex][player][5];
   }

   public int getPressTicks(int player) {
      return this.pressTicks[player];
   }

   public int getReleaseTicks(int player) {
      return this.releaseTicks[player];
   }

   public int getFireTicks(int player) {
      return this.fireTicks[player];
   }

   public int getHoldTicks(int player) {
      return this.holdTicks[player];
   }

   public int getPlayerCount() {
      return this.playerCount;
   }

   public final int randomInt() {
      // Built on random(), so the result is never 0.
      return Math.abs(this.random());
   }

   public int random() {
      int value = this.random.nextInt();
      // Zero is replaced by 10000711 so callers never receive 0.
      return value != 0?value:10000711;
   }

   public boolean isAllKeysHeld() {
      // True when the low playerCount bits of keyMask are all set, e.g. two players need mask 3; a
      // player count above 4 always gives false.
      return this.playerCount == 1?this.keyMask == 1:(this.playerCount == 2?this.keyMask == 3:(this.playerCount == 3?this.keyMask == 7:(this.playerCount == 4?this.keyMask == 15:false)));
   }

   /**
    * Checks field 7, the canvas-hidden flag, in the newest snapshot of each player up to
    * playerCount.
    */
   public boolean isFiring() {
      switch(this.playerCount) {
      case 1:
         return this.history[this.historyIndex][0][7] == 1;
      case 2:
         return this.history[this.historyIndex][0][7] == 1 || this.history[this.historyIndex][1][7] == 1;
      case 3:
         return this.history[this.historyIndex][0][7] == 1 || this.history[this.historyIndex][1][7] == 1 || this.history[this.historyIndex][2][7] == 1;
      default:
         return this.history[this.historyIndex][0][7] == 1 || this.history[this.historyIndex][1][7] == 1 || this.history[this.historyIndex][2][7] == 1 || this.history[this.historyIndex][3][7] == 1;
      }
   }

   /**
    * Checks whether field 5, the last key, equals -6 for any player up to playerCount.
    */
   public boolean isSpecialPressed() {
      switch(this.playerCount) {
      case 1:
         return this.history[this.historyIndex][0][5] == -6;
      case 2:
         return this.history[this.historyIndex][0][5] == -6 || this.history[this.historyIndex][1][5] == -6;
      case 3:
         return this.history[this.historyIndex][0][5] == -6 || this.history[this.historyIndex][1][5] == -6 || this.history[this.historyIndex][2][5] == -6;
      default:
         return this.history[this.historyIndex][0][5] == -6 || this.history[this.historyIndex][1][5] == -6 || this.history[this.historyIndex][2][5] == -6 || this.history[this.historyIndex][3][5] == -6;
      }
   }

   public boolean isDown(int player) {
      return this.history[this.historyIndex][player][1] == 1;
   }

   public boolean isLeft(int player) {
      return this.history[this.historyIndex][player][2] == 1;
   }

   public boolean isRight(int player) {
      return this.history[this.historyIndex][player][3] == 1;
   }

   public boolean isUp(int player) {
      return this.history[this.historyIndex][player][0] == 1;
   }

   public boolean isActive() {
      return this.active;
   }

   /**
    * Zeroes the four tick counters; the arrays hold a single player, so the loop runs once.
    */
   public void clearKeys() {
      int guard = ImageHelper.guard;
      int player = 0;

      while(player < 1) {
         this.holdTicks[player] = 0;
         this.pressTicks[player] = 0;
         this.releaseTicks[player] = 0;
         this.fireTicks[player] = 0;
         ++player;
         if(guard != 0) {
            break;
         }
      }

   }

   public void setActive(boolean active) {
      this.active = active;
   }

   public void setReady() {
      this.keyMask |= 1 << this.getCurrentKey();
   }

   /**
    * Each counter counts consecutive captures with its field set and drops to 0 on the first
    * capture without it: holdTicks follows field 0, pressTicks field 1, releaseTicks field 2 and
    * fireTicks field 3. E.g. field 0 set in three captures in a row gives holdTicks 3, then 0 once
    * it clears. A nonzero ImageHelper.guard keeps every counter at 0 and ends the loop after the
    * first player.
    */
   public void updateCounters() {
      int guard = ImageHelper.guard;
      int player = 0;

      while(player < 1) {
         if(this.history[this.historyIndex][player][0] == 1) {
            ++this.holdTicks[player];
            if(guard != 0) {
               this.holdTicks[player] = 0;
            }
         } else {
            this.holdTicks[player] = 0;
         }

         if(this.history[this.historyIndex][player][1] == 1) {
            ++this.pressTicks[player];
            if(guard != 0) {
               this.pressTicks[player] = 0;
            }
         } else {
            this.pressTicks[player] = 0;
         }

         if(this.history[this.historyIndex][player][2] == 1) {
            ++this.releaseTicks[player];
            if(guard != 0) {
               this.releaseTicks[player] = 0;
            }
         } else {
            this.releaseTicks[player] = 0;
         }

         if(this.history[this.historyIndex][player][3] == 1) {
            ++this.fireTicks[player];
            if(guard != 0) {
               this.fireTicks[player] = 0;
            }
         } else {
            this.fireTicks[player] = 0;
         }

         ++player;
         if(guard != 0) {
            break;
         }
      }

   }
}
