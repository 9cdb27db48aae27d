/*
 * Drives a Monster subclass with two behaviours: a repeating phase cycle of white screen flashes
 * and expanding rings that drain health from on-screen collidable sprites, and up to four emitters
 * that launch beams toward smaller y and can hit a target sprite. Each emitter owns a ring buffer
 * of 24 slots. updatePosition moves, retires and spawns beams in those slots, attack tests live
 * beams against a target's bounds, and drawOverlay renders beams, explosions and emitters.
 * advanceFrame steps the phase counter and ring frames that drawBody and advanceFrame itself read.
 * Spawning needs the monster active, phase at -1 and Game.state equal to 2, and reset must have
 * marked slots empty before any spawn can find room.
 */
package com.calvora.a.monster;

import com.calvora.config.Game;
import com.calvora.config.Settings;
import com.calvora.sprite.AnimatedSprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fields used here but not declared here (phase, stage, active, posX, posY, paused) come from the
 * Monster hierarchy and are shared with its update logic.
 */
public class Stage extends Monster {

    // Slot status values kept at index 0 of every slot
    private static final int STATUS_EMPTY = 1;
    /**
     * A live beam moves on every updatePosition call and is the only status that attack tests for
     * hits.
     */
    private static final int STATUS_BEAM = 2;
    /**
     * An explosion lasts exactly one updatePosition call before its slot is freed again.
     */
    private static final int STATUS_EXPLODING = 3;

    /**
     * Per-emitter counter cycling 0 to 3, copied into a hit slot's index 5 so that drawOverlay can
     * choose between two explosion sprites.
     */
    private int[] nextSlot;
    /**
     * Per-emitter index of the newest beam, found by scanning backward from head at the start of
     * each updatePosition; drawOverlay gives that slot the larger sprite.
     */
    private int[] lastSlot;
    /**
     * Shared ring start for all four emitters; only a spawn from emitter 3 moves it, and that
     * happens only in stage 4, so in stages 2 and 3 searches always begin at index 23 (head - 1
     * wrapped).
     */
    private int head;
    /**
     * Layout is [emitter][slot][field]: index 0 is status, 1 is x, 2 is y, 5 is the explosion
     * variant and 6 is the stage at spawn time. New arrays hold status 0, which matches no
     * constant, so nothing spawns until reset sets STATUS_EMPTY.
     */
    private int[][][] slots;
    /**
     * Five ring centres stored as {x, y, frame}; frame -1 means idle, 0 means just started and not
     * yet drawn, and 1 to 10 select the effectColors entry to draw.
     */
    private int[][] effectPoints;
    /**
     * This monster's own posX and posY from the end of the previous updatePosition, kept so beams
     * can follow its movement by the difference.
     */
    private int lastPlayerX, lastPlayerY;

