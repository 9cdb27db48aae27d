/*
 * Drives a boss enemy as a tick-based state machine on top of Enemy: update acts on exact
 * stateTime values, firing scripted attacks from attackPatterns via startAttack and projectile
 * fans via fireLeft and fireRight, while render draws the body and two mirrored side parts. The
 * constructor starts in state 1, which counts health down before the first attack state, and
 * states 3 and 2 then alternate. Once progress is below 375000 during state 2 or 3, startRetreat
 * saves the position and switches to state 4, where the side parts sink and the secondary spawn
 * table is installed; after that states 5 to 9 chain into each other. The fields escaping, hidden,
 * savedX and savedY are written by update and read by render, so what is drawn depends on where
 * update left them.
 */
package com.calvora.game.enemy;

import com.calvora.game.GameConfig;
import com.calvora.game.GameScreen;
import com.calvora.utility.MathUtil;
import javax.microedition.lcdui.Graphics;

public class BossSprite extends Enemy {
  /**
   * Shift subtracted from the second parameter of every attack pattern and from the fan origin in
   * fireLeft and fireRight, chosen by screen size: below width 176, height 120 gives 2000, height
   * 100 gives 3000 and height 160 gives 1500; width 176 or more gives 0.
   */
  private static final int screenOffset =
      (GameConfig.screenWidth < 176)
          ? ((GameConfig.screenHeight <= 128)
              ? ((GameConfig.screenHeight > 116) ? 2000 : 3000)
              : 1500)
          : 0;

  /**
   * Added to the fourth parameter of attack patterns 14 to 19: 150 below width 176, otherwise 0.
   */
  private static final int bottomPadding = (GameConfig.screenWidth >= 176) ? 0 : 150;

    /**
     * Paired by index with swayDurations; fireLeft and fireRight add each entry to 90, so the
     * first seven spread from 170 down to 10 and the last six stay within 90 plus or minus 14.
     */
    private static final int[] swayOffsets = {
        80, 60, 20, 0, -20, -60, -80,
        7, -7, 14, -14, 5, -5
    };
  /**
   * Must be as long as swayOffsets, because both are read with the same index up to
   * swayOffsets.length; the wide entries get 200 and the narrow ones 400 or 600.
   */
  private static final int[] swayDurations = {
    200, 200, 200, 200, 200, 200, 200, 400, 400, 400, 400, 600, 600
  };

  private static final int[][] idleFrameOffsets = {
    {0, -24}, {-15, -30}, {-28, -20}, {-50, -40}, {-71, -7}, {-55, 28}, {-26, 18}, {0, 39},
    {28, 18}, {55, 28}, {71, -8}, {50, -40}, {29, -21}, {16, -30}
  };
  /**
   * Passed to the Enemy constructor as the first frame offsets; state 4 replaces them with
   * bodyFrameOffsets.
   */
  private static final int[][] walkFrameOffsets = {
    {-1, -12}, {-10, -22}, {-23, -15}, {-41, -29}, {-57, -4}, {-47, 23}, {-21, 17}, {0, 31},
    {21, 16}, {48, 22}, {57, -4}, {39, -29}, {24, -15}, {9, -21}
  };
  private static final int[][] landFrameOffsets = {
    {-49, -21}, {-54, -8}, {-50, 5}, {-36, 21}, {-9, 26}, {0, 41}, {8, 26}, {35, 22},
    {50, 5}, {54, -9}, {48, -22}, {0, -11}
  };
  /**
   * Installed as frameOffsets on tick 0 of state 4, together with an 88 by 54 frame size.
   */
  private static final int[][] bodyFrameOffsets = {
    {-1, -9},
    {-11, -20},
    {-18, -9},
    {-37, -10},
    {-39, -15},
    {-43, -11},
    {-44, -4},
    {-29, 18},
    {-7, 21},
    {0, 32},
    {8, 21},
    {28, 18},
    {43, -4},
    {43, -11},
    {39, -15},
    {37, -10},
    {17, -10},
    {10, -20}
  };

