/*
 * Drives one boss enemy through a tick-driven state machine and draws it to match. update() walks
 * states 1 to 7 with switch fall-through: state 1 counts health down to zero, states 2 to 4
 * alternate bullet volleys with minion waves while swaying through advanceCounter, and tryRetreat
 * jumps to state 5 once distance drops below 225000. From then on paint splits the sprite, with
 * the head at the live position and the body falling from savedX/savedY, and states 6 and 7
 * alternate their own waves. paint reads the fields update writes (retreating, finished,
 * thrusting, state) to choose steady, blinking or split drawing. Both read GameFlags.flag once per
 * call; when it is zero a branch returns after its step, otherwise control runs on into later
 * steps.
 */
package com.calvora.game.enemy;

import com.calvora.game.GameConfig;
import com.calvora.game.GameScreen;
import com.calvora.utility.MathUtil;
import javax.microedition.lcdui.Graphics;

/**
 * x is kept on a scale 100 times that of GameConfig.centerX, since advanceCounter multiplies by
 * 100 before comparing, so offsets such as 700 or 4900 below shift by 7 and 49 of those units.
 */
public class Boss extends Enemy {
    /**
     * Subtracted from the second value of every attackPatterns row; e.g. a screen narrower than
     * 176 with difficulty 100 gives 2000, turning -800 into -2800, while screens 176 or wider keep
     * the rows unchanged.
     */
    private static final int yOffset = (GameConfig.screenWidth < 176) ? ((GameConfig.difficulty <= 116) ? 2000 : 1000) : 0;
    private static final int[][] hitboxOffsets = new int[][]{new int[]{-1, -26}, new int[]{-28, -19}, new int[]{-66, -25}, new int[]{-69, -13}, new int[]{-58, 2}, new int[]{0, 30}, new int[]{54, 4}, new int[]{69, -13}, new int[]{66, -25}, new int[]{31, -20}};
    /**
     * Passed to the Enemy constructor as the point set used before the retreat; state 5 swaps
     * currentOffsets to frameOffsets.
     */
    private static final int[][] collisionPoints = new int[][]{new int[]{0, -20}, new int[]{-5, -24}, new int[]{-21, -17}, new int[]{-53, -21}, new int[]{-55, -7}, new int[]{0, 24}, new int[]{52, -4}, new int[]{53, -20}, new int[]{18, -18}, new int[]{5, -24}};
    private static final int[][] bodyPoints = new int[][]{new int[]{0, -28}, new int[]{-23, -22}, new int[]{-52, -24}, new int[]{-51, -12}, new int[]{-40, 1}, new int[]{-12, 7}, new int[]{0, 18}, new int[]{15, 7}, new int[]{38, 1}, new int[]{49, -9}, new int[]{51, -23}, new int[]{23, -22}};
    /**
     * Installed as currentOffsets on the first tick of state 5, when width and height shrink to
     * the head's 84 by 41.
     */
    private static final int[][] frameOffsets = new int[][]{new int[]{0, -24}, new int[]{-5, -27}, new int[]{-19, -19}, new int[]{-42, -21}, new int[]{-41, -11}, new int[]{-27, 0}, new int[]{-10, 4}, new int[]{1, 12}, new int[]{12, 2}, new int[]{26, 0}, new int[]{41, -11}, new int[]{41, -21}, new int[]{18, -20}, new int[]{5, -27}};
    /**
     * Each row pairs nine values with a list of angles in degrees; spawnMinion indices used across
     * states 3, 4, 6 and 7 run from 0 to 17, matching the 18 rows. Rows come in mirrored pairs
     * with the first value negated, and the last two rows share a centre with their 12 angles
     * shifted by 15 degrees.
     */
    private static final int[][][] attackPatterns = new int[][][]{new int[][]{new int[]{3800, -800 - Boss.yOffset, 0, 450, 0, 0, 3, 2, 1}, new int[]{30, 0, -30}}, new int[][]{new int[]{-3800, -800 - Boss.yOffset, 0, 450, 0, 0, 3, 2, 1}, new int[]{30, 0, -30}}, new int[][]{new int[]{5700, -1600 - Boss.yOffset, 0, 470, 0, 0, 3, 3, 1}, new int[]{30, 0, -30}}, new int[][]{new int[]{-5700, -1600 - Boss.yOffset, 0, 470, 0, 0, 3, 3, 1}, new int[]{30, 0, -30}}, new int[][]{new int[]{5600, -2200 - Boss.yOffset, 30, 430, 0, 0, 1, 1, 1}, new int[]{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}}, new int[][]{new int[]{-5600, -2200 - Boss.yOffset, 30, 430, 0, 0, 1, 1, 1}, new int[]{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}}, new int[][]{new int[]{3900, -1400 - Boss.yOffset, 30, 450, 0, 0, 1, 1, 0}, new int[]{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}}, new int[][]{new int[]{-3900, -1400 - Boss.yOffset, 30, 450, 0, 0, 1, 1, 0}, new int[]{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}}, new int[][]{new int[]{5600, -1600 - Boss.yOffset, 30, 470, 0, 0, 1, 1, 1}, new int[]{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}}, new int[][]{new int[]{-5600, -1600 - Boss.yOffset, 30, 470, 0, 0, 1, 1, 1}, new int[]{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}}, new int[][]{new int[]{3900, -800 - Boss.yOffset, 30, 490, 0, 0, 1, 1, 0}, new int[]{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}}, new int[][]{new int[]{-3900, -800 - Boss.yOffset, 30, 490, 0, 0, 1, 1, 0}, new int[]{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}}, new int[][]{new int[]{2400, 900 - Boss.yOffset, 25, 450, 0, 0, 3, 7, 0}, new int[]{50, 25}}, new int[][]{new int[]{-2400, 900 - Boss.yOffset, -25, 450, 0, 0, 3, 7, 0}, new int[]{130, 155}}, new int[][]{new int[]{3600, 300 - Boss.yOffset, 15, 400, 0, 0, 12, 8, 0}, new int[]{-30, 60, 120, 180, 240, 300}}, new int[][]{new int[]{-3600, 300 - Boss.yOffset, -15, 400, 0, 0, 12, 8, 0}, new int[]{-30, 60, 120, 180, 240, 300}}, new int[][]{new int[]{0, 0 - Boss.yOffset, 30, 600, 0, 1, 1, 1, 1}, new int[]{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}}, new int[][]{new int[]{0, 0 - Boss.yOffset, 30, 600, 0, 1, 1, 1, 1}, new int[]{15, 45, 75, 105, 135, 165, 195, 225, 255, 285, 315, 345}}};
    /**
     * Handed to the Enemy constructor; most entries are empty arrays, and each filled entry holds
     * rows of five ints.
     */
    private static final int[][][] frameData = new int[][][]{new int[][]{new int[]{-29, -15, 208, 300, 0}, new int[]{-48, -9, 191, 300, 0}, new int[]{-34, -2, 184, 300, 0}, new int[]{-37, -10, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{17, -9, 333, 300, 0}, new int[]{7, 7, 46, 300, 0}, new int[]{25, -1, 358, 300, 0}, new int[]{15, 1, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{-24, -2, 185, 300, 0}, new int[]{-34, 8, 167, 300, 0}, new int[]{-17, 13, 143, 300, 0}, new int[]{-22, 4, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{38, -15, 339, 300, 0}, new int[]{51, -9, 350, 300, 0}, new int[]{52, -22, 338, 300, 0}, new int[]{47, -18, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{-5, -18, 255, 300, 0}, new int[]{-12, -7, 211, 300, 0}, new int[]{5, -5, 316, 300, 0}, new int[]{0, -12, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{-46, -6, 188, 300, 0}, new int[]{-36, 5, 173, 300, 0}, new int[]{-34, -4, 187, 300, 0}, new int[]{-38, -3, 0, 0, 2}}, new int[0][], new int[0][], new int[][]{new int[]{30, 0, 0, 300, 0}, new int[]{20, 9, 25, 300, 0}, new int[]{14, 1, 5, 300, 0}, new int[]{21, 2, 0, 0, 2}}, new int[0][], new int[0][], new int[][]{new int[]{-21, -14, 214, 300, 0}, new int[]{-34, -5, 189, 300, 0}, new int[]{-34, -16, 206, 300, 0}, new int[]{-28, -11, 0, 0, 2}}, new int[0][], new int[0][], new int[][]{new int[]{1, -12, 275, 300, 0}, new int[]{16, -3, 350, 300, 0}, new int[]{-3, -3, 226, 300, 0}, new int[]{9, -11, 0, 0, 2}}, new int[0][], new int[0][], new int[][]{new int[]{-9, 0, 180, 300, 0}, new int[]{-23, 13, 151, 300, 0}, new int[]{-22, -1, 183, 300, 0}, new int[]{-15, 2, 0, 0, 2}}, new int[0][], new int[0][], new int[][]{new int[]{30, -9, 344, 300, 0}, new int[]{38, -1, 359, 300, 0}, new int[]{44, -13, 344, 300, 0}, new int[]{36, -10, 0, 0, 2}}, new int[0][], new int[0][], new int[][]{new int[]{-39, -14, 200, 300, 0}, new int[]{-52, -9, 190, 300, 0}, new int[]{-38, -1, 182, 300, 0}, new int[]{-44, -10, 0, 0, 2}}, new int[0][], new int[0][], new int[][]{new int[]{18, 0, 0, 0, 0}, new int[]{28, 11, 0, 0, 0}, new int[]{8, 10, 0, 0, 0}, new int[]{17, 7, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[][]{new int[]{18, 3, 0, 0, 2}, new int[]{10, -3, 344, 300, 0}, new int[]{28, 4, 9, 300, 0}, new int[]{18, 12, 34, 300, 0}}, new int[0][], new int[0][], new int[][]{new int[]{-15, -17, 0, 0, 2}, new int[]{-10, -17, 240, 300, 0}, new int[]{-25, -10, 202, 300, 0}}, new int[0][], new int[0][], new int[][]{new int[]{-12, 7, 0, 0, 2}, new int[]{-19, 4, 169, 300, 0}, new int[]{-10, 16, 123, 300, 0}}, new int[0][], new int[0][], new int[][]{new int[]{38, -6, 0, 0, 2}, new int[]{35, -12, 342, 300, 0}, new int[]{47, -4, 356, 300, 0}}, new int[0][], new int[0][], new int[][]{new int[]{-47, -14, 0, 0, 2}, new int[]{-44, -18, 203, 300, 0}, new int[]{-59, -8, 188, 300, 0}}};
    /**
     * Installed as this.animation when state 5 hands over to state 6.
     */
    private static final int[][][] animationData = new int[][][]{new int[][]{new int[]{-34, -7, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{22, 2, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{-13, 3, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{17, -6, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{-23, -10, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{30, -1, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{-14, 6, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{-33, -5, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{7, -9, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{28, 4, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{-17, 5, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{-1, -19, 267, 900, 0}, new int[]{-13, -15, 230, 900, 0}, new int[]{-21, -9, 204, 900, 0}, new int[]{-24, -2, 185, 900, 0}, new int[]{-19, 4, 169, 900, 0}, new int[]{-17, 10, 150, 900, 0}, new int[]{-5, 15, 109, 900, 0}, new int[]{6, 14, 67, 900, 0}, new int[]{16, 6, 21, 900, 0}, new int[]{22, -5, 348, 900, 0}, new int[]{16, -14, 319, 900, 0}, new int[]{6, -20, 287, 900, 0}}, new int[0][], new int[0][], new int[][]{new int[]{4, -5, 309, 300, 2}}, new int[0][], new int[0][], new int[][]{new int[]{-7, 4, 117, 500, 2}}, new int[0][], new int[0][], new int[][]{new int[]{7, 0, 53, 400, 2}}, new int[0][], new int[0][], new int[][]{new int[]{-4, 0, 180, 300, 2}}, new int[0][], new int[0][], new int[][]{new int[]{3, -14, 283, 300, 2}}, new int[0][], new int[0][], new int[][]{new int[]{16, -6, 351, 500, 2}}, new int[0][], new int[0][], new int[][]{new int[]{-16, -6, 193, 500, 2}}};

    /**
     * True while a minion wave runs: set on entering state 3 or 4 and cleared at stateTimer 70 or
     * 124, it makes paint add the four thruster sprites.
     */
    private boolean thrusting = false;
    /**
     * Chooses the sway direction in advanceCounter: while true health is raised, otherwise
     * lowered; seeded at random when state 1 ends.
     */
    private boolean drifting;
    /**
     * Set once by tryRetreat and never cleared, it switches paint from the whole sprite to a
     * separate head and body.
     */
    private boolean retreating = false;
    /**
     * Set when the falling body reaches phaseEnd in state 5; paint then stops drawing the body.
     */
    private boolean finished = false;
    /**
     * Position captured at the moment of retreat; the body is drawn here and savedY grows by 30
     * per tick until phaseEnd.
     */
    private int savedX;
    private int savedY;

    /**
     * Before the retreat the whole boss is drawn: steady above distance 285000, blinking between
     * 225000 and 285000, where frame 2 alternates with the animated frame. After it, the head and
     * the falling body are drawn on their own, and state 5 adds an overlay at the body.
     */
    @Override
    public void paint(Graphics g) {
        final int c_flag = GameFlags.flag;
        if (!this.retreating) {
            // The test reads distance above 285000; below that the blink branch takes over, and
            // below 225000 tryRetreat has already switched to the split drawing.
            if (this.distance - 225000 > 60000) {
                GameScreen.drawImage(g, GameScreen.headImage, this.x, this.y - 700, 3, 0, this.frame / 3, 84, 41);
                GameScreen.drawImage(g, GameScreen.bodyImage, this.x, this.y, 3, 0, this.frame / 3, 114, 46);
                if (this.thrusting) {
                    drawThrusters(g, this.x, this.y, this.frame / 3);
                    if ((c_flag == 0)) return;
                } else { return; }
            }
            // The first half of each 2 * blinkPeriod ticks shows the animated frame; e.g.
            // blinkPeriod 4 shows it on ticks 0 to 3 and falls to frame 2 on ticks 4 to 7.
            if ((GameScreen.getTick() % (2 * this.blinkPeriod)) / this.blinkPeriod == 0) {
                GameScreen.drawImage(g, GameScreen.headImage, this.x, this.y - 700, 3, 0, this.frame / 3, 84, 41);
                GameScreen.drawImage(g, GameScreen.bodyImage, this.x, this.y, 3, 0, this.frame / 3, 114, 46);
                if (this.thrusting) {
                    drawThrusters(g, this.x, this.y, this.frame / 3);
                    if ((c_flag == 0)) return;
                } else { return; }
            }
            // Frame 2 is the alternate image used for the off half of the blink.
            GameScreen.drawImage(g, GameScreen.headImage, this.x, this.y - 700, 3, 0, 2, 84, 41);
            GameScreen.drawImage(g, GameScreen.bodyImage, this.x, this.y, 3, 0, 2, 114, 46);
            if (this.thrusting) {
                drawThrusters(g, this.x, this.y, 2);
                if ((c_flag == 0)) return;
            } else { return; }
        }
        // The detached head stays at the current position, the body falls from the saved one
        headDrawn: {
            // The head stays steady while distance exceeds 75000 and blinks below it, using the
            // same tick formula as before the retreat.
            if (this.distance > 75000) {
                GameScreen.drawImage(g, GameScreen.headImage, this.x, this.y - 700, 3, 0, this.frame / 3, 84, 41);
                if ((c_flag == 0)) break headDrawn;
            }
            if ((GameScreen.getTick() % (2 * this.blinkPeriod)) / this.blinkPeriod == 0) {
                GameScreen.drawImage(g, GameScreen.headImage, this.x, this.y - 700, 3, 0, this.frame / 3, 84, 41);
                if ((c_flag != 0)) {
                    GameScreen.drawImage(g, GameScreen.headImage, this.x, this.y - 700, 3, 0, 2, 84, 41);
                }
            } else {
                GameScreen.drawImage(g, GameScreen.headImage, this.x, this.y - 700, 3, 0, 2, 84, 41);
            }
        }
        // Once finished is set the body is no longer drawn, leaving only the head.
        if (!this.finished) {
            bodyDrawn: {
                if ((GameScreen.getTick() % (2 * this.blinkPeriod)) / this.blinkPeriod == 0) {
                    // The body uses frame 0 during the on half of the blink and frame 2 otherwise,
                    // never the animated frame.
                    GameScreen.drawImage(g, GameScreen.bodyImage, this.savedX, this.savedY, 3, 0, 0, 114, 46);
                    if (!this.thrusting) break bodyDrawn;
                    drawThrusters(g, this.savedX, this.savedY, 0);
                    if ((c_flag == 0)) break bodyDrawn;
                }
                GameScreen.drawImage(g, GameScreen.bodyImage, this.savedX, this.savedY, 3, 0, 2, 114, 46);
                if (this.thrusting) {
                    drawThrusters(g, this.savedX, this.savedY, 2);
                }
            }
        }
        if (this.state == 5) {
            drawOverlay(g, this.savedX, this.savedY);
        }
    }

    /**
     * Starts in state 1 after scaling health by screen width: 240 gives 110 percent and widths
     * under 176 give 80 percent, e.g. a health of 1000 becomes 1100 or 800.
     */
    public Boss(int angle, int x, int y) {
        super(angle, 2, 100000, x, y, 90, 200, 114, 46, 90, 109, 80, 405000, collisionPoints, attackPatterns, frameData, true, false);
        if (GameConfig.screenWidth == 240) {
            this.health = (this.health * 110) / 100;
            // With the flag at zero the 240 case returns here; the under-176 test would fail for
            // 240 anyway, so the end state is the same.
            if ((GameFlags.flag == 0)) {
                setState(1);
                return;
            }
        }
        if (GameConfig.screenWidth < 176) {
            this.health = (this.health * 80) / 100;
        }
        setState(1);
    }

    /**
     * Checked at the top of states 2 to 4 each tick; below 225000 it enters state 5, freezes the
     * body's position and returns true so the caller skips the rest of its state.
     */
    private boolean tryRetreat() {
        if (this.distance < 225000) {
            setState(5);
            this.retreating = true;
            this.savedX = this.x;
            this.savedY = this.y;
            onRetreat();
            return true;
        }
        return false;
    }

    /**
     * Draws four thruster columns (indices 0 to 3) at fixed offsets from the given centre, all
     * sharing the frame f, so the body's thrusters follow whichever position paint passes.
     */
    private void drawThrusters(Graphics g, int cx, int cy, int f) {
        GameScreen.drawImage(g, GameScreen.thrusterImage, cx - 4900, cy - 2500, 20, 0, f, 8, 16);
        GameScreen.drawImage(g, GameScreen.thrusterImage, cx - 3500, cy - 2100, 20, 1, f, 8, 16);
        GameScreen.drawImage(g, GameScreen.thrusterImage, cx + 2700, cy - 2100, 20, 2, f, 8, 16);
        GameScreen.drawImage(g, GameScreen.thrusterImage, cx + 4100, cy - 2500, 20, 3, f, 8, 16);
    }

    /**
     * One tick of behaviour; states fall through into the next case whenever the flag is nonzero,
     * so several states can run in the same tick.
     */
    @Override
    public void update() {
        final int c_flag = GameFlags.flag;
        switch (this.state) {
        case 1:
            // State 1 acts as a countdown: health drops by 2 per tick, e.g. 1000 reaches zero
            // after 500 ticks.
            this.health -= 2;
            if (this.health <= 0) {
                this.health = 0;
                // Zero velocityX is set here so movement from then on comes from advanceCounter's
                // sway.
                setState(2);
                this.velocityX = 0;
                // randomInt returning 0 starts the sway drifting; any other value starts it
                // falling back.
                if (MathUtil.randomInt(GameScreen.randomSeed) == 0) {
                    this.drifting = true;
                    if ((c_flag == 0)) return;
                }
                this.drifting = false;
                if ((c_flag == 0)) return;
            } else { return; }
        case 2:
            if (tryRetreat()) {
                return;
            }
            advanceCounter(50);
            // Fires on ticks 0, 20, ..., 120, seven volleys, each of four bullets from mirrored
            // points aimed by angleTo with the same offsets.
            if (this.stateTimer % 20 == 0 && this.stateTimer <= 120) {
                Enemy.spawnBullet(this.x + 3000, this.y + 1200, angleTo(3000, 1200), 600, 0, 1);
                Enemy.spawnBullet(this.x - 3000, this.y + 1200, angleTo(-3000, 1200), 600, 0, 1);
                Enemy.spawnBullet(this.x + 3500, this.y + 1100, angleTo(3500, 1100), 600, 0, 1);
                Enemy.spawnBullet(this.x - 3500, this.y + 1100, angleTo(-3500, 1100), 600, 0, 1);
                if ((c_flag == 0)) return;
            }
            // Volleys stop at 120 but the choice of wave waits until stateTimer passes 160.
            if (this.stateTimer <= 160) {
                return;
            }
            // With the flag at zero an even random value picks the timed wave of state 3 and an
            // odd one the fan of state 4; both turn the thrusters on.
            if (MathUtil.randomInt(GameScreen.randomSeed) % 2 == 0) {
                setState(3);
                if ((c_flag == 0)) {
                    this.thrusting = true;
                    if ((c_flag == 0)) return;
                } else {
                    setState(4);
                    this.thrusting = true;
                    if ((c_flag == 0)) return;
                }
            } else {
                setState(4);
                this.thrusting = true;
                if ((c_flag == 0)) return;
            }
        // Spawns rows 0 and 1 at tick 10 and rows 2 and 3 at tick 35, mirrored left and right
        // pairs, then returns to state 2 at tick 100.
        case 3:
            if (tryRetreat()) {
                return;
            }
            advanceCounter(10);
            if (this.stateTimer == 10) {
                spawnMinion(0);
                spawnMinion(1);
                if ((c_flag == 0)) return;
            }
            if (this.stateTimer == 35) {
                spawnMinion(2);
                spawnMinion(3);
                if ((c_flag == 0)) return;
            }
            // Thrusters turn off 30 ticks before the state ends.
            if (this.stateTimer == 70) {
                this.thrusting = false;
                if ((c_flag == 0)) return;
            }
            if (this.stateTimer == 100) {
                setState(2);
                if ((c_flag == 0)) return;
            } else { return; }
        // Spawns rows 4 to 11 one per 13 ticks, then turns thrusters off at 124 and returns to
        // state 2 at 144.
        case 4:
            if (tryRetreat()) {
                return;
            }
            advanceCounter(10);
            // Tick 0 spawns row 4 and returns, so with the flag at zero the test below does not
            // spawn row 4 a second time.
            if (this.stateTimer == 0) {
                spawnMinion(4);
                if ((c_flag == 0)) return;
            }
            // For ticks 13, 26, ..., 91 the index is stateTimer / 13 + 4, e.g. 39 gives row 7, and
            // 91 gives the last, row 11.
            if (this.stateTimer < 104 && this.stateTimer % 13 == 0) {
                spawnMinion((this.stateTimer / 13) + 4);
                if ((c_flag == 0)) return;
            }
            if (this.stateTimer == 124) {
                this.thrusting = false;
                if ((c_flag == 0)) return;
            }
            if (this.stateTimer == 144) {
                setState(2);
                if ((c_flag == 0)) return;
            } else { return; }
        // The retreat phase: the body falls from savedY while the head keeps moving, then at
        // nextPhaseEnd control moves to state 6.
        case 5:
            advanceCounter(30);
            this.phaseTick++;
            if (this.stateTimer == 0) {
                // From here collision uses the head's offsets and size instead of the whole
                // body's.
                this.currentOffsets = frameOffsets;
                this.width = 84;
                this.height = 41;
                if ((c_flag == 0)) return;
            }
            // Before phaseEnd the body falls 30 units per tick; at phaseEnd it is hidden by
            // finished.
            if (this.stateTimer < this.phaseEnd) {
                this.savedY += 30;
                if ((c_flag == 0)) return;
            }
            if (this.stateTimer == this.phaseEnd) {
                this.finished = true;
                if ((c_flag == 0)) return;
            }
            // Resets phaseTick and sets phaseEnd 84 and nextPhaseEnd 120 for the next phase,
            // replacing the values state 5 used.
            if (this.stateTimer == this.nextPhaseEnd) {
                setState(6);
                this.phaseTick = 0;
                this.animation = animationData;
                this.phaseEnd = 84;
                this.nextPhaseEnd = 120;
                if ((c_flag == 0)) return;
            } else { return; }
        // Spawns rows 14 and 15 at tick 20, then passes to state 7 once stateTimer reaches 150.
        case 6:
            advanceCounter(60);
            if (this.stateTimer == 20) {
                spawnMinion(14);
                spawnMinion(15);
                if ((c_flag == 0)) return;
            }
            if (this.stateTimer < 150) {
                return;
            }
            setState(7);
            if ((c_flag == 0)) return;
        // Spawns rows 12 and 13 at once, then the two centred rings 16 and 17 at ticks 40 and 55,
        // and hands back to state 6 at 120, so states 6 and 7 keep alternating.
        case 7:
            advanceCounter(60);
            if (this.stateTimer == 0) {
                spawnMinion(12);
                spawnMinion(13);
                if ((c_flag == 0)) return;
            }
            if (this.stateTimer == 40) {
                spawnMinion(16);
                if ((c_flag == 0)) return;
            }
            if (this.stateTimer == 55) {
                spawnMinion(17);
                if ((c_flag == 0)) return;
            }
            if (this.stateTimer == 120) { setState(6); return; }
        }
    }

    // Sways sideways, reversing once x leaves the band around the screen middle
    private void advanceCounter(int speed) {
        // Read once so the whole sway step uses one flag value.
        final int c_flag = GameFlags.flag;
        // Scales the band half-width to the screen; e.g. speed 50 becomes 16 on a 176-wide screen
        // and 16 * 240 / 176 = 21 on a 240-wide one.
        speed = ((speed / 3) * GameConfig.screenWidth) / 176;
        // While drifting health rises, by 4 per tick when negative so it recovers quickly, and by
        // 1 once at zero or above.
        if (this.drifting) {
            if (this.health < 0) {
                this.health += 4;
                if ((c_flag != 0)) {
                    this.health++;
                }
            } else {
                this.health++;
            }
            // Drifting continues until x passes (centerX / 2 + speed) * 100; the lower bound below
            // is offset the other way, so the direction does not flip every tick near the middle.
            if (this.x <= (GameConfig.centerX / 2 + speed) * 100) {
                return;
            }
            this.drifting = false;
            if ((c_flag == 0)) return;
        }
        // The mirror of the drifting branch: health falls by 4 while positive and by 1 at zero or
        // below.
        if (this.health > 0) {
            this.health -= 4;
            if ((c_flag != 0)) {
                this.health--;
            }
        } else {
            this.health--;
        }
        // Drifting resumes only when x drops under (centerX / 2 - speed) * 100, e.g. with centerX
        // / 2 of 60 and speed 16 it stops above 7600 and restarts below 4400.
        if (this.x < (GameConfig.centerX / 2 - speed) * 100) {
            this.drifting = true;
        }
    }
}
