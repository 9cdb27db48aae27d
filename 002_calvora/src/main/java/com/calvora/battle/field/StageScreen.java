/*
 * Runs a phased screen-wide effect and a pool of small moving units for one battle stage.
 * updateStage steps a phase counter every few ticks, anchoring a center point to the camera and
 * pulling or pushing on-screen actors toward or away from it, while drawStage paints fills, tiles,
 * rings and sprites chosen by that same phase. Units sit in the unitStates pool, one row of slots
 * per line: spawnUnit claims free slots, advanceUnits moves and ages them, updateUnits tests them
 * against the player and drawUnits paints them. unitSpecs supplies each line's slot count,
 * offsets, velocity, size and table index, and all of these methods share it.
 */
package com.calvora.battle.field;

import com.calvora.config.Game;
import com.calvora.config.GameConstants;
import com.calvora.enemy.Actor;
import com.calvora.utility.TrigMath;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * phase holds -1 while no effect cycle runs; updateStage wraps back to -1 after phase 28, and
 * advanceUnits spawns units only in that idle state.
 */
public class StageScreen extends BaseStage {
   // Per unit: [0] state (1 free, 2 moving, 3 hit, 4 spawning), [1] x, [2] y, [5] timer, [6] hp
   private int[][][] unitStates;
   /**
    * Positions are fixed-point, scaled by 100, so the center starts at mid-screen horizontally;
    * for a 208-high screen centerY is 208*2/5 = 83, then 8300.
    */
   private int centerX = GameConstants.screenWidth / 2 * 100;
   private int centerY = GameConstants.screenHeight * 2 / 5 * 100;
   /**
    * Indexed by phase in drawStage; an entry minus one picks the effectFrames row, so a zero entry
    * draws no effect sprites.
    */
   private static final int[] stageLevels = new int[]{};
   private static final int[][] spawnPoints = new int[][]{};
   private static final int[][][] wavePaths = new int[][][]{};
   /**
    * Handed to the base class constructor and not read elsewhere here.
    */
   private static final int[][] bulletKinds = new int[][]{{0}, {1, 2}, {0, 1, 2}, {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4}};
   /**
    * Per table index, four values giving the region drawn for a unit on the second tick of its hit
    * state.
    */
   private static final int[][] iconFrames = new int[][]{};
   /**
    * Per level, the hp that advanceUnits gives each unit it spawns.
    */
   private static final int[] healTimes = new int[]{};
   /**
    * Indexed by phase 4 to 28. Each row is {0 fill or 1 outline, red, green, blue, diameter}, with
    * the diameter scaled from a 176-wide layout; on a 352-wide screen, 62*352/176 gives 124.
    */
   private static final int[][][] ringStyles = new int[][][]{new int[0][], new int[0][], new int[0][], new int[0][], {{0, 0, 0, 0, 62 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 200 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 202 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 204 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 206 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 208 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 210 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 212 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 214 * GameConstants.screenWidth / 176}}, {{0, 0, 0, 0, 64 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 152 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 154 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 156 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 158 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 160 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 162 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 164 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 166 * GameConstants.screenWidth / 176}}, {{0, 0, 0, 0, 68 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 118 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 120 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 124 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 126 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 128 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 130 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 132 * GameConstants.screenWidth / 176}}, {{0, 0, 0, 0, 72 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 92 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 94 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 96 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 98 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 100 * GameConstants.screenWidth / 176}}, {{0, 0, 0, 0, 76 * GameConstants.screenWidth / 176}}, {{0, 0, 0, 0, 80 * GameConstants.screenWidth / 176}}, {{0, 0, 0, 0, 84 * GameConstants.screenWidth / 176}}, {{0, 0, 0, 0, 88 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 200 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 202 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 204 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 206 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 208 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 210 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 212 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 214 * GameConstants.screenWidth / 176}}, {{0, 0, 0, 0, 92 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 152 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 154 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 156 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 158 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 160 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 162 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 164 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 166 * GameConstants.screenWidth / 176}}, {{0, 0, 0, 0, 96 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 118 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 120 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 122 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 124 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 126 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 128 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 130 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 132 * GameConstants.screenWidth / 176}}, {{0, 0, 0, 0, 100 * GameConstants.screenWidth / 176}}, {{0, 0, 0, 0, 104 * GameConstants.screenWidth / 176}}, {{0, 0, 0, 0, 100 * GameConstants.screenWidth / 176}}, {{0, 0, 0, 0, 104 * GameConstants.screenWidth / 176}}, {{0, 0, 0, 0, 96 * GameConstants.screenWidth / 176}}, {{0, 0, 0, 0, 100 * GameConstants.screenWidth / 176}}, {{0, 0, 0, 0, 92 * GameConstants.screenWidth / 176}}, {{0, 0, 0, 0, 96 * GameConstants.screenWidth / 176}}, {{0, 0, 0, 0, 68 * GameConstants.screenWidth / 176}}, {{0, 0, 0, 0, 52 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 68 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 70 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 72 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 74 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 76 * GameConstants.screenWidth / 176}}, {{0, 0, 0, 0, 32 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 118 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 120 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 124 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 126 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 128 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 130 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 132 * GameConstants.screenWidth / 176}}, new int[0][], {{0, 255, 255, 255, 166 * GameConstants.screenWidth / 176}, {0, 0, 0, 0, 14 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 200 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 202 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 204 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 206 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 208 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 210 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 212 * GameConstants.screenWidth / 176}, {1, 0, 0, 0, 214 * GameConstants.screenWidth / 176}}, {{0, 255, 255, 255, 68 * GameConstants.screenWidth / 176}}, {{0, 255, 255, 255, 24 * GameConstants.screenWidth / 176}}};
   /**
    * Per frame set, each frame's six values are passed to Game.drawTransformedRegion at the stage
    * center.
    */
   private static final int[][][] effectFrames = new int[][][]{};
   private static final int[][] towerPositions = new int[][]{};
   private static final int[][] towerTypes = new int[][]{{0}, {0}, {1}, {1, 2}, {1, 2}};
   /**
    * Per unit line: [0],[1] spawn offset, [2] spawn period for spawnEnemy, [3] slot count, [4],[5]
    * velocity per tick, [8] full-strength hp, [9],[10] width and height, [11] knockback factor,
    * [12] index into attackRanges, hitFrames and iconFrames.
    */
   private static final int[][] unitSpecs = new int[][]{};
   private static final int[][][] unitFrames = new int[][][]{};
   /**
    * Per table index, a list of offset points that are hit-tested one by one; the first four must
    * be the topmost, bottommost, leftmost and rightmost points, because updateUnits builds a quick
    * bounding check from them.
    */
   private static final int[][][] attackRanges = new int[][][]{};
   /**
    * Per table index, the frames drawn for a moving unit; [6] and [7] are the frame size, halved
    * to center it on the unit.
    */
   private static final int[][][] hitFrames = new int[][][]{};
   private static final int[][][] deathFrames = new int[][][]{};