    private static final int[][] towerSpecs = new int[][]{
        new int[]{ 0, -1404, 2, 8, 0, -1000, 2, 1602256768, 90, 5, 13, 1, 0 },
        new int[]{ -607, -573, 2, 8, 0, -1000, 2, 1602256768, 90, 5, 13, 1, 0 },
        new int[]{ 708, -573, 2, 8, 0, -1000, 2, 1602256768, 90, 5, 13, 1, 0 },

        new int[]{ -607, -573, 2, 8, -202, -1000, 2, 1602256768, 90, 5, 13, 1, 1 },
        new int[]{ 708, -573, 2, 8, 202, -1000, 2, 1602256768, 90, 5, 13, 1, 2 },
        new int[]{ -607, -573, 2, 8, -404, -1000, 2, 1602256768, 90, 5, 13, 1, 1 },
        new int[]{ 708, -573, 2, 8, 404, -1000, 2, 1602256768, 90, 5, 13, 1, 2 }
    };
    private static final int[][] laneIndexes = new int[][]{
        new int[]{ 0 },
        new int[]{ 1, 2 },
        new int[]{ 0, 3, 4 },
        new int[]{ 1, 2, 3, 4 },
        new int[]{ 1, 2, 3, 4, 5, 6 }
    };
    private static final int[][][] pathPoints = new int[][][]{
        new int[][]{
            new int[]{ 0, -6 }, new int[]{ 2, 5 },
            new int[]{ -2, -1 }, new int[]{ 2, -1 },
            new int[]{ -2, 3 }, new int[]{ 0, 1 },
            new int[]{ -1, -2 }, new int[]{ 1, 3 }
        },
        new int[][]{
            new int[]{ -2, -6 }, new int[]{ 2, 6 },
            new int[]{ -2, -1 }, new int[]{ 1, -1 },
            new int[]{ -1, 3 }, new int[]{ -1, -3 },
            new int[]{ 0, 2 }
        },
        new int[][]{
            new int[]{ 2, -6 }, new int[]{ -2, 6 },
            new int[]{ -1, -1 }, new int[]{ 2, -1 },
            new int[]{ 1, 3 }, new int[]{ 1, -2 },
            new int[]{ 0, 2 }
        }
    };
    /**
     * Passed with enemyPaths and enemyLanes to the Monster constructor; nothing in this class
     * reads them directly.
     */
    private static final int[][] enemySpecs = new int[][]{
        new int[]{ 0, -1404, 3, 8, 0, -1202, 5, 2038464384, 90, 5, 13, 1, 0 },
        new int[]{ -607, -573, 3, 8, -202, -1202, 5, 2038464384, 90, 5, 13, 1, 1 },
        new int[]{ 708, -573, 3, 8, 202, -1202, 5, 2038464384, 90, 5, 13, 1, 2 },

        new int[]{ 0, -573, 3, 8, 0, -1202, 5, 2038464384, 180, 5, 13, 1, 3 },
        new int[]{ -607, -573, 3, 8, -304, -888, 5, 2038464384, 180, 5, 13, 1, 4 },
        new int[]{ 708, -573, 3, 8, 304, -888, 5, 2038464384, 180, 5, 13, 1, 5 }
    };
    private static final int[][] enemyLanes = new int[][]{
        new int[]{ 3 },
        new int[]{ 3 },
        new int[]{ 0, 1, 2 },
        new int[]{ 1, 2, 3 },
        new int[]{ 3, 4, 5 }
    };
    private static final int[][][] enemyPaths = new int[][][]{
        new int[][]{
            new int[]{ 0, -6 }, new int[]{ 0, 6 },
            new int[]{ -2, -1 }, new int[]{ 2, -1 }
        },
        new int[][]{
            new int[]{ -1, -6 }, new int[]{ -1, 6 },
            new int[]{ -2, 0 }, new int[]{ 2, 6 },
            new int[]{ 1, -1 }
        },
        new int[][]{
            new int[]{ 1, -6 }, new int[]{ 1, 6 },
            new int[]{ -2, 3 }, new int[]{ 2, -1 },
            new int[]{ -1, -1 }
        },
        new int[][]{
            new int[]{ 0, -6 }, new int[]{ 0, 6 },
            new int[]{ -9, -1 }, new int[]{ 9, -1 },
            new int[]{ -5, -4 }, new int[]{ 6, -4 },
            new int[]{ -8, 5 }
        },
        new int[][]{
            new int[]{ -12, -11 }, new int[]{ 10, 11 },
            new int[]{ -13, -4 }, new int[]{ 13, 8 },
            new int[]{ -7, -7 }, new int[]{ -2, 0 },
            new int[]{ 5, 7 }
        },
        new int[][]{
            new int[]{ 12, -11 }, new int[]{ -10, 11 },
            new int[]{ -13, 7 }, new int[]{ 13, -2 },
            new int[]{ 8, -5 }, new int[]{ 0, 1 },
            new int[]{ -7, 6 }
        }
    };
    /**
     * Indexed by ring frame 1 to 10, with entry 0 empty. Each row is {type, r, g, b, size}, where
     * type 0 is filled and 1 is outlined. Sizes are given for a 176-pixel-wide screen and scaled
     * by multiplying before dividing, so 122 on a 240-wide screen becomes 122*240/176 = 166.
     * Frames 1 to 5 have a white filled core; later frames have only widening outlines.
     */
    private static final int[][][] effectColors = {
        new int[][]{
        },
        new int[][]{
            new int[]{ 0, 255, 255, 255, 122 * Settings.width / 176 }
        },
        new int[][]{
            new int[]{ 0, 255, 255, 255, 32 * Settings.width / 176 },
            new int[]{ 1, 0, 156, 255, 34 * Settings.width / 176 },
            new int[]{ 1, 0, 156, 255, 36 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 44 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 46 * Settings.width / 176 }
        },
        new int[][]{
            new int[]{ 0, 255, 255, 255, 36 * Settings.width / 176 },
            new int[]{ 1, 0, 156, 255, 38 * Settings.width / 176 },
            new int[]{ 1, 0, 156, 255, 40 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 52 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 54 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 60 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 62 * Settings.width / 176 }
        },
        new int[][]{
            new int[]{ 0, 255, 255, 255, 28 * Settings.width / 176 },
            new int[]{ 1, 0, 156, 255, 30 * Settings.width / 176 },
            new int[]{ 1, 0, 156, 255, 32 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 60 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 62 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 68 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 70 * Settings.width / 176 }
        },
        new int[][]{
            new int[]{ 0, 255, 255, 255, 20 * Settings.width / 176 },
            new int[]{ 1, 0, 156, 255, 22 * Settings.width / 176 },
            new int[]{ 1, 0, 156, 255, 24 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 68 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 70 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 76 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 78 * Settings.width / 176 }
        },
        new int[][]{
            new int[]{ 1, 110, 229, 255, 76 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 78 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 84 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 86 * Settings.width / 176 }
        },
        new int[][]{
            new int[]{ 1, 110, 229, 255, 84 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 86 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 92 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 94 * Settings.width / 176 }
        },
        new int[][]{
            new int[]{ 1, 110, 229, 255, 92 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 94 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 100 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 102 * Settings.width / 176 }
        },
        new int[][]{
            new int[]{ 1, 110, 229, 255, 100 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 102 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 110 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 112 * Settings.width / 176 }
        },
        new int[][]{
            new int[]{ 1, 110, 229, 255, 110 * Settings.width / 176 },
            new int[]{ 1, 110, 229, 255, 112 * Settings.width / 176 }
        }
    };
    /**
     * Indexed by the stage saved in a beam's slot minus 2, so stage 2 uses 160, stage 3 uses 220
     * and stage 4 uses 170 as the damagePlayer limit.
     */
    private static final int[] rangeLimits = new int[]{ 160, 220, 170 };
    /**
     * One row per emitter. Columns 0 and 1 are the spawn offset from the monster position, and 5
     * is the y step each beam makes per update. Column 10 is halved to give the off-screen margin
     * (18/2*100 = 900), and column 11 multiplies column 5 to give the hit impulse.
     */
    private static final int[][] turretStats = new int[][]{
        new int[]{ -900, -2600, 1, 24, 0, -1800, 0, 0, 120, 14, 18, 5000, 0 },
        new int[]{ 900, -2600, 1, 24, 0, -1800, 0, 0, 120, 14, 18, 5000, 0 },
        new int[]{ -2500, -1600, 1, 24, 0, -1800, 0, 0, 120, 14, 18, 5000, 0 },
        new int[]{ 2500, -1600, 1, 24, 0, -1800, 0, 0, 120, 14, 18, 5000, 0 }
    };
    /**
     * Fifteen sample points around a beam for the precise hit test. Entries 0 to 3, scaled by 100,
     * also bound the coarse box from x-600 to x+600 and from y-900 to y+600.
     */
    private static final int[][] slotOffsets = new int[][]{
        new int[]{ -3, -9 }, new int[]{ 0, 6 },
        new int[]{ -6, 0 }, new int[]{ 6, 0 },
        new int[]{ 0, 0 }, new int[]{ -6, -6 },
        new int[]{ -6, 6 }, new int[]{ 6, 6 },
        new int[]{ 6, -6 }, new int[]{ 0, -6 },
        new int[]{ 3, -9 }, new int[]{ -3, -3 },
        new int[]{ 3, -3 }, new int[]{ -3, 3 },
        new int[]{ 3, 3 }
    };

