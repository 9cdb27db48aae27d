/*
 * Runs one scripted character as a state machine keyed on frameSet: step() moves it, fires
 * numbered animation tracks at fixed frameTick values and chooses the next set, while paint()
 * draws its hand and body frames from the shared Game images. Positions are compared with the view
 * centre as viewWidth/2*100, so posX is in units of a hundredth of a view coordinate. A signed
 * strength value is nudged by moveHorizontal, decayVelocity and alignToCenter. While roaming in
 * sets 2 and 3, a life below the catch threshold pins the body where it stands and starts the
 * caught sequence in set 5, after which sets 6, 9, 7 and 10 repeat. RotatingSprite.flowFlag
 * decides whether step() and paint() stop early or carry on into later code.
 */
package com.calvora.game.core;

import com.calvora.tables.Game;
import com.calvora.tables.Limits;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps the frame-set sequence, the pinned catch position and the movement direction as instance
 * state; every other table and constant is shared and fixed.
 */
public class CharacterSprite extends Sprite {

    private static final int[][] spareFrames = {};

    private static final int bodyWidth = 110;
    private static final int bodyHeight = 57;
    private static final int framesOffset = 3;

    private static final int ATTACK2_SPEED = 15;
    private static final int MOVE_SPEED = 10;
    private static final int MAX_STRENGTH = 90;
    private static final int INITIAL_LIFE = 200000;

    /**
     * Any life below this makes triggerCatch switch to the caught sequence.
     */
    private static final int CATCH_THRESHOLD = 300000;
    /**
     * Amount strength moves in moveHorizontal when it is pushed against its current sign.
     */
    private static final int PUNCH_MOVE_STEP = 4;
    /**
     * In alignToCenter this is both the step taken each call and the half-width of the band that
     * counts as centred.
     */
    private static final int MOVE_POSITION_EPSILON = 30;
    private static final int[][] sideFrames = {};
    private static final int[][][] animationTable = {};
    /**
     * Handed to the superclass by the constructor; each non-empty slot holds a single five-int
     * entry.
     */
    private static final int[][][] stateTable = {
            {{-32, -8, 0, 0, 2}}, {}, {}, {}, {},
            {}, {{33, -3, 0, 0, 2}}, {}, {}, {}, {}, {},
            {{-15, 2, 0, 0, 2}}, {}, {}, {}, {}, {}, {},
            {}, {},
            {}, {}, {}, {}, {{-39, -15, 0, 0, 2}}, {}, {},
            {}, {}, {}, {{8, 9, 0, 0, 2}}, {}, {}, {},
            {}, {}, {{48, -13, 0, 0, 2}}, {}, {}, {}, {},
            {}, {},
            {}, {}, {}, {}, {}, {}, {{18, -11, 0, 0, 2}},
            {}, {}, {}, {}, {}, {{-42, -13, 0, 0, 2}}, {},
            {}, {}, {}, {}, {{-7, 7, 0, 0, 2}}, {}, {},
            {}, {}, {},
            {}, {},
            {}, {}, {}, {}, {{-19, -15, 0, 0, 2}}, {}, {},
            {}, {}, {},
            {}, {},
            {}, {}, {}, {},
            {}, {},
            {}, {}, {}, {},
            {}, {},
            {}, {}, {}, {},
            {}, {},
            {}, {}, {}, {},
            {}, {},
            {}, {}, {}, {},
            {},
            {}, {}, {}, {}, {},
            {}, {}, {}, {},
            {}, {}, {}, {}, {}, {}, {},
            {}, {}, {}, {}, {}, {}, {},
            {}, {},
            {}, {}, {}, {},
            {},
            {}, {}, {}, {}, {}, {{51, -8, 0, 0, 2}}
    };
    /**
     * Swapped into spriteParts when the caught sequence moves from set 5 to set 6, replacing the
     * parts used before that.
     */
    private static final int[][][] fallTable = {
            {{-14, 1, 0, 0, 2}}, {}, {}, {}, {},
            {}, {{11, 6, 0, 0, 2}}, {{-19, -12, 0, 0, 2}}, {}, {{-4, 12, 0, 0, 2}}, {},
            {},
            {}, {}, {}, {}, {{1, -5, 0, 0, 2}}, {},
            {}, {{15, 4, 0, 0, 2}}, {}, {}, {}, {},
            {}, {{28, -21, 0, 0, 2}}, {}, {}, {{-17, 10, 0, 0, 2}}, {},
            {}, {{-22, -5, 0, 0, 2}}, {}, {}, {}, {},
            {}, {}, {}, {}, {},
            {}, {{-16, -8, 0, 0, 2}}, {}, {}, {{6, 1, 0, 0, 2}}, {},
            {}, {{16, -5, 0, 0, 2}}, {}, {}, {},
            {}, {}, {}, {{-24, -15, 0, 0, 2}}, {}, {},
            {{-27, -6, 0, 0, 2}}, {}, {}, {}, {}, {},
            {}, {}, {}, {}, {}, {}, {},
            {}, {{6, -5, 0, 0, 2}}, {}, {}, {{18, 0, 0, 0, 2}}, {},
            {}, {}, {},
            {},
            {{-17, -17, 0, 0, 2}}, {}, {}, {}, {}, {},
            {{-10, 10, 0, 0, 2}}, {}, {{-32, -26, 0, 0, 2}}, {},
            {}, {}, {{16, -14, 0, 0, 2}}, {},
            {{1, -1, 0, 0, 2}}, {}, {}, {}, {}, {},
            {{28, -16, 0, 0, 2}},
            {},
            {}, {}, {},
            {}, {}, {{-34, -41, 231, 300, 2}},
            {},
            {}, {},
            {},
            {}, {},
            {}, {},
            {}, {{196, 23, 7, 300, 2}}
    };
    private static final int[][] spareOffsets = {};
    private static final int[][] handFrames = {};
    private static final int[][] spareRegions = {};
    private static final int[][] effectSprites = {};
    /**
     * Fixed once at class load from the screen size: 3000 on screens narrower than 176 and at most
     * 128 high, 2000 on other narrow screens, and 0 on wider ones.
     */
    private static final int device = Limits.screenWidth < 176 ? (Limits.screenHeight <= 128 ? 3000 : 2000) : 0;
    private static final int byteing = Limits.screenWidth < 176 ? 700 : 0;
    private static final int nothingsomethingtodow = Limits.screenWidth < 176 ? 300 : 0;

