/*
 * A sprite that shifts posY by the shared scroll speed each update, may fire one shot at the
 * player once its screen Y passes 53, then, after passing 106, speeds up and turns according to
 * its type before entering state 3, where only scrollOffset keeps growing. The static layout must
 * be assigned before any instance is built, because the constructor sizes every instance from it,
 * and the static tiles serve as the collision boxes of every instance.
 */
package com.calvora.sprite;

import com.calvora.config.StageScreen;
import com.calvora.utility.ImageHelper;

import javax.microedition.lcdui.Graphics;

public class Stage extends Sprite {
   public static int[][] tiles;
   public static short[][] layout;
   private static final int[][] frameRects = new int[][]{
      { 0, 0, 23, 26, 0 },
      { 23, 0, 19, 26, 0 },
      { 42, 0, 11, 26, 0 },
      { 53, 0, 9, 26, 0 },
      { 62, 0, 17, 26, 0 },
      { 79, 0, 23, 26, 0 },
      { 62, 0, 17, 26, 2 },
      { 53, 0, 9, 26, 2 },
      { 42, 0, 11, 26, 2 },
      { 23, 0, 19, 26, 2 }
   };
   private int scrollOffset = 0;
   public static int tickCount;

   public Stage(int id, int x, int y, int type) {
      super(id, 3, x, y, type, 90, 0, 25, 25, 100, false, false, 5);
      // 48000 * 100 / 120 gives a starting speed of 40000.
      this.speed = 48000 * 100 / 120;
      this.width = ImageHelper.getWidth(layout);
      this.height = ImageHelper.getHeight(layout);
      this.setState(981465);
   }

   public int[][] getCollisionBoxes() {
      return tiles;
   }

   public int[][][] getSequences() {
      return null;
   }

   protected short[][][] getScript() {
      return null;
   }

   public void draw(Graphics graphics) {
      ImageHelper.drawFrame(graphics, StageScreen.frameImages, layout, StageScreen.toScreenX(this.posX), StageScreen.toScreenY(this.posY));
   }

   public void update() {
      int guard = tickCount;
      // Every state except 9846165 follows the shared scroll.
      if(this.state != 9846165) {
         this.posY -= StageScreen.scrollSpeed;
      }

      stateDone: {
         switch(this.state) {
         case 2:
            break;
         case 3:
            break stateDone;
         case 981465:
            if(StageScreen.toScreenY(this.posY) > 53) {
               // Percent chance per stage index: stage 0 never fires, stage 4 always does, and an
               // index of 5 or more never fires because of the length check.
               int[] fireChance = new int[]{0, 50, 50, 75, 100};
               if(StageScreen.stageIndex < fireChance.length && StageScreen.randomInt() % 100 < fireChance[StageScreen.stageIndex]) {
                  this.fireShot(this.posX, this.posY, this.angleToPlayer(), 400, 0, 0);
               }

               // The move to state 2 happens whether or not a shot was fired, so the roll is made
               // only once.
               this.setState(2);
               if(guard != 0) {
                  break;
               }
            }

            return;
         default:
            return;
         }

         // state 2: speed up and turn once far enough down the screen
         if(StageScreen.toScreenY(this.posY) <= 106) {
            return;
         }

         // Multiplying by 200 / 173 raises speed by about 15.6 percent, e.g. 40000 becomes 46242
         // after integer division.
         this.speed = this.speed * 200 / 173;
         angleSet: {
            // Type 256 turns to 60 degrees and type 257 to 120; any other type keeps its angle.
            if(this.type == 256) {
               this.angle = 60;
               if(guard == 0) {
                  break angleSet;
               }
            }

            if(this.type == 257) {
               this.angle = 120;
            }
         }

         this.setState(3);
         if(guard == 0) {
            return;
         }
      }

      // Reached on each update in state 3, which adds a fixed step per type: 15 for type 256 and
      // 345 for type 257.
      if(this.type == 256) {
         this.scrollOffset += 15;
         if(guard == 0) {
            return;
         }
      }

      if(this.type == 257) {
         this.scrollOffset += 345;
      }

   }
}
