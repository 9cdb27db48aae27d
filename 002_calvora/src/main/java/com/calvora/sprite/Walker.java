/*
 * Moves a walking enemy through a state machine in onStep. It slows to a stop while turning, then
 * squares up to the player. Kind 1 then fires one aimed shot and leaves through state 6 or 7. Kind
 * 2 makes up to two sideways passes, each opened by a shot, before leaving through state 6.
 * turnTowardPlayer turns baseAngle, which also picks the drawn body and the hitbox set from the
 * matching 13-entry tables. Each state sets angle and speed separately from baseAngle.
 */
package com.calvora.sprite;

import com.calvora.config.Game;
import com.calvora.config.Settings;
import com.calvora.utility.MathUtil;
import javax.microedition.lcdui.Graphics;

public class Walker extends AnimatedSprite{
    /**
     * Thirteen sets of four x/y pairs, one set per facing sector, returned as they are by
     * getHitboxes.
     */
    private static final int[][][] frames = new int[][][]{{{9, -9}, {1, -8}, {-7, 7}, {8, 0}}, {{11, -5}, {4, -7}, {-12, 5}, {7, 5}}, {{12, 0}, {4, -6}, {-13, 0}, {4, 6}}, {{12, 5}, {3, -5}, {-11, -5}, {1, 6}}, {{9, 9}, {8, 0}, {-8, -7}, {0, 7}}, {{5, 12}, {5, -2}, {-6, -10}, {-5, 6}}, {{0, 13}, {6, 3}, {0, -12}, {-6, 3}}, {{-5, 12}, {5, 7}, {5, -10}, {-6, -1}}, {{-9, 9}, {1, 7}, {8, -8}, {-7, -1}}, {{-12, 5}, {-1, 7}, {11, -6}, {-6, -5}}, {{-13, 0}, {-3, 6}, {13, 0}, {-3, -6}}, {{-12, -5}, {-7, 4}, {11, 6}, {1, -6}}, {{-9, -9}, {-7, 1}, {8, 8}, {0, -9}}};
    private static final int[][][] noData = new int[0][][];
    /**
     * Source x, y, width and height in walkerImage for the same 13 facing sectors as frames.
     */
    private static final int[][] sourceRects = new int[][]{{21, 0, 21, 21}, {42, 16, 27, 16}, {0, 69, 27, 14}, {46, 49, 26, 17}, {21, 21, 21, 21}, {0, 42, 16, 26}, {16, 42, 14, 27}, {30, 42, 16, 26}, {0, 21, 21, 21}, {46, 32, 26, 17}, {27, 69, 27, 14}, {42, 0, 27, 16}, {0, 0, 21, 21}};
    private static final int[][][] frameData = new int[][][]{{{0, 0, 0, 0, 1}}};
    /**
     * Counts entries into state 5. The first pass returns to slowing down, and the second sends
     * the walker off through state 6.
     */
    private int turns = 0;
    /**
     * Facing in degrees, starting at 90 and changed only by turnTowardPlayer, in 2-degree steps.
     */
    private int baseAngle;
    private int kind3;
    /**
     * Consecutive aligned steps in state 2; more than 3 ends the aiming.
     */
    private int stepCount;

    public Walker(int kind, int posX, int posY, int walkerKind) {
        super(kind, 3, 250, posX, posY, 90, 200, 26, 26, 43, 18, 11, 250, (int[][])null, noData, frameData, false, true);
        this.kind3 = walkerKind;
        if (Settings.width < 176) {
            // Screens narrower than 176 pixels halve health here and cut speed to 80% below.
            this.maxHealth /= 2;
        }

        this.baseAngle = 90;
        // Start speed is 180-379, taken from the shared random value. For example, 300 becomes 240
        // on a narrow screen.
        this.speed = MathUtil.abs(Game.randomValue) % 200 + 180;
        if (Settings.width < 176) {
            this.speed = this.speed * 80 / 100;
        }

        this.setNextState(1);
    }

    public int[][] getHitboxes() {
        // Maps the facing to one of 13 sectors 22 degrees wide, offset by 56 and clamped. Example:
        // 90 gives 146 / 22 = 6, -56 gives 0, and 236 gives 292 / 22 = 13, clamped to 12.
        int angleIndex = (this.baseAngle + 56) / 22;
        if (angleIndex < 0) {
            angleIndex = 0;
        }

        if (angleIndex > 12) {
            angleIndex = 12;
        }

        return frames[angleIndex];
    }

    public void paint(Graphics g) {
        // Same sector mapping as getHitboxes, so the drawn body and the hitboxes come from the
        // same index.
        int angleIndex = (this.baseAngle + 56) / 22;
        if (angleIndex < 0) {
            angleIndex = 0;
        }

        if (angleIndex > 12) {
            angleIndex = 12;
        }

        Game.drawRegion(g, Game.walkerImage, this.posX, this.posY, sourceRects[angleIndex][0], sourceRects[angleIndex][1], sourceRects[angleIndex][2], sourceRects[angleIndex][3]);
        // The effect overlay cycles through three 32x32 frames with the global tick.
        Game.drawFrame(g, Game.walkerEffectImage, this.posX, this.posY, 3, Game.getTick() % 3, 0, 32, 32);
    }