    /**
     * Passes the fixed body size, life and tables to the superclass, then scales strength to the
     * screen and always ends in frame set 1.
     */
    public CharacterSprite(int x, int y, int direction) {
        super(x,
                2,
                INITIAL_LIFE,
                y,
                direction,
                MAX_STRENGTH,
                200,
                110,
                57,
                90,
                167,
                120, 420000, sideFrames, animationTable, stateTable, true, false);
        // At width 240 strength rises by 10%, so 90 becomes 99; with the flow flag clear the
        // method returns here, and the narrow-screen check below cannot match anyway.
        if (Limits.screenWidth == 240) {
            this.strength = this.strength * 110 / 100;
            if (!RotatingSprite.flowFlag) {
                this.setFrameSet(1);
                return;
            }
        }
        // Narrow screens cut strength by 20% in integer math, so 90 becomes 72.
        if (Limits.screenWidth < 176) {
            this.strength = this.strength * 80 / 100;
        }
        this.setFrameSet(1);
    }

    /**
     * Set once the hand starts its effects in set 5; paint then draws the effect regions before
     * the hand.
     */
    private boolean showEffects = false;
    /**
     * Set while moveHorizontal is steering back toward the centre, and cleared once posX passes
     * the upper bound.
     */
    private boolean movingBack = false;
    /**
     * Set only by triggerCatch; from then on paint draws the hand at the live position and the
     * body at the pinned caughtX/caughtY.
     */
    private boolean caught = false;
    /**
     * Set when the caught slide finishes, so paint stops drawing the pinned body frame.
     */
    private boolean hideLastFrame = false;
    /**
     * caughtX and caughtY hold the position recorded at the catch; step() moves caughtY down by 30
     * per tick during set 5.
     */
    private int caughtX;
    private int caughtY;