    public Stage() {
        super(2, 21, 22, 380, 17, 25, 0, 9, 9, 9, enemySpecs, enemyPaths, enemyLanes);
        this.head = 0;
        this.nextSlot = new int[4];
        this.lastSlot = new int[4];
        // Centres are placed for a 176x220 screen and scaled, e.g. 74*240/176 = 100 on a 240-wide
        // screen; frame -1 leaves every ring idle until advanceFrame starts it.
        this.effectPoints = new int[][]{
            new int[]{ ((74 * Settings.width) / 176), ((119 * Settings.height) / 220), -1 },
            new int[]{ ((36 * Settings.width) / 176), ((65 * Settings.height) / 220), -1 },
            new int[]{ ((121 * Settings.width) / 176), ((86 * Settings.height) / 220), -1 },
            new int[]{ ((27 * Settings.width) / 176), ((125 * Settings.height) / 220), -1 },
            new int[]{ ((100 * Settings.width) / 176), ((150 * Settings.height) / 220), -1 }
        };
        this.slots = new int[4][24][7];
        // paused is read before update() runs, so the flip below is based on its earlier value,
        // not on anything update() changed.
        boolean batchingMode = paused;
        this.update();
        if(AnimatedSprite.blinkEnabled) {
            paused = !batchingMode;
        }
    }

