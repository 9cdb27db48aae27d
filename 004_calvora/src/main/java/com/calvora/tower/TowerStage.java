/*
 * Runs a tower stage that launches homing units from the stage centre, steers them toward sprites,
 * and turns them into explosions on contact. It also runs a timed sequence that scrolls a tile
 * band up the screen, hurts sprites inside it and flashes expanding rings. Each unit is a nine-int
 * record in units, with positions in hundredths of a pixel. initLevel marks every record free, and
 * spawnUnit claims one for flight. onCycle then moves it and advances its explosion, and onTarget
 * tests it against a sprite. drawBackground draws units and their trails, while onRoundBegin and
 * drawOverlay drive and draw the scrolling sequence.
 */
package com.calvora.tower;

import com.calvora.tables.Game;
import com.calvora.tables.Limits;
import com.calvora.game.core.Sprite;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TowerStage extends BaseStage {
   private static final int[][] costTable = new int[][]{};
   private static final int[][] rowTypes = new int[][]{new int[]{0}, new int[]{0}, new int[]{1}, new int[]{1, 2}, new int[]{1, 2}};
   private static final int[][] stageTypes = new int[][]{new int[]{0}, new int[]{1, 2}, new int[]{0, 1, 2}, new int[]{0, 1, 2, 3, 4}, new int[]{0, 1, 2, 3, 4}};
   
   /**
    * Next unit slot tried when units fire continuously in game mode 2; it wraps over all slots and
    * returns to 0 whenever that mode is not active.
    */
   private int cursor;
   /**
    * Pixel row of the top of the scrolling tile band. It starts one tile below the screen and
    * moves up 32 pixels per step of the sequence.
    */
   private int scrollOffset = Limits.screenHeight + 32;
   /**
    * Ring effects as [x, y, step] records: step -1 is idle, 0 to 5 select a circleStyles entry to
    * draw, and 6 is a last undrawn step before returning to -1.
    */
   private int[][] decorations = new int[][]{};
   private static final int[][] tileMap = new int[][]{};
   private static final int[] trackTiles = new int[]{};
   /**
    * Unit records: 0 x, 1 y, 2 heading in degrees, 3 turn rate, 4 speed, 5 target instanceId, 6
    * type (the stage at launch), 7 state (1 free, 2 flying, 3 exploding), 8 explosion frame.
    */
   private int[][] units;
   /**
    * Trail points per unit, shifted each cycle in onCycle; only the first three are drawn.
    */
   private int[][] trailX;
   private int[][] trailY;
   
   
   /**
    * One entry per ring step, each a list of circles as [filled flag, red, green, blue, size]. The
    * size is scaled from a 176-pixel-wide screen, so 12 becomes 12*240/176 = 16 on a 240-wide
    * screen.
    */
   private static final int[][][] circleStyles = new int[][][]{
      new int[][]{{0, 249, 255, 251, 12 * Limits.screenWidth / 176}, {1, 255, 210, 0, 14 * Limits.screenWidth / 176}},
      new int[][]{{0, 249, 255, 251, 18 * Limits.screenWidth / 176}, {1, 255, 241, 173, 20 * Limits.screenWidth / 176}, {1, 255, 210, 0, 22 * Limits.screenWidth / 176}},
      new int[][]{{0, 249, 255, 251, 24 * Limits.screenWidth / 176}, {1, 255, 241, 173, 26 * Limits.screenWidth / 176}, {1, 255, 210, 0, 28 * Limits.screenWidth / 176}},
      new int[][]{{1, 255, 241, 173, 26 * Limits.screenWidth / 176}, {1, 255, 210, 0, 28 * Limits.screenWidth / 176}, {1, 255, 210, 0, 30 * Limits.screenWidth / 176}, {1, 255, 210, 0, 32 * Limits.screenWidth / 176}},
      new int[][]{{1, 255, 210, 0, 32 * Limits.screenWidth / 176}, {1, 255, 168, 0, 34 * Limits.screenWidth / 176}, {1, 255, 168, 0, 36 * Limits.screenWidth / 176}, {1, 255, 168, 0, 38 * Limits.screenWidth / 176}},
      new int[][]{{1, 255, 136, 0, 40 * Limits.screenWidth / 176}, {1, 255, 136, 0, 42 * Limits.screenWidth / 176}, {1, 255, 136, 0, 44 * Limits.screenWidth / 176}}
   };
   private static final int[][][] waveTable = new int[][][]{};
   private static final int[][] costTable2 = new int[][]{};
   private static final int[][][] buildSlots = new int[][][]{};
   private static final int[] spawnTicks = new int[]{};
   private static final int[][] frameRects = new int[][]{};
   private static final int[] spawnAngles = new int[]{};
   private static final int[][] altTypeStats = new int[][]{};
   private static final int[][] typeStats = new int[][]{};
   private static final int[][] pathColumns = new int[][]{};
   private static final int[][] hitOffsets2 = new int[][]{};

   public TowerStage() {
      super(0, 21, 22, 420, 17, 25, 0, 10, 10, 10, costTable, buildSlots, rowTypes);
      // One record per spawn angle, so slot index and launch angle are tied together in spawnUnit.
      this.units = new int[spawnAngles.length][9];
      this.trailX = new int[spawnAngles.length][pathColumns.length - 1];
      this.trailY = new int[spawnAngles.length][pathColumns.length - 1];
      this.cursor = 0;
      this.reset();
   }

   /**
    * Checks every flying unit against one sprite. The first hit turns that unit into an explosion
    * and pushes the sprite along the unit's current velocity.
    */
   public void onTarget(Sprite sprite, int top, int bottom, int left, int right) {
      for(int i = 0; i < this.units.length; ++i) {
         if (this.units[i][7] == 2) {
            int x = this.units[i][0];
            int y = this.units[i][1];
            // Cheap box pre-check built from the first four offset rows before each offset point
            // is tested.
            if (y + hitOffsets2[0][1] * 100 <= bottom && x + hitOffsets2[2][0] * 100 <= right && x + hitOffsets2[3][0] * 100 >= left && y + hitOffsets2[1][1] * 100 >= top) {
               for(int j = 0; j < hitOffsets2.length; ++j) {
                  // The value passed comes from column 8 of the stats row for the unit's type.
                  // Index 0 is stage 2, since units are only launched on stage 2 or higher, and
                  // altTypeStats is used while hit is set.
                  if (hitTarget(x + hitOffsets2[j][0] * 100, y + hitOffsets2[j][1] * 100, sprite, !hit ? typeStats[this.units[i][6] - 2][8] : altTypeStats[this.units[i][6] - 2][8])) {
                     this.units[i][7] = 3;
                     this.units[i][8] = 0;
                     // The push is the unit's per-cycle movement scaled by column 11 of the same
                     // stats row.
                     sprite.addVelocity((!hit ? typeStats[this.units[i][6] - 2][11] : altTypeStats[this.units[i][6] - 2][11]) * (this.units[i][4] * com.calvora.utility.MathUtil.cos(this.units[i][2]) / 10000), (!hit ? typeStats[this.units[i][6] - 2][11] : altTypeStats[this.units[i][6] - 2][11]) * (this.units[i][4] * com.calvora.utility.MathUtil.sin(this.units[i][2]) / 10000));
                     // Once the sprite's life is gone, no further units are tested; otherwise only
                     // this unit's remaining points are skipped.
                     if (sprite.life <= 0) {
                        return;
                     }
                     break;
                  }
               }
            }
         }
      }

   }

   public void drawOverlay(Graphics graphics) {
      int row = 0;
      if (Game.tileImage == null) {
         return;
      }

      // The loop first draws the four tileMap rows of eight tiles each, then falls through once to
      // draw the rest and return.
      while(true) {
         if (row < 4) {
            for(int col = 0; col < 8; ++col) {
               if (tileMap[row][col] != -1) {
                  // Centres the 256-pixel-wide band, so on a 176-wide screen column 0 starts at
                  // -40 and column 7 at 184; tiles fully off screen are skipped.
                  int x = col * 32 - 128 + Limits.screenWidth / 2;
                  int y = row * 32 + this.scrollOffset;
                  if (x < Limits.screenWidth && x + 32 > 0 && y < Limits.screenHeight && y + 32 > 0) {
                     // The y shift from actionIndex parity makes the band shake by a pixel as the
                     // sequence steps. The tile value is split into value%3 and value/3 for the
                     // tile sheet.
                     Game.drawTile(graphics, Game.tileImage, x * 100, (y + (actionIndex % 2 - 1)) * 100, 20, tileMap[row][col] % 3, tileMap[row][col] / 3, 32, 32);
                  }
               }
            }

            ++row;
            continue;
         }

         // The track rows sit directly below the four map rows and all use the same tile. Their
         // height is the band that onRoundBegin uses for damage.
         for(int trackRow = 0; trackRow < trackTiles.length; ++trackRow) {
            for(int col = 0; col < 8; ++col) {
               int x = col * 32 - 128 + Limits.screenWidth / 2;
               int y = (trackRow + 4) * 32 + this.scrollOffset;
               if (x < Limits.screenWidth && x + 32 > 0 && y < Limits.screenHeight && y + 32 > 0) {
                  Game.drawTile(graphics, Game.tileImage, x * 100, (y + (actionIndex % 2 - 1)) * 100, 20, 1, 0, 32, 32);
               }
            }
         }

         for(int i = 0; i < this.decorations.length; ++i) {
            // Only steps 0 to 5 have a style; idle (-1) and the final step 6 are skipped.
            if (this.decorations[i][2] >= 0 && this.decorations[i][2] <= 5) {
               for(int j = 0; j < circleStyles[this.decorations[i][2]].length; ++j) {
                  graphics.setColor(circleStyles[this.decorations[i][2]][j][1], circleStyles[this.decorations[i][2]][j][2], circleStyles[this.decorations[i][2]][j][3]);
                  if (circleStyles[this.decorations[i][2]][j][0] == 0) {
                     Game.fillArc(graphics, this.decorations[i][0], this.decorations[i][1], circleStyles[this.decorations[i][2]][j][4], circleStyles[this.decorations[i][2]][j][4], 0, 360);
                  } else {
                     Game.drawArc(graphics, this.decorations[i][0], this.decorations[i][1], circleStyles[this.decorations[i][2]][j][4], circleStyles[this.decorations[i][2]][j][4], 0, 360);
                  }
               }
            }
         }

         // The beam image is drawn only while the band top is within 35 pixels of the visible
         // area.
         if (this.scrollOffset - 35 < Limits.screenHeight && this.scrollOffset + 35 > 0) {
            Game.drawScreenImage(graphics, Game.beamImage, Limits.screenWidth / 2 * 100, (this.scrollOffset + 8) * 100, 3);
         }

         return;
      }
   }

   public void drawBackground(Graphics graphics) {
      for(int i = 0; i < this.units.length; ++i) {
         // Flying units draw the body at the head and three smaller images at the first three
         // trail points.
         if (this.units[i][7] == 2) {
            Game.drawImage(graphics, Game.missileImages[0], this.units[i][0], this.units[i][1], 3);
            Game.drawImage(graphics, Game.missileImages[2], this.trailX[i][0], this.trailY[i][0], 3);
            Game.drawImage(graphics, Game.missileImages[3], this.trailX[i][1], this.trailY[i][1], 3);
            Game.drawImage(graphics, Game.missileImages[4], this.trailX[i][2], this.trailY[i][2], 3);
         }

         // frame stays below frameRects.length because onCycle frees the unit as soon as it
         // reaches that value.
         if (this.units[i][7] == 3 && Game.isVisible(this.units[i][0], this.units[i][1], 18, 18)) {
            Game.drawRegion(graphics, Game.explosionImage, this.units[i][0], this.units[i][1], frameRects[this.units[i][8]][0], frameRects[this.units[i][8]][1], frameRects[this.units[i][8]][2], frameRects[this.units[i][8]][3]);
         }
      }

   }

   /**
    * Every 45 frames on stages 2 to 4, launches one unit per lane. Slots are grouped in sixes, and
    * lane k uses slots k, k+6, k+12 and so on, taking the first free one. For example, with 12
    * angles, lane 0 tries slot 0 and then slot 6. Stages 2 and 3 use two lanes and stage 4 uses
    * four.
    */
   public void onFinish() {
      int first = 0;
      int second = 0;
      switch(stage) {
      case 2:
      case 3:
         if (Game.frameCount() % 45 != 0) {
            return;
         }

         for(first = 0; first < spawnAngles.length / 6; ++first) {
            if (spawnUnit(6 * first)) {
               break;
            }
         }

         for(second = 0; second < spawnAngles.length / 6; ++second) {
            if (spawnUnit(6 * second + 1)) {
               break;
            }
         }
         break;
      case 4:
         if (Game.frameCount() % 45 != 0) {
            return;
         }

         for(first = 0; first < spawnAngles.length / 6; ++first) {
            if (spawnUnit(6 * first)) {
               break;
            }
         }

         for(second = 0; second < spawnAngles.length / 6; ++second) {
            if (spawnUnit(6 * second + 1)) {
               break;
            }
         }

         for(int third = 0; third < spawnAngles.length / 6; ++third) {
            if (spawnUnit(6 * third + 2)) {
               break;
            }
         }

         for(int fourth = 0; fourth < spawnAngles.length / 6; ++fourth) {
            if (spawnUnit(6 * fourth + 3)) {
               break;
            }
         }
      default:
      }
   }

   /**
    * Steps the scrolling sequence. Damage is applied on every call, but the sequence only advances
    * on even frames.
    */
   public void onRoundBegin() {
      // Step 0 starts a new pass from below the screen.
      if (actionIndex == 0) {
         this.scrollOffset = Limits.screenHeight + 32;
      }

      for(int i = 0; i < Game.sprites.length; ++i) {
         // A sprite is hit only while its y lies inside the track band, which starts at
         // scrollOffset and extends trackTiles.length tiles, measured from getCenterY in
         // hundredths.
         if (Game.sprites[i] != null && Game.sprites[i].isActive() && Game.isVisible(Game.sprites[i].posX, Game.sprites[i].posY, Game.sprites[i].dampingY, Game.sprites[i].dampingX) && Game.sprites[i].posY > Game.getCenterY() + this.scrollOffset * 100 && Game.sprites[i].posY < Game.getCenterY() + (this.scrollOffset + trackTiles.length * 32) * 100) {
            Game.sprites[i].life -= 150;
         }
      }

      if (Game.frameCount() % 2 != 0) {
         return;
      }

      ++actionIndex;

      for(int i = 0; i < this.decorations.length; ++i) {
         if (this.decorations[i][2] > -1) {
            ++this.decorations[i][2];
            // Rings age one step per advance and go idle after step 6.
            if (this.decorations[i][2] > 6) {
               this.decorations[i][2] = -1;
            }
         }
      }

      // After step 39 the sequence parks at -1, which is the state in which onCycle allows
      // continuous fire. By then the band has moved up 39*32 = 1248 pixels.
      if (actionIndex > 39) {
         actionIndex = -1;
         return;
      }

      if (actionIndex > 0) {
         this.scrollOffset -= 32;

         for(int i = 0; i < spawnTicks.length; ++i) {
            // A ring whose spawnTicks entry equals the current step restarts at step 0. This
            // happens after the ageing loop, so the ring is first drawn at step 0.
            if (actionIndex == spawnTicks[i]) {
               this.decorations[i][2] = 0;
            }
         }
      }

   }

   protected Image getSprite() {
      return Game.towerImage;
   }

   protected void drawSegment(Graphics graphics, int x, int y, int frame) {
      Game.drawImage(graphics, Game.segmentImages[frame], x, y, 3);
   }

   protected void initLevel() {
      // Marks every slot free so spawnUnit can claim it.
      for(int i = 0; i < this.units.length; ++i) {
         this.units[i][7] = 1;
      }

   }

   protected void onCycle() {
      for(int i = 0; i < this.units.length; ++i) {
         if (this.units[i][7] == 2) {
            Sprite target = Game.findSprite(this.units[i][5]);
            // Speed starts at 690 and grows by 15, so it stays a multiple of 15 until the ++ below
            // moves it off by one. This means a unit that loses its target gets at most one
            // retarget attempt per flight.
            if (target == null && this.units[i][4] % 15 < 1) {
               target = Game.pickTarget(i);
               ++this.units[i][4];
               if (target != null) {
                  this.units[i][5] = target.instanceId;
               }
            }

            if (target != null) {
               int targetAngle = MathUtil.angle(this.units[i][0], this.units[i][1], target.posX, target.posY);
               // diff is how far the heading lies past the target, counted the other way round the
               // circle. For example, heading 10 and target 350 give diff 20, so the heading drops
               // to 6 at turn rate 4. Heading 350 and target 10 give diff 340, so it rises to 354.
               // If the heading is already within one turn step, it is left unchanged.
               int diff = ((this.units[i][2] + 360 - targetAngle) % 360);
               if (diff >= this.units[i][3]) {
                  if (diff < 180) {
                     this.units[i][2] = (this.units[i][2] + 360 - this.units[i][3]) % 360;
                  } else {
                     this.units[i][2] = (this.units[i][2] + this.units[i][3]) % 360;
                  }
               }
            }

            // Speed rises to 1200 in 34 steps from 690 and then holds.
            if (this.units[i][4] < 1200) {
               this.units[i][4] += 15;
            }

            // smaller screens let the turn rate grow faster
            if (Limits.screenHeight <= 128) {
               if (this.units[i][3] < 90 && Game.frameCount() % 2 == 0) {
                  ++this.units[i][3];
               }
            } else if (Limits.screenHeight <= 160) {
               if (this.units[i][3] < 90 && Game.frameCount() % 3 == 0) {
                  ++this.units[i][3];
               }
            } else if (this.units[i][3] < 90 && Game.frameCount() % 4 == 0) {
               ++this.units[i][3];
            }

            int oldX = this.units[i][0];
            int oldY = this.units[i][1];
            this.units[i][0] += this.units[i][4] * com.calvora.utility.MathUtil.cos(this.units[i][2]) / 10000;
            // The extra -100 moves every unit one pixel up per cycle on top of its heading.
            this.units[i][1] += this.units[i][4] * com.calvora.utility.MathUtil.sin(this.units[i][2]) / 10000 - 100;
            // Copies run from the far end first so each slot takes the previous cycle's value
            // before it is overwritten. The same one-pixel drift is applied to the older points.
            this.trailX[i][4] = this.trailX[i][2];
            this.trailY[i][4] = this.trailY[i][2] - 100;
            this.trailX[i][3] = this.trailX[i][1];
            this.trailY[i][3] = this.trailY[i][1] - 100;
            this.trailX[i][2] = this.trailX[i][0];
            this.trailY[i][2] = this.trailY[i][0] - 100;
            this.trailX[i][1] = oldX;
            this.trailY[i][1] = oldY - 100;
            // The first trail point is the midpoint between the new head and the previous head.
            this.trailX[i][0] = (this.units[i][0] + this.trailX[i][1]) / 2;
            this.trailY[i][0] = (this.units[i][1] + this.trailY[i][1]) / 2;
            // Units are freed once they are more than 100 pixels outside the view or field, or 130
            // pixels below the bottom.
            if (this.units[i][1] + 10000 < Game.getCenterY() || this.units[i][1] - 13000 > Game.getCenterY() + Limits.screenHeight * 100 || this.units[i][0] - 10000 > Limits.fieldWidth * 100 || this.units[i][0] + 10000 < 0) {
               this.units[i][7] = 1;
            }
         }

         if (this.units[i][7] == 3) {
            ++this.units[i][8];
            if (this.units[i][8] >= frameRects.length) {
               this.units[i][7] = 1;
            }
         }
      }

      if (hit && stage >= 2) {
         // The cursor advances whether or not the slot was free, so busy slots are skipped until
         // the next pass.
         if (actionIndex <= -1 && Game.gameMode == 2 && Game.frameCount() % 2 == 0) {
            this.spawnUnit(this.cursor);
            this.cursor = (this.cursor + 1) % spawnAngles.length;
         }

      } else {
         this.cursor = 0;
      }
   }

   /**
    * Claims a slot only if it is free, and returns whether it did. The unit starts 7 pixels below
    * centre at its slot's angle with turn rate 4 and speed 690. If no target is found, field 5
    * keeps its previous value. All trail points start at the exact centre.
    */
   private boolean spawnUnit(int index) {
      if (this.units[index][7] != 1) {
         return false;
      } else {
         this.units[index][0] = centerX;
         this.units[index][1] = centerY + 700;
         this.units[index][2] = spawnAngles[index];
         this.units[index][3] = 4;
         this.units[index][4] = 690;
         this.units[index][6] = stage;
         this.units[index][7] = 2;
         Sprite target = Game.pickTarget(index);
         if (target != null) {
            this.units[index][5] = target.instanceId;
         }

         for(int i = 0; i < this.trailX[index].length; ++i) {
            this.trailX[index][i] = centerX;
            this.trailY[index][i] = centerY;
         }

         return true;
      }
   }
}