   public StageScreen() {
      super(1, 21, 22, 480, 20, 30, 0, 12, 12, 12, spawnPoints, wavePaths, bulletKinds);
      // One row of slots per unit line, sized from unitSpecs.
      this.unitStates = new int[unitSpecs.length][][];

      for(int i = 0; i < this.unitStates.length; ++i) {
         // Only indices 0, 1, 2, 5 and 6 of the seven ints are used. A new slot has state 0, which
         // spawnUnit does not treat as free; resetUnits must mark slots with state 1 first.
         this.unitStates[i] = new int[unitSpecs[i][3]][7];
         if (guard != 0) {
            return;
         }
      }

      this.initialize();
   }

   public void updateStage() {
      if (this.phase == 0) {
         // At the start of a cycle the center is re-anchored relative to the camera, so the effect
         // appears at the same screen spot wherever the view is.
         this.centerX = Game.getCameraX() + GameConstants.screenWidth / 2 * 100;
         this.centerY = Game.getCameraY() + GameConstants.screenHeight * 2 / 5 * 100;
      }

      // The center rises by one scaled pixel on every call, not only on phase steps, so the rings
      // drift upward.
      this.centerY -= 100;

      // Phases 4-22 pull visible actors toward the center, phases 23-26 push them away and drain hp
      for(int i = 0; i < Game.actors.length; ++i) {
         if (Game.actors[i] != null && Game.actors[i].isActive()) {
            if (Game.isOnScreen(Game.actors[i].x, Game.actors[i].y, Game.actors[i].width, Game.actors[i].height)) {
               if (this.phase >= 23 && this.phase <= 26) {
                  // Across phases 23 to 26 each visible actor loses 900 hp per call while also
                  // being pushed outward below.
                  Game.actors[i].hp -= 900;
               }

               if (this.phase >= 4 && this.phase <= 22) {
                  // The angle runs from actor to center, so sin and cos scaled by 300 give a pull
                  // toward the center.
                  int ang = TrigMath.angleTo(Game.actors[i].x, Game.actors[i].y, this.centerX, this.centerY);
                  Game.actors[i].push(300 * TrigMath.sin(ang), 300 * TrigMath.cos(ang));
               }

               if (this.phase >= 23 && this.phase <= 26) {
                  // The arguments are swapped here, so the same push points away from the center.
                  int ang = TrigMath.angleTo(this.centerX, this.centerY, Game.actors[i].x, Game.actors[i].y);
                  Game.actors[i].push(300 * TrigMath.sin(ang), 300 * TrigMath.cos(ang));
               }
            }
         }

         if (guard != 0) {
            break;
         }
      }

      // The phase steps on every fourth tick below 21 and every second tick after that, so phases
      // 0 to 20 last about 84 ticks and 21 to 28 about 16.
      if (this.phase < 21) {
         if (Game.getTick() % 4 != 0) {
            return;
         }
      } else if (Game.getTick() % 2 != 0) {
         return;
      }

      ++this.phase;
      if (this.phase > 28) {
         this.phase = -1;
      }

   }

