/*
 * Drives a rotating turret through a state machine that onStep advances by switching on nextState
 * and timing each state with stateTicks. Kinds 0 and 1 alternate between aiming at the player
 * (state 1) and an attack before returning to aim: a paired shot for kind 0 (state 2) or a
 * tryLockFrame call for kind 1 (state 3). Kind 2 instead alternates between spinning 67 degrees
 * (state 5) and a four-way volley (state 4). Shots leave only while isInRange holds. paint draws
 * the base plus one or four gun images chosen from angle.
 */
package com.calvora.sprite;

import com.calvora.config.Game;
import com.calvora.config.Settings;
import com.calvora.utility.MathUtil;
import javax.microedition.lcdui.Graphics;

public class Turret extends AnimatedSprite{
    /**
     * Eight x/y pairs handed to the superclass as its offset table; this class never reads them.
     */
    private static final int[][] offsets = new int[][]{{-6, -9}, {-10, -3}, {-10, 3}, {-6, 9}, {6, 9}, {10, 3}, {10, -3}, {6, -9}};
    private static final int[][][] spawnData = new int[][][]{{{0, 0, 0, 500, 3, 1, 3, 1, 1}, {20, 0, -20}}};
    private static final int[][][] frameData = new int[][][]{{{-6, -2, 237, 100, 0}, {-5, -3, 136, 100, 0}, {4, -3, 316, 100, 0}, {3, 2, 39, 100, 0}, {0, 0, 0, 0, 1}}, new int[0][], new int[0][], new int[0][]};
    /**
     * Sixteen gun images, one per 22.5-degree sector of angle, in rising order. Each row gives
     * source x, y, width and height in turretGunImage, then two draw offsets passed after them to
     * drawRegion.
     */
    private static final int[][] orbitFrames = new int[][]{{37, 37, 12, 12, 2, -6}, {0, 37, 13, 12, 1, -3}, {13, 37, 12, 13, 0, -1}, {25, 37, 12, 13, -3, 1}, {38, 0, 12, 12, -6, 2}, {26, 0, 12, 13, -9, 1}, {13, 0, 13, 12, -12, 0}, {0, 0, 13, 12, -14, -3}, {0, 12, 12, 12, -14, -6}, {24, 13, 13, 12, -14, -9}, {12, 12, 12, 13, -12, -12}, {38, 12, 12, 13, -9, -14}, {12, 25, 12, 12, -6, -14}, {0, 24, 12, 13, -3, -14}, {24, 25, 13, 12, -1, -12}, {37, 25, 13, 12, 1, -10}};
    /**
     * 0, 1 or 2, as given to the constructor. It picks the start state, the base image, the number
     * of guns and which attack state follows aiming.
     */
    private int kind2;
    /**
     * Consecutive steps spent within 3 degrees of the target in states 1 and 5; more than 5 in a
     * row ends the turn.
     */
    private int turnCount;
    private boolean clockwise;
    /**
     * Set once when state 5 starts, 67 degrees to either side of angle. It may fall below 0 or
     * above 359, which the +360 in the difference still handles.
     */
    private int targetAngle;
    private int shotAngle;
    /**
     * Random extra delay added to the exit tick: 0-29 in state 2 and 0-39 in state 3.
     */
    private int waitTime;

    public Turret(int kind, int posX, int posY, int spinningKind) {
        // The third argument grows with the kind: 500, 750 and 1000 for kinds 0, 1 and 2.
        super(kind, 1, (spinningKind + 2) * 250, posX, posY, 90, 0, 22, 22, 0, 24, 10, 750, offsets, spawnData, frameData, true, false);
        this.kind2 = spinningKind;
        if (this.kind2 == 2) {
            this.setNextState(5);
            // The parity of the shared random value sets the spin direction: even makes
            // targetAngle angle + 67, odd makes it angle - 67.
            this.clockwise = MathUtil.abs(Game.randomValue) % 2 == 0;
        } else {
            this.setNextState(1);
        }

    }

    public void paint(Graphics g) {
        // While spinning, the turret shows one fixed 25x24 frame from spinTurretImage and draws no
        // guns.
        if (this.state == 5) {
            Game.drawRegion(g, Game.spinTurretImage, this.posX, this.posY, 0, 50, 25, 24);
        } else {
            if (this.kind2 == 1) {
                Game.drawRegion(g, Game.turretImage, this.posX, this.posY, 88, 0, this.drawWidth, this.drawHeight);
            } else {
                Game.drawRegion(g, Game.turretImage, this.posX, this.posY, 110, 0, this.drawWidth, this.drawHeight);
            }

            int outerBoxCount = 1;
            if (this.kind2 == 2) {
                outerBoxCount = 4;
            }

            for(int i = 0; i < outerBoxCount; ++i) {
                // 100 * angle is in hundredths of a degree. Adding 9000 turns each extra gun a
                // further 90 degrees, and adding 1125 (half of a 2250 sector) rounds to the
                // nearest of 16 sectors. Example: angle 12 with i = 0 gives 2325 / 2250 = 1; angle
                // 350 wraps to 125 / 2250 = 0; i = 1 at angle 0 gives 10125 / 2250 = 4.
                int frameIndex = (9000 * i + 9000 / 8 + 100 * this.angle) % 36000 / 2250;
                Game.drawRegion(g, Game.turretGunImage, this.posX, this.posY, orbitFrames[frameIndex][0], orbitFrames[frameIndex][1], orbitFrames[frameIndex][2], orbitFrames[frameIndex][3], orbitFrames[frameIndex][4], orbitFrames[frameIndex][5]);
            }

        }
    }