    /**
     * Scans every emitter's ring from head, wrapping with % 24, and tests each live beam against
     * the target box. A cheap box overlap check runs first, and only then are the sample points
     * passed to damagePlayer. While paused is true, each loop stops after its first pass.
     */
    public void attack(AnimatedSprite target, int minY, int maxY, int minX, int maxX) {
        boolean batchingMode = paused;
        slotAvailable:
        for(int lane = 0; lane < 4; lane ++) {
            for(int slot = this.head; slot < this.head + this.slots[lane].length; slot ++) {
                switch(slots[lane][slot % slots[lane].length][0]) {
                case STATUS_BEAM:
                    int slotX = slots[lane][slot % slots[lane].length][1];
                    int slotY = slots[lane][slot % slots[lane].length][2];
                    // Overlap of the beam box against the target bounds; a beam at y = 5000 passes
                    // the vertical part when maxY >= 4100 and minY <= 5600.
                    if(slotY + (slotOffsets[0][1] * 100) <= maxY && slotX + (slotOffsets[2][0] * 100) <= maxX && slotX + (slotOffsets[3][0] * 100) >= minX && slotY + (slotOffsets[1][1] * 100) >= minY) {
                        for(int i = 0; i < slotOffsets.length; i ++) {
                            // The limit comes from the stage saved at spawn time, not the current
                            // stage, so a beam keeps its limit if the stage changes while it is in
                            // flight.
                            if(damagePlayer(slots[lane][slot % slots[lane].length][1] + slotOffsets[i][0], slots[lane][slot % slots[lane].length][2] + slotOffsets[i][1], target, rangeLimits[slots[lane][slot % slots[lane].length][6] - 2])) {
                                slots[lane][slot % slots[lane].length][0] = STATUS_EXPLODING;
                                // The counter is stored before it advances, so successive hits
                                // from one emitter record 0, 1, 2, 3 and drawOverlay alternates
                                // explosion sprites in pairs.
                                slots[lane][slot % slots[lane].length][5] = nextSlot[lane];
                                nextSlot[lane] = (nextSlot[lane] + 1) % 4;
                                // Every emitter row has 5000 and -1800 in these columns, so each
                                // hit gives an impulse of -9,000,000 on the y axis.
                                target.addImpulse(0, turretStats[lane][11] * turretStats[lane][5]);
                                if(target.health <= 0) {
                                    // Ends the whole scan, so no further beams are tested against
                                    // a target whose health is already zero or below.
                                    return;
                                }
                                // Allows one hit per beam: once damagePlayer reports a hit, the
                                // remaining sample points are skipped.
                                break;
                            }
                            if(batchingMode) {
                                break;
                            }
                        }
                    }
                    break;
                }
                if(batchingMode) {
                    break slotAvailable;
                }
            }
            if(batchingMode) {
                break;
            }
        }
    }
    