   /**
    * The player's bounds arrive in the same ×100 units as the slot positions. Only moving units
    * (state 2) can hit.
    */
   public void updateUnits(Actor player, int playerTop, int playerBottom, int playerLeft, int playerRight) {
      for(int i = 0; i < this.unitStates.length; ++i) {
         for(int j = 0; j < unitSpecs[i][3]; ++j) {
            if (this.unitStates[i][j][0] == 2) {
               // The hp is saved before hitTest runs, so the unit can subtract what the player had
               // left if this hit brings it to zero.
               int oldHp = player.hp;
               int unitLeft = this.unitStates[i][j][1];
               int unitTop = this.unitStates[i][j][2];
               // This is a coarse box test from the four extreme range points; the per-point
               // hitTest runs only if the player overlaps that box.
               if (unitTop + attackRanges[unitSpecs[i][12]][0][1] * 100 <= playerBottom && unitLeft + attackRanges[unitSpecs[i][12]][2][0] * 100 <= playerRight && unitLeft + attackRanges[unitSpecs[i][12]][3][0] * 100 >= playerLeft && unitTop + attackRanges[unitSpecs[i][12]][1][1] * 100 >= playerTop) {
                  for(int k = 0; k < attackRanges[unitSpecs[i][12]].length; ++k) {
                     if (this.hitTest(unitLeft + attackRanges[unitSpecs[i][12]][k][0] * 100, unitTop + attackRanges[unitSpecs[i][12]][k][1] * 100, player, this.unitStates[i][j][6])) {
                        // The unit enters its two-tick hit state, and its timer restarts so
                        // drawUnits shows the hit effect first.
                        this.unitStates[i][j][5] = 0;
                        this.unitStates[i][j][0] = 3;
                        // The knockback follows the unit's own velocity, scaled by its knockback
                        // factor.
                        player.push(unitSpecs[i][11] * unitSpecs[i][4], unitSpecs[i][11] * unitSpecs[i][5]);
                        if (player.hp <= 0) {
                           // Example: a unit with 10 hp that finishes a player holding 4 keeps 6,
                           // then spawns two units of 3 each. An odd remainder loses one to
                           // integer division, and a remainder of 1 or less gives 0, which
                           // spawnUnit ignores.
                           this.unitStates[i][j][6] -= oldHp;
                           // The hit unit splits into two smaller ones sharing its remaining hp
                           switch(i) {
                           case 0:
                           case 5:
                           case 6:
                              this.spawnUnit(unitLeft, unitTop, 1, this.unitStates[i][j][6] / 2);
                              this.spawnUnit(unitLeft, unitTop, 2, this.unitStates[i][j][6] / 2);
                              // Returning after a split ends the whole scan for this call.
                              return;
                           case 1:
                              this.spawnUnit(unitLeft, unitTop, 0, this.unitStates[i][j][6] / 2);
                              this.spawnUnit(unitLeft, unitTop, 3, this.unitStates[i][j][6] / 2);
                              return;
                           case 2:
                              this.spawnUnit(unitLeft, unitTop, 0, this.unitStates[i][j][6] / 2);
                              this.spawnUnit(unitLeft, unitTop, 4, this.unitStates[i][j][6] / 2);
                              return;
                           default:
                              return;
                           }
                        }
                        // Once one point hits, the remaining points of this unit are not tested.
                        break;
                     }
                  }
               }
            }

            if (guard != 0) {
               return;
            }
         }
      }

   }