  /**
   * Indexed by the number given to startAttack: 0 and 1 in state 3, 2 to 5 in state 5, 6 to 9 in
   * state 6, 10 and 11 in state 7, 12 and 13 in state 8, and 14 to 19 in state 9. Entries 0 and 1
   * differ only in the sign of the first and third parameters, and entries 2 to 5 differ from 6 to
   * 9 only in the sign of the first.
   */
  private static final int[][][] attackPatterns = {
    {{4700, -1300 - screenOffset, 20, 420, 0, 0, 7, 10, 1}, {0, 60, 120, 180, 240, 300}},
    {{-4700, -1300 - screenOffset, -20, 420, 0, 0, 7, 10, 1}, {0, 60, 120, 180, 240, 300}},
    {{2300, 900 - screenOffset, 20, 250, 1, 0, 2, 6, 0}, {60}},
    {{2300, 900 - screenOffset, -20, 300, 1, 0, 2, 7, 0}, {140}},
    {{2300, 900 - screenOffset, 20, 350, 1, 0, 2, 8, 0}, {40}},
    {{2300, 900 - screenOffset, -20, 400, 1, 0, 2, 8, 0}, {160}},
    {{-2300, 900 - screenOffset, 20, 250, 1, 0, 2, 6, 0}, {60}},
    {{-2300, 900 - screenOffset, -20, 300, 1, 0, 2, 7, 0}, {140}},
    {{-2300, 900 - screenOffset, 20, 350, 1, 0, 2, 8, 0}, {40}},
    {{-2300, 900 - screenOffset, -20, 400, 1, 0, 2, 8, 0}, {160}},
    {{0, 2200 - screenOffset * 2, 30, 320, 2, 0, 4, 6, 0, 0, 200}, {-30, 0, 30}},
    {{0, 2200 - screenOffset * 2, -30, 320, 2, 0, 4, 7, 0, 0, 200}, {165, 195, 225}},
    {{0, 0 - screenOffset, 60, 450, 0, 0, 3, 6, 0}, {-20, -10, 10, 20, 40, 50, 70, 80}},
    {{0, 0 - screenOffset, -60, 450, 0, 0, 3, 6, 0}, {215, 205, 185, 175, 155, 145, 125, 115}},
    {
      {1300, 3200 - screenOffset, 0, 650 + bottomPadding, 0, 0, 1, 1, 0, 0, -450},
      {70, 80, 90, 100, 110}
    },
    {{1300, 3200 - screenOffset, 0, 650 + bottomPadding, 0, 0, 1, 1, 0, 0, -450}, {75, 85, 95, 105}},
    {{1300, 3200 - screenOffset, 0, 650 + bottomPadding, 0, 0, 1, 1, 0, 0, -450}, {80, 90, 100}},
    {
      {-1300, 3200 - screenOffset, 0, 650 + bottomPadding, 0, 0, 1, 1, 0, 0, -450},
      {70, 80, 90, 100, 110}
    },
    {{-1300, 3200 - screenOffset, 0, 650 + bottomPadding, 0, 0, 1, 1, 0, 0, -450}, {75, 85, 95, 105}},
    {{-1300, 3200 - screenOffset, 0, 650 + bottomPadding, 0, 0, 1, 1, 0, 0, -450}, {80, 90, 100}}
  };

