/*
 * Drives a multi-phase boss sprite: step() moves through frame sets 1 to 7 and paint() draws
 * whichever state it is in. Phase 1 lowers strength to zero. Phases 2 to 4 rock strength up and
 * down through adjustSpeed, emit parts and start tracks, and pick randomly between attack patterns
 * 3 and 4. When life falls below 150000 during phases 2 to 4, tryEscape copies the position into
 * savedX/savedY and switches to phase 5, where that copy sinks. Phases 6 and 7 then alternate.
 * Static tables hold point lists, spawn rows and per-index part offsets, and posX is compared with
 * field widths scaled by 100.
 */
package com.calvora.game.core;

import com.calvora.tables.Game;
import com.calvora.tables.Limits;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;

/**
 * Behaviour lives in step(), keyed on frameSet and frameTick inherited from Sprite; the
 * constructor always starts in frame set 1.
 */
public class BossLevel extends Sprite {

    // Vertical shift applied to every spawn point on smaller screens
    private static final int baseYOffset = Limits.screenWidth < 176 ? (Limits.screenHeight <= 116 ? 2000 : 1000) : 0;
    
    /**
     * Lists of {x, y} offset pairs; bodyPoints is handed to the super constructor and
     * hullBottomPoints replaces frameBounds when state 5 begins.
     */
    private static final int[][] hullLeftPoints = {
        {-1, -26},
        {-28, -19},
        {-66, -25},
        {-69, -13},
        {-58, 2},
        {0, 30},
        {54, 4},
        {69, -13},
        {66, -25},
        {31, -20}};

    private static final int[][] bodyPoints = {
        {0, -20},
        {-5, -24},
        {-21, -17},
        {-53, -21},
        {-55, -7},
        {0, 24},
        {52, -4},
        {53, -20},
        {18, -18},
        {5, -24}};

    private static final int[][] wingPoints = {
        {0, -28},
        {-23, -22},
        {-52, -24},
        {-51, -12},
        {-40, 1},
        {-12, 7},
        {0, 18},
        {15, 7},
        {38, 1},
        {49, -9},
        {51, -23},
        {23, -22}};

    /**
     * Fourteen pairs, assigned to frameBounds at tick 0 of state 5 together with dampingY 84 and
     * dampingX 41.
     */
    private static final int[][] hullBottomPoints = {
        {0, -24},
        {-5, -27},
        {-19, -19},
        {-42, -21},
        {-41, -11},
        {-27, 0},
        {-10, 4},
        {1, 12},
        {12, 2},
        {26, 0},
        {41, -11},
        {41, -21},
        {18, -20},
        {5, -27}};

    /**
     * Eighteen entries, each a nine-value row plus a list of angles in degrees, and step passes
     * tryStartTrack indices 0 to 17. Each row's second value subtracts baseYOffset, so on a
     * 160-wide, 100-high screen -800 becomes -2800. Mirrored pairs negate x; rows 12 and 13 also
     * negate the third value and mirror the angles, {50, 25} to {130, 155}, i.e. 180 minus each.
     * The last two rows differ only by a 15-degree angle offset, so together they cover every 15
     * degrees.
     */
    private static final int[][][] spawnConfigs = {
        {
            {3800, -800 - baseYOffset, 0, 450, 0, 0, 3, 2, 1},
            {30, 0, -30}
        },
        {
            {-3800, -800 - baseYOffset, 0, 450, 0, 0, 3, 2, 1},
            {30, 0, -30}
        },
        {
            {5700, -1600 - baseYOffset, 0, 470, 0, 0, 3, 3, 1},
            {30, 0, -30}
        },
        {
            {-5700, -1600 - baseYOffset, 0, 470, 0, 0, 3, 3, 1},
            {30, 0, -30}
        },
        {
            {5600, -2200 - baseYOffset, 30, 430, 0, 0, 1, 1, 1},
            {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}
        },
        {
            {-5600, -2200 - baseYOffset, 30, 430, 0, 0, 1, 1, 1},
            {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}
        },
        {
            {3900, -1400 - baseYOffset, 30, 450, 0, 0, 1, 1, 0},
            {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}
        },
        {
            {-3900, -1400 - baseYOffset, 30, 450, 0, 0, 1, 1, 0},
            {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}
        },
        {
            {5600, -1600 - baseYOffset, 30, 470, 0, 0, 1, 1, 1},
            {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}
        },
        {
            {-5600, -1600 - baseYOffset, 30, 470, 0, 0, 1, 1, 1},
            {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}
        },
        {
            {3900, -800 - baseYOffset, 30, 490, 0, 0, 1, 1, 0},
            {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}
        },
        {
            {-3900, -800 - baseYOffset, 30, 490, 0, 0, 1, 1, 0},
            {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}
        },
        {
            {2400, 900 - baseYOffset, 25, 450, 0, 0, 3, 7, 0},
            {50, 25}
        },
        {
            {-2400, 900 - baseYOffset, -25, 450, 0, 0, 3, 7, 0},
            {130, 155}
        },
        {
            {3600, 300 - baseYOffset, 15, 400, 0, 0, 12, 8, 0},
            {-30, 60, 120, 180, 240, 300}
        },
        {
            {-3600, 300 - baseYOffset, -15, 400, 0, 0, 12, 8, 0},
            {-30, 60, 120, 180, 240, 300}
        },
        {
            {0, 0 - baseYOffset, 30, 600, 0, 1, 1, 1, 1},
            {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}
        },
        {
            {0, 0 - baseYOffset, 30, 600, 0, 1, 1, 1, 1},
            {15, 45, 75, 105, 135, 165, 195, 225, 255, 285, 315, 345}
        }
    };