    /**
     * Draws the flash or tiled background, then any active rings. Without Game.backgroundImage
     * nothing is drawn at all, rings included.
     */
    public void drawBody(Graphics graphics) {
        boolean batchingMode = paused;
        if(Game.backgroundImage == null) {
            return;
        }
        background:
        {
            // Phases 2, 7, 12, 17 and 22 are the steps at which advanceFrame starts a ring; these
            // phases paint a full white screen instead of the background. For phases -1 to 1,
            // neither the flash nor the background is drawn.
            if(phase % 5 == 2 && phase < 23) {
                graphics.setColor(0xFF, 0xFF, 0xFF);
                graphics.fillRect(0, 0, Settings.width, Settings.height);
                if(!batchingMode) {
                    break background;
                }
            }
            // From phase 3 on, tiles the background with a vertical shake: (phase % 4) / 2 - 1
            // gives -1 when phase % 4 is 0 or 1, and 0 when it is 2 or 3. Tile counts come from
            // dividing the screen size by 30, not from the image size.
            if(phase > 2) {
                for(int x = 0; x <= Settings.width / 30; x ++) {
                    for(int y = 0; y <= Settings.height / 30; y ++) {
                        graphics.drawImage(Game.backgroundImage, x * Game.backgroundImage.getWidth(), y * Game.backgroundImage.getHeight() + ((phase % 4) / 2 - 1), Graphics.LEFT | Graphics.TOP);
                        if(batchingMode) {
                            break;
                        }
                    }
                    if(batchingMode) {
                        break;
                    }
                }
            }
        }
        // Only frames 1 to 10 are drawn, so a ring started at 0 first appears on the next step.
        // Width and height are both set to the row's size, so each shape is a full circle.
        for(int i = 0; i < effectPoints.length; i ++) {
            if(effectPoints[i][2] >= 1 && effectPoints[i][2] <= 10) {
                for(int j = 0; j < effectColors[effectPoints[i][2]].length; j ++) {
                    graphics.setColor(effectColors[effectPoints[i][2]][j][1], effectColors[effectPoints[i][2]][j][2], effectColors[effectPoints[i][2]][j][3]);
                    arc:
                    {
                        if(effectColors[effectPoints[i][2]][j][0] == 0) {
                            Game.fillCircle(graphics, effectPoints[i][0], effectPoints[i][1], effectColors[effectPoints[i][2]][j][4], effectColors[effectPoints[i][2]][j][4], 0, 360);
                            if(!batchingMode) {
                                break arc;
                            }
                        }
                        Game.drawCircle(graphics, effectPoints[i][0], effectPoints[i][1], effectColors[effectPoints[i][2]][j][4], effectColors[effectPoints[i][2]][j][4], 0, 360);
                    }
                    if(batchingMode) {
                        break;
                    }
                }
            }
            if(batchingMode) {
                break;
            }
        }
    }
    
    public void drawOverlay(Graphics graphics) {
        boolean batchingMode = paused;
        for(int lane = 0; lane < 4; lane ++) {
            // Picks animation frame 0, 1 or 2 from the tick, shifted two ticks per emitter so that
            // emitters show different frames at once; for example, tick 7 for emitter 1 gives
            // (7+2)%6/2 = 1.
            int t = (((Game.getTick()) + (lane * 2)) % 6) / 2;
            for(int slot = this.head; slot < this.head + this.slots[lane].length; slot ++) {
                switch(slots[lane][slot % slots[lane].length][0]) {
                case STATUS_BEAM:
                    if(Game.isOnScreen(slots[lane][slot % slots[lane].length][1], slots[lane][slot % slots[lane].length][2], 16, 30)) {
                        // Slot index 0 and the newest beam found by updatePosition use the 16x30
                        // sprite; every other beam cycles through the three 14x18 frames.
                        if(slot % slots[lane].length == 0 || slot % slots[lane].length == this.lastSlot[lane]) {
                            Game.drawRegion(graphics, Game.spriteSheet, slots[lane][slot % slots[lane].length][1], slots[lane][slot % slots[lane].length][2], 42, 18, 16, 30);
                        } else {
                            Game.drawRegion(graphics, Game.spriteSheet, slots[lane][slot % slots[lane].length][1], slots[lane][slot % slots[lane].length][2], 14 * t, 18, 14, 18);
                        }
                    }
                    break;
                case STATUS_EXPLODING:
                    // Index 5 holds the nextSlot value at the time of the hit: 0 or 1 selects the
                    // 16x17 explosion, and 2 or 3 selects the 23x20 one. Both are drawn 300 units
                    // below the beam.
                    if(slots[lane][slot % slots[lane].length][5] / 2 == 0) {
                        Game.drawRegion(graphics, Game.spriteSheet, slots[lane][slot % slots[lane].length][1], slots[lane][slot % slots[lane].length][2] + 300, 0, 36, 16, 17);
                    } else {
                        Game.drawRegion(graphics, Game.spriteSheet, slots[lane][slot % slots[lane].length][1], slots[lane][slot % slots[lane].length][2] + 300, 16, 36, 23, 20);
                    }
                    break;
                }
                if(batchingMode) {
                    break;
                }
            }
            if(batchingMode) {
                break;
            }
        }
        // Emitters are shown only while active and at phase -1 or below, following the same stage
        // rules updatePosition uses to spawn: two emitters from stage 2 up and four in stage 4,
        // each drawn 900 below its spawn offset.
        if(active && phase <= -1) {
            if(stage >= 2) {
                for(int turret = 0; turret < 2; turret ++) {
                    int t = (((Game.getTick()) + (turret * 2)) % 6) / 2;
                    Game.drawRegion(graphics, Game.spriteSheet, posX + turretStats[turret][0], posY + turretStats[turret][1] + 900, 18 * t, 0, 18, 18);
                    if(batchingMode) {
                        return;
                    }
                }
            }
            if(stage == 4) {
                for(int turret = 2; turret < 4; turret ++) {
                    int t = (((Game.getTick()) + (turret * 2)) % 6) / 2;
                    Game.drawRegion(graphics, Game.spriteSheet, posX + turretStats[turret][0], posY + turretStats[turret][1] + 900, 18 * t, 0, 18, 18);
                    if(batchingMode) {
                        return;
                    }
                }
            }
        }
    }
    