    /**
     * Dividing stunTimer by 3 moves to the next frame every three counts, so a stunTimer of 7
     * shows frame 2.
     */
    public void paint(Graphics g) {

        boolean zcondition = RotatingSprite.flowFlag;
        // Before a catch, hand and body are drawn together at the live position; with the flow
        // flag clear nothing else is drawn.
        if (!caught) {
            Game.drawFrame(g, Game.handImage, posX, posY, framesOffset, 0, stunTimer / 3,
                    66, 46);
            Game.drawFrame(g, Game.bodyImage, posX, posY, framesOffset, 0, stunTimer / 3,
                    bodyWidth, bodyHeight);
            if (!zcondition) {
                return;
            }
        }

        // The labelled block lets the flow-flag break skip both the remaining effect regions and
        // the hand frame.
        drawHand:
        {
            if (showEffects) {
                for (int i = 0; i < effectSprites.length; i++) {
                    Game.drawRegion(g, Game.effectImage,
                            posX - 4900, posY - 3200,
                            effectSprites[i][0],
                            effectSprites[i][1],
                            effectSprites[i][2],
                            effectSprites[i][3],
                            effectSprites[i][4],
                            effectSprites[i][5]);
                    // With the flow flag set, only the first effect region is drawn, and the hand
                    // is then skipped for this paint.
                    if (zcondition) {
                        break drawHand;
                    }
                }
            }
            Game.drawFrame(g, Game.handImage, posX, posY, framesOffset, 0,
                    stunTimer / 3, 66, 46);
        }

        // The pinned body always uses frame 0, because it no longer follows stunTimer.
        if (!this.hideLastFrame) {
            Game.drawFrame(g, Game.bodyImage, this.caughtX, this.caughtY, framesOffset, 0, 0,
                    bodyWidth, bodyHeight);
        }
        // Only in the caught set does the superclass draw step also run at the pinned position.
        if (frameSet == 5) {
            draw(g, this.caughtX, this.caughtY);
        }

    }