  /**
   * Handed to Enemy as the first spawn table; update replaces it with secondarySpawnTable when
   * state 4 reaches nextPhaseTime. Most slots are empty lists.
   */
  private static final int[][][] primarySpawnTable = {
    {{-54, -5, 0, 0, 2}}, {}, {}, {}, {},
    {}, {{33, 7, 0, 0, 2}}, {}, {}, {}, {}, {},
    {{-31, 12, 0, 0, 2}, {-31, -15, 206, 300, 0}, {-49, 0, 180, 300, 0}, {-26, 17, 147, 300, 0}}, {},
    {}, {}, {}, {}, {{48, -11, 0, 0, 2}}, {}, {},
    {}, {}, {}, {{-34, -11, 0, 0, 2}}, {}, {}, {},
    {}, {},
    {{46, 10, 0, 0, 2}, {46, -13, 345, 300, 0}, {24, 5, 12, 300, 0}, {54, 15, 16, 300, 0}}, {},
    {}, {}, {}, {}, {{-66, -10, 0, 0, 2}}, {}, {},
    {}, {}, {}, {{61, -1, 0, 0, 2}}, {}, {}, {},
    {}, {},
    {{-34, 2, 0, 0, 2}, {-51, -13, 195, 300, 0}, {-36, 14, 159, 300, 0}, {-17, -8, 206, 300, 0}}, {},
    {}, {}, {}, {}, {{21, -1, 0, 0, 2}}, {}, {},
    {}, {}, {},
    {
      {-51, 14, 0, 0, 2}, {26, -6, 348, 300, 0}, {49, -13, 346, 300, 0}, {63, 9, 9, 300, 0},
      {41, 19, 25, 300, 0}
    }, {}, {}, {}, {}, {},
    {{41, 9, 0, 0, 2}}, {}, {}, {}, {}, {},
    {{-41, -10, 0, 0, 2}, {-42, -15, 200, 300, 0}, {-54, -3, 184, 300, 0}, {-31, 7, 168, 300, 0}}, {},
    {}, {}, {}, {},
    {{26, -11, 0, 0, 2}, {44, -13, 344, 300, 0}, {14, -18, 308, 300, 0}, {31, 7, 13, 300, 0}}, {},
    {}, {}, {}, {},
    {{-27, 10, 0, 0, 2}, {-21, -8, 201, 300, 0}, {-41, 9, 168, 300, 0}, {-24, 24, 136, 300, 0}}, {},
    {}, {{14, 7, 27, 300, 0}, {61, 19, 18, 300, 0}, {39, -20, 333, 300, 0}}, {},
    {}, {{56, 7, 0, 0, 2}, {39, -15, 339, 300, 0}, {68, -1, 360, 300, 0}, {49, 17, 20, 300, 0}},
    {}, {}, {{-49, -15, 198, 300, 0}, {-59, 19, 163, 300, 0}, {-19, -5, 195, 300, 0}},
    {}, {},
    {{-49, 4, 0, 0, 2}, {-46, -13, 196, 300, 0}, {-69, -1, 181, 300, 0}, {-44, 29, 147, 300, 0}}, {},
    {}, {{24, -10, 338, 300, 0}, {41, 19, 25, 300, 0}, {49, 0, 0, 0, 2}}, {}, {},
    {{26, -8, 0, 0, 2}, {16, -13, 321, 300, 0}, {51, -6, 354, 300, 0}, {31, 9, 17, 300, 0}}, {},
    {}, {{-22, -8, 200, 300, 0}, {-59, -8, 188, 300, 0}, {-29, 12, 158, 300, 0}, {-39, 0, 0, 0, 2}},
    {}, {},
    {{-29, -8, 0, 0, 2}, {-29, -23, 219, 300, 0}, {-44, 5, 174, 300, 0}, {-12, 19, 123, 300, 0}}, {},
    {}, {{-49, -18, 201, 300, 0}, {-19, -3, 189, 300, 0}, {-51, 20, 159, 300, 0}, {-37, -1, 0, 0, 2}},
    {}, {},
    {{31, 5, 0, 0, 2}, {16, 2, 8, 300, 0}, {51, 17, 19, 300, 0}, {41, -20, 335, 300, 0}}, {},
    {}, {{21, -23, 313, 300, 0}, {56, -8, 352, 300, 0}, {31, 19, 32, 300, 0}, {41, -1, 0, 0, 2}},
    {}, {},
    {
      {-51, -23, 205, 720, 0}, {-71, -6, 185, 660, 0}, {-42, 17, 158, 700, 0}, {-24, -13, 209, 700, 0},
      {-64, 15, 167, 650, 0}, {-22, 17, 143, 700, 0}, {39, -23, 330, 700, 0}, {71, -6, 356, 700, 0},
      {44, 17, 22, 700, 0}, {24, -20, 321, 650, 0}, {21, 2, 6, 700, 0}, {68, 17, 15, 650, 0},
      {56, -25, 336, 700, 0}, {21, 17, 39, 650, 0}, {11, -11, 316, 700, 0}, {-19, -3, 189, 700, 0},
      {-59, -8, 0, 0, 2}, {54, -8, 0, 0, 2}, {-42, -15, 200, 600, 2}, {-34, 10, 164, 600, 2},
      {34, -18, 333, 600, 2}, {29, 12, 23, 600, 2}, {58, 7, 7, 600, 2}
    }, {}, {},
    {{-61, -3, 183, 300, 2}, {24, -10, 338, 300, 2}, {44, 4, 6, 300, 2}, {-49, -20, 203, 300, 2}}, {},
    {}, {{-51, 12, 167, 300, 2}, {46, -25, 332, 300, 2}, {58, 0, 0, 300, 2}}, {},
    {}, {}, {}, {}, {}, {}, {},
    {}, {}, {}, {}
  };