    public void onFinish() {
    }
    
    /**
     * Applies flash damage, then on every second tick steps the ring frames and the phase. Phase
     * runs -1, 0, ... 32 and then back to -1.
     */
    public void advanceFrame() {
        boolean batchingMode = paused;
        for(int i = 0; i < Game.sprites.length; i ++) {
            if(Game.sprites[i] != null && Game.sprites[i].isCollidable() && Game.isOnScreen(Game.sprites[i].posX, Game.sprites[i].posY, Game.sprites[i].drawWidth, Game.sprites[i].drawHeight)) {
                // Damage phases are 4, 9, 14, 19 and 24, two steps after each flash. The check
                // runs on every call while phase holds one of those values. In Java, a negative
                // phase gives a negative remainder, so -1 never matches.
                if(phase % 5 == 4 && phase <= 24) {
                    Game.sprites[i].health -= 800;
                }
            }
            if(batchingMode) {
                break;
            }
        }
        if(Game.getTick() % 2 == 0) {
            for(int i = 0; i < effectPoints.length; i ++) {
                // A ring counts up from 0 and returns to -1 once it passes 10, so it is drawn for
                // ten steps, frames 1 to 10.
                if(effectPoints[i][2] > -1) {
                    effectPoints[i][2] ++;
                    if(effectPoints[i][2] > 10) {
                        effectPoints[i][2] = -1;
                    }
                }
                if(batchingMode) {
                    break;
                }
            }
            // Phase advances after the ring counters, so a ring started below stays at 0 until the
            // next step.
            phase ++;
            if(phase > 32) {
                phase = -1;
            }
            // phase / 5 maps phases 2, 7, 12, 17 and 22 to rings 0 to 4. The phase < 23 bound
            // keeps phase 27, which would give index 5, away from the five effectPoints.
            if(phase % 5 == 2 && phase < 23) {
                effectPoints[phase / 5][2] = 0;
            }
        }
    }
    
    protected Image getImage() {
        return Game.monsterImage;
    }
    