    public void onStep() {
        switch(this.nextState) {
            case 1:
                if (this.stateTicks == 0) {
                    this.turnCount = 0;
                }

                int midAngle = this.angleToPlayer();
                // The +360 keeps the remainder non-negative, and a diff under 180 means angle is
                // ahead of the player, so it steps back. Example: angle 10 with the player at 350
                // gives diff 20, and angle becomes 7. Angle 350 with the player at 10 gives 340,
                // and angle becomes 353, heading through 0.
                int diff = (this.angle - midAngle + 360) % 360;
                if (diff < 4) {
                    ++this.turnCount;
                } else if (diff < 180) {
                    this.angle = (this.angle + 360 - 3) % 360;
                    this.turnCount = 0;
                } else {
                    this.angle = (this.angle + 3) % 360;
                    this.turnCount = 0;
                }

                // Six aligned steps in a row start the attack. Kind 2 never enters this state in
                // this class, and any kind other than 0 or 1 keeps aiming.
                if (this.turnCount > 5) {
                    if (this.kind2 == 0) {
                        this.setNextState(2);
                    }

                    if (this.kind2 == 1) {
                        this.setNextState(3);
                    }
                }
                break;
            case 2:
                if (this.stateTicks == 0) {
                    // The shot angle is frozen on entry, so the pair fires where the player was 30
                    // ticks earlier.
                    this.shotAngle = this.angleToPlayer();
                }

                if (this.stateTicks == 30) {
                    // In Java a negative randomValue gives a remainder of 0 or less, so firing
                    // needs a positive value that is not a multiple of 3. Otherwise the turret
                    // returns to aiming.
                    if (this.isInRange() && Game.randomValue % 3 > 0) {
                        this.fireSpread(this.shotAngle);
                    } else {
                        this.setNextState(1);
                    }

                    this.waitTime = MathUtil.abs(Game.randomValue) % 30;
                }

                // The exit tick lies between 65 and 94, depending on waitTime.
                if (this.stateTicks < 65 + this.waitTime) {
                    break;
                }

                this.setNextState(1);
                break;
            case 3:
                if (this.stateTicks == 0) {
                    // Stores the player direction in the inherited frameIndex before tryLockFrame
                    // runs at tick 30.
                    this.frameIndex = this.angleToPlayer();
                }

                if (this.stateTicks == 30) {
                    if (this.isInRange() && Game.randomValue % 3 > 0) {
                        this.tryLockFrame(0);
                    } else {
                        this.setNextState(1);
                    }

                    this.waitTime = MathUtil.abs(Game.randomValue) % 40;
                }

                // Uses an exact match, so the state ends only on tick 70 + waitTime, somewhere
                // between 70 and 109.
                if (this.stateTicks != 70 + this.waitTime) {
                    break;
                }

                this.setNextState(1);
                break;
            case 4:
                // four-way volley
                if (this.stateTicks == 10) {
                    // Each fireSpread fires two shots, so a full volley is eight shots. Angles
                    // past 359 are passed on without reduction.
                    this.fireSpread(this.angle);
                    this.fireSpread(this.angle + 90);
                    this.fireSpread(this.angle + 180);
                    this.fireSpread(this.angle + 270);
                }

                if (this.stateTicks != 80) {
                    break;
                }

                this.setNextState(5);
                break;
            case 5:
                if (this.stateTicks == 0) {
                    this.turnCount = 0;
                    if (this.clockwise) {
                        this.targetAngle = this.angle + 67;
                    } else {
                        this.targetAngle = this.angle - 67;
                    }
                }

                // Same steering as state 1, but toward targetAngle. Covering 67 degrees at 3 per
                // step takes about 22 steps, followed by the six aligned steps that start the next
                // volley.
                int targetDiff = (this.angle - this.targetAngle + 360) % 360;
                if (targetDiff < 4) {
                    ++this.turnCount;
                } else if (targetDiff < 180) {
                    this.angle = (this.angle + 360 - 3) % 360;
                    this.turnCount = 0;
                } else {
                    this.angle = (this.angle + 3) % 360;
                    this.turnCount = 0;
                }

                if (this.turnCount > 5) {
                    this.setNextState(4);
                }
        }

    }

    private boolean isInRange() {
        // Positions are in hundredths of a screen pixel. The turret must sit at least half its
        // drawn height below the view top and no lower than three fifths of the screen height.
        // Example: Settings.height 208 gives 208 * 3 / 5 = 124, so the lower bound is getViewY() +
        // 12400.
        return this.posY >= Game.getViewY() + this.drawHeight * 100 / 2 && this.posY <= Game.getViewY() + Settings.height * 3 / 5 * 100;
    }

    // fires a pair of shots from both sides of the turret
    private void fireSpread(int firingAngle) {
        // Checked here as well as in state 2, so the state 4 volley also fires only while the
        // turret is in range.
        if (this.isInRange()) {
            // The two muzzle points are 500 units out, at firingAngle - 90 and firingAngle + 90.
            // They therefore lie opposite each other across the firing line. MathUtil results are
            // divided by 10000.
            int frontOffsetX = 500 * MathUtil.sin(firingAngle - 90) / 10000;
            int frontOffsetY = 500 * MathUtil.cos(firingAngle - 90) / 10000;
            int backOffsetX = 500 * MathUtil.sin(firingAngle + 90) / 10000;
            int backOffsetY = 500 * MathUtil.cos(firingAngle + 90) / 10000;
            AnimatedSprite.fireShot(this.posX + frontOffsetX, this.posY + frontOffsetY, firingAngle, 500, 3, 1);
            AnimatedSprite.fireShot(this.posX + backOffsetX, this.posY + backOffsetY, firingAngle, 500, 3, 1);
        }
    }
}