   /**
    * Nothing is drawn until Game.tileImage is loaded. Phase 3 is a black flash and phase 25 a
    * white one.
    */
   public void drawStage(Graphics g) {
      if (Game.tileImage != null) {
         if (this.phase == 3) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
         } else if (this.phase == 25) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
         } else if (this.phase > 1 && this.phase < 25) {
            // Tile the background, shifted up by one pixel on alternating phase pairs
            for(int j = 0; j <= GameConstants.screenWidth / 30; ++j) {
               for(int i = 0; i <= GameConstants.screenHeight / 30; ++i) {
                  // phase%4/2 - 1 gives -1 for phases 4 and 5 and 0 for phases 6 and 7, so the
                  // tiles bob by one pixel every two phases.
                  g.drawImage(Game.tileImage, j * Game.tileImage.getWidth(), i * Game.tileImage.getHeight() + (this.phase % 4 / 2 - 1), 20);
                  if (guard != 0) {
                     break;
                  }
               }

               if (guard != 0) {
                  break;
               }
            }
         }

         if (this.phase >= 4 && this.phase <= 28) {
            // The diameter is used for both width and height, so every ring is a circle around the
            // center.
            for(int i = 0; i < ringStyles[this.phase].length; ++i) {
               g.setColor(ringStyles[this.phase][i][1], ringStyles[this.phase][i][2], ringStyles[this.phase][i][3]);
               if (ringStyles[this.phase][i][0] == 0) {
                  Game.fillArc(g, this.centerX, this.centerY, ringStyles[this.phase][i][4], ringStyles[this.phase][i][4], 0, 360);
               } else {
                  Game.drawArc(g, this.centerX, this.centerY, ringStyles[this.phase][i][4], ringStyles[this.phase][i][4], 0, 360);
               }

               if (guard != 0) {
                  break;
               }
            }
         }

