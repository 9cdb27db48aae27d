/*
 * Runs a battle screen's scripted effects: a band of 32-pixel tiles that climbs the screen and
 * drains health from actors inside it, rings that grow at fixed slots, and a pool of units that
 * steer toward actors and knock them back on contact. updateTimers moves the band and advances
 * ring stages, updateUnits steers, moves and retires units and may launch more, spawnWaves
 * releases timed volleys by level, and applyHits tests one actor against every flying unit. The
 * units, trail and slots arrays are the shared state, which the two paint methods only read. Unit
 * positions are kept in hundredths of a pixel, and each unit cycles idle (1), flying (2), hit (3),
 * then idle again.
 */
package com.calvora.battle.field;

import com.calvora.config.Game;
import com.calvora.config.GameConstants;
import com.calvora.enemy.Actor;
import com.calvora.utility.TrigMath;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleField extends BaseScreen {

    // game data
    private int cursor = 0;
    /**
     * Screen-pixel top of the tile band; it starts one 32-pixel row below the bottom edge, so the
     * band enters from below.
     */
    private int topY = GameConstants.screenHeight + 32;

    /**
     * Per slot: x, y and ring stage, where -1 is inactive and 0 to 6 is the current step; rows
     * line up with timings by index.
     */
    private int[][] slots = { };
    // per unit: x, y, angle, turn rate, speed, target id, level, state (1 idle, 2 flying, 3 hit), hit frame
    private int[][] units = new int[spawnIndices.length][9];

    /**
     * One trail point per palette row after the head colour, so the trail length follows the
     * palette; updateUnits writes points 0 to 4, which needs at least five.
     */
    private int[][] trailX = new int[spawnIndices.length][palette.length - 1];
    private int[][] trailY = new int[spawnIndices.length][palette.length - 1];

    // tables
    private static final int[][] spriteTable = { };

    private static final int[][] tileInfo = {
        { 0 }, { 1, 2 }, { 0, 1, 2 }, { 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4 }
    };

    private static final int[][][] animTable = { };
    private static final int[][] emptyTable = { };

    private static final int[][] tileLayer = {
        { 0 }, { 0 }, { 1 }, { 1, 2 }, { 1, 2 }
    };

    private static final int[][][] frameTable = { };

    private static final int[][] cellGrid = { };
    private static final int[] rowCells = { };

    /**
     * Per ring stage, one row per ring: fill flag (0 filled, 1 outline), red, green, blue and
     * diameter scaled from a 176-pixel-wide reference, e.g. 12 * 240 / 176 = 16 on a 240-pixel
     * screen.
     */
    private static final int[][][] ringColors = {
        {
            { 00, 249, 255, 251,  12 * GameConstants.screenWidth / 176 },
            { 01, 255, 210,   0,  14 * GameConstants.screenWidth / 176 },
        },
        {
            { 00, 249, 255, 251,  18 * GameConstants.screenWidth / 176 },
            { 01, 255, 241, 173,  20 * GameConstants.screenWidth / 176 },
            { 01, 255, 210,   0,  22 * GameConstants.screenWidth / 176 },
        },
        {
            { 00, 249, 255, 251,  24 * GameConstants.screenWidth / 176 },
            { 01, 255, 241, 173,  26 * GameConstants.screenWidth / 176 },
            { 01, 255, 210,   0,  28 * GameConstants.screenWidth / 176 },
        },
        {
            { 01, 255, 241, 173,  26 * GameConstants.screenWidth / 176 },
            { 01, 255, 210,   0,  28 * GameConstants.screenWidth / 176 },
            { 01, 255, 210,   0,  30 * GameConstants.screenWidth / 176 },
            { 01, 255, 210,   0,  32 * GameConstants.screenWidth / 176 },
        },
        {
            { 01, 255, 210,   0,  32 * GameConstants.screenWidth / 176 },
            { 01, 255, 168,   0,  34 * GameConstants.screenWidth / 176 },
            { 01, 255, 168,   0,  36 * GameConstants.screenWidth / 176 },
            { 01, 255, 168,   0,  38 * GameConstants.screenWidth / 176 },
        },
        {
            { 01, 255, 136,   0,  40 * GameConstants.screenWidth / 176 },
            { 01, 255, 136,   0,  42 * GameConstants.screenWidth / 176 },
            { 01, 255, 136,   0,  44 * GameConstants.screenWidth / 176 },
        }
    };

    private static final int[] timings = { };

    private static final int[][] iconFrames = { };
    private static final int[] spawnIndices = { };

    private static final int[][] altTable = { };
    private static final int[][] tableB = { };
    private static final int[][] palette = { };
    private static final int[][] hitOffsets = { };

    // constructor
    public BattleField() {
        super(0, 21, 22, 420, 17, 25, 0, 10, 10, 10, spriteTable, animTable, tileInfo);

        setupField();
    }

    // collision
    public void applyHits(Actor actor, int top, int bottom, int left, int right) {
        // Broad test first: the four hitOffsets rows give the unit's extreme points, and the exact
        // point test runs only when that box overlaps the actor's bounds.
        for (int unitIdx = 0; unitIdx < units.length; unitIdx++) {
            if (units[unitIdx][7] == 2) {
                int unitX = units[unitIdx][0];
                int unitY = units[unitIdx][1];

                if (unitY + hitOffsets[0][1] * 100 <= bottom
                    && unitX + hitOffsets[2][0] * 100 <= right
                    && unitX + hitOffsets[3][0] * 100 >= left
                    && unitY + hitOffsets[1][1] * 100 >= top) {
                    // Each hit point is tested in turn; the first one that touches ends this
                    // unit's check through the break.
                    for (int hitIdx = 0; hitIdx < hitOffsets.length; hitIdx++) {
                        // Both branches do the same work, reading from tableB in alt mode and
                        // altTable otherwise; rows are picked by level - 2, so a flying unit's
                        // level must be at least 2.
                        if (altMode) {
                            int payload = hitOffsets[hitIdx][0] * 100;
                            int payloadY = hitOffsets[hitIdx][1] * 100;

                            if (hitsTarget(unitX + payload, unitY + payloadY, actor, tableB[units[unitIdx][6] - 2][8])) {
                                units[unitIdx][7] = 3;
                                units[unitIdx][8] = 0;
                                // Knockback is column 11 of the level row times the unit's
                                // per-tick step, the same speed * sin / 10000 and speed * cos /
                                // 10000 that updateUnits adds to x and y.
                                actor.knockback(tableB[units[unitIdx][6] - 2][11] * (units[unitIdx][4] * TrigMath.sin(units[unitIdx][2]) / 10000), tableB[units[unitIdx][6] - 2][11] * (units[unitIdx][4] * TrigMath.cos(units[unitIdx][2]) / 10000));
                                // Once the actor's health is gone, no further units are tested
                                // against it.
                                if (actor.health <= 0) {
                                    return;
                                }
                                break;
                            }
                        } else {
                            int baseX = units[unitIdx][0];
                            int baseY = units[unitIdx][1];
                            int payload = altTable[units[unitIdx][6] - 2][8];
                            int hitX = baseX + hitOffsets[hitIdx][0] * 100;
                            int hitY = baseY + hitOffsets[hitIdx][1] * 100;

                            if (hitsTarget(hitX, hitY, actor, payload)) {
                                units[unitIdx][7] = 3;
                                units[unitIdx][8] = 0;
                                actor.knockback(altTable[units[unitIdx][6] - 2][11] * (units[unitIdx][4] * TrigMath.sin(units[unitIdx][2]) / 10000), altTable[units[unitIdx][6] - 2][11] * (units[unitIdx][4] * TrigMath.cos(units[unitIdx][2]) / 10000));
                                if (actor.health <= 0) {
                                    return;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    // paint & spawn
    public void paintEffects(Graphics graphics) {
        // Nothing is drawn until the sprite sheet is loaded.
        if (Game.spriteSheet == null) {
            return;
        }

        // The fixed 4 x 8 grid is 256 pixels wide and centred, so column 0 starts at screenWidth /
        // 2 - 128; cells holding -1 are left empty.
        for (int rowIdx = 0; rowIdx < 4; rowIdx++) {
            for (int colIdx = 0; colIdx < 8; colIdx++) {
                if (cellGrid[rowIdx][colIdx] == -1) {
                    continue;
                }

                int drawX = colIdx * 32 - 128 + GameConstants.screenWidth / 2;
                int drawY = rowIdx * 32 + topY;

                if ((drawX >= GameConstants.screenWidth || drawX + 32 <= 0) || (drawY >= GameConstants.screenHeight || drawY + 32 <= 0)) {
                    continue;
                }

                // Cell indices address a sheet three cells wide, e.g. index 7 is column 1, row 2;
                // the y shift animPhase % 2 - 1 alternates 0 and -1 to shake the band, and is -2
                // while animPhase is -1.
                Game.drawCell(graphics, Game.spriteSheet, drawX * 100, (drawY + (animPhase % 2 - 1)) * 100, 20, cellGrid[rowIdx][colIdx] % 3, cellGrid[rowIdx][colIdx] / 3, 32, 32);
            }
        }

        // Rows after the grid repeat one cell across all eight columns and sit from row 4
        // downward.
        for (int rowIdx = 0; rowIdx < rowCells.length; rowIdx++) {
            for (int colIdx = 0; colIdx < 8; colIdx++) {
                int drawX = colIdx * 32 - 128 + GameConstants.screenWidth / 2;
                int drawY = (rowIdx + 4) * 32 + topY;

                if (drawX >= GameConstants.screenWidth || drawX + 32 <= 0 || drawY >= GameConstants.screenHeight || drawY + 32 <= 0) {
                    continue;
                }

                Game.drawCell(graphics, Game.spriteSheet, drawX * 100, (drawY + (animPhase % 2 - 1)) * 100, 20, rowCells[rowIdx] % 3, rowCells[rowIdx] / 3, 32, 32);
            }
        }

        // Stage 6 exists for one step before the slot returns to -1, but has no ringColors entry,
        // so it is skipped here.
        for (int slotIdx = 0; slotIdx < slots.length; slotIdx++) {
            if (slots[slotIdx][2] < 0 || slots[slotIdx][2] > 5) {
                continue;
            }

            for (int ringIdx = 0; ringIdx < ringColors[slots[slotIdx][2]].length; ringIdx++) {
                graphics.setColor(ringColors[slots[slotIdx][2]][ringIdx][1], ringColors[slots[slotIdx][2]][ringIdx][2], ringColors[slots[slotIdx][2]][ringIdx][3]);

                if (ringColors[slots[slotIdx][2]][ringIdx][0] == 0) {
                    Game.fillArc(graphics, slots[slotIdx][0], slots[slotIdx][1], ringColors[slots[slotIdx][2]][ringIdx][4], ringColors[slots[slotIdx][2]][ringIdx][4], 0, 360);
                } else {
                    Game.drawArc(graphics, slots[slotIdx][0], slots[slotIdx][1], ringColors[slots[slotIdx][2]][ringIdx][4], ringColors[slots[slotIdx][2]][ringIdx][4], 0, 360);
                }
            }
        }

        // The marker sits 18 pixels below the band top and is skipped once it is more than 35
        // pixels off either edge.
        if (topY - 35 >= GameConstants.screenHeight || topY + 35 <= 0) {
            return;
        }

        Game.drawMarker(graphics, Game.markerImage, GameConstants.screenWidth / 2 * 100, (topY + 18) * 100, 3);
    }

    /**
     * Draws each flying unit as a head circle of size 5 + level in palette row 0 with trail
     * circles shrinking by one per point, and each hit unit as the iconFrames entry for its
     * current hit frame.
     */
    public void paintUnits(Graphics graphics) {
        for (int i = 0; i < units.length; i++) {
            if (units[i][7] == 2) {
                if (!Game.isOnScreen(units[i][0], units[i][1], 30, 30)) {
                    continue;
                }

                graphics.setColor(palette[0][0], palette[0][1], palette[0][2]);
                Game.fillCircle(graphics, units[i][0], units[i][1], 5 + units[i][6], 5 + units[i][6], 0, 360);

                // Trail point j uses palette row j + 1 and size 4 + level - j, so later points are
                // smaller.
                for (int j = 0; j < trailX[i].length; j++) {
                    graphics.setColor(palette[j + 1][0], palette[j + 1][1], palette[j + 1][2]);
                    Game.fillCircle(graphics, trailX[i][j], trailY[i][j], 4 + units[i][6] - j, 4 + units[i][6] - j, 0, 360);
                }
            }
            if (units[i][7] == 3 && Game.isOnScreen(units[i][0], units[i][1], 18, 18)) {
                Game.drawFrame(graphics, Game.hudSheet, units[i][0], units[i][1], iconFrames[units[i][8]][0], iconFrames[units[i][8]][1], iconFrames[units[i][8]][2], iconFrames[units[i][8]][3]);
            }
        }
    }

    /**
     * Every 45 ticks, for each unit column launched at this level, the first idle unit in that
     * column is launched; spawnIndices is grouped in sixes, and column c of group i is index i * 6
     * + c.
     */
    public void spawnWaves() {
        switch (level) {
            // Levels 2 and 3 launch columns 0 and 1, at most one unit each per wave; other levels
            // launch nothing here.
            case 2:
            case 3:
                if (Game.tick() % 45 == 0) {
                    for (int i = 0; i < spawnIndices.length / 6; i++) {
                        if (spawnUnit(i * 6)) {
                            break;
                        }
                    }
                    for (int i = 0; i < spawnIndices.length / 6; i++) {
                        if (spawnUnit(i * 6 + 1)) {
                            break;
                        }
                    }
                }
                break;
            // Level 4 launches columns 0 to 3.
            case 4:
                if (Game.tick() % 45 == 0) {
                    for (int i = 0; i < spawnIndices.length / 6; i++) {
                        if (spawnUnit(i * 6)) {
                            break;
                        }
                    }
                    for (int i = 0; i < spawnIndices.length / 6; i++) {
                        if (spawnUnit(i * 6 + 1)) {
                            break;
                        }
                    }
                    for (int i = 0; i < spawnIndices.length / 6; i++) {
                        if (spawnUnit(i * 6 + 2)) {
                            break;
                        }
                    }
                    for (int i = 0; i < spawnIndices.length / 6; i++) {
                        if (spawnUnit(i * 6 + 3)) {
                            break;
                        }
                    }
                }
                break;
        }
    }

    // animation
    public void updateTimers() {
        // Phase 0 puts the band back below the screen before the next sweep.
        if (animPhase == 0) {
            topY = GameConstants.screenHeight + 32;
        }

        // Every tick, each live, on-screen actor whose y falls strictly inside the band (converted
        // to world hundredths with the camera) loses 150 health.
        for (int actorIdx = 0; actorIdx < Game.actors.length; actorIdx++) {
            if (Game.actors[actorIdx] == null || !Game.actors[actorIdx].isAlive() || !Game.isOnScreen(Game.actors[actorIdx].x, Game.actors[actorIdx].y, Game.actors[actorIdx].width, Game.actors[actorIdx].height)) {
                continue;
            }
            if (Game.actors[actorIdx].y <= Game.cameraY() + topY * 100 || Game.actors[actorIdx].y >= Game.cameraY() + (topY + rowCells.length * 32) * 100) {
                continue;
            }

            Game.actors[actorIdx].health -= 150;
        }

        // The rest runs on even ticks only, so the band and rings move at half the tick rate.
        if (Game.tick() % 2 != 0) {
            return;
        }

        animPhase++;
        for (int slotIdx = 0; slotIdx < slots.length; slotIdx++) {
            if (slots[slotIdx][2] > -1) {
                slots[slotIdx][2]++;
                // Stage 6 is the last step; the next step turns the ring off.
                if (slots[slotIdx][2] > 6) {
                    slots[slotIdx][2] = -1;
                }
            }
        }
        // After phase 39 the phase wraps to -1 and then 0, neither of which moves the band, so a
        // sweep of phases 1 to 39 raises it 39 * 32 = 1248 pixels.
        if (animPhase > 39) {
            animPhase = -1;
        }
        if (animPhase <= 0) {
            return;
        }

        topY -= 32;
        // A slot's ring starts at stage 0 on the step whose phase equals its timings entry.
        for (int i = 0; i < timings.length; i++) {
            if (animPhase == timings[i]) {
                slots[i][2] = 0;
            }
        }
    }

    // helpers
    protected Image getSprite() {
        return Game.goImage;
    }

    protected void paintMarker(Graphics graphics, int x, int y, int index) {
        Game.drawImage(graphics, Game.barImages[index], x, y, 3);
    }

    /**
     * Kinds 0 and 1 draw different HUD frames raised 5 and 7 pixels; any other kind draws nothing.
     */
    protected void paintIcon(Graphics graphics, int x, int y, int kind) {
        switch (kind) {
            case 0:
                Game.drawFrame(graphics, Game.hudSheet, x, y - 500, 84, 0, 9, 10);
                break;
            case 1:
                Game.drawFrame(graphics, Game.hudSheet, x, y - 700, 77, 0, 7, 14);
                break;
        }
    }

    /**
     * Returns every unit to idle without touching positions, trails or targets.
     */
    protected void resetUnits() {
        for (int i = 0; i < units.length; i++) {
            units[i][7] = 1;
        }
    }

    /**
     * Steps every flying unit and ages every hit unit, then in alt mode from level 2 on launches
     * one unit per even tick while the phase is -1 and gameState is 2.
     */
    protected void updateUnits() {
        for (int i = 0; i < units.length; i++) {
            if (units[i][7] == 2) {
                Actor actor = Game.findActor(units[i][5]);

                // Speed starts at 690 and grows by 15, so speed % 15 stays 0 until the ++ below
                // makes it 1, e.g. 690 to 691; a lost target is therefore replaced at most once
                // per flight.
                if (actor == null && units[i][4] % 15 < 1) {
                    actor = Game.spawnActor(i);
                    units[i][4]++;

                    if (actor != null) {
                        units[i][5] = actor.id;
                    }
                }

                // steer towards the target by at most the current turn rate
                if (actor != null) {
                    int targetAngle = TrigMath.angleTo(units[i][0], units[i][1], actor.x, actor.y);
                    // Delta is the angle still to turn, in 0 to 359 for angles in that range; e.g.
                    // angle 10, target 350 gives (10 + 360 - 350) % 360 = 20, under 180, so a turn
                    // rate of 4 moves the angle to 6.
                    int angleDelta = (units[i][2] + 360 - targetAngle) % 360;

                    // When the remaining delta is below the turn rate the angle is left as is
                    // rather than snapped to the target.
                    if (angleDelta >= units[i][3]) {
                        if (angleDelta < 180) {
                            units[i][2] = (units[i][2] + 360 - units[i][3]) % 360;
                        } else {
                            units[i][2] = (units[i][2] + units[i][3]) % 360;
                        }
                    }
                }

                // Speed climbs 15 per step, from 690 to 1200 after 34 steps, or to 1201 after a
                // replacement target.
                if (units[i][4] < 1200) {
                    units[i][4] += 15;
                }

                // Turn rate grows by 1 every 2, 3 or 4 ticks on screens up to 128, up to 160, or
                // taller, and stops at 90.
                if (GameConstants.screenHeight <= 128) {
                    if (units[i][3] < 90 && Game.tick() % 2 == 0) {
                        units[i][3]++;
                    }
                } else if (GameConstants.screenHeight <= 160) {
                    if (units[i][3] < 90 && Game.tick() % 3 == 0) {
                        units[i][3]++;
                    }
                } else if (units[i][3] < 90 && Game.tick() % 4 == 0) {
                    units[i][3]++;
                }

                int oldX = units[i][0];
                int oldY = units[i][1];
                units[i][0] += units[i][4] * TrigMath.sin(units[i][2]) / 10000;
                // The extra -100 lifts every unit one pixel per step on top of its heading.
                units[i][1] += units[i][4] * TrigMath.cos(units[i][2]) / 10000 - 100;

                // Points shift two places per step with the old head at point 1 and point 0 set to
                // the midpoint of old and new head; the -100 keeps old points drifting up with the
                // head.
                trailX[i][4] = trailX[i][2];
                trailY[i][4] = trailY[i][2] - 100;
                trailX[i][3] = trailX[i][1];
                trailY[i][3] = trailY[i][1] - 100;
                trailX[i][2] = trailX[i][0];
                trailY[i][2] = trailY[i][0] - 100;
                trailX[i][1] = oldX;
                trailY[i][1] = oldY - 100;
                trailX[i][0] = (units[i][0] + trailX[i][1]) / 2;
                trailY[i][0] = (units[i][1] + trailY[i][1]) / 2;

                // A unit goes idle once it is more than 100 pixels above the camera, 130 below the
                // screen bottom, or 100 past either side of the scaled width.
                if (units[i][1] + 10000 < Game.cameraY() || units[i][1] - 13000 > Game.cameraY() + GameConstants.screenHeight * 100 || units[i][0] - 10000 > GameConstants.scaledWidth * 100 || units[i][0] + 10000 < 0) {
                    units[i][7] = 1;
                }
            }
            // A hit unit steps through iconFrames once per call and goes idle after the last
            // frame.
            if (units[i][7] == 3) {
                units[i][8]++;

                if (units[i][8] >= iconFrames.length) {
                    units[i][7] = 1;
                }
            }
        }

        // Outside alt mode or below level 2 the launch cursor restarts at 0.
        if (!altMode || level < 2) {
            cursor = 0;
            return;
        }
        if (animPhase > -1 || Game.gameState != 2) {
            return;
        }
        if (Game.tick() % 2 != 0) {
            return;
        }

        // The cursor advances even when the slot is busy and nothing is launched, wrapping over
        // every unit.
        spawnUnit(cursor);
        cursor = (cursor + 1) % spawnIndices.length;
    }

    /**
     * Launches the unit only if it is idle and returns whether it did, so callers can stop at the
     * first success.
     */
    private boolean spawnUnit(int unitIndex) {
        if (units[unitIndex][7] != 1) {
            return false;
        }

        // The unit starts 7 pixels below the spawn point, with its heading from spawnIndices, turn
        // rate 4, speed 690 and the current level; its trail starts at the spawn point itself.
        units[unitIndex][0] = spawnX;
        units[unitIndex][1] = spawnY + 700;
        units[unitIndex][2] = spawnIndices[unitIndex];
        units[unitIndex][3] = 4;
        units[unitIndex][4] = 690;
        units[unitIndex][6] = level;
        units[unitIndex][7] = 2;

        Actor actor = Game.spawnActor(unitIndex);
        if (actor != null) {
            units[unitIndex][5] = actor.id;
        }

        for (int trailIdx = 0; trailIdx < trailX[unitIndex].length; trailIdx++) {
            trailX[unitIndex][trailIdx] = spawnX;
            trailY[unitIndex][trailIdx] = spawnY;
        }

        return true;
    }
}