    /**
     * Per-index lists of five-value rows whose third value lies in 0 to 359; an empty array gives
     * that index no rows. Passed to the super constructor until step swaps spriteParts to
     * byteFrameTable.
     */
    private static final int[][][] charFrameTable = {
        {
            {-29, -15, 208, 300, 0},
            {-48, -9, 191, 300, 0},
            {-34, -2, 184, 300, 0},
            {-37, -10, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        {
            {17, -9, 333, 300, 0},
            {7, 7, 46, 300, 0},
            {25, -1, 358, 300, 0},
            {15, 1, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        {
            {-24, -2, 185, 300, 0},
            {-34, 8, 167, 300, 0},
            {-17, 13, 143, 300, 0},
            {-22, 4, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        {
            {38, -15, 339, 300, 0},
            {51, -9, 350, 300, 0},
            {52, -22, 338, 300, 0},
            {47, -18, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        {
            {-5, -18, 255, 300, 0},
            {-12, -7, 211, 300, 0},
            {5, -5, 316, 300, 0},
            {0, -12, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        {
            {-46, -6, 188, 300, 0},
            {-36, 5, 173, 300, 0},
            {-34, -4, 187, 300, 0},
            {-38, -3, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        {
            {30, 0, 0, 300, 0},
            {20, 9, 25, 300, 0},
            {14, 1, 5, 300, 0},
            {21, 2, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        {
            {-21, -14, 214, 300, 0},
            {-34, -5, 189, 300, 0},
            {-34, -16, 206, 300, 0},
            {-28, -11, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        {
            {1, -12, 275, 300, 0},
            {16, -3, 350, 300, 0},
            {-3, -3, 226, 300, 0},
            {9, -11, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        {
            {-9, 0, 180, 300, 0},
            {-23, 13, 151, 300, 0},
            {-22, -1, 183, 300, 0},
            {-15, 2, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        {
            {30, -9, 344, 300, 0},
            {38, -1, 359, 300, 0},
            {44, -13, 344, 300, 0},
            {36, -10, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        {
            {-39, -14, 200, 300, 0},
            {-52, -9, 190, 300, 0},
            {-38, -1, 182, 300, 0},
            {-44, -10, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        {
            {18, 0, 0, 0, 0},
            {28, 11, 0, 0, 0},
            {8, 10, 0, 0, 0},
            {17, 7, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        new int[0][],
        {
            {18, 3, 0, 0, 2},
            {10, -3, 344, 300, 0},
            {28, 4, 9, 300, 0},
            {18, 12, 34, 300, 0}
        },
        new int[0][],
        new int[0][],
        {
            {-15, -17, 0, 0, 2},
            {-10, -17, 240, 300, 0},
            {-25, -10, 202, 300, 0}
        },
        new int[0][],
        new int[0][],
        {
            {-12, 7, 0, 0, 2},
            {-19, 4, 169, 300, 0},
            {-10, 16, 123, 300, 0}
        },
        new int[0][],
        new int[0][],
        {
            {38, -6, 0, 0, 2},
            {35, -12, 342, 300, 0},
            {47, -4, 356, 300, 0}
        },
        new int[0][],
        new int[0][],
        {
            {-47, -14, 0, 0, 2},
            {-44, -18, 203, 300, 0},
            {-59, -8, 188, 300, 0}
        }
    };

    /**
     * Same five-value row layout as charFrameTable; becomes spriteParts when state 5 reaches
     * endTick. Its single twelve-row entry steps the third value around the circle (267, 230, ...
     * 287), each with 900.
     */
    private static final int[][][] byteFrameTable = {
        {
            {-34, -7, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        {
            {22, 2, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        {
            {-13, 3, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        {
            {17, -6, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        {
            {-23, -10, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        {
            {30, -1, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        {
            {-14, 6, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        {
            {-33, -5, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        {
            {7, -9, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        {
            {28, 4, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        {
            {-17, 5, 0, 0, 2}
        },
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        new int[0][],
        {
            {-1, -19, 267, 900, 0},
            {-13, -15, 230, 900, 0},
            {-21, -9, 204, 900, 0},
            {-24, -2, 185, 900, 0},
            {-19, 4, 169, 900, 0},
            {-17, 10, 150, 900, 0},
            {-5, 15, 109, 900, 0},
            {6, 14, 67, 900, 0},
            {16, 6, 21, 900, 0},
            {22, -5, 348, 900, 0},
            {16, -14, 319, 900, 0},
            {6, -20, 287, 900, 0}
        },
        new int[0][],
        new int[0][],
        {
            {4, -5, 309, 300, 2}
        },
        new int[0][],
        new int[0][],
        {
            {-7, 4, 117, 500, 2}
        },
        new int[0][],
        new int[0][],
        {
            {7, 0, 53, 400, 2}
        },
        new int[0][],
        new int[0][],
        {
            {-4, 0, 180, 300, 2}
        },
        new int[0][],
        new int[0][],
        {
            {3, -14, 283, 300, 2}
        },
        new int[0][],
        new int[0][],
        {
            {16, -6, 351, 500, 2}
        },
        new int[0][],
        new int[0][],
        {
            {-16, -6, 193, 500, 2}
        }
    };
    
    /**
     * Turned on when state 2 picks an attack and off at tick 70 (state 3) or 124 (state 4); while
     * it holds, paint draws the four dust frames, at the saved position once escaping.
     */
    private boolean burstActive = false;
    
    /**
     * Set from a random draw when state 1 ends and toggled by adjustSpeed; chooses whether
     * strength is raised or lowered.
     */
    private boolean turning;
    /**
     * Set by tryEscape and never cleared in this class; switches paint to drawing the body at the
     * saved position.
     */
    private boolean escaping = false;
    /**
     * Set when state 5's frameTick equals duration; from then paint no longer draws the body at
     * savedX/savedY.
     */
    private boolean reachedEnd = false;
    /**
     * Position captured at escape; savedY grows by 30 per step in state 5 while the top image
     * keeps following posX/posY.
     */
    private int savedX;
    private int savedY;

    /**
     * Scales strength by screen width: 240 gives 110% (1000 becomes 1100), widths below 176 give
     * 80% (1000 becomes 800); every path ends in frame set 1.
     */
    public BossLevel(int x, int y, int angle) {
        super(x, 2, 100000, y, angle, 90, 200, 114, 46, 90, 109, 80, 270000, bodyPoints, spawnConfigs, charFrameTable,true,false);
        
        if (Limits.screenWidth == 240) {
            this.strength = this.strength * 110 / 100;
            if (! RotatingSprite.debugFlag) {
                this.setFrameSet(1);
                return;
            }
        }
        if (Limits.screenWidth < 176){
            this.strength = this.strength * 80 / 100;
        }
        this.setFrameSet(1);
    }

    @Override
    public void paint(Graphics g) {
        // Before escape, both images sit at the live position, the top one 700 above the body,
        // with frame stunTimer / 3 so the frame advances once per three units of stunTimer;
        // without burstActive nothing more is drawn.
        if (! escaping) {
            Game.drawFrame(g, Game.bossTopImage, posX, posY - 700, 3, 0, stunTimer / 3, 84, 41);
            Game.drawFrame(g, Game.bossBodyImage, posX, posY, 3, 0, stunTimer / 3, 114, 46);
            if (! burstActive) {
                return;
            }
            drawDust(g, posX, posY, stunTimer / 3);
            if (! RotatingSprite.debugFlag) {
                return;
            }
        }
        // Escape drawing: the top still follows posX/posY, the body is drawn at the saved copy
        // with frame 0 until reachedEnd, and parts are drawn only in state 5. With debugFlag set,
        // the pre-escape drawing above continues into this block too.
        Game.drawFrame(g, Game.bossTopImage, posX, posY - 700, 3, 0, stunTimer / 3, 84, 41);
        if (! reachedEnd) {
            Game.drawFrame(g, Game.bossBodyImage, savedX, savedY, 3, 0, 0, 114, 46);
            if (burstActive) {
                drawDust(g, savedX, savedY, 0);
            }
        }
        if (frameSet == 5) {
            drawParts(g, savedX, savedY);
        }
    }
    
    /**
     * Advances the state machine once per call. Each branch usually breaks after acting, but with
     * RotatingSprite.debugFlag set the "if (! debug) break" guards do not break, so control runs
     * on into the next check and, at a case end, into the next case.
     */
    @Override
    public void step() {
        final boolean debug = RotatingSprite.debugFlag;
        
        switch(frameSet){
            case 1:
                // State 1: strength drops by 2 per step, so 300 reaches zero after 150 steps; it
                // is then clamped to 0, angle is reset and state 2 begins.
                strength-=2;
                if(strength <=0){
                    strength = 0;
                    this.setFrameSet(2);
                    angle=0;
                    // turning starts true only when randomInt returns 0; otherwise adjustSpeed
                    // begins by lowering strength.
                    if(MathUtil.randomInt(Game.random)==0){
                        turning = true;
                        if (! debug) {
                            break;
                        }
                    }
                    turning = false;
                    if (! debug) {
                        break;
                    }
                }else{
                    break;
                }
            case 2:
                // Escape is checked only at the top of states 2, 3 and 4, before any other work
                // that step.
                if (tryEscape()) {
                    return;
                }
                adjustSpeed(50);
                
                // Ticks 0, 20, ..., 120 each emit four parts at mirrored offsets below the body:
                // seven bursts, 28 parts in all.
                if(frameTick%20==0 && frameTick <=120){
                    Sprite.drawPart(this.posX+3000, this.posY+1200, this.getScreenPos(+3000, +1200), 600, 0, 1);
                    Sprite.drawPart(this.posX-3000, this.posY+1200, this.getScreenPos(-3000, +1200), 600, 0, 1);
                    Sprite.drawPart(this.posX+3500, this.posY+1100, this.getScreenPos(+3500, +1100), 600, 0, 1);
                    Sprite.drawPart(this.posX-3500, this.posY+1100, this.getScreenPos(-3500, +1100), 600, 0, 1);
                    if (! debug) {
                        break;
                    }
                }
               
                if(frameTick<=160){
                    break;
                }
                // After tick 160, the parity of a random draw picks state 3 or 4, and dust is
                // switched on.
                if(MathUtil.randomInt(Game.random)%2==0){
                    setFrameSet(3);
                    if (debug) {
                        setFrameSet(4);
                    }
                }else{
                    setFrameSet(4);
                }
                burstActive = true;
                if (! debug) {
                    break;
                }
            case 3:
                if (tryEscape()) {
                    return;
                }
                adjustSpeed(10);
                // State 3 starts tracks 0 and 1 at tick 10 and tracks 2 and 3 at tick 35, the four
                // rows aimed at 30, 0 and -30; dust stops at 70 and state 2 resumes at 100.
                if(frameTick==10){
                    tryStartTrack(0);
                    tryStartTrack(1);
                    if (! debug) {
                        break;
                    }
                }
                if(frameTick==35){
                    tryStartTrack(2);
                    tryStartTrack(3);
                    if (! debug) {
                        break;
                    }
                }
                if(frameTick==70){
                    burstActive = false;
                    if (! debug) {
                        break;
                    }
                }
                if(frameTick!=100){
                    break;
                }
                setFrameSet(2);
                if (! debug) {
                    break;
                }
            case 4:
                if (tryEscape()) {
                    return;
                }
                adjustSpeed(10);
                // Track 4 starts at tick 0 and the step breaks before the next test, so the modulo
                // branch fires at ticks 13 to 91: 13/13+4 = 5 up to 91/13+4 = 11. Each of tracks 4
                // to 11 starts once.
                if(frameTick ==0){
                    tryStartTrack(4);
                    if (! debug) {
                        break;
                    }
                }
                if(frameTick < 104 && frameTick%13 ==0){
                    tryStartTrack((frameTick / 13) + 4);
                    if (! debug) {
                        break;
                    }
                }
                // Dust stops at tick 124 and state 2 resumes at 144.
                if(frameTick ==124){
                    burstActive = false;
                    if (! debug) {
                        break;
                    }
                }
                if(frameTick !=144){
                    break;
                }
                setFrameSet(2);
                if (! debug) {
                    break;
                }
            case 5:
                // Reached only through tryEscape. At tick 0 the bounds switch to hullBottomPoints
                // with damping 84 and 41, the same size paint uses for the top image.
                adjustSpeed(30);
                elapsed++;
                
                if (frameTick == 0) {
                    frameBounds = hullBottomPoints;
                    dampingY = 84;
                    dampingX = 41;
                    
                    if (! debug) {
                        break;
                    }
                }
                // The saved body copy moves 30 per step until duration; a duration of 84 would add
                // 2520 to savedY.
                if (frameTick < duration) {
                    savedY += 30;
                    
                    if (! debug) {
                        break;
                    }
                }
                if (frameTick == duration) {
                    reachedEnd = true;
                    
                    if (! debug) {
                        break;
                    }
                }
                // At endTick the sprite enters state 6, resets elapsed, swaps its part table to
                // byteFrameTable and sets duration 84 and endTick 120.
                if (frameTick != endTick) {
                    break;
                }
                
                setFrameSet(6);
                elapsed = 0;
                spriteParts = byteFrameTable;
                duration = 84;
                endTick = 120;
                
                if (! debug) {
                    break;
                }
            case 6:
                adjustSpeed(60);
                
                // State 6 starts tracks 14 and 15 at tick 20 and hands over to state 7 once
                // frameTick reaches 150.
                if (frameTick == 20) {
                    tryStartTrack(14);
                    tryStartTrack(15);
                    
                    if (! debug) {
                        break;
                    }
                }
                if (frameTick < 150) {
                    break;
                }
                
                setFrameSet(7);
                
                if (! debug) {
                    break;
                }
            case 7:
                adjustSpeed(60);
                
                // State 7 fires the aimed pair 12 and 13 at tick 0 and the full rings 16 and 17 at
                // ticks 40 and 55, then returns to state 6 at 120, so in step the two states
                // alternate from here on.
                if (frameTick == 0) {
                    tryStartTrack(12);
                    tryStartTrack(13);
                    
                    if (! debug) {
                        break;
                    }
                }
                if (frameTick == 40) {
                    tryStartTrack(16);
                    
                    if (! debug) {
                        break;
                    }
                }
                if (frameTick == 55) {
                    tryStartTrack(17);
                    
                    if (! debug) {
                        break;
                    }
                }
                if (frameTick != 120) {
                    break;
                }
                
                setFrameSet(6);
                break;
        }
    }

    /**
     * Enters state 5 once life is below 150000 (149999 triggers, 150000 does not), copies
     * posX/posY for paint and calls resetTracks; returning true makes the calling state skip the
     * rest of that step.
     */
    private boolean tryEscape() {
        if (life < 150000) {
            setFrameSet(5);
            escaping = true;
            savedX = posX;
            savedY = posY;
            resetTracks();
            
            return true;
        }
        return false;
    }

    /**
     * Four dust frames, with sixth argument 0 to 3, drawn at fixed offsets around the given point
     * and all using phase as the frame index; the offsets are not mirror images (-4900 against
     * +4100).
     */
    private void drawDust(Graphics g, int x, int y, int phase) {
        Game.drawFrame(g, Game.dustImage, x - 4900, y - 2500, 20, 0, phase, 8, 16);
        Game.drawFrame(g, Game.dustImage, x - 3500, y - 2100, 20, 1, phase, 8, 16);
        Game.drawFrame(g, Game.dustImage, x + 2700, y - 2100, 20, 2, phase, 8, 16);
        Game.drawFrame(g, Game.dustImage, x + 4100, y - 2500, 20, 3, phase, 8, 16);
    }
    
    /**
     * Changes strength once per call: while turning it rises by 4 if negative, otherwise by 1;
     * when not turning it falls by 4 if positive, otherwise by 1. Comparing posX with a band of
     * plus or minus padding around half of fieldWidth, scaled by 100, flips turning.
     */
    private void adjustSpeed(int base) {
        final boolean debug = RotatingSprite.debugFlag;
        
        // padding grows with base and screen width; base 50 on a 240-wide screen gives 50/3 = 16,
        // then 16*240/176 = 21, so the band is (fieldWidth/2 ± 21)*100.
        final int padding = base / 3 * Limits.screenWidth / 176;
        // While turning and not yet past the upper edge, the call ends after raising strength;
        // crossing that edge clears turning and also returns.
        if(turning){
            if(strength<0){
                strength+=4;
                if (debug) strength++;
            }else{
                strength++;
            }
            if(posX>(Limits.fieldWidth / 2 + padding) * 100){
                turning = false;
                
                if (! debug) {
                    return;
                }
            }else{
                return;
            }
        }
       
        if(strength>0){
            strength-=4;
            if (debug) strength--;
        }else{
            strength--;
        }
        // Dropping below the lower edge sets turning, so the next call raises strength.
        if(posX<(Limits.fieldWidth / 2 - padding) * 100){
            turning = true;
        } 
    }
    
}