         // A zero entry in stageLevels gives -1 here and skips the sprite loop.
         int frameSet = stageLevels[this.phase] - 1;
         if (frameSet > -1) {
            for(int i = 0; i < effectFrames[frameSet].length; ++i) {
               Game.drawTransformedRegion(g, Game.spriteSheet, this.centerX, this.centerY, effectFrames[frameSet][i][4], effectFrames[frameSet][i][5], effectFrames[frameSet][i][2], effectFrames[frameSet][i][3], effectFrames[frameSet][i][0], effectFrames[frameSet][i][1]);
               if (guard != 0) {
                  break;
               }
            }
         }

      }
   }

   public void drawUnits(Graphics g) {
      for(int i = 0; i < this.unitStates.length; ++i) {
         // The unit line's table index chooses its frames and its icon.
         int r = unitSpecs[i][12];

         for(int j = 0; j < unitSpecs[i][3]; ++j) {
            switch(this.unitStates[i][j][0]) {
            case 2:
               // The on-screen test uses a fixed 32 by 32 box, not the line's own size.
               if (Game.isOnScreen(this.unitStates[i][j][1], this.unitStates[i][j][2], 32, 32)) {
                  for(int k = 0; k < hitFrames[r].length; ++k) {
                     // Each frame is shifted left and up by half its size, scaled by 100, so the
                     // unit's position is the frame's center.
                     Game.drawTransformedRegion(g, Game.spriteSheet, this.unitStates[i][j][1] - hitFrames[r][k][6] / 2 * 100, this.unitStates[i][j][2] - hitFrames[r][k][7] / 2 * 100, hitFrames[r][k][2], hitFrames[r][k][3], hitFrames[r][k][4], hitFrames[r][k][5], hitFrames[r][k][0], hitFrames[r][k][1]);
                     if (guard != 0) {
                        break;
                     }
                  }
               }
               break;
            case 3:
               // A hit lasts two advanceUnits ticks: timer 0 draws a region of effectImage, and
               // timer 1 draws the line's icon. States 1 and 4 draw nothing.
               if (this.unitStates[i][j][5] == 0) {
                  Game.drawRegion(g, Game.effectImage, this.unitStates[i][j][1], this.unitStates[i][j][2], 22, 0, 41, 11);
                  if (guard == 0) {
                     break;
                  }
               }

               if (this.unitStates[i][j][5] == 1) {
                  Game.drawRegion(g, Game.spriteSheet, this.unitStates[i][j][1], this.unitStates[i][j][2], iconFrames[r][0], iconFrames[r][1], iconFrames[r][2], iconFrames[r][3]);
               }
            }

            if (guard != 0) {
               return;
            }
         }
      }

   }

   protected void drawIcon(Graphics g, int x, int y, int index) {
      // Anchor 3 is HCENTER|VCENTER in MIDP Graphics, so the icon is centered on x, y.
      Game.drawImage(g, Game.iconImages[index], x, y, 3);
   }

   public void spawnEnemy() {
      // Only at level 4, once every unitSpecs[0][2] ticks; full hp means the unit moves at once.
      if (this.level == 4 && Game.getTick() % unitSpecs[0][2] == 0) {
         this.spawnUnit(this.spawnX, this.spawnY, 0, unitSpecs[0][8]);
      }

   }

   protected void drawMarker(Graphics g, int x, int y, int tick) {
      // Tick 0 draws a 9 by 10 region 5 pixels above y (500 in ×100 units), and tick 1 draws a 7
      // by 14 region 7 pixels above. Other ticks draw nothing.
      if (tick == 0) {
         Game.drawRegion(g, Game.spriteSheet, x, y - 500, 81, 93, 9, 10);
         if (guard == 0) {
            return;
         }
      }

      if (tick == 1) {
         Game.drawRegion(g, Game.spriteSheet, x, y - 700, 74, 93, 7, 14);
      }

   }

   protected void resetUnits() {
      for(int i = 0; i < this.unitStates.length; ++i) {
         for(int j = 0; j < unitSpecs[i][3]; ++j) {
            // Only the state is reset; position, timer and hp stay stale until spawnUnit
            // overwrites them.
            this.unitStates[i][j][0] = 1;
            if (guard != 0) {
               return;
            }
         }
      }

   }

   protected void advanceUnits() {
      for(int i = 0; i < this.unitStates.length; ++i) {
         for(int j = 0; j < unitSpecs[i][3]; ++j) {
            switch(this.unitStates[i][j][0]) {
            case 2:
               this.unitStates[i][j][1] += unitSpecs[i][4];
               this.unitStates[i][j][2] += unitSpecs[i][5];
               // A moving unit is freed once its bottom edge passes above the camera top, or it
               // leaves past the right edge of the scaled width or the left edge at 0.
               if (this.unitStates[i][j][2] + unitSpecs[i][10] / 2 * 100 < Game.getCameraY() || this.unitStates[i][j][1] - unitSpecs[i][9] / 2 * 100 > GameConstants.scaledWidth * 100 || this.unitStates[i][j][1] + unitSpecs[i][9] / 2 * 100 < 0) {
                  this.unitStates[i][j][0] = 1;
               }
               break;
            case 3:
               ++this.unitStates[i][j][5];
               // The hit state started at timer 0, so it lasts two calls before the slot is freed.
               if (this.unitStates[i][j][5] >= 2) {
                  this.unitStates[i][j][0] = 1;
               }
               break;
            case 4:
               ++this.unitStates[i][j][5];
               // spawnUnit starts this timer at -4, so it reaches 1 on the fifth call and the unit
               // starts moving.
               if (this.unitStates[i][j][5] > 0) {
                  this.unitStates[i][j][0] = 2;
               }
            }

            if (guard != 0) {
               break;
            }
         }

         if (guard != 0) {
            break;
         }
      }

      if (!this.spawnEnabled) {
         return;
      } else if (this.phase > -1 || Game.gameMode != 2) {
         return;
      } else {
         if (Game.getTick() % 10 == 0) {
            // Spawned hp comes from healTimes rather than the line's full hp, so a different value
            // makes these units wait in state 4 before moving.
            this.spawnUnit(this.spawnX, this.spawnY, 1, healTimes[this.level]);
            this.spawnUnit(this.spawnX, this.spawnY, 2, healTimes[this.level]);
            if (guard == 0) {
               return;
            }
         }

         if (Game.getTick() % 5 == 0) {
            this.spawnUnit(this.spawnX, this.spawnY, 0, healTimes[this.level]);
            if (this.level > 3) {
               this.spawnUnit(this.spawnX, this.spawnY, 5, healTimes[this.level]);
               this.spawnUnit(this.spawnX, this.spawnY, 6, healTimes[this.level]);
            }
         }

      }
   }

   private void spawnUnit(int x, int y, int line, int damage) {
      // Zero or negative hp spawns nothing; this is what stops splits of one hp or less.
      if (damage > 0) {
         for(int j = 0; j < unitSpecs[line][3]; ++j) {
            // The first free slot of the line is taken; if all are busy, the spawn is dropped
            // without notice.
            if (this.unitStates[line][j][0] == 1) {
               this.unitStates[line][j][1] = x + unitSpecs[line][0];
               this.unitStates[line][j][2] = y + unitSpecs[line][1];
               this.unitStates[line][j][6] = damage;
               // Full-strength units move at once, split ones wait a few ticks first
               if (damage == unitSpecs[line][8]) {
                  this.unitStates[line][j][0] = 2;
                  if (guard == 0) {
                     return;
                  }
               }

               // Waiting units get timer -4, which advanceUnits counts up through five calls
               // before it switches them to state 2.
               this.unitStates[line][j][0] = 4;
               this.unitStates[line][j][5] = -4;
               return;
            }

            if (guard != 0) {
               break;
            }
         }

      }
   }

   protected Image getHudImage() {
      return Game.hudImage;
   }
}