    public void onStep() {
        switch(this.nextState) {
            case 1:
                // Slows by 3 per step. From 240 it takes 81 steps to drop below 0, at which point
                // speed clamps to 0 and state 2 begins.
                this.speed -= 3;
                if (this.speed < 0) {
                    this.speed = 0;
                    this.setNextState(2);
                }

                // Turning begins only after ten ticks in this state.
                if (this.stateTicks > 10) {
                    this.turnTowardPlayer();
                }
                break;
            case 2:
                if (this.stateTicks == 0) {
                    this.stepCount = 0;
                }

                if (this.turnTowardPlayer()) {
                    ++this.stepCount;
                } else {
                    this.stepCount = 0;
                }

                // Four aligned steps in a row finish the turn. Kind 2 then moves on to state 5 and
                // kind 1 to state 3, while any other kind stays here turning.
                if (this.stepCount <= 3) {
                    break;
                }

                if (this.kind3 == 2) {
                    this.setNextState(5);
                }

                if (this.kind3 != 1) {
                    break;
                }

                this.setNextState(3);
                break;
            case 3:
                if (this.stateTicks == 25) {
                    // One aimed shot at tick 25; the state ends at tick 55.
                    AnimatedSprite.fireShot(this.posX, this.posY, this.angleToPlayer(), 500, 1, 0);
                }

                if (this.stateTicks != 55) {
                    break;
                }

                this.setNextState(4);
                break;
            case 4:
                // On its first step, state 4 picks state 7 for an even random value and state 6
                // for an odd one.
                switch(MathUtil.abs(Game.randomValue) % 2) {
                    case 0:
                        this.setNextState(7);
                        break;
                    case 1:
                        this.setNextState(6);
                }
                break;
            case 5:
                // Speed grows by 5 until it reaches at least 100; from 0 that takes 20 steps.
                if (this.speed < 100) {
                    this.speed += 5;
                }

                this.turnTowardPlayer();
                if (this.stateTicks == 0) {
                    // Fires only while posX lies inside the visible width, measured in hundredths
                    // of a pixel.
                    if (this.posX > Game.getViewX() && this.posX < Game.getViewX() + Settings.width * 100) {
                        AnimatedSprite.fireShot(this.posX, this.posY, this.angleToPlayer(), 500, 1, 0);
                    }

                    int midAngle = this.angleToPlayer();
                    // Moves at right angles to the player direction. For example, a player at 120
                    // gives angle 30, and a player at 60 gives 150.
                    if (midAngle > 90) {
                        this.angle = midAngle - 90;
                    } else {
                        this.angle = midAngle + 90;
                    }

                    ++this.turns;
                }

                if (this.stateTicks != 50) {
                    break;
                }

                // The first pass returns to slowing down and re-aiming; the second leaves through
                // state 6.
                if (this.turns == 1) {
                    this.setNextState(1);
                }

                if (this.turns >= 2) {
                    this.setNextState(6);
                }
                break;
            case 6:
                this.speed += 3;
                if (this.stateTicks == 0) {
                    // Leaves sideways to the facing: a facing below 90 adds 90, otherwise 90 is
                    // subtracted. Speed keeps rising by 3 per step, with no cap here.
                    if (this.baseAngle < 90) {
                        this.angle = this.baseAngle + 90;
                    } else {
                        this.angle = this.baseAngle - 90;
                    }
                }
                break;
            case 7:
                if (this.stateTicks == 0) {
                    // Heads along the facing from a standstill. Speed then drops by 3 per step,
                    // reaching -30 after ten steps, with no lower limit here.
                    this.angle = this.baseAngle;
                    this.speed = 0;
                }

                this.speed -= 3;
                break;
            default:
        }

    }

    /**
     * Turns baseAngle toward angleToPlayer() by 2 degrees per step and returns true once within 3
     * degrees. Swinging past -55 or 235 switches to state 4, whose follow-up states never call
     * this again.
     */
    private boolean turnTowardPlayer() {
        int midAngle = this.angleToPlayer();
        // With a negative facing, the raw difference can be below -360. For example, -56 - 359 =
        // -415, and the inner remainder gives -55, so a single +360 would be too little. The outer
        // remainder brings it to 305. Another example: facing -40 with the player at 300 gives 20,
        // so the facing steps down.
        int diff = ((this.baseAngle - midAngle) % 360 + 360) % 360;
        if (diff < 3) {
            return true;
        } else {
            if (diff < 180) {
                this.baseAngle -= 2;
                if (this.baseAngle < -55) {
                    this.setNextState(4);
                }
            } else {
                this.baseAngle += 2;
                if (this.baseAngle > 235) {
                    this.setNextState(4);
                }
            }

            return false;
        }
    }
}