  private static final int[][][] secondarySpawnTable = {
    {{-19, -3, 0, 0, 2}}, {}, {}, {}, {},
    {}, {{23, 4, 0, 0, 2}}, {}, {}, {}, {}, {},
    {{-34, 2, 0, 0, 2}}, {}, {}, {}, {}, {},
    {{21, -15, 0, 0, 2}}, {}, {}, {}, {}, {},
    {{-24, 10, 0, 0, 2}}, {}, {}, {}, {}, {},
    {{-7, -15, 0, 0, 2}}, {}, {}, {{23, 5, 0, 0, 2}}, {}, {},
    {{28, 0, 0, 0, 2}}, {}, {}, {{-27, -8, 0, 0, 2}}, {}, {},
    {{-27, -3, 0, 0, 2}}, {}, {}, {}, {}, {},
    {{-4, 5, 0, 0, 2}}, {}, {}, {{25, -10, 0, 0, 2}}, {}, {},
    {}, {}, {}, {}, {}, {}, {},
    {}, {}, {}, {}, {},
    {{-27, -23, 221, 300, 0}, {-47, -5, 187, 300, 0}, {-20, -12, 211, 300, 0}, {-29, -13, 0, 0, 2}},
    {}, {},
    {{5, 0, 0, 300, 0}, {-12, 10, 141, 300, 0}, {15, 27, 61, 300, 0}, {3, 10, 0, 0, 2}},
    {
      {0, -23, 270, 300, 1}, {-19, -13, 215, 300, 1}, {-22, 5, 168, 300, 1}, {-2, 15, 98, 300, 1},
      {18, -20, 312, 300, 1}, {18, 2, 7, 300, 1}, {1, -5, 282, 300, 1}
    }, {},
    {
      {-2, -30, 267, 900, 0}, {-28, -18, 210, 880, 0}, {-34, 0, 174, 850, 0}, {-24, 15, 134, 870, 0},
      {2, 24, 75, 860, 0}, {26, 12, 25, 900, 0}, {33, -5, 352, 890, 0}, {23, -25, 313, 900, 0},
      {16, -17, 314, 300, 0}, {50, -15, 344, 300, 0}, {31, -5, 351, 300, 0}, {31, -15, 0, 0, 2}
    }, {},
    {}, {},
    {
      {1, -22, 273, 300, 2}, {-19, -13, 215, 300, 2}, {-12, 3, 166, 300, 2}, {5, 13, 69, 300, 2},
      {20, -7, 341, 300, 2}, {0, -3, 270, 300, 2}
    }, {}, {}, {}, {}
  };

  /**
   * Side chosen at random on tick 0 of state 2; the volleys at ticks 0, 35, 70 and 105 alternate
   * sides, starting from that one.
   */
  private boolean flipped;
  /**
   * Sweep direction for patrol: true while health is raised toward the upper x bound, false while
   * it is lowered toward the lower bound.
   */
  private boolean returning = false;
/**
 * Set only by startRetreat and never cleared in this class; it switches render to the branch that
 * draws the side parts at savedX and savedY.
 */
private boolean escaping = false;
  /**
   * Set when state 4 reaches hideTime; from then on render stops drawing the side parts.
   */
  private boolean hidden = false;
  /**
   * Snapshot taken by startRetreat; savedY then grows by 30 per tick in state 4, so the side parts
   * sink while the body keeps moving.
   */
  private int savedX;
  private int savedY;

  /**
   * Passes fixed numeric arguments, walkFrameOffsets, attackPatterns and primarySpawnTable to
   * Enemy, scales health by screen width, then enters state 1.
   */
  public BossSprite(int x, int variant, int seed) {
    super(
        x,
        2,
        150000,
        variant,
        seed,
        90,
        180,
        102,
        14 + 45,
          90,
          123 + 24,
        115 + 10,
        525000,
        walkFrameOffsets,
        attackPatterns,
        primarySpawnTable,
        true,
        false);

    // Multiplying before dividing keeps the percentage: health 1000 at width 240 becomes 1200,
    // whereas 120 / 100 alone would be 1. Width 240 gets 120 percent, 116 or less 80 percent, 117
    // to 175 90 percent, and other widths are unchanged.
    if (GameConfig.screenWidth == 240) {
      health = health * 120 / 100;
    } else if (GameConfig.screenWidth <= 116) {
      health = health * 80 / 100;
    } else if (GameConfig.screenWidth < 176) {
      health = health * 90 / 100;
    }

    setState(1);
  }