    /**
     * Called once per tick. Each state reads frameTick to fire tracks at set moments and, when its
     * time runs out, calls setFrameSet to choose the next state.
     */
    public void step() {

        boolean zcondition = RotatingSprite.flowFlag;
        // With the flow flag set, each finished state runs on into the next case below.
        switch (frameSet) {

            case 1:
                // Burns strength at 2 per tick, so a strength of 10 takes 5 ticks to reach zero;
                // it is then clamped to 0 before the move to set 2.
                strength -= 2;
                if (strength > 0) {
                    return;
                }
                strength = 0;
                this.setFrameSet(2);
                this.angle = 0;
                if (!zcondition) {
                    return;
                }

            case 2: {
                // A catch takes priority over movement in both roaming states, and it ends the
                // tick at once.
                if (triggerCatch()) {
                    return;
                }
                moveHorizontal(MOVE_SPEED);

                if (frameTick == 0) {
                    // With the flow flag clear, an even random value starts track 15 and an odd
                    // one starts track 16; with it set, an even value starts both.
                    if (MathUtil.randomInt(Game.random) % 2 == 0) {
                        this.tryStartTrack(15);
                        if (!zcondition) {
                            return;
                        }
                    }
                    this.tryStartTrack(16);
                    if (!zcondition) {
                        return;
                    }
                }

                // Roaming lasts until frameTick is past 60, then gives way to set 3.
                if (this.frameTick <= 60) {
                    return;
                }
                this.setFrameSet(3);
                if (!zcondition) {
                    return;
                }
            }

            case 3: {
                if (triggerCatch()) {
                    return;
                }
                // While strength is still decaying toward zero, frameTick is held at -1, so the
                // timed tracks below only begin once strength has settled.
                if (!decayVelocity()) {
                    this.frameTick = -1;
                    if (!zcondition) {
                        return;
                    }
                }
                // Tracks 22 and 23 alternate every 10 ticks, starting at frameTick 0 and ending at
                // frameTick 30.
                if (this.frameTick == 0) {
                    this.tryStartTrack(22);
                    if (!zcondition) {
                        return;
                    }
                }
                if (this.frameTick == 10) {
                    this.tryStartTrack(23);
                    if (!zcondition) {
                        return;
                    }
                }
                if (this.frameTick == 20) {
                    this.tryStartTrack(22);
                    if (!zcondition) {
                        return;
                    }
                }
                if (this.frameTick == 30) {
                    this.tryStartTrack(23);
                    if (!zcondition) {
                        return;
                    }
                }

                // Set 3 holds for 120 ticks once strength has settled, then goes back to roaming
                // in set 2.
                if (this.frameTick < 120) {
                    return;
                }
                this.setFrameSet(2);
                if (!zcondition) {
                    return;
                }
            }

            // The caught sequence: the body slides down, the hand switches to handFrames with its
            // own damping, and then effects are shown.
            case 5: {
                this.moveHorizontal(MOVE_SPEED);
                this.elapsed++;

                if (this.frameTick == 0) {
                    this.frameBounds = handFrames;
                    this.dampingY = 66;
                    this.dampingX = 46;
                    if (!zcondition) {
                        return;
                    }
                }

                // Before frameTick reaches frameSpeed, the pinned body moves down 30 units each
                // tick.
                if (this.frameTick < this.frameSpeed) {
                    this.caughtY += 30;
                    if (!zcondition) {
                        return;
                    }
                }
                // At frameSpeed the body frame is hidden and the effect regions take its place.
                if (this.frameTick == this.frameSpeed) {
                    this.hideLastFrame = true;
                    this.showEffects = true;
                    if (!zcondition) {
                        return;
                    }
                }
                // The set changes only when frameTick is exactly totalTicks.
                if (this.frameTick != this.totalTicks) {
                    return;
                }
                // The fall stage gets new tables and timings: 109 ticks for frameSpeed and 139 for
                // totalTicks.
                this.setFrameSet(6);
                this.elapsed = 0;
                this.spriteParts = fallTable;
                this.frameSpeed = 109;
                this.totalTicks = 139;
                if (!zcondition) {
                    return;
                }
            }

            case 6: {
                // Holds frameTick at -1 until the sprite has been walked back to the view centre,
                // so tracks 0 to 5 start only once it is centred.
                if (!alignToCenter()) {
                    this.frameTick = -1;
                    if (!zcondition) {
                        return;
                    }
                }
                if (this.frameTick == 0) {
                    this.tryStartTrack(0);
                    this.tryStartTrack(1);
                    this.tryStartTrack(2);
                    this.tryStartTrack(3);
                    this.tryStartTrack(4);
                    this.tryStartTrack(5);
                    this.strength = 0;
                    if (!zcondition) {
                        return;
                    }
                }
                // After 200 ticks centred, the sequence goes on to set 9.
                if (this.frameTick <= 200) {
                    return;
                }
                this.setFrameSet(9);
                if (!zcondition) {
                    return;
                }
            }

            // Tracks 6 and 7 fire at ticks 0 and 60, and tracks 8 and 9 fire at tick 30.
            case 7: {
                this.moveHorizontal(10);
                if (this.frameTick == 0) {
                    this.tryStartTrack(6);
                    this.tryStartTrack(7);
                    this.strength = 0;
                    if (!zcondition) {
                        return;
                    }
                }
                if (this.frameTick == 30) {
                    this.tryStartTrack(8);
                    this.tryStartTrack(9);
                    if (!zcondition) {
                        return;
                    }
                }
                if (this.frameTick == 60) {
                    this.tryStartTrack(6);
                    this.tryStartTrack(7);
                    if (!zcondition) {
                        return;
                    }
                }
                // The move to set 10 happens only when frameTick is exactly 120.
                if (this.frameTick != 120) {
                    return;
                }
                this.setFrameSet(10);
                if (!zcondition) {
                    return;
                }
            }

            // Spawns two side effects: at tick 0 on the left side (-3000) and at tick 50 on the
            // right (3000), both at the same height, each followed six ticks later by a second
            // track.
            case 10: {
                this.moveHorizontal(10);
                if (this.frameTick == 0) {
                    this.spawnType = this.getScreenPos(-3000, -1100);
                    this.strength = 0;
                    this.tryStartTrack(24);
                    if (!zcondition) {
                        return;
                    }
                }
                if (this.frameTick == 6) {
                    this.tryStartTrack(25);
                    if (!zcondition) {
                        return;
                    }
                }
                if (this.frameTick == 50) {
                    this.spawnType = this.getScreenPos(3000, -1100);
                    this.tryStartTrack(26);
                    if (!zcondition) {
                        return;
                    }
                }
                if (this.frameTick == 56) {
                    this.tryStartTrack(27);
                    if (!zcondition) {
                        return;
                    }
                }
                if (this.frameTick < 120) {
                    return;
                }
                // Returns to set 6, which re-centres the sprite before the cycle repeats.
                this.setFrameSet(6);
                if (!zcondition) {
                    return;
                }
            }

            // Moves faster than the other states (ATTACK2_SPEED, 15) and fires tracks 10 to 14 at
            // 20-tick intervals.
            case 8: {
                this.moveHorizontal(ATTACK2_SPEED);
                if (this.frameTick == 0) {
                    this.tryStartTrack(10);
                    if (!zcondition) {
                        return;
                    }
                }
                if (this.frameTick == 20) {
                    this.tryStartTrack(11);
                    if (!zcondition) {
                        return;
                    }
                }
                if (this.frameTick == 40) {
                    this.tryStartTrack(12);
                    if (!zcondition) {
                        return;
                    }
                }
                if (this.frameTick == 60) {
                    this.tryStartTrack(13);
                    if (!zcondition) {
                        return;
                    }
                }
                if (this.frameTick == 80) {
                    this.tryStartTrack(14);
                    if (!zcondition) {
                        return;
                    }
                }
                // Leaves for set 10 once frameTick is past 160.
                if (this.frameTick <= 160) {
                    return;
                }
                this.setFrameSet(10);
                if (!zcondition) {
                    return;
                }
            }

            // The final state in the switch: tracks 17 to 21 fire over the first 28 ticks, and
            // after frameTick passes 120 it hands over to set 7; break stops any fall-through
            // here.
            case 9: {
                if (this.frameTick == 0) {
                    this.tryStartTrack(17);
                    this.strength = 0;
                    if (!zcondition) {
                        return;
                    }
                }
                if (this.frameTick == 5) {
                    this.tryStartTrack(18);
                    if (!zcondition) {
                        return;
                    }
                }
                if (this.frameTick == 15) {
                    this.tryStartTrack(19);
                    if (!zcondition) {
                        return;
                    }
                }
                if (this.frameTick == 28) {
                    this.tryStartTrack(20);
                    this.tryStartTrack(21);
                    if (!zcondition) {
                        return;
                    }
                }
                if (this.frameTick > 120) {
                    this.setFrameSet(7);
                }
                break;
            }
            default: {
            }
        }
    }