    protected void drawEffect(Graphics graphics, int x, int y, int i) {
        Game.drawImage(graphics, Game.effectImages[i], x, y, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    /**
     * Marks every slot of every emitter empty, which also clears explosions; other slot fields
     * keep their old values until a spawn or hit overwrites them.
     */
    protected void reset() {
        boolean batchingMode = paused;
        for(int lane = 0; lane < 4; lane ++) {
            for(int slot = 0; slot < slots[lane].length; slot ++) {
                slots[lane][slot][0] = STATUS_EMPTY;
                if(batchingMode) {
                    break;
                }
            }
            if(batchingMode) {
                break;
            }
        }
    }
    
    /**
     * Works in order: find each emitter's newest beam, move or retire existing slots, spawn if
     * allowed, then record the position for the next call's movement delta. Because moving comes
     * before spawning, a beam created here first moves on the following call.
     */
    protected void updatePosition() {
        boolean batchingMode = paused;
        for(int lane = 0; lane < 4; lane ++) {
            // Walks back from head - 1 over the 23 slots other than head, adding 24 before % so
            // the index is never negative; head 0 gives indices 23 down to 1. If no beam is found,
            // lastSlot keeps its old value.
            for(int slot = this.head - 1; slot > this.head - this.slots[lane].length; slot --) {
                if(slots[lane][(slot + slots[lane].length) % slots[lane].length][0] == STATUS_BEAM) {
                    lastSlot[lane] = (slot + slots[lane].length) % slots[lane].length;
                    break;
                }
                if(batchingMode) {
                    break;
                }
            }
            if(batchingMode) {
                break;
            }
        }
        for(int lane = 0; lane < 4; lane ++) {
            for(int slot = 0; slot < this.slots[lane].length; slot ++) {
                switch(slots[lane][slot][0]) {
                case STATUS_BEAM:
                    // Each beam moves 1800 toward smaller y per call and also carries the
                    // monster's full vertical movement since the last call.
                    slots[lane][slot][2] += turretStats[lane][5] + (posY - lastPlayerY);
                    // Horizontal movement is followed only in part; with scaleX 1000, a 500 move
                    // shifts the beam by 500*800/1000 = 400.
                    slots[lane][slot][1] += ((posX - lastPlayerX) * (getScaleX() - 200) / getScaleX());
                    // Retires a beam once y + 900 is above the top of the view.
                    if(slots[lane][slot][2] + ((turretStats[lane][10] / 2) * 100) < Game.getViewY()) {
                        slots[lane][slot][0] = STATUS_EMPTY;
                        if(batchingMode) {
                            slots[lane][slot][0] = STATUS_EMPTY;
                        }
                    }
                    break;
                case STATUS_EXPLODING:
                    // The explosion set by attack is drawn once by drawOverlay, then its slot is
                    // freed here.
                    slots[lane][slot][0] = STATUS_EMPTY;
                    break;
                }
                if(batchingMode) {
                    break;
                }
            }
            if(batchingMode) {
                break;
            }
        }
        if(active) {
            // Spawning happens only at phase -1 in game state 2. The early return still records
            // the position so that the next delta stays correct.
            if(phase > -1 || Game.state != 2) {
                this.lastPlayerX = posX;
                this.lastPlayerY = posY;
                return;
            }
            // Each emitter takes the first empty slot found searching back from head - 1, and
            // spawns nothing if all 23 searched slots are in use.
            if(stage >= 2) {
                for(int turret = 0; turret < 2; turret ++) {
                    slotSearch:
                    for(int slot = this.head - 1; slot > this.head - slots[turret].length; slot --) {
                        if(slots[turret][(slot + slots[turret].length) % slots[turret].length][0] == STATUS_EMPTY) {
                            slots[turret][(slot + slots[turret].length) % slots[turret].length][1] = posX + turretStats[turret][0];
                            slots[turret][(slot + slots[turret].length) % slots[turret].length][2] = posY + turretStats[turret][1];
                            slots[turret][(slot + slots[turret].length) % slots[turret].length][0] = STATUS_BEAM;
                            slots[turret][(slot + slots[turret].length) % slots[turret].length][6] = stage;
                            // Only emitter 3 moves head. In stage 4, emitters 0 and 1 have already
                            // searched from the old head in the same call.
                            if(turret == 3) {
                                this.head = (slot + slots[turret].length) % slots[turret].length;
                                if(batchingMode) {
                                    break;
                                }
                            }
                            break slotSearch;
                        }
                        if(batchingMode) {
                            break slotSearch;
                        }
                    }
                    if(batchingMode) {
                        break;
                    }
                }
            }
            if(stage == 4) {
                for(int turret = 2; turret < 4; turret ++) {
                    slotSearch:
                    for(int slot = this.head - 1; slot > this.head - slots[turret].length; slot --) {
                        if(slots[turret][(slot + slots[turret].length) % slots[turret].length][0] == STATUS_EMPTY) {
                            slots[turret][(slot + slots[turret].length) % slots[turret].length][1] = posX + turretStats[turret][0];
                            slots[turret][(slot + slots[turret].length) % slots[turret].length][2] = posY + turretStats[turret][1];
                            slots[turret][(slot + slots[turret].length) % slots[turret].length][0] = STATUS_BEAM;
                            slots[turret][(slot + slots[turret].length) % slots[turret].length][6] = stage;
                            if(turret == 3) {
                                this.head = (slot + slots[turret].length) % slots[turret].length;
                                if(batchingMode) {
                                    break;
                                }
                            }
                            break slotSearch;
                        }
                        if(batchingMode) {
                            break slotSearch;
                        }
                    }
                    if(batchingMode) {
                        break;
                    }
                }
            }
        }
        // Recorded last, so the next call measures the monster's movement since this one.
        this.lastPlayerX = posX;
        this.lastPlayerY = posY;
    }
    
}