  @Override
  public void render(Graphics graphics) {
    if (!escaping) {
      // The body is drawn steadily while progress exceeds 425000; otherwise it blinks.
      if (progress - 375000 > 50000) {
        GameScreen.drawFrame(
            graphics,
            GameScreen.spriteSheet,
            x,
            700 + y,
            3,
            0,
            frameCounter / 3,
            88,
            54);
        drawSideEffects(graphics, x, y, frameCounter / 3, 0);
      } else if (GameScreen.frameTick() % (2 * period) / period == 0) {
        GameScreen.drawFrame(
            graphics,
            GameScreen.spriteSheet,
            x,
            700 + y,
            3,
            0,
            frameCounter / 3,
            88,
            54);
        drawSideEffects(graphics, x, y, frameCounter / 3, 0);
      } else {
        GameScreen.drawFrame(
            graphics,
            GameScreen.spriteSheet,
            x,
            700 + y,
            3,
            0,
            2,
            88,
            54);
        drawSideEffects(graphics, x, y, 2, 0);
      }
    } else {
      // After the retreat the steady threshold drops to 125000, the same value (375000 / 3) below
      // which states 5, 6, 7 and 9 force state 8.
      if (progress > 125000) {
        GameScreen.drawFrame(
            graphics,
            GameScreen.spriteSheet,
            x,
            700 + y,
            3,
            0,
            frameCounter / 3,
            88,
            54);
      } else if (GameScreen.frameTick() % (2 * period) / period == 0) {
        GameScreen.drawFrame(
            graphics,
            GameScreen.spriteSheet,
            x,
            700 + y,
            3,
            0,
            frameCounter / 3,
            88,
            54);
      } else {
        GameScreen.drawFrame(
            graphics,
            GameScreen.spriteSheet,
            x,
            700 + y,
            3,
            0,
            2,
            88,
            54);
      }

      // The side parts are drawn at the saved position, not at x and y, and spread apart by
      // phaseTimer * 20 on each side; for example, phaseTimer 10 puts them at savedX minus and
      // plus 3400.
      if (!hidden) {
        if (GameScreen.frameTick() % (2 * period) / period == 0) {
          drawSideEffects(graphics, savedX, savedY, 0, phaseTimer * 20);
        } else {
          drawSideEffects(graphics, savedX, savedY, 2, phaseTimer * 20);
        }
      }

      // drawDeath also uses the saved position, and only while state 4 runs.
      if (state == 4) {
        drawDeath(graphics, savedX, savedY);
      }
    }
  }

