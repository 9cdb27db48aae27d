/*
 * Runs a boss enemy as a per-tick state machine on top of Sprite, with static tables giving its
 * attack origins and angle lists. The constructor scales strength by screen width and always
 * starts in state 1. Each call of step reads frameSet and frameTick: state 1 hands over to state
 * 3, states 3 and 2 alternate until life drops below 250000, and then state 4 records a stun point
 * and leads into a loop among states 5 to 9. paint reads the fields step leaves behind (stunned,
 * stunX, stunY, elapsed, reachedTarget, frameSet) to decide where the side pieces are drawn. The
 * private helpers share posX, strength and turningBack, and accelerate and steerTowardCenter both
 * write strength.
 */
package com.calvora.game.core;

import com.calvora.tables.Game;
import com.calvora.tables.Limits;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;

public class BossEnemy extends Sprite {
    // Moves the attack origins up on smaller screens.
    private static final int heightOffset = Limits.screenWidth < 176 ? (Limits.screenHeight <= 128 ? (Limits.screenHeight <= 116 ? 3000 : 2000) : 1500) : 0;
    /**
     * Added to the fourth value of stateTable rows 14 to 19 on screens narrower than 176, so 650
     * becomes 800 there. On those screens heightOffset is 3000 for heights up to 116, 2000 up to
     * 128 and 1500 above that.
     */
    private static final int heightBonus = Limits.screenWidth < 176 ? 150 : 0;
    /**
     * Paired by index with angleDelays. The wave spawners pass 90 plus each offset, so the 13
     * entries span 10 to 170: seven wide ones first, then pairs at 7, 14 and 5 either side of 90.
     */
    private static final int[] angleOffsets = {80, 60, 20, 0, -20, -60, -80, 7, -7, 14, -14, 5, -5};
    /**
     * Must stay at least as long as angleOffsets, since both are read with one index bounded by
     * angleOffsets.length. The seven wide angles get 200, the four at 7 and 14 get 400 and the two
     * at 5 get 600.
     */
    private static final int[] angleDelays = {200, 200, 200, 200, 200, 200, 200, 400, 400, 400, 400, 600, 600};
    private static final int[][] bodyOutline = {{0, -24}, {-15, -30}, {-28, -20}, {-50, -40}, {-71, -7}, {-55, 28}, {-26, 18}, {0, 39}, {28, 18}, {55, 28}, {71, -8}, {50, -40}, {29, -21}, {16, -30}};
    /**
     * Fourteen x,y pairs passed to the Sprite constructor.
     */
    private static final int[][] headOutline = {{-1, -12}, {-10, -22}, {-23, -15}, {-41, -29}, {-57, -4}, {-47, 23}, {-21, 17}, {0, 31}, {21, 16}, {48, 22}, {57, -4}, {39, -29}, {24, -15}, {9, -21}};
    private static final int[][] wingOutline = {{-49, -21}, {-54, -8}, {-50, 5}, {-36, 21}, {-9, 26}, {0, 41}, {8, 26}, {35, 22}, {50, 5}, {54, -9}, {48, -22}, {0, -11}};
    /**
     * Eighteen x,y pairs that state 4 installs as frameBounds on its first tick.
     */
    private static final int[][] tailOutline = {{-1, -9}, {-11, -20}, {-18, -9}, {-37, -10}, {-39, -15}, {-43, -11}, {-44, -4}, {-29, 18}, {-7, 21}, {0, 32}, {8, 21}, {28, 18}, {43, -4}, {43, -11}, {39, -15}, {37, -10}, {17, -10}, {10, -20}};
    /**
     * Twenty rows, each a parameter array of nine or eleven ints followed by a list of angles;
     * rows 2 to 9 and 14 to 19 come in groups that differ only in the sign of the first value.
     * Every second value subtracts heightOffset, and rows 10 and 11 subtract it twice, so at a 128
     * by 128 screen row 0's -1300 becomes -3300 and row 10's 2200 becomes -1800. The indexes step
     * passes to tryStartTrack run from 0 to 19, the same range as these rows.
     */
    private static final int[][][] stateTable = {{{4700, -1300 - heightOffset, 20, 420, 0, 0, 7, 10, 1}, {0, 60, 120, 180, 240, 300}}, {{-4700, -1300 - heightOffset, -20, 420, 0, 0, 7, 10, 1}, {0, 60, 120, 180, 240, 300}}, {{2300, 900 - heightOffset, 20, 250, 1, 0, 2, 6, 0}, {60}}, {{2300, 900 - heightOffset, -20, 300, 1, 0, 2, 7, 0}, {140}}, {{2300, 900 - heightOffset, 20, 350, 1, 0, 2, 8, 0}, {40}}, {{2300, 900 - heightOffset, -20, 400, 1, 0, 2, 8, 0}, {160}}, {{-2300, 900 - heightOffset, 20, 250, 1, 0, 2, 6, 0}, {60}}, {{-2300, 900 - heightOffset, -20, 300, 1, 0, 2, 7, 0}, {140}}, {{-2300, 900 - heightOffset, 20, 350, 1, 0, 2, 8, 0}, {40}}, {{-2300, 900 - heightOffset, -20, 400, 1, 0, 2, 8, 0}, {160}}, {{0, 2200 - heightOffset * 2, 30, 320, 2, 0, 4, 6, 0, 0, 200}, {-30, 0, 30}}, {{0, 2200 - heightOffset * 2, -30, 320, 2, 0, 4, 7, 0, 0, 200}, {165, 195, 225}}, {{0, 0 - heightOffset, 60, 450, 0, 0, 3, 6, 0}, {-20, -10, 10, 20, 40, 50, 70, 80}}, {{0, 0 - heightOffset, -60, 450, 0, 0, 3, 6, 0}, {215, 205, 185, 175, 155, 145, 125, 115}}, {{1300, 3200 - heightOffset, 0, 650 + heightBonus, 0, 0, 1, 1, 0, 0, -450}, {70, 80, 90, 100, 110}}, {{1300, 3200 - heightOffset, 0, 650 + heightBonus, 0, 0, 1, 1, 0, 0, -450}, {75, 85, 95, 105}}, {{1300, 3200 - heightOffset, 0, 650 + heightBonus, 0, 0, 1, 1, 0, 0, -450}, {80, 90, 100}}, {{-1300, 3200 - heightOffset, 0, 650 + heightBonus, 0, 0, 1, 1, 0, 0, -450}, {70, 80, 90, 100, 110}}, {{-1300, 3200 - heightOffset, 0, 650 + heightBonus, 0, 0, 1, 1, 0, 0, -450}, {75, 85, 95, 105}}, {{-1300, 3200 - heightOffset, 0, 650 + heightBonus, 0, 0, 1, 1, 0, 0, -450}, {80, 90, 100}}};
    /**
     * Each entry is a list of five-int rows, and most entries are empty. Rows ending in 0 have a
     * third value between 0 and 360 and a fourth of 300 or more, while rows ending in 2 often have
     * 0 in both. The table is handed to the Sprite constructor.
     */
    private static final int[][][] attackTable = {{{-54, -5, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][],
            new int[0][], {{33, 7, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            {{-31, 12, 0, 0, 2}, {-31, -15, 206, 300, 0}, {-49, 0, 180, 300, 0}, {-26, 17, 147, 300, 0}}, new int[0][],
            new int[0][], new int[0][], new int[0][], new int[0][], {{48, -11, 0, 0, 2}}, new int[0][], new int[0][],
            new int[0][], new int[0][], new int[0][], {{-34, -11, 0, 0, 2}}, new int[0][], new int[0][], new int[0][],
            new int[0][], new int[0][],
            {{46, 10, 0, 0, 2}, {46, -13, 345, 300, 0}, {24, 5, 12, 300, 0}, {54, 15, 16, 300, 0}}, new int[0][],
            new int[0][], new int[0][], new int[0][], new int[0][], {{-66, -10, 0, 0, 2}}, new int[0][], new int[0][],
            new int[0][], new int[0][], new int[0][], {{61, -1, 0, 0, 2}}, new int[0][], new int[0][], new int[0][],
            new int[0][], new int[0][],
            {{-34, 2, 0, 0, 2}, {-51, -13, 195, 300, 0}, {-36, 14, 159, 300, 0}, {-17, -8, 206, 300, 0}}, new int[0][],
            new int[0][], new int[0][], new int[0][], new int[0][], {{21, -1, 0, 0, 2}}, new int[0][], new int[0][],
            new int[0][], new int[0][], new int[0][],
            {{-51, 14, 0, 0, 2}, {26, -6, 348, 300, 0}, {49, -13, 346, 300, 0}, {63, 9, 9, 300, 0},
            {41, 19, 25, 300, 0}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            {{41, 9, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            {{-41, -10, 0, 0, 2}, {-42, -15, 200, 300, 0}, {-54, -3, 184, 300, 0}, {-31, 7, 168, 300, 0}}, new int[0][],
            new int[0][], new int[0][], new int[0][], new int[0][],
            {{26, -11, 0, 0, 2}, {44, -13, 344, 300, 0}, {14, -18, 308, 300, 0}, {31, 7, 13, 300, 0}}, new int[0][],
            new int[0][], new int[0][], new int[0][], new int[0][],
            {{-27, 10, 0, 0, 2}, {-21, -8, 201, 300, 0}, {-41, 9, 168, 300, 0}, {-24, 24, 136, 300, 0}}, new int[0][],
            new int[0][], {{14, 7, 27, 300, 0}, {61, 19, 18, 300, 0}, {39, -20, 333, 300, 0}}, new int[0][],
            new int[0][], {{56, 7, 0, 0, 2}, {39, -15, 339, 300, 0}, {68, -1, 360, 300, 0}, {49, 17, 20, 300, 0}},
            new int[0][], new int[0][], {{-49, -15, 198, 300, 0}, {-59, 19, 163, 300, 0}, {-19, -5, 195, 300, 0}},
            new int[0][], new int[0][],
            {{-49, 4, 0, 0, 2}, {-46, -13, 196, 300, 0}, {-69, -1, 181, 300, 0}, {-44, 29, 147, 300, 0}}, new int[0][],
            new int[0][], {{24, -10, 338, 300, 0}, {41, 19, 25, 300, 0}, {49, 0, 0, 0, 2}}, new int[0][], new int[0][],
            {{26, -8, 0, 0, 2}, {16, -13, 321, 300, 0}, {51, -6, 354, 300, 0}, {31, 9, 17, 300, 0}}, new int[0][],
            new int[0][], {{-22, -8, 200, 300, 0}, {-59, -8, 188, 300, 0}, {-29, 12, 158, 300, 0}, {-39, 0, 0, 0, 2}},
            new int[0][], new int[0][],
            {{-29, -8, 0, 0, 2}, {-29, -23, 219, 300, 0}, {-44, 5, 174, 300, 0}, {-12, 19, 123, 300, 0}}, new int[0][],
            new int[0][], {{-49, -18, 201, 300, 0}, {-19, -3, 189, 300, 0}, {-51, 20, 159, 300, 0}, {-37, -1, 0, 0, 2}},
            new int[0][], new int[0][],
            {{31, 5, 0, 0, 2}, {16, 2, 8, 300, 0}, {51, 17, 19, 300, 0}, {41, -20, 335, 300, 0}}, new int[0][],
            new int[0][], {{21, -23, 313, 300, 0}, {56, -8, 352, 300, 0}, {31, 19, 32, 300, 0}, {41, -1, 0, 0, 2}},
            new int[0][], new int[0][],
            {{-51, -23, 205, 720, 0}, {-71, -6, 185, 660, 0}, {-42, 17, 158, 700, 0}, {-24, -13, 209, 700, 0},
            {-64, 15, 167, 650, 0}, {-22, 17, 143, 700, 0}, {39, -23, 330, 700, 0}, {71, -6, 356, 700, 0},
            {44, 17, 22, 700, 0}, {24, -20, 321, 650, 0}, {21, 2, 6, 700, 0}, {68, 17, 15, 650, 0},
            {56, -25, 336, 700, 0}, {21, 17, 39, 650, 0}, {11, -11, 316, 700, 0}, {-19, -3, 189, 700, 0},
            {-59, -8, 0, 0, 2}, {54, -8, 0, 0, 2}, {-42, -15, 200, 600, 2}, {-34, 10, 164, 600, 2},
            {34, -18, 333, 600, 2}, {29, 12, 23, 600, 2}, {58, 7, 7, 600, 2}}, new int[0][], new int[0][],
            {{-61, -3, 183, 300, 2}, {24, -10, 338, 300, 2}, {44, 4, 6, 300, 2}, {-49, -20, 203, 300, 2}}, new int[0][],
            new int[0][], {{-51, 12, 167, 300, 2}, {46, -25, 332, 300, 2}, {58, 0, 0, 300, 2}}, new int[0][],
            new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            new int[0][], new int[0][], new int[0][], new int[0][]};
    /**
     * Same five-int row layout as attackTable, with some rows ending in 1 as well. State 4 assigns
     * it to spriteParts as it ends, so spriteParts refers to this table from then on.
     */
    private static final int[][][] altAttackTable = {{{-19, -3, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][],
            new int[0][], {{23, 4, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            {{-34, 2, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            {{21, -15, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            {{-24, 10, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            {{-7, -15, 0, 0, 2}}, new int[0][], new int[0][], {{23, 5, 0, 0, 2}}, new int[0][], new int[0][],
            {{28, 0, 0, 0, 2}}, new int[0][], new int[0][], {{-27, -8, 0, 0, 2}}, new int[0][], new int[0][],
            {{-27, -3, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            {{-4, 5, 0, 0, 2}}, new int[0][], new int[0][], {{25, -10, 0, 0, 2}}, new int[0][], new int[0][],
            new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
            {{-27, -23, 221, 300, 0}, {-47, -5, 187, 300, 0}, {-20, -12, 211, 300, 0}, {-29, -13, 0, 0, 2}},
            new int[0][], new int[0][],
            {{5, 0, 0, 300, 0}, {-12, 10, 141, 300, 0}, {15, 27, 61, 300, 0}, {3, 10, 0, 0, 2}},
            {{0, -23, 270, 300, 1}, {-19, -13, 215, 300, 1}, {-22, 5, 168, 300, 1}, {-2, 15, 98, 300, 1},
            {18, -20, 312, 300, 1}, {18, 2, 7, 300, 1}, {1, -5, 282, 300, 1}}, new int[0][],
            {{-2, -30, 267, 900, 0}, {-28, -18, 210, 880, 0}, {-34, 0, 174, 850, 0}, {-24, 15, 134, 870, 0},
            {2, 24, 75, 860, 0}, {26, 12, 25, 900, 0}, {33, -5, 352, 890, 0}, {23, -25, 313, 900, 0},
            {16, -17, 314, 300, 0}, {50, -15, 344, 300, 0}, {31, -5, 351, 300, 0}, {31, -15, 0, 0, 2}}, new int[0][],
            new int[0][], new int[0][],
            {{1, -22, 273, 300, 2}, {-19, -13, 215, 300, 2}, {-12, 3, 166, 300, 2}, {5, 13, 69, 300, 2},
            {20, -7, 341, 300, 2}, {0, -3, 270, 300, 2}}, new int[0][], new int[0][], new int[0][], new int[0][]};

    /**
     * Picked at random on state 2's first tick; true makes the wave sequence start on the right
     * side instead of the left.
     */
    private boolean mirrored;
    /**
     * Direction flag for accelerate. It starts false, so the first swing lowers strength until
     * posX falls below the left bound.
     */
    private boolean turningBack;
    /**
     * Set only by startStun and cleared only by the constructor, so once state 4 begins, paint
     * keeps using the stunned layout.
     */
    private boolean stunned;
    /**
     * Position captured by startStun. stunY then grows by 30 per tick of state 4 until duration,
     * while stunX stays fixed.
     */
    private int stunX, stunY;
    /**
     * Becomes true when state 4's frameTick equals duration, after which paint stops drawing the
     * side pair.
     */
    private boolean reachedTarget;

    /**
     * Scales strength with integer arithmetic after super has run: a strength of 500 becomes 600
     * at width 240, 400 at width 116 and 450 at width 128. Without debugFlag only the first
     * matching branch applies. With it, a width of 116 or less also takes the 90 percent step, so
     * 500 ends at 360. Every path ends in setFrameSet(1), so step starts in state 1.
     */
    public BossEnemy(int posX, int yBias, int startX) {
        super(posX, 2, 150000, yBias, startX, 90, 180, 102, 59, 90, 147, 125, 350000, headOutline, stateTable, attackTable, true, false);
        this.turningBack = false;
        this.stunned = false;
        this.reachedTarget = false;
        if (Limits.screenWidth == 240) {
            this.strength = this.strength * 120 / 100;
            if (!RotatingSprite.debugFlag) {
                this.setFrameSet(1);
                return;
            }
        }
        // Checked after the 240 case. This branch and the under-176 one below both apply only when
        // debugFlag lets control fall through.
        if (Limits.screenWidth <= 116) {
            this.strength = this.strength * 80 / 100;
            if (!RotatingSprite.debugFlag) {
                this.setFrameSet(1);
                return;
            }
        }
        if (Limits.screenWidth < 176) {
            this.strength = this.strength * 90 / 100;
        }
        this.setFrameSet(1);
    }

    /**
     * Both modes draw the body frame 700 units below posY, using stunTimer / 3 as the frame index.
     * The frame therefore advances once every three units of stunTimer; a stunTimer of 7 gives
     * frame 2.
     */
    @Override
    public void paint(final Graphics graphics) {
        if (!this.stunned) {
            Game.drawFrame(graphics, Game.bossBodyImage, this.posX, this.posY + 700, 3, 0, this.stunTimer / 3, 88, 54);
            // Before the stun, the side pair follows the live position and shares the body's frame
            // index.
            this.drawPairAt(graphics, this.posX, this.posY, this.stunTimer / 3, 0);
            // With debugFlag set, the stunned drawing below is painted on top as well.
            if (!RotatingSprite.debugFlag) {
                return;
            }
        }
        Game.drawFrame(graphics, Game.bossBodyImage, this.posX, this.posY + 700, 3, 0, this.stunTimer / 3, 88, 54);
        // After the stun, the side pair stays at the captured point with frame 0 and spreads apart
        // by elapsed * 20, for example 200 extra units per side after ten ticks of state 4.
        // reachedTarget hides it.
        if (!this.reachedTarget) {
            this.drawPairAt(graphics, this.stunX, this.stunY, 0, this.elapsed * 20);
        }
        // Parts are drawn only while state 4 is current, and they are anchored at the stun point
        // rather than at posX, posY.
        if (this.frameSet == 4) {
            this.drawParts(graphics, this.stunX, this.stunY);
        }
    }

    // Each labelled block holds the code of one state; with debugFlag set a state runs on into the next block.
    @Override
    public void step() {
        // Breaking a label jumps to the code right after that labelled block. The outermost label
        // sideRain therefore leads to state 9, and the plain break in case 3 leaves only the
        // switch, landing on the state 3 code just after it.
        final boolean debugFlag = RotatingSprite.debugFlag;
        sideRain:
        {
            centerFan:
            {
                centerSpread:
                {
                    leftVolley:
                    {
                        rightVolley:
                        {
                            stunPhase:
                            {
                                waves:
                                {
                                    // A frameSet outside 1 to 9 does nothing this tick.
                                    switch (this.frameSet) {
                                        case 1: {
                                            // State 1 lowers strength by 2 per tick, clamps it at
                                            // 0 and then enters state 3 with angle reset; a
                                            // strength of 100 takes 50 ticks.
                                            this.strength -= 2;
                                            if (this.strength <= 0) {
                                                this.strength = 0;
                                                this.setFrameSet(3);
                                                this.angle = 0;
                                                if (debugFlag) {
                                                    break;
                                                }
                                            }
                                            return;
                                        }
                                        case 2: {
                                            break waves;
                                        }
                                        case 3: {
                                            break;
                                        }
                                        case 4: {
                                            break stunPhase;
                                        }
                                        case 5: {
                                            break rightVolley;
                                        }
                                        case 6: {
                                            break leftVolley;
                                        }
                                        case 7: {
                                            break centerSpread;
                                        }
                                        case 8: {
                                            break centerFan;
                                        }
                                        case 9: {
                                            break sideRain;
                                        }
                                        default: {
                                            return;
                                        }
                                    }
                                    // state 3
                                    if (this.startStun()) {
                                        return;
                                    }
                                    // States 3 and 9 swing with range 10 and state 2 with range 5,
                                    // so state 2's turning points sit closer to the centre.
                                    this.accelerate(10);
                                    // Index 0 fires at tick 0 and index 1 at tick 100; the early
                                    // returns keep each tick to at most one of these events.
                                    if (this.frameTick == 0) {
                                        this.tryStartTrack(0);
                                        if (!debugFlag) {
                                            return;
                                        }
                                    }
                                    if (this.frameTick == 100) {
                                        this.tryStartTrack(1);
                                        if (!debugFlag) {
                                            return;
                                        }
                                    }
                                    // At tick 230 state 3 hands over to state 2, which later hands
                                    // back; the two keep alternating until startStun fires.
                                    if (this.frameTick != 230) {
                                        return;
                                    }
                                    this.setFrameSet(2);
                                    if (!debugFlag) {
                                        return;
                                    }
                                }
                                // state 2
                                if (this.startStun()) {
                                    return;
                                }
                                this.accelerate(5);
                                if (this.frameTick == 0) {
                                    // randomInt % 2 is 0 only for even results. A negative odd
                                    // result gives -1 and counts as odd, so both outcomes stay
                                    // possible.
                                    this.mirrored = (MathUtil.randomInt(Game.random) % 2 == 0);
                                    // Waves alternate sides every 35 ticks. Unmirrored the order
                                    // is left, right, left, right, then both at tick 140; mirrored
                                    // swaps each single side. The return after the first call is
                                    // what keeps a tick from firing both sides.
                                    if (this.mirrored) {
                                        this.spawnRightWave();
                                        if (!debugFlag) {
                                            return;
                                        }
                                    }
                                    this.spawnLeftWave();
                                    if (!debugFlag) {
                                        return;
                                    }
                                }
                                if (this.frameTick == 35) {
                                    if (this.mirrored) {
                                        this.spawnLeftWave();
                                        if (!debugFlag) {
                                            return;
                                        }
                                    }
                                    this.spawnRightWave();
                                    if (!debugFlag) {
                                        return;
                                    }
                                }
                                if (this.frameTick == 70) {
                                    if (this.mirrored) {
                                        this.spawnRightWave();
                                        if (!debugFlag) {
                                            return;
                                        }
                                    }
                                    this.spawnLeftWave();
                                    if (!debugFlag) {
                                        return;
                                    }
                                }
                                if (this.frameTick == 105) {
                                    if (this.mirrored) {
                                        this.spawnLeftWave();
                                        if (!debugFlag) {
                                            return;
                                        }
                                    }
                                    this.spawnRightWave();
                                    if (!debugFlag) {
                                        return;
                                    }
                                }
                                if (this.frameTick == 140) {
                                    this.spawnRightWave();
                                    this.spawnLeftWave();
                                    if (!debugFlag) {
                                        return;
                                    }
                                }
                                // The state ends on the first tick past 220, 80 ticks after the
                                // last wave.
                                if (this.frameTick <= 220) {
                                    return;
                                }
                                this.setFrameSet(3);
                                if (!debugFlag) {
                                    return;
                                }
                            }
                            // state 4
                            this.steerTowardCenter();
                            // Counts ticks of state 4 for the side-piece spread in paint, and is
                            // cleared when the state ends.
                            ++this.elapsed;
                            if (this.frameTick == 0) {
                                // On the first tick the bounds switch to tailOutline, and the
                                // damping fields take the same 88 and 54 that paint passes when
                                // drawing the body.
                                this.frameBounds = BossEnemy.tailOutline;
                                this.dampingY = 88;
                                this.dampingX = 54;
                                if (!debugFlag) {
                                    return;
                                }
                            }
                            // The stun point sinks 30 units per tick until duration, so a duration
                            // of 50 moves it 1500 units. These branches return in order, so the
                            // exit at endTick is reached only when endTick is greater than
                            // duration.
                            if (this.frameTick < this.duration) {
                                this.stunY += 30;
                                if (!debugFlag) {
                                    return;
                                }
                            }
                            if (this.frameTick == this.duration) {
                                this.reachedTarget = true;
                                if (!debugFlag) {
                                    return;
                                }
                            }
                            if (this.frameTick != this.endTick) {
                                return;
                            }
                            // With debugFlag the second setFrameSet overrides the first, so state
                            // 6 is chosen every time.
                            if (MathUtil.randomInt(Game.random) % 2 == 0) {
                                this.setFrameSet(5);
                                if (debugFlag) {
                                    this.setFrameSet(6);
                                }
                            } else {
                                this.setFrameSet(6);
                            }
                            // Resets the counter and installs altAttackTable together with new
                            // duration and endTick values before the attack loop begins.
                            this.elapsed = 0;
                            this.spriteParts = BossEnemy.altAttackTable;
                            this.duration = 83;
                            this.endTick = 99;
                            if (!debugFlag) {
                                return;
                            }
                        }
                        // state 5
                        if (this.frameTick == 0) {
                            this.strength = 0;
                            this.tryStartTrack(2);
                            if (!debugFlag) {
                                return;
                            }
                        }
                        if (this.frameTick == 4) {
                            this.tryStartTrack(3);
                            if (!debugFlag) {
                                return;
                            }
                        }
                        if (this.frameTick == 12) {
                            this.tryStartTrack(4);
                            if (!debugFlag) {
                                return;
                            }
                        }
                        if (this.frameTick == 20) {
                            this.tryStartTrack(5);
                            if (!debugFlag) {
                                return;
                            }
                        }
                        // From tick 120 the next state is chosen. Life below 83333 always leads to
                        // state 8, because that check comes before the coin flip between states 7
                        // and 9.
                        if (this.frameTick < 120) {
                            return;
                        }
                        if (this.life < 83333) {
                            this.setFrameSet(8);
                            if (!debugFlag) {
                                return;
                            }
                        }
                        if (MathUtil.randomInt(Game.random) % 2 == 0) {
                            this.setFrameSet(7);
                            if (!debugFlag) {
                                return;
                            }
                        }
                        this.setFrameSet(9);
                        if (!debugFlag) {
                            return;
                        }
                    }
                    // state 6
                    if (this.frameTick == 0) {
                        this.strength = 0;
                        this.tryStartTrack(6);
                        if (!debugFlag) {
                            return;
                        }
                    }
                    if (this.frameTick == 4) {
                        this.tryStartTrack(7);
                        if (!debugFlag) {
                            return;
                        }
                    }
                    if (this.frameTick == 12) {
                        this.tryStartTrack(8);
                        if (!debugFlag) {
                            return;
                        }
                    }
                    if (this.frameTick == 20) {
                        this.tryStartTrack(9);
                        if (!debugFlag) {
                            return;
                        }
                    }
                    if (this.frameTick < 120) {
                        return;
                    }
                    if (this.life < 83333) {
                        this.setFrameSet(8);
                        if (!debugFlag) {
                            return;
                        }
                    }
                    if (MathUtil.randomInt(Game.random) % 2 == 0) {
                        this.setFrameSet(7);
                        if (!debugFlag) {
                            return;
                        }
                    }
                    this.setFrameSet(9);
                    if (!debugFlag) {
                        return;
                    }
                }
                // state 7
                this.steerTowardCenter();
                if (this.frameTick == 0) {
                    this.tryStartTrack(10);
                    if (!debugFlag) {
                        return;
                    }
                }
                if (this.frameTick == 28) {
                    this.tryStartTrack(11);
                    if (!debugFlag) {
                        return;
                    }
                }
                if (this.frameTick == 60) {
                    this.tryStartTrack(10);
                    if (!debugFlag) {
                        return;
                    }
                }
                if (this.frameTick == 88) {
                    this.tryStartTrack(11);
                    if (!debugFlag) {
                        return;
                    }
                }
                // From tick 140, state 7 goes to state 8 if life is below 83333, and otherwise
                // picks state 5 or 6 at random.
                if (this.frameTick < 140) {
                    return;
                }
                if (this.life < 83333) {
                    this.setFrameSet(8);
                    if (!debugFlag) {
                        return;
                    }
                }
                if (MathUtil.randomInt(Game.random) % 2 == 0) {
                    this.setFrameSet(5);
                    if (!debugFlag) {
                        return;
                    }
                }
                this.setFrameSet(6);
                if (!debugFlag) {
                    return;
                }
            }
            // state 8
            this.steerTowardCenter();
            if (this.frameTick == 0) {
                this.tryStartTrack(12);
                if (!debugFlag) {
                    return;
                }
            }
            if (this.frameTick == 18) {
                this.tryStartTrack(13);
                if (!debugFlag) {
                    return;
                }
            }
            if (this.frameTick == 36) {
                this.tryStartTrack(12);
                if (!debugFlag) {
                    return;
                }
            }
            if (this.frameTick == 54) {
                this.tryStartTrack(13);
                if (!debugFlag) {
                    return;
                }
            }
            if (this.frameTick < 100) {
                return;
            }
            if (MathUtil.randomInt(Game.random) % 2 == 0) {
                this.setFrameSet(5);
                if (!debugFlag) {
                    return;
                }
            }
            this.setFrameSet(6);
            if (!debugFlag) {
                return;
            }
        }
        // state 9
        this.accelerate(10);
        if (this.frameTick == 0) {
            this.tryStartTrack(14);
            if (!debugFlag) {
                return;
            }
        }
        if (this.frameTick == 15) {
            this.tryStartTrack(15);
            if (!debugFlag) {
                return;
            }
        }
        if (this.frameTick == 30) {
            this.tryStartTrack(16);
            if (!debugFlag) {
                return;
            }
        }
        if (this.frameTick == 50) {
            this.tryStartTrack(17);
            if (!debugFlag) {
                return;
            }
        }
        if (this.frameTick == 65) {
            this.tryStartTrack(18);
            if (!debugFlag) {
                return;
            }
        }
        if (this.frameTick == 80) {
            this.tryStartTrack(19);
            if (!debugFlag) {
                return;
            }
        }
        // From tick 130, state 9 uses the same exit rule as state 7: state 8 on low life,
        // otherwise state 5 or 6 at random.
        if (this.frameTick >= 130) {
            if (this.life < 83333) {
                this.setFrameSet(8);
                if (!debugFlag) {
                    return;
                }
            }
            if (MathUtil.randomInt(Game.random) % 2 == 0) {
                this.setFrameSet(5);
                if (!debugFlag) {
                    return;
                }
            }
            this.setFrameSet(6);
        }
    }

    /**
     * Enters state 4 once life is below 250000. It records the current position as the stun point,
     * sets stunned for paint and calls resetTracks. Returning true makes the caller return at
     * once, so nothing else in states 2 or 3 runs on that tick.
     */
    private boolean startStun() {
        if (this.life < 250000) {
            this.setFrameSet(4);
            this.stunned = true;
            this.stunX = this.posX;
            this.stunY = this.posY;
            this.resetTracks();
            return true;
        }
        return false;
    }

    /**
     * Moves posX 30 units per call toward viewWidth / 2 * 100 and returns true once posX is within
     * 30 of it. With viewWidth 176 the centre is 8800; from 8900, posX goes to 8870, 8840 and
     * 8810, and the next call returns true. The band is 61 units wide and each step is 30, so posX
     * cannot jump across it.
     */
    private boolean steerTowardCenter() {
        // Zeroed on every call, whichever branch follows.
        this.strength = 0;
        if (this.posX > Limits.viewWidth / 2 * 100 + 30) {
            this.posX -= 30;
            return false;
        }
        if (this.posX < Limits.viewWidth / 2 * 100 - 30) {
            this.posX += 30;
            return false;
        }
        return true;
    }

    /**
     * Draws the left piece 3200 + spread units left of x and the right piece the same distance to
     * its right. The two calls differ only in x and in their sixth argument, 0 or 1.
     */
    private void drawPairAt(final Graphics graphics, final int x, final int y, final int frame, final int spread) {
        Game.drawFrame(graphics, Game.bossSideImage, x - 700 - 2500 - spread, y, 3, 0, frame, 51, 59);
        Game.drawFrame(graphics, Game.bossSideImage, x + 700 + 2500 + spread, y, 3, 1, frame, 51, 59);
    }

    /**
     * Spawns one part per angleOffsets entry, from 4700 units left of posX and 3600 units below
     * posY, raised by heightOffset. Each part gets angle 90 + offset and the matching delay: entry
     * 0 gives 170 and 200, entry 11 gives 95 and 600. With debugFlag only entry 0 is spawned.
     */
    private void spawnLeftWave() {
        final boolean debugFlag = RotatingSprite.debugFlag;
        int index = 0;
        while (index < BossEnemy.angleOffsets.length) {
            Sprite.drawPart(this.posX - 4700, this.posY + 3600 - BossEnemy.heightOffset, 90 + BossEnemy.angleOffsets[index], BossEnemy.angleDelays[index], 0, 1);
            ++index;
            if (debugFlag) {
                break;
            }
        }
    }

    /**
     * Uses the same angles, delays and debugFlag cut-off as spawnLeftWave, but the origin is 4700
     * units right of posX instead of left.
     */
    private void spawnRightWave() {
        final boolean debugFlag = RotatingSprite.debugFlag;
        int index = 0;
        while (index < BossEnemy.angleOffsets.length) {
            Sprite.drawPart(this.posX + 4700, this.posY + 3600 - BossEnemy.heightOffset, 90 + BossEnemy.angleOffsets[index], BossEnemy.angleDelays[index], 0, 1);
            ++index;
            if (debugFlag) {
                break;
            }
        }
    }

    // Swings horizontally around the centre, reversing once past the scaled range.
    private void accelerate(final int range) {
        // scaledRange stretches range by screen width relative to 176, truncating: range 10 gives
        // 13 at width 240 and 7 at width 128. The bounds are the centre plus or minus scaledRange,
        // times 100 to match posX.
        final boolean debugFlag = RotatingSprite.debugFlag;
        final int scaledRange = range * Limits.screenWidth / 176;
        // While turningBack, strength rises by 4 per tick as long as it is negative and by 1 once
        // it is zero or more, so reversing is quick and the build-up slow. From -20 it takes five
        // ticks to reach 0.
        if (this.turningBack) {
            if (this.strength < 0) {
                this.strength += 4;
                if (debugFlag) {
                    ++this.strength;
                }
            }
            else {
                ++this.strength;
            }
            // The flag clears only once posX passes the right bound, and the branch below sets it
            // only past the left bound. The gap between the two bounds keeps the direction from
            // flipping every tick; viewWidth 176 with scaledRange 10 gives bounds 7800 and 9800.
            if (this.posX <= (Limits.viewWidth / 2 + scaledRange) * 100) {
                return;
            }
            this.turningBack = false;
            // With debugFlag the same tick also runs the downward branch below.
            if (!debugFlag) {
                return;
            }
        }
        // The reverse of the branch above: strength falls by 4 while positive and by 1 once it is
        // zero or below.
        if (this.strength > 0) {
            this.strength -= 4;
            if (debugFlag) {
                --this.strength;
            }
        }
        else {
            --this.strength;
        }
        if (this.posX < (Limits.viewWidth / 2 - scaledRange) * 100) {
            this.turningBack = true;
        }
    }

}
