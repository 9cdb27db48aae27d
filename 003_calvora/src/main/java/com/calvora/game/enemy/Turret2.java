/*
 * Drives a turret enemy whose constructor sets velocity and accel so the speed falls to zero over
 * 90 or 120 ticks, then aims angle3 at the player and runs one of three attack patterns chosen
 * from its id. The constructor fixes phase, health and entry distance; think advances the track
 * state machine; paint draws one of 16 base directions from angle3 plus four animated parts. Phase
 * 1 fires one aimed shot and then picks track 6 or 7 at random, phase 2 fires five paired volleys,
 * and phase 3 spins and fires three-way spreads; phases 2 and 3 then go to track 6.
 * turnTowardPlayer also sends the turret to that random choice when its aim leaves -55..235.
 */
package com.calvora.game.enemy;

import com.calvora.UwanMIDlet;
import com.calvora.Scene;
import com.calvora.a.GameScene;
import com.calvora.utility.MathUtil;
import com.calvora.utility.Painter;

import javax.microedition.lcdui.Graphics;

public class Turret2 extends GameObject {

    /**
     * Per-id adjustments, multiplied by height * 100 and added to the entry distance: entries
     * 0..10 are read with id - 64, and entries 11..16 with id - 576 + 11 for ids 576..581.
     */
    private static final int offsets[] = {
        0, 1, 2, 3, 4, 5, -1, -2, -3, -4, -5, 1, 0, -1, -2, -3, -4
    };
    /**
     * Sixteen base directions, one per 22 degrees: source x, source y, width, height, x and y
     * amounts subtracted from the screen position, and a value passed to drawRegion before the
     * coordinates.
     */
    private static final int baseFrames[][] = {
        {
            0, 44, 21, 21, 10, 10, 6
        },
        {
            14, 0, 15, 26, 13, 7, 6
        },
        {
            0, 0, 14, 27, 13, 7, 6
        },
        {
            0, 27, 26, 17, 13, 8, 0
        },
        {
            0, 44, 21, 21, 10, 10, 0
        },
        {
            14, 0, 15, 26, 7, 13, 0
        },
        {
            0, 0, 14, 27, 7, 13, 0
        },
        {
            0, 27, 26, 17, 8, 13, 5
        },
        {
            0, 44, 21, 21, 10, 10, 5
        },
        {
            14, 0, 15, 26, 13, 7, 5
        },
        {
            0, 0, 14, 27, 13, 7, 5
        },
        {
            0, 27, 26, 17, 13, 8, 3
        },
        {
            0, 44, 21, 21, 10, 10, 3
        },
        {
            14, 0, 15, 26, 7, 13, 3
        },
        {
            0, 0, 14, 27, 7, 13, 3
        },
        {
            0, 27, 26, 17, 8, 13, 6
        }
    };
    /**
     * Static hit boxes that getHitBoxes returns for every Turret2.
     */
    public static int frameTable[][];

    /**
     * Three animation steps, each holding four parts around the centre; the columns match
     * baseFrames, except that the offsets are added instead of subtracted.
     */
    private static final int bodyFrames[][][] = {
        {
            {
                0, 72, 15, 8, 2, -7, 0
            },
            {
                0, 72, 15, 8, 0, 2, 5
            },
            {
                0, 72, 15, 8, -16, 0, 3
            },
            {
                0, 72, 15, 8, -7, -16, 6
            }
        },
        {
            {
                0, 65, 15, 7, 2, 2, 0
            },
            {
                0, 65, 15, 7, -8, 2, 5
            },
            {
                0, 65, 15, 7, -16, -8, 3
            },
            {
                0, 65, 15, 7, 2, -16, 6
            }
        },
        {
            {
                16, 65, 12, 13, 1, 2, 0
            },
            {
                16, 65, 12, 13, -14, 1, 5
            },
            {
                16, 65, 12, 13, -12, -14, 3
            },
            {
                16, 65, 12, 13, 2, -12, 6
            }
        }
    };
    /**
     * Set on the first volley of tracks 5 and 8 when the player angle exceeds 90; decides whether
     * angle sits at +90 or -90 from the player direction.
     */
    private boolean facingRight;
    /**
     * Player direction at the moment of a track-5 volley; it places and aims both shots.
     */
    private int targetAngle;
    /**
     * Consecutive aligned think calls in track 2; more than three starts the attack.
     */
    private int aimTicks;
    /**
     * Barrel direction in degrees, starting at 90; picks the base frame, and think either turns it
     * toward the player or spins it.
     */
    private int angle3;
    /**
     * Volleys fired in tracks 5 and 8: track 5 ends when it equals 5, and track 8 may end once it
     * is above 20.
     */
    private int shotCount;
    /**
     * Entry acceleration from the constructor, restored by tracks 6 and 7.
     */
    private int savedSpeed;
    /**
     * Attack pattern taken from the id: 1 aimed shots, 2 paired volleys, 3 spinning spreads.
     */
    private int phase;