  /**
   * Each case acts on exact stateTime values and leaves through setState once stateTime reaches
   * its limit.
   */
  @Override
  public void update() {
    switch (state) {
      case 1:
        // Counts health down by 2 per tick; at zero or below it clamps health, zeroes speedY and
        // starts the first attack state.
        health -= 2;
        if (health <= 0) {
          health = 0;
          setState(3);
          speedY = 0;
        }
        return;
      case 3:
        {
          // Checked before any attack, so a tick with progress below 375000 goes to state 4
          // instead of patrolling or firing.
          if (startRetreat()) {
            return;
          }

          patrol(10);
          if (stateTime == 0) {
            startAttack(0);
          }
          if (stateTime == 100) {
            startAttack(1);
          }
          // Exact comparison: at 230 this hands over to state 2, which returns here once stateTime
          // exceeds 220.
          if (stateTime == 220 + 10) {
            setState(2);
          }
          return;
        }
      case 2:
        {
          if (startRetreat()) {
            return;
          }

          patrol(5);
          if (stateTime == 0) {
            // Parity of a hash of the shared random seed; the same test picks between branches in
            // states 4 to 9.
            flipped = MathUtil.hash(GameScreen.randomSeed) % 2 == 0;
            if (flipped) {
              fireRight();
            } else {
              fireLeft();
            }
          }

          if (stateTime == 35) {
            if (flipped) {
              fireLeft();
            } else {
              fireRight();
            }
          }

          if (stateTime == 70) {
            if (flipped) {
              fireRight();
            } else {
              fireLeft();
            }
          }

          if (stateTime == 105) {
            if (flipped) {
              fireLeft();
            } else {
              fireRight();
            }
          }

          // The last volley fires both fans in the same tick, 26 projectiles in all.
          if (stateTime == 140) {
            fireRight();
            fireLeft();
          }

          if (stateTime > 220) {
            setState(3);
          }
          return;
        }
      case 4:
        {
          // The side parts sink and disappear, then the second spawn table takes over.
          moveTowardCenter();
          // phaseTimer drives the outward spread that render applies to the side parts, 20 per
          // tick.
          phaseTimer++;
          if (stateTime == 0) {
            frameOffsets = bodyFrameOffsets;
            frameWidth = 88;
            frameHeight = 54;
          } else if (stateTime < hideTime) {
            savedY += 30;
          } else if (stateTime == hideTime) {
            hidden = true;
          } else if (stateTime == nextPhaseTime) {
            // The next state is chosen with the seed parity test; afterwards phaseTimer restarts
            // at 0 and the secondary spawn table replaces the primary one.
            if (MathUtil.hash(GameScreen.randomSeed) % 2 == 0) {
              setState(5);
            } else {
              setState(6);
            }
            phaseTimer = 0;
            spawnTable = secondarySpawnTable;
            hideTime = 83;
            nextPhaseTime = 99;
          }
          return;
        }
      case 5:
        {
          // States 5 and 6 zero health on entry and fire four patterns 4 to 8 ticks apart; state 5
          // uses patterns 2 to 5, which have a positive first parameter.
          if (stateTime == 0) {
            health = 0;
            startAttack(2);
          }

          if (stateTime == 4) {
            startAttack(3);
          }

          if (stateTime == 12) {
            startAttack(4);
          }

          if (stateTime == 20) {
            startAttack(5);
          }

          // After 120 ticks, progress below 125000 (375000 / 3) always leads to state 8; otherwise
          // the seed parity picks state 7 or 9.
          if (stateTime >= 100 + 20) {
            if (progress < 375000 / 3) {
              setState(8);
            } else if (MathUtil.hash(GameScreen.randomSeed) % 2 == 0) {
              setState(7);
            } else {
              setState(9);
            }
          }
          return;
        }
      // Mirror of state 5 using patterns 6 to 9, with the same exit rules.
      case 6:
        {
          if (stateTime == 0) {
            health = 0;
            startAttack(6);
          }

          if (stateTime == 4) {
            startAttack(7);
          }

          if (stateTime == 12) {
            startAttack(8);
          }

          if (stateTime == 20) {
            startAttack(9);
          }

          if (stateTime >= 100 + 20) {
            if (progress < 375000 / 3) {
              setState(8);
            } else if (MathUtil.hash(GameScreen.randomSeed) % 2 == 0) {
              setState(7);
            } else {
              setState(9);
            }
          }
          return;
        }
      case 7:
        {
          // Moves x toward the map center while firing patterns 10 and 11 at ticks 0, 28, 60 and
          // 88, and leaves at 140.
          moveTowardCenter();
          if (stateTime == 0) {
            startAttack(10);
          }

          if (stateTime == (20 + 4) + 4) {
            startAttack(11);
          }

          if (stateTime == 60) {
            startAttack(10);
          }

          if (stateTime == (20 + 4) + 6 + 58) {
            startAttack(11);
          }

          if (stateTime >= 100 + 20 + 20) {
            if (progress < 375000 / 3) {
              setState(8);
            } else if (MathUtil.hash(GameScreen.randomSeed) % 2 == 0) {
              setState(5);
            } else {
              setState(6);
            }
          }
          return;
        }
      case 8:
        {
          // Fires patterns 12 and 13 alternately every 18 ticks and at 100 always goes to state 5
          // or 6, so below 125000 progress the boss alternates between state 8 and state 5 or 6.
          moveTowardCenter();
          if (stateTime == 0) {
            startAttack(12);
          }

          if (stateTime == (20 - 2) + 0) {
            startAttack(13);
          }

          if (stateTime == 36) {
            startAttack(12);
          }

          if (stateTime == 54) {
            startAttack(13);
          }

          if (stateTime >= 80 + 20) {
            if (MathUtil.hash(GameScreen.randomSeed) % 2 == 0) {
              setState(5);
            } else {
              setState(6);
            }
          }
          return;
        }
      case 9:
        {
          // Patrols like state 3 while firing patterns 14 to 19: the three with a positive first
          // parameter at ticks 0, 15 and 30, and their mirrors at 50, 65 and 80.
          patrol(10);
          if (stateTime == 0) {
            startAttack(14);
          }

          if (stateTime == 15) {
            startAttack(15);
          }

          if (stateTime == 30) {
            startAttack(16);
          }

          if (stateTime == 50) {
            startAttack(17);
          }

          if (stateTime == 65) {
            startAttack(18);
          }

          if (stateTime == 80) {
            startAttack(19);
          }

          // Leaves at 130 ticks with the same progress rule as states 5 and 6, but chooses state 5
          // or 6 instead of 7 or 9.
          if (stateTime >= 120 + 10) {
            if (progress < 375000 / 3) {
              setState(8);
            } else if (MathUtil.hash(GameScreen.randomSeed) % 2 == 0) {
              setState(5);
            } else {
              setState(6);
            }
          }
          return;
        }
      default:
        return;
    }
  }