    /**
     * Returns true after switching to set 5, so the caller ends its tick; it records the current
     * position as the pinned body position and clears running tracks.
     */
    private boolean triggerCatch() {
        if (life < CATCH_THRESHOLD) {
            this.setFrameSet(5);
            caught = true;
            caughtX = posX;
            caughtY = posY;
            resetTracks();
            return true;
        }
        return false;
    }

    /**
     * Zeroes strength on every call. While outside the band it steps posX by 30 toward the centre
     * and returns false. With viewWidth 176 the centre is 8800, so posX 8900 goes to 8870, then
     * 8840, then 8810, and that last value lies inside 8770..8830 and returns true.
     */
    private boolean alignToCenter() {
        strength = 0;
        // Integer division happens before scaling, so an odd width such as 175 gives a centre of
        // 8700.
        if (posX > (Limits.viewWidth / 2 * 100) + MOVE_POSITION_EPSILON) {
            posX -= MOVE_POSITION_EPSILON;
            return false;
        } else if (posX < (Limits.viewWidth / 2 * 100) - MOVE_POSITION_EPSILON) {
            posX += MOVE_POSITION_EPSILON;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Moves strength one step toward zero and reports true only once it is within ±1, clamping it
     * to 0. From 3 this takes three calls: 3 becomes 2, 2 becomes 1, then 1 becomes 0 and the call
     * returns true.
     */
    private boolean decayVelocity() {
        if (strength > 1) {
            strength--;
            return false;
        } else if (strength < -1) {
            strength++;
            return false;
        }
        strength = 0;
        return true;
    }

    /**
     * Keeps the sprite swinging around the view centre. It nudges strength upward while movingBack
     * is set and downward otherwise, and flips direction at bounds set speed units either side of
     * the centre.
     */
    private void moveHorizontal(int speed) {

        boolean zcondition = RotatingSprite.flowFlag;
        // Scales speed to the screen width in integer math: 10 becomes 13 at width 240 and 7 at
        // width 128.
        speed = speed * Limits.screenWidth / 176;

        // A negative strength is raised by the larger step, plus 1 more with the flow flag set, so
        // it turns around faster than a positive one grows.
        if (movingBack) {

            if (strength < 0) {
                strength += PUNCH_MOVE_STEP;
                if (zcondition) strength++;
            } else {
                strength++;
            }

            // Returning here keeps moving back until posX is above the centre plus speed; with
            // viewWidth 176 and speed 10 that means above 9800.
            if (posX <= (Limits.viewWidth / 2 + speed) * 100)
                return;
            movingBack = false;
            if (!zcondition)
                return;
        }

        // This mirrors the moving-back branch: a positive strength falls by 4, or 5 with the flow
        // flag set, and otherwise falls by 1.
        if (strength > 0) {
            strength -= PUNCH_MOVE_STEP;
            if (zcondition) strength--;
        } else {
            strength--;
        }

        // Dropping below the centre minus speed, which is 7800 in the same example, starts the
        // move back on the next call.
        if (posX < (Limits.viewWidth / 2 - speed) * 100) movingBack = true;

    }
}