    public Turret2(int id, int x, int y, int s1) {
        super(id, 2, x, y, s1, 90, 200, 26, 26, 250, false, false, 0);
        shotCount = 0;
        boolean skipFlag = Spinner.skipFlag;
        angle3 = 90;
        int time = 120;
        // Base entry distance times 100; with viewOffset 0 it is 16000.
        int distance = (GameScene.viewOffset / 2 + 160) * 100;
        setup: {
            // Ids 579..581 get 2000 health, phase 3 and a 90-tick entry; id - 576 + 11 reads
            // entries 14..16, which are -2, -3 and -4.
            if (id == 579 || id == 580 || id == 581) {
                maxHealth = 2000;
                health = maxHealth;
                phase = 3;
                distance += offsets[(id - 576) + 11] * height * 100;
                time = 90;
                if(!skipFlag)
                    break setup;
            }
            // Ids 576..578 get 1000 health, phase 2, entries 11..13 (1, 0, -1) and a 90-tick
            // entry; every other id keeps phase 1, 120 ticks and offsets[id - 64], so id 70 reads
            // -1.
            if (id == 576 || id == 577 || id == 578) {
                maxHealth = 1000;
                health = maxHealth;
                phase = 2;
                distance += offsets[(id - 576) + 11] * height * 100;
                time = 90;
                if(skipFlag) {
                    phase = 1;
                    distance += offsets[id - 64] * height * 100;
                }
            } else {
                phase = 1;
                distance += offsets[id - 64] * height * 100;
            }
        }
        // start fast and decelerate so the distance is covered in 'time' ticks
        velocity = 2 * distance * 100 / time;
        // This reduces to -velocity / time; in the example, 2 * (1600000 - 3199950) / 8100 = -395,
        // which brings velocity to zero after about 90 ticks.
        accel = (2 * ((distance * 100) - (velocity * time))) / (time * time);
        savedSpeed = accel;
        setTrack(981465);
    }

    public int[][] getHitBoxes() {
        return frameTable;
    }

    public void paint(Graphics g) {
        boolean skipFlag = Spinner.skipFlag;
        // Adding 360 lifts angle3 values down to -360 into 0..359, and +56 shifts the 22-degree
        // bands: angle3 90 gives 146 / 22 = 6, and angle3 350 gives 406 / 22 = 18, which the + 16
        // and % 16 wrap to 2.
        int frame = ((((angle3 + 360) % 360) + 56) / 22 + baseFrames.length) % baseFrames.length;
        int srcShift = 0;
        // Ids 576..578 shift every source x by 30 and ids 579..581 by 60; other ids use no shift.
        if (typeId == 576 || typeId == 577 || typeId == 578) {
            srcShift = 30;
        } else if (typeId == 579 || typeId == 580 || typeId == 581) {
            srcShift = 60;
        }
        Painter.drawRegion(g, GameScene.turretImage, baseFrames[frame][0] + srcShift, baseFrames[frame][1], baseFrames[frame][2], baseFrames[frame][3], baseFrames[frame][6], GameScene.toScreenX(posX) - baseFrames[frame][4], GameScene.toScreenY(posY) - baseFrames[frame][5]);
        // Cycles the three bodyFrames steps using the global tick slowed down by speedFactor.
        int anim = UwanMIDlet.tick / (Scene.speedFactor) % 3;
        // Draws all four parts, unless skipFlag is set, in which case it returns after the first.
        for (int part = 0; part < 4; part++) {
            Painter.drawRegion(g, GameScene.turretImage, bodyFrames[anim][part][0] + srcShift, bodyFrames[anim][part][1], bodyFrames[anim][part][2], bodyFrames[anim][part][3], bodyFrames[anim][part][6], GameScene.toScreenX(posX) + bodyFrames[anim][part][4], GameScene.toScreenY(posY) + bodyFrames[anim][part][5]);
            if(skipFlag)
                return;
        }
    }