  /**
   * Returns true after entering state 4 once progress is below 375000; the caller must then return
   * at once, so the rest of that state 2 or 3 tick is skipped. The position saved here is where
   * render draws the side parts and drawDeath from then on.
   */
  private boolean startRetreat() {
    if (progress < 375000) {
      setState(4);
      escaping = true;
      savedX = x;
      savedY = y;
      initEscape();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Zeroes health and steps x by 30 toward the map center scaled by 100, stopping within 30 of it.
   * With mapWidth 176 the center is 8800, so x 9000 becomes 8970, and x 8820 is left alone and
   * returns true.
   */
  private boolean moveTowardCenter() {
    health = 0;
    if (x > GameConfig.mapWidth / 2 * 100 + 30) {
      x -= 30;
      return false;
    } else if (x < GameConfig.mapWidth / 2 * 100 - 30) {
      x += 30;
      return false;
    } else {
      return true;
    }
  }

  /**
   * Draws the two 51 by 59 side parts from the effect sheet, mirrored about x, each 3200 plus
   * offset away; the two calls differ only in position and in the argument after 3 (0 on the left,
   * 1 on the right).
   */
  private void drawSideEffects(Graphics graphics, int x, int y, int frame, int offset) {
    GameScreen.drawFrame(
        graphics,
        GameScreen.effectSheet,
        x - 3200 - offset,
        y,
        3,
        0,
        frame,
        51,
        59);
    GameScreen.drawFrame(
        graphics,
        GameScreen.effectSheet,
        x + 3200 + offset,
        y,
        3,
        1,
        frame,
        51,
        59);
  }

  /**
   * Spawns 13 projectiles from a point 4700 left of x, with 3600 minus screenOffset added to y,
   * one per swayOffsets entry. Each gets 90 plus its offset as the third argument and the matching
   * swayDurations entry.
   */
  private void fireLeft() {
    for (int i = 0; i < swayOffsets.length; i++) {
      spawnProjectile(x - 4700, y + 3600 - screenOffset, 90 + swayOffsets[i], swayDurations[i], 0, 7 - 6);
    }
  }

  /**
   * The same fan as fireLeft, fired from 4700 to the right of x.
   */
  private void fireRight() {
    for (int i = 0; i < swayOffsets.length; i++) {
      spawnProjectile(x + 4700, y + 3600 - screenOffset, 90 + swayOffsets[i], swayDurations[i], 0, 7 - 6);
    }
  }

  /**
   * Sweeps health back and forth while x moves between bounds mapWidth / 2 minus and plus amount,
   * scaled by 100. The value changes by 4 per tick while its sign opposes the sweep and by 1 once
   * it agrees, so it reverses fast and builds slowly.
   */
  private void patrol(int amount) {
    // Scales the sweep half-width to the screen with integer division: amount 10 becomes 13 at
    // width 240 and 7 at width 128.
    amount = amount * GameConfig.screenWidth / 176;
    if (returning) {
      if (health < 0) {
        health += 4;
      } else {
        health++;
      }

      // The flag flips only when x crosses a bound, so health keeps ramping until then; for
      // example, mapWidth 176 and amount 10 give bounds 7800 and 9800.
      if (x > (GameConfig.mapWidth / 2 + amount) * 100) {
        returning = false;
      }
    } else {
      if (health > 0) {
        health -= 4;
      } else {
        health--;
      }

      if (x < (GameConfig.mapWidth / 2 - amount) * 100) {
        returning = true;
      }
    }
  }
}