    public void think()
    {
        boolean skipFlag = Spinner.skipFlag;
        // Applies the scroll to posY on every call, before any track logic runs.
        posY -= GameScene.scrollSpeed;
        switch(track)
        {
            case 981465:
                // Entry track: once the negative accel has pushed velocity below zero, motion is
                // cleared and track 2 begins; after tick 10 the barrel already turns toward the
                // player.
                if(velocity < 0)
                {
                    velocity = 0;
                    accel = 0;
                    setTrack(2);
                }
                if(tick <= 10)
                    return;
                turnTowardPlayer();
                if(!skipFlag)
                    return;

            case 2:
                if(tick == 0)
                {
                    aimTicks = 0;
                }
                if(turnTowardPlayer())
                {
                    aimTicks++;
                    if(skipFlag)
                        aimTicks = 0;
                }
                else
                {
                    aimTicks = 0;
                }
                // Attacks only after more than three consecutive aligned calls; a miss or tick 0
                // resets the count.
                if(aimTicks <= 3)
                    return;
                if(phase == 2)
                {
                    // Phases 2 and 3 set accel to 2 * d / t^2 with t = 120, where d is the
                    // horizontal screen distance to x 120 scaled by 100 and again by 100; the rate
                    // covers d from rest in t ticks. Screen x 60 gives d = 600000 and accel = 83.
                    int distance = 100 * MathUtil.abs(GameScene.toScreenX(posX) - 120);
                    int time = 120;
                    accel = (2 * (distance * 100)) / (time * time);
                    setTrack(5);
                    if(!skipFlag)
                        return;
                }
                if(phase == 1)
                {
                    setTrack(3);
                    if(!skipFlag)
                        return;
                }
                // Only phase 3 reaches track 8 here; any phase other than 1..3 just returns.
                if(phase == 3)
                {
                    int distance = 100 * MathUtil.abs(GameScene.toScreenX(posX) - 120);
                    int time = 120;
                    accel = (2 * (distance * 100)) / (time * time);
                    setTrack(8);
                    if(!skipFlag)
                        return;
                }
                else
                {
                    return;
                }

            case 5:
                // After the first volley, angle stays 90 degrees off the player direction, on the
                // side chosen by facingRight.
                if(shotCount > 0)
                {
                    int dstAngle = getAngleToPlayer();
                    if(facingRight)
                    {
                        angle = dstAngle + 90;
                        if(skipFlag)
                            angle = dstAngle - 90;
                    } else
                    {
                        angle = dstAngle - 90;
                    }
                }
                // Aiming continues during the volleys, so turnTowardPlayer can switch to track 4
                // from here if the aim leaves -55..235.
                turnTowardPlayer();
                if(tick == 0)
                {
                    targetAngle = getAngleToPlayer();
                    // Shots spawn only while posX lies strictly between the camera x and 24000
                    // beyond it.
                    if(posX > GameScene.getCameraX() && posX < GameScene.getCameraX() + 24000)
                    {
                        // Same paired placement as in Spinner: 1200 out along (sin, cos) of
                        // targetAngle and 200 to either side across it, divided by 10000, passing
                        // 550.
                        spawnEffect(posX - (200 * MathUtil.cos(targetAngle) / 10000) + (1200 * MathUtil.sin(targetAngle) / 10000), posY + (200 * MathUtil.sin(targetAngle) / 10000) + (1200 * MathUtil.cos(targetAngle) / 10000), targetAngle, 550, 0, 0);
                        spawnEffect(posX + (200 * MathUtil.cos(targetAngle) / 10000) + (1200 * MathUtil.sin(targetAngle) / 10000), posY - (200 * MathUtil.sin(targetAngle) / 10000) + (1200 * MathUtil.cos(targetAngle) / 10000), targetAngle, 550, 0, 0);
                    }
                    // The first volley sets facingRight from whether the player angle is above 90.
                    if(shotCount == 0)
                    {
                        if(getAngleToPlayer() > 90)
                        {
                            facingRight = true;
                            if(skipFlag)
                                facingRight = false;
                        } else
                        {
                            facingRight = false;
                        }
                    }
                    shotCount++;
                    if(!skipFlag)
                        return;
                }
                // Tick 50 ends each volley cycle: the fifth volley leads to track 6, and earlier
                // ones enter track 5 again.
                if(tick != 50)
                    return;
                if(shotCount == 5)
                {
                    setTrack(6);
                    if(!skipFlag)
                        return;
                }
                setTrack(5);
                if(!skipFlag)
                    return;

            case 8:
                // Track 8 spins the barrel 17 degrees per call instead of aiming, and adds 500 to
                // velocity per call until it is at least 10000.
                angle3 += 17;
                angle3 %= 360;
                if(velocity < 10000)
                    velocity += 500;
                if(shotCount > 0)
                {
                    int dstAngle = getAngleToPlayer();
                    if(facingRight)
                    {
                        angle = dstAngle + 90;
                        if(skipFlag)
                            angle = dstAngle - 90;
                    } else
                    {
                        angle = dstAngle - 90;
                    }
                }
                if(tick == 0)
                {
                    if(posX > GameScene.getCameraX() && posX < GameScene.getCameraX() + 24000)
                    {
                        // Three shots fan out at angle3 and 30 degrees to each side; + 360 and %
                        // 360 keep the side angles in 0..359.
                        spawnEffect(posX, posY, (angle3 + 30 + 360) % 360, 500, 1, 0);
                        spawnEffect(posX, posY, (angle3 - 30 + 360) % 360, 500, 1, 0);
                        spawnEffect(posX, posY, angle3, 500, 1, 0);
                    }
                    if(shotCount == 0)
                    {
                        if(getAngleToPlayer() > 90)
                        {
                            facingRight = true;
                            if(skipFlag)
                                facingRight = false;
                        } else
                        {
                            facingRight = false;
                        }
                    }
                    shotCount++;
                    if(!skipFlag)
                        return;
                }
                if(tick != 5)
                    return;
                // Goes to track 6 only after more than 20 volleys and only while the spin angle
                // lies between 30 and 150; otherwise track 8 is entered again at tick 5.
                if(shotCount > 20 && angle3 > 30 && angle3 < 150)
                {
                    setTrack(6);
                    if(!skipFlag)
                        return;
                }
                setTrack(8);
                if(!skipFlag)
                    return;

            case 3:
                // Phase 1 fires one shot aimed straight at the player at tick 25 and moves to
                // track 4 at tick 55.
                if(tick == 25)
                {
                    spawnEffect(posX, posY, getAngleToPlayer(), 500, 1, 0);
                    if(!skipFlag)
                        return;
                }
                if(tick != 55)
                    return;
                setTrack(4);
                if(!skipFlag)
                    return;

            case 4:
                // nextRandom() % 2 is nonzero for odd values, negative ones included, which pick
                // track 6; even values pick track 7.
                setTrack(GameScene.nextRandom() % 2 != 0 ? 6 : 7);
                if(!skipFlag)
                    return;

            case 6:
                if(tick != 0)
                    return;
                // angle becomes the player direction minus 90 when that direction exceeds 90, and
                // plus 90 otherwise: 120 gives 30 and 60 gives 150; accel then gets the
                // constructor's value back.
                int dstAngle = getAngleToPlayer();
                if(dstAngle > 90)
                {
                    angle = dstAngle - 90;
                    if(skipFlag)
                        angle = dstAngle + 90;
                } else
                {
                    angle = dstAngle + 90;
                }
                accel = savedSpeed;
                if(!skipFlag)
                    return;

            case 7:
                if(tick == 0)
                {
                    // Track 7 takes angle3 as angle and starts again from zero velocity with the
                    // constructor's accel.
                    angle = angle3;
                    velocity = 0;
                    accel = savedSpeed;
                }
                return;

            default:
                return;
        }
    }

    protected short[][][] loadScript()
    {
        return null;
    }

    private boolean turnTowardPlayer() {
        int dstAngle = getAngleToPlayer();
        // Same wrap into 0..359 as Spinner's version; the window 0..2 is as wide as the 2-degree
        // step allows, so 4 steps to 2, 3 steps to 1 and 359 steps to 1, without swinging past.
        int angleSub = ((angle3 - dstAngle) % 360 + 360) % 360;
        if (angleSub < 3) {
            return true;
        }
        if (angleSub < 180) {
            angle3 -= 2;
            // An aim below -55 or above 235 abandons the attack and sends think to track 4's
            // random choice between tracks 6 and 7.
            if (angle3 < -55) {
                setTrack(4);
            }
            return false;
        }
        angle3 += 2;
        if (angle3 > 235) {
            setTrack(4);
        }
        return false;
    }
}
