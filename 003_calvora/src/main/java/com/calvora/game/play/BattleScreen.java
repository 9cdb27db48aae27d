/*
 * Manages the player's shot types and tests them against targets, all fired from the inherited
 * ship position posX/posY and chosen by the inherited phase and stage. The shot types are beam
 * slots, a ring-buffer chain, four lane chains, a bending path that steers toward hit enemies, and
 * homing units spawned in groups. fireShots creates shots and updateShots moves them once per
 * frame using left/right input. attack checks every live shot against one target through the
 * inherited damageTarget and marks hits, and drawShots renders whatever those methods leave in the
 * shared arrays. Offset tables are in units that the code multiplies by 100 before adding them to
 * positions, and GameScene.toScreenX/Y convert positions to pixels on a 240×320 clip.
 */
package com.calvora.game.play;

import com.calvora.UwanMIDlet;
import com.calvora.a.GameScene;
import com.calvora.game.enemy.GameObject;
import com.calvora.utility.FrameSequence;
import com.calvora.utility.MathUtil;
import com.calvora.utility.Painter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends Tower, which receives the unit, shape and animation tables. Everything else here works
 * on state this class keeps itself, plus inherited fields such as phase, stage, posX/posY,
 * prevX/prevY and dragState.
 */
public class BattleScreen extends Tower {
    /**
     * Added in degrees to each lane's heading, so lanes 0 and 3 leave 25 degrees either side of
     * lanes 1 and 2: heading = swayX + SPAWN_OFFSETS[j] + laneOffset[j].
     */
    private static final int[] SPAWN_OFFSETS =
            {-25, 0, 0, 25};

    /**
     * Passed unchanged to the Tower constructor together with SHAPE_POINTS and ANIM_INDEX; no
     * method of this class reads these three tables directly.
     */
    private static final int[][] UNIT_STATS =
            {
                    {0, -1124, 4, 24, 0, -1000, 5, 1904246656, 100, 13, 19, 1, 0},
                    {0, -1573, 4, 24, 0, -1000, 5, 2004909952, 113, 15, 30, 1, 1},
                    {0, -1528, 5, 24, 0, -1000, 5, 2105573248, 227, 17, 29, 1, 2},
                    {0, -2022, 4, 24, 0, -1000, 5, 2139127680, 370, 17, 37, 1, 3},
                    {0, -1573, 4, 24, 0, -1000, 5, 2004909952, 96, 15, 30, 1, 6},
                    {0, -1528, 5, 24, 0, -1000, 5, 2105573248, 181, 17, 29, 1, 7},
                    {0, -1528, 5, 24, 0, -1000, 5, 2105573248, 227, 17, 29, 1, 7},
                    {0, -1573, 4, 24, 0, -1000, 5, 2004909952, 107, 15, 30, 1, 4},
                    {0, -1528, 5, 24, 0, -1000, 5, 2105573248, 208, 17, 29, 1, 5}
            };
    private static final int[][][] ANIM_INDEX =
            {
                    {{0}, {1}, {2}, {3}, new int[0]},
                    {{0}, {4}, {5}, {6}, {5}},
                    {{0}, {1}, {2}, {3}, {3}},
                    {{0}, {7}, {8}, new int[0], new int[0]},
                    {{0}, new int[0], new int[0], new int[0], new int[0]},
                    {{0}, {7}, {8}, new int[0], new int[0]}
            };
    private static final int[][][] SHAPE_POINTS =
            {
                    {{4, -7}, {-4, 6}, {-4, -7}, {4, 6}, {0, 0}},
                    {{5, -12}, {-5, 3}, {-5, -12}, {5, 3}, {0, -4}},
                    {{6, -12}, {-6, 3}, {-6, -12}, {6, 3}, {0, -4}},
                    {{6, -15}, {-6, 6}, {-6, -15}, {6, 6}, {4, -4}, {-4, -4}},
                    {{5, -12}, {-5, 3}, {-5, -12}, {5, 3}, {0, -4}},
                    {{6, -12}, {-6, 3}, {-6, -12}, {6, 3}, {0, -4}},
                    {{5, -12}, {-5, 3}, {-5, -12}, {5, 3}, {0, -4}},
                    {{6, -12}, {-6, 3}, {-6, -12}, {6, 3}, {0, -4}}
            };
    /**
     * One rotation angle per unit, indexed by unit slot. updateShots rotates a unit's offset from
     * its spawn origin by this angle, so units in the same group bend their flight differently.
     */
    private static final int[] PATH_ANGLE_STEPS =
            {25, -25, 0, 0, 50, 50, 25, -25, 0, 0, 50, 50, 25, -25, 0, 0, 50, 50, 25, -25, 0, 0, 50, 50, 25, -25, 0, 0, 50, 50, 25, -25, 0, 0, 50, 50};
    /**
     * Its length (36) fixes the number of unit slots, and each entry is both the spawn direction
     * from the ship and the unit's starting heading. The slots form six groups of six: group g
     * uses indices g, g+6, ... g+30.
     */
    private static final int[] SPAWN_ANGLES =
            {80, 100, 80, 100, 80, 100, 80, 100, 80, 100, 80, 100, 80, 100, 80, 100, 80, 100, 80, 100, 80, 100, 80, 100, 80, 100, 80, 100, 80, 100, 80, 100, 80, 100, 80, 100};
    /**
     * Only the length (7) is read: it sizes each unit trail to 6 points and is the colour-cycle
     * modulus of the phase 4 path.
     */
    private static final int[][] PALETTE_LIGHT =
            {{191, 255, 233}, {236, 255, 248}, {255, 255, 255}, {217, 255, 238}, {173, 253, 228}, {151, 237, 234}, {127, 216, 244}};
    /**
     * RGB rows for chain, lane and path segments. Segments pick a row with index % 7, so every
     * index stays inside the table.
     */
    private static final int[][] PALETTE_HIGHLIGHT =
            {{245, 225, 255}, {234, 182, 255}, {219, 131, 255}, {205, 78, 255}, {189, 20, 255}, {255, 0, 255}, {255, 0, 255}};
    /**
     * RGB rows for unit trails. Row 0 colours the head segment, and trail segment j uses row j+1,
     * so a 6-point trail reaches row 5.
     */
    private static final int[][] PALETTE_GREEN =
            {{255, 255, 255}, {180, 255, 160}, {64, 255, 8}, {42, 236, 0}, {36, 205, 0}, {36, 174, 0}, {36, 153, 0}};
    /**
     * Five probe points (up, down, left, right, centre) 5 units apart around a unit. Entries 0–3
     * also give the bounding box attack uses to skip targets that cannot be reached.
     */
    private static final int[][] NEIGHBOR_5 =
            {{0, -5}, {0, 5}, {-5, 0}, {5, 0}, {0, 0}};
    /**
     * Same five-point probe at 10 units, used for chain and lane segments. A segment at (x,y) is
     * box-checked against x±1000 and y±1000.
     */
    private static final int[][] NEIGHBOR_10 =
            {{0, -10}, {0, 10}, {-10, 0}, {10, 0}, {0, 0}};
    /**
     * Probe pattern for the phase 4 path points, identical in shape to NEIGHBOR_5.
     */
    private static final int[][] SEARCH_OFFSETS =
            {{0, -5}, {0, 5}, {-5, 0}, {5, 0}, {0, 0}};
    /**
     * Indexed by the 0–3 result of direction(). Each row holds pixel offsets (x1,y1,x2,y2) added
     * to both ends, so one segment is drawn as 5 or 7 parallel lines whose first line is white.
     */
    private static final int[][][] LINE_PATTERNS =
            {
                    {{2, 0, -2, 0}, {2, 1, -2, 1}, {2, -1, -2, -1}, {1, 2, -1, 2}, {1, -2, -1, -2}},
                    {{1, 1, -1, -1}, {2, 1, -1, -2}, {1, 2, -2, -1}, {2, 0, 0, -2}, {0, 2, -2, 0}, {2, -1, 1, -2}, {-1, 2, -2, 1}},
                    {{0, 2, 0, -2}, {1, 2, 1, -2}, {-1, 2, -1, -2}, {2, 1, 2, -1}, {-2, 1, -2, -1}},
                    {{-1, 1, 1, -1}, {-2, 1, 1, -2}, {-1, 2, 2, -1}, {-2, 0, 0, -2}, {0, 2, 2, 0}, {-2, -1, -1, -2}, {1, 2, 2, 1}}
            };
    /**
     * 15 probe points in a 3-column by 5-row grid (x −12..12, y −21..21) that attack scales by 100
     * around each live beam slot.
     */
    private static final int[][] GRID_OFFSETS =
            {{12, 21}, {0, 21}, {-12, 21}, {12, 10}, {0, 10}, {-12, 10}, {12, 0}, {0, 0}, {-12, 0}, {12, -10}, {0, -10}, {-12, -10}, {12, -21}, {0, -21}, {-12, -21}};
    /**
     * drawIcon picks entry 0 or 1 at stage 0 and entry 2 or 3 at any other stage.
     */
    public static short[][][] ICON_DATA = new short[4][][];
    /**
     * Drawn 4 pixels above the ship while phase is 0 and mode is 1 at stage 4, cycling frames 0–2
     * every two frames.
     */
    public static FrameSequence SELECT_SPRITE;
    /**
     * Frames of an exploding unit (state 2). units[i][8] advances every other frame, and the slot
     * is freed when it reaches length().
     */
    public static FrameSequence ENEMY_SPRITE;
    /**
     * Marker drawn at the ship's x on the clipTop line, with the same 0–2 frame cycle as
     * SELECT_SPRITE.
     */
    public static FrameSequence TARGET_SPRITE;
    /**
     * Blinking warning at the clipTop line; drawShots shows it only on some steps of a 24-frame
     * cycle.
     */
    public static FrameSequence ALERT_SPRITE;
    /**
     * Drawn by drawBody at a world point, using the direction argument as the frame.
     */
    public static FrameSequence HEALTH_SPRITE;
    /**
     * Drawn on a chain or lane segment in state 2. The frame is the segment's hit counter / 2,
     * modulo the frame count.
     */
    public static FrameSequence HIT_SPRITE;
    /**
     * Starting value of units[i][16], the angle whose sine squeezes a unit's x offset from its
     * origin.
     */
    private static int BASE_TURN = 75;
    /**
     * Starting value of units[i][3], the most a unit may turn per frame in degrees. In phase 1 it
     * grows by 10 every fourth frame until it passes 90.
     */
    private static int BASE_ARC = 16;
    /**
     * Starting value of units[i][4], which scales each unit's per-frame step. It also serves as
     * the base for the phase 1 retarget test.
     */
    private static int BASE_HEALTH = 2500;
    /**
     * Triangle wave from 0 up to 8, down to −8 and back, period 32. It is indexed by
     * UwanMIDlet.tick to wobble lane headings, with opposite lanes taking the negated value.
     */
    int[] SWAY_TABLE = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 7, 6, 5, 4, 3, 2, 1, 0, -1, -2, -3, -4, -5, -6, -7, -8, -7, -6, -5, -4, -3, -2, -1};
    /**
     * Horizontal spawn offset per lane: lanes 0 and 1 start 500 left of the ship and lanes 2 and 3
     * start 500 right.
     */
    int[][] SLOT_OFFSETS =
            {{-500, 0}, {-500, 0}, {500, 0}, {500, 0}};
    /**
     * Current target per unit. updateShots refreshes it each frame from the serial number in
     * units[i][5].
     */
    private GameObject[] targets
            = new GameObject[
            SPAWN_ANGLES.length];
    /**
     * Lane heading bias in degrees, clamped to −20..20. It steps by 4 inside the per-lane loop of
     * updateShots, so a held key can move it by up to 16 in one call.
     */
    private int swayX;

    /**
     * Bend of the phase 4 path, clamped to −20..20. It moves 2 per frame while a key is held and
     * drifts back to 0 by 1 otherwise.
     */
    private int swayY;

    /**
     * Incremented each phase 4 update to scroll the path colours.
     */
    private int frameCounter;

    /**
     * Number of valid entries in pathPoints; entry 0 is the ship.
     */
    private int pathLength;

    /**
     * Number of path hits attack has recorded, at most 4. updateShots consumes them and sets this
     * back to 0.
     */
    private int pendingCount;

    /**
     * World y of the top of the visible beam column. updateShots resets it to 2100 above the
     * camera, and a beam hit in attack lowers it to the hit point.
     */
    private int clipTop;

    /**
     * Heading of the phase 3 chain, clamped to −20..20 in steps of 4.
     */
    private int scrollOffset;

    /**
     * Next write position in the segments ring; it wraps at 33 and overwrites the oldest entry.
     */
    private int ringHead;

    /**
     * Next write position in each lane's ring.
     */
    private int[] laneHead =
            new int[
                    4];

    /**
     * Per-lane heading wobble taken from SWAY_TABLE when lanes fire.
     */
    private int[] laneOffset =
            new int[
                    4];

    /**
     * Frame count at which each lane last fired. updateShots compares it with the current frame so
     * a head that was just fired follows the ship for that frame only.
     */
    private int[] laneSeed =
            new int[
                    4];

    /**
     * Parallel arrays, one entry per recorded path hit: enemy serial, path index, and the probe
     * point's x and y.
     */
    private int[] pendingIds =
            new int[
                    4];

    private int[] pendingIndex =
            new int[
                    4];

    private int[] pendingX =
            new int[
                    4];

    private int[] pendingY =
            new int[
                    4];

    /**
     * Per-unit record: 0,1 position; 2 state (0 free, 1 flying, 2 exploding); 3 turn limit; 4 step
     * scale; 5 target serial; 6 stage at spawn; 7 heading; 8 explosion frame; 9,10 random 0–2; 11
     * frames since retarget; 12,13 origin; 14,15 unrotated position; 16 squeeze angle; 17 age; 18
     * remaining damage.
     */
    private int[][] units
            = new int[
            SPAWN_ANGLES.length][19];

    /**
     * The last 6 positions of each unit, newest at index 0, used to draw its trail.
     */
    private int[][] trailX
            = new int[
            SPAWN_ANGLES.length][
            PALETTE_LIGHT.length -
                    1];
    private int[][] trailY
            = new int[
            SPAWN_ANGLES.length][
            PALETTE_LIGHT.length -
                    1];
    /**
     * Points of the phase 4 path: x, y, and a flag that attack sets to 2 on a hit and updateShots
     * resets to 1.
     */
    private int[][] pathPoints
            =
            new int[
                    100][3];
    /**
     * Beam slots: x, y and state (0 free, 1 live, 2 hit). A hit slot is freed on the next update.
     */
    private int[][] slots2 =
            new int[
                    10][3];
    /**
     * Chain ring: x, y, state (0 empty, 1 live, 2 hit), per-link offset dx and dy, and a hit
     * counter that is −1 until hit.
     */
    private int[][] segments =
            new int[
                    33][6];
    /**
     * Four lane rings with the same six-column layout as segments.
     */
    private int[][][] laneSegments =
            new int[
                    4][
                    33][6];

    /**
     * Passes the static tables to Tower, then sets phase to 0 before calling the inherited
     * reset().
     */
    public BattleScreen() {
        super(0, 420, 17, 25, 0, 10, 10, 10, UNIT_STATS, SHAPE_POINTS, ANIM_INDEX);
        phase = 0;
        reset();
    }

    /**
     * Tests every live shot against one target whose box is minX..maxX and minY..maxY, in this
     * order: beam slots, chain, lanes, path, units, blast. Each probe goes through damageTarget
     * with a damage value, and a true result counts as a hit. Each chain, lane and path check
     * lands at most one hit, and the method returns as soon as the target's health reaches 0 or
     * below.
     */
    public void attack(GameObject target, int minY, int maxY, int minX, int maxX) {
        if (stage == 4) {
            for (int i = 0; i < slots2.length; i++) {
                if (slots2[i][2] == 1) {
                    int baseX = slots2[i][0], baseY = slots2[i][1];
                    // Cheap box test of ±700 by ±2100 around the slot before running the 15 grid
                    // probes.
                    if (baseY - 2100 <= maxY && baseX - 700 <= maxX && baseX + 700 >= minX && baseY + 2100 >= minY) {
                        // The first grid point that hits marks the slot as hit and moves clipTop
                        // to that point's y, so drawShots hides the beam above it.
                        for (int j = 0; j < GRID_OFFSETS.length; j++) {
                            if (damageTarget(baseX + GRID_OFFSETS[j][0] * 100, baseY + GRID_OFFSETS[j][1] * 100, target, 150)) {
                                slots2[i][2] = 2;
                                clipTop = baseY + GRID_OFFSETS[j][1] * 100;
                                if (target.health <= 0) {
                                    return;
                                }
                                // One hit per slot; the outer loop goes on to test the remaining
                                // slots.
                                break;
                            }
                        }
                    }
                }
            }
        }
        boolean hit = false;
        // Walks the ring from newest to oldest across 32 entries and stops at the first empty one,
        // because live links are written consecutively behind ringHead.
        for (int i = ringHead - 1; i > ringHead - segments.length; i--) {
            int idx = (i + segments.length) % segments.length;
            if (segments[idx][2] == 0) {
                break;
            }
            int sx = segments[idx][0], sy = segments[idx][1];
            // Uses the extremes of NEIGHBOR_10 as a box: a link at (x,y) is only probed when the
            // target box overlaps x±1000, y±1000.
            if (sy + NEIGHBOR_10[0][1] * 100 <= maxY && sx + NEIGHBOR_10[2][0] * 100 <= maxX && sx + NEIGHBOR_10[3][0] * 100 >= minX && sy + NEIGHBOR_10[1][1] * 100 >= minY) {
                for (int j = 0; j < NEIGHBOR_10.length; j++) {
                    // Chain links deal 128 at stage 4 and 82 otherwise.
                    if (damageTarget(sx + NEIGHBOR_10[j][0] * 100, sy + NEIGHBOR_10[j][1] * 100, target, stage == 4 ? 128 : 82)) {
                        segments[idx][2] = 2;
                        // The hit counter continues from the link written just before this one
                        // (idx−1), so consecutive hit links show HIT_SPRITE frames in sequence.
                        if (segments[(idx - 1 + segments.length) % segments.length][5] != -1) {
                            segments[idx][5] = segments[(idx - 1 + segments.length) % segments.length][5] + 1;
                        } else {
                            segments[idx][5] = 0;
                        }
                        hit = true;
                        if (target.health <= 0) {
                            return;
                        }
                        break;
                    }
                }
                // The whole chain lands at most one hit per call.
                if (hit) {
                    break;
                }
            }
        }
        // Same scan for each lane ring, at 38 damage at stage 4 and 23 otherwise; each lane may
        // land its own hit.
        for (int k = 0; k < laneSegments.length; k++) {
            boolean laneHit = false;
            for (int i = laneHead[k] - 1; i > laneHead[k] - laneSegments[k].length; i--) {
                int idx = (i + laneSegments[k].length) % laneSegments[k].length;
                if (laneSegments[k][idx][2] == 0) {
                    break;
                }
                int sx = laneSegments[k][idx][0], sy = laneSegments[k][idx][1];
                if (sy + NEIGHBOR_10[0][1] * 100 <= maxY && sx + NEIGHBOR_10[2][0] * 100 <= maxX && sx + NEIGHBOR_10[3][0] * 100 >= minX && sy + NEIGHBOR_10[1][1] * 100 >= minY) {
                    for (int j = 0; j < NEIGHBOR_10.length; j++) {
                        if (damageTarget(sx + NEIGHBOR_10[j][0] * 100, sy + NEIGHBOR_10[j][1] * 100, target, stage == 4 ? 38 : 23)) {
                            laneSegments[k][idx][2] = 2;
                            if (laneSegments[k][(idx - 1 + laneSegments[k].length) % laneSegments[k].length][5] != -1) {
                                laneSegments[k][idx][5] = laneSegments[k][(idx - 1 + laneSegments[k].length) % laneSegments[k].length][5] + 1;
                            } else {
                                laneSegments[k][idx][5] = 0;
                            }
                            laneHit = true;
                            if (target.health <= 0) {
                                return;
                            }
                            break;
                        }
                    }
                    if (laneHit) {
                        break;
                    }
                }
            }
        }
        // Path hits are taken only in phase 4 and only while fewer than 4 are stored, since the
        // pending arrays hold 4. Point 0, the ship itself, is skipped.
        if (phase == 4 && pendingCount < 4) {
            boolean found = false;
            for (int k = 1; k < pathLength; k++) {
                int px = pathPoints[k][0], py = pathPoints[k][1];
                if (py + SEARCH_OFFSETS[0][1] * 100 > maxY || px + SEARCH_OFFSETS[2][0] * 100 > maxX || px + SEARCH_OFFSETS[3][0] * 100 < minX || py + SEARCH_OFFSETS[1][1] * 100 < minY) {
                    continue;
                }
                for (int j = 0; j < SEARCH_OFFSETS.length; j++) {
                    if (damageTarget(px + SEARCH_OFFSETS[j][0] * 100, py + SEARCH_OFFSETS[j][1] * 100, target, 20)) {
                        // Records the hit for updateShots, which bends the path toward this enemy
                        // on the next update.
                        pendingIds[pendingCount] = target.serialNumber;
                        pendingIndex[pendingCount] = k;
                        pendingX[pendingCount] = px + SEARCH_OFFSETS[j][0] * 100;
                        pendingY[pendingCount] = py + SEARCH_OFFSETS[j][1] * 100;
                        pendingCount++;
                        pathPoints[k][2] = 2;
                        found = true;
                        if (target.health <= 0) {
                            return;
                        }
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        }
        // Only flying units (state 1) can hit; exploding units are skipped.
        for (int i = 0; i < units.length; i++) {
            if (units[i][2] == 1) {
                int x = units[i][0];
                int y = units[i][1];
                if (y + NEIGHBOR_5[0][1] * 100 <= maxY && x + NEIGHBOR_5[2][0] * 100 <= maxX && x + NEIGHBOR_5[3][0] * 100 >= minX && y + NEIGHBOR_5[1][1] * 100 >= minY) {
                    for (int j = 0; j < NEIGHBOR_5.length; j++) {
                        // the unit loses as much as the target had before the hit
                        int healthBefore = target.health;
                        if (damageTarget(x + NEIGHBOR_5[j][0] * 100, y + NEIGHBOR_5[j][1] * 100, target, units[i][18])) {
                            units[i][18] -= healthBefore;
                            // With damage left, a unit in phase 1 picks a fresh target and
                            // restarts its retarget counter. Example: 1030 remaining against a
                            // target at 400 health leaves 630. Otherwise the unit switches to its
                            // explosion at frame 0.
                            if (units[i][18] > 0) {
                                if (phase == 1) {
                                    targets[i] = GameScene.pickTarget();
                                    if (targets[i] != null) {
                                        units[i][5] = targets[i].serialNumber;
                                        units[i][11] = 0;
                                    }
                                }
                            } else {
                                units[i][2] = 2;
                                units[i][8] = 0;
                            }
                            if (target.health <= 0) {
                                return;
                            }
                            break;
                        }
                    }
                }
            }
        }

        // The blast deals 200 − r·133/120, where r is the distance in units of 100, computed from
        // coordinates divided before squaring to keep the product small. Example: r = 60 gives 200
        // − 66 = 134; r = 180 gives 1; from r = 181 on nothing is dealt.
        if (dragState != -1) {
            int r = (dragX - target.posX) / 100 * ((dragX - target.posX) / 100) + (dragY - target.posY) / 100 * ((dragY - target.posY) / 100);
            r = MathUtil.sqrt(r);
            if (200 - r * 133 / 120 > 0) {
                target.health -= 200 - r * 133 / 120;
            }
        }
    }

    /**
     * Chooses the picture from dragState / 4. dragState 0–3 gives a white 38-pixel disc, 4–23
     * gives four-way tiles cut from GameScene.dimOverlay, and 24–27 gives dark red rings. At 28
     * the quotient is 7 and nothing is drawn.
     */
    protected void drawBlast(Graphics g) {
        switch (dragState / 4) {
            case 0: {
                g.setColor(255, 255, 255);
                g.fillArc(GameScene.toScreenX(dragX) - 19, GameScene.toScreenY(dragY) - 19, 38, 38, 0, 360);
                break;
            }
            case 1: {
                drawTile(g, GameScene.dimOverlay, 0, 0, 57, 57, GameScene.toScreenX(dragX), GameScene.toScreenY(dragY));
                break;
            }
            case 2: {
                g.setColor(166, 236, 255);
                // Ring radius grows 10 pixels per dragState step: at dragState 8 it is 50 +
                // (−1)·10 = 40, and at 19 it is 150.
                drawRings(g, GameScene.toScreenX(dragX), GameScene.toScreenY(dragY), 50 + (dragState - 9) * 10, 5);
                drawTile(g, GameScene.dimOverlay, 57, 0, 62, 62, GameScene.toScreenX(dragX), GameScene.toScreenY(dragY));
                break;
            }
            case 3: {
                g.setColor(166, 236, 255);
                drawRings(g, GameScene.toScreenX(dragX), GameScene.toScreenY(dragY), 50 + (dragState - 9) * 10, 5);
                drawTile(g, GameScene.dimOverlay, 119, 0, 60, 60, GameScene.toScreenX(dragX), GameScene.toScreenY(dragY));
                break;
            }
            case 4: {
                g.setColor(166, 236, 255);
                drawRings(g, GameScene.toScreenX(dragX), GameScene.toScreenY(dragY), 50 + (dragState - 9) * 10, 5);
                drawTile(g, GameScene.dimOverlay, 0, 62, 61, 61, GameScene.toScreenX(dragX), GameScene.toScreenY(dragY));
                break;
            }
            case 5: {
                drawTile(g, GameScene.dimOverlay, 61, 62, 64, 64, GameScene.toScreenX(dragX), GameScene.toScreenY(dragY));
                break;
            }
            case 6:
                g.setColor(173, 41, 0);
                drawRings(g, GameScene.toScreenX(dragX), GameScene.toScreenY(dragY), 62, 5);
        }
    }

    /**
     * Draws HEALTH_SPRITE at a world point, passing direction through as the frame index.
     */
    protected void drawBody(Graphics g, int x, int y, int direction) {
        GameScene.imageUtil.drawFrame(g, GameScene.spriteSheets, HEALTH_SPRITE, GameScene.toScreenX(x), GameScene.toScreenY(y), direction);
    }

    /**
     * Only types 0 and 1 draw anything. The icon is lifted 10 pixels at stage 0 and 15 pixels at
     * other stages.
     */
    protected void drawIcon(Graphics g, int x, int y, int type) {
        int spriteIdx = -1, yOff = 0;
        if (stage == 0) {
            yOff = -10;
            if (type == 0) {
                spriteIdx = 0;
            }
            if (type == 1) {
                spriteIdx = 1;
            }
        } else {
            yOff = -15;
            if (type == 0) {
                spriteIdx = 2;
            }
            if (type == 1) {
                spriteIdx = 3;
            }
        }
        if (spriteIdx != -1) {
            GameScene.imageUtil.drawShape(g, GameScene.spriteSheets, ICON_DATA[spriteIdx], GameScene.toScreenX(x), GameScene.toScreenY(y) + yOff);
        }
    }

    /**
     * Draws beams, chain, lanes, path and units in that order, so later groups appear on top of
     * earlier ones.
     */
    protected void drawShots(Graphics g) {
        if (stage == 4 && dirty) {
            // prog runs 0..4, so beam images shift up 42·prog/5 pixels: 0, 8, 16, 25, 33.
            int prog = GameScene.getFrameCount() % 5;
            // A growing beam rises from the ship, drawn only while its top stays below the clipTop
            // line on screen.
            if (phase == 0 && mode == 1 && prog != 0 && GameScene.toScreenY(posY) - 42 * prog / 5 > GameScene.toScreenY(clipTop)) {
                Painter.drawRegion(g, GameScene.beamImage, GameScene.toScreenX(posX), GameScene.toScreenY(posY) - 42 * prog / 5, 31, 42 * prog / 5, 0, 0, 17);
            }
            // Clips to the area from the clipTop line down to the bottom of the screen, so beams
            // above a hit point are hidden. The next setClip restores the full screen.
            g.setClip(0, GameScene.toScreenY(clipTop), 240, 320 - GameScene.toScreenY(clipTop));
            for (int j = 0; j < slots2.length; j++) {
                int state = slots2[j][2];
                if (state != 0 && GameScene.beamImage != null) {
                    g.drawImage(GameScene.beamImage, GameScene.toScreenX(slots2[j][0]), GameScene.toScreenY(slots2[j][1]) - 42 * prog / 5, 3);
                }
            }
            g.setClip(0, 0, 240, 320);
            if (phase == 0 && mode == 1) {
                GameScene.imageUtil.drawFrame(g, GameScene.spriteSheets, SELECT_SPRITE, GameScene.toScreenX(posX), GameScene.toScreenY(posY) - 4, GameScene.getFrameCount() % 6 / 2);
            }
            if (GameScene.toScreenY(clipTop) > 0) {
                GameScene.imageUtil.drawFrame(g, GameScene.spriteSheets, TARGET_SPRITE, GameScene.toScreenX(posX), GameScene.toScreenY(clipTop), GameScene.getFrameCount() % 6 / 2);
                // Within a 24-frame cycle of 2-frame steps, steps 0, 2 and 4 show alert frames 0,
                // 1 and 2; the remaining steps show nothing, which makes the alert blink.
                int[] warnFrames = new int[]{0, -1, 1, -1, 2, -1, -1, -1, -1, -1, -1, -1};
                int warnIdx = warnFrames[GameScene.getFrameCount() % 24 / 2];
                if (warnIdx != -1) {
                    GameScene.imageUtil.drawFrame(g, GameScene.spriteSheets, ALERT_SPRITE, GameScene.toScreenX(posX), GameScene.toScreenY(clipTop), warnFrames[GameScene.getFrameCount() % 24 / 2]);
                }
            }
        }
        // Unlike attack, empty entries are skipped rather than ending the walk. A link is drawn
        // only when the link written before it is also live, because that link is the segment's
        // other end.
        for (int i = ringHead - 1; i > ringHead - segments.length; i--) {
            int j = (i + segments.length) % segments.length;
            if (segments[j][2] == 0) {
                continue;
            }
            int state = segments[(j - 1 + segments.length) % segments.length][2];
            if (state != 0) {
                drawSegment(g, segments[j][0], segments[j][1], segments[(j - 1 + segments.length) % segments.length][0], segments[(j - 1 + segments.length) % segments.length][1], j % PALETTE_HIGHLIGHT.length, PALETTE_HIGHLIGHT);
                if (segments[j][2] == 2) {
                    GameScene.imageUtil.drawFrame(g, GameScene.spriteSheets, HIT_SPRITE, GameScene.toScreenX(segments[j][0]), GameScene.toScreenY(segments[j][1]), segments[j][5] / 2 % HIT_SPRITE.length());
                }
            }
        }

        for (int i = 0; i < laneSegments.length; i++) {
            for (int j = laneHead[i] - 1; j > laneHead[i] - laneSegments[i].length; j--) {
                int k = (j + laneSegments[i].length) % laneSegments[i].length;
                if (laneSegments[i][k][2] == 0) {
                    continue;
                }
                int state = laneSegments[i][(k - 1 + laneSegments[i].length) % laneSegments[i].length][2];
                if (state != 0) {
                    drawSegment(g, laneSegments[i][k][0], laneSegments[i][k][1], laneSegments[i][(k - 1 + laneSegments[i].length) % laneSegments[i].length][0], laneSegments[i][(k - 1 + laneSegments[i].length) % laneSegments[i].length][1], k % PALETTE_HIGHLIGHT.length, PALETTE_HIGHLIGHT);
                    if (laneSegments[i][k][2] == 2) {
                        GameScene.imageUtil.drawFrame(g, GameScene.spriteSheets, HIT_SPRITE, GameScene.toScreenX(laneSegments[i][k][0]), GameScene.toScreenY(laneSegments[i][k][1]), laneSegments[i][k][5] / 2 % HIT_SPRITE.length());
                    }
                }
            }
        }
        if (phase == 4) {
            for (int i = 1; i < pathLength; i++) {
                // The colour of point i cycles with frameCounter − i. Adding
                // PALETTE_LIGHT.length·pathLength keeps the left operand of % non-negative for
                // every i below pathLength.
                int clr = (frameCounter - i + PALETTE_LIGHT.length * pathLength) % PALETTE_LIGHT.length;
                drawSegment(g, pathPoints[i][0], pathPoints[i][1], pathPoints[i - 1][0], pathPoints[i - 1][1], clr, PALETTE_HIGHLIGHT);
                if (pathPoints[i][2] == 2) {
                    g.setColor(255, 255, 255);
                    // A hit path point gets a white 10×10 square.
                    g.fillRect(GameScene.toScreenX(pathPoints[i][0]) - 5, GameScene.toScreenY(pathPoints[i][1]) - 5, 10, 10);
                }
            }
        }

        for (int i = 0; i < units.length; i++) {
            if (units[i][2] != 0) {
                // The trail is drawn from its oldest pair to its newest with palette rows 5..1,
                // and then the head segment from the unit to trail[0] with row 0.
                for (int j = trailX[i].length - 2; j >= 0; j--) {
                    drawSegment(g, trailX[i][j], trailY[i][j], trailX[i][j + 1], trailY[i][j + 1], j + 1, PALETTE_GREEN);
                }
                drawSegment(g, units[i][0], units[i][1], trailX[i][0], trailY[i][0], 0, PALETTE_GREEN);

                if (units[i][2] == 2) {
                    GameScene.imageUtil.drawFrame(g, GameScene.spriteSheets, ENEMY_SPRITE, GameScene.toScreenX(units[i][0]), GameScene.toScreenY(units[i][1]), units[i][8]);
                }
            }
        }
    }

    /**
     * Clears beam slots, the chain, the lanes and units, and resets ringHead, laneHead,
     * scrollOffset and swayX. The path, the pending hits and swayY are left as they are.
     */
    protected void clearShots() {
        for (int i = 0; i < slots2.length; i++) {
            slots2[i][2] = 0;
        }
        ringHead = 0;
        scrollOffset = 0;
        for (int i = 0; i < segments.length; i++) {
            segments[i][2] = 0;
        }
        swayX = 0;
        for (int i = 0; i < laneSegments.length; i++) {
            laneHead[i] = 0;
            for (int j = 0; j < laneSegments[i].length; j++) {
                laneSegments[i][j][2] = 0;
            }
        }
        for (int i = 0; i < units.length; i++) {
            units[i][2] = 0;
        }
    }

    /**
     * Called to emit new shots; which branches run depends on phase and stage.
     */
    protected void fireShots() {
        if (phase == 0 && stage == 4) {
            // Starts 2100 above the ship and steps up 4200 per row, placing a beam in the first
            // free slot for each row that has none yet. Example: posY 30000 gives rows at 27900,
            // 23700, ... The loop ends above the screen top (−21) or at clipTop. A row is skipped
            // when all 10 slots are busy.
            int y = posY - 2100;
            do {
                if (GameScene.toScreenY(y) <= -21 || y + 2100 <= clipTop) {
                    break;
                }
                int k = 0;
                for (int i = 0; i < slots2.length; i++) {
                    if (slots2[i][1] == y && slots2[i][2] != 0) {
                        k = 1;
                        break;
                    }
                }
                if (k == 0) {
                    for (int i = 0; i < slots2.length; i++) {
                        if (slots2[i][2] == 0) {
                            slots2[i][2] = 1;
                            slots2[i][0] = posX;
                            slots2[i][1] = y;
                            break;
                        }
                    }

                }
                y -= 4200;
            } while (true);
        }
        if (phase == 3 && stage >= 3) {
            // The new chain head sits 500 above the ship. Its dx and dy are the cosine and sine of
            // scrollOffset scaled by 2500/10000, and updateShots uses them to place older links
            // behind it.
            segments[ringHead][0] = posX;
            segments[ringHead][1] = posY - 500;
            segments[ringHead][2] = 1;
            segments[ringHead][3] = 2500 * MathUtil.cos(scrollOffset) / 10000;
            segments[ringHead][4] = 2500 * MathUtil.sin(scrollOffset) / 10000;
            segments[ringHead][5] = -1;
            ringHead = (ringHead + 1) % segments.length;
        }
        if (phase == 5 && stage >= 3) {
            // Stage 3 fires only lanes 1 and 2; later stages fire all four and also refresh the
            // wobble of the outer lanes.
            if (stage == 3) {
                for (int j = 1; j < 3; j++) {
                    laneSegments[j][laneHead[j]][0] = posX + SLOT_OFFSETS[j][0];
                    laneSegments[j][laneHead[j]][1] = posY + SLOT_OFFSETS[j][1] + 300;
                    laneSegments[j][laneHead[j]][2] = 1;
                    laneSegments[j][laneHead[j]][3] = 2500 * MathUtil.cos(swayX + SPAWN_OFFSETS[j] + laneOffset[j]) / 10000;
                    laneSegments[j][laneHead[j]][4] = 2500 * MathUtil.sin(swayX + SPAWN_OFFSETS[j] + laneOffset[j]) / 10000;
                    laneSegments[j][laneHead[j]][5] = -1;
                    laneHead[j] = (laneHead[j] + 1) % laneSegments[j].length;
                    // Stamping the frame lets updateShots carry this head with the ship on the
                    // frame it was fired.
                    laneSeed[j] = GameScene.getFrameCount();
                }
            } else {
                for (int j = 0; j < 4; j++) {
                    laneSegments[j][laneHead[j]][0] = posX + SLOT_OFFSETS[j][0];
                    laneSegments[j][laneHead[j]][1] = posY + SLOT_OFFSETS[j][1] + 300;
                    laneSegments[j][laneHead[j]][2] = 1;

                    laneSegments[j][laneHead[j]][3] = 2500 * MathUtil.cos(swayX + SPAWN_OFFSETS[j] + laneOffset[j]) / 10000;
                    laneSegments[j][laneHead[j]][4] = 2500 * MathUtil.sin(swayX + SPAWN_OFFSETS[j] + laneOffset[j]) / 10000;
                    laneSegments[j][laneHead[j]][5] = -1;
                    laneHead[j] = (laneHead[j] + 1) % laneSegments[j].length;
                    laneSeed[j] = GameScene.getFrameCount();
                }

                // Outer lanes read the wave at tick+1 and inner lanes at tick+5, each pair
                // mirrored so the lanes sway symmetrically.
                laneOffset[0] = SWAY_TABLE[(UwanMIDlet.tick + 1) % SWAY_TABLE.length];
                laneOffset[3] = -SWAY_TABLE[(UwanMIDlet.tick + 1) % SWAY_TABLE.length];
            }
            laneOffset[1] = SWAY_TABLE[(UwanMIDlet.tick + 5) % SWAY_TABLE.length];
            laneOffset[2] = -SWAY_TABLE[(UwanMIDlet.tick + 5) % SWAY_TABLE.length];
        }
        // Every 45 frames, spawns at most one unit in group 0 and one in group 1, plus groups 2
        // and 3 at stage 4. Group g tries slots g, g+6, ... g+30 and stops at the first free one.
        if ((phase == 1 || phase == 2) && stage >= 3 && GameScene.getFrameCount() % 45 == 0) {

            for (int i = 0; i < SPAWN_ANGLES.length / 6; i++) {
                if (spawnUnit(6 * i)) {
                    break;
                }
            }

            for (int i = 0; i < SPAWN_ANGLES.length / 6; i++) {
                if (spawnUnit(6 * i + 1)) {
                    break;
                }
            }

            if (stage == 4) {
                for (int i = 0; i < SPAWN_ANGLES.length / 6; i++) {
                    if (spawnUnit(6 * i + 2)) {
                        break;
                    }
                }

                // The empty loop body is intentional: the condition both spawns and stops at the
                // first success, as the loops above do.
                for (int i = 0; i < SPAWN_ANGLES.length / 6 && !spawnUnit(6 * i + 3); i++) ;

            }

        }
    }

    /**
     * Steps the blast through dragState 0..28, then sets it to −1, which attack and drawShots read
     * as no blast.
     */
    protected void advanceBlast() {
        dragState++;
        if (dragState > 28) {
            dragState = -1;
        }
    }

    /**
     * Runs once per frame with the left/right input. It moves each shot group and rebuilds the
     * phase 4 path. It then updates the units and consumes the path hits that attack recorded
     * since the last update.
     */
    protected void updateShots(boolean left, boolean right) {
        clipTop = GameScene.getCameraY() - 2100;
        for (int i = 0; i < slots2.length; i++) {
            if (slots2[i][2] == 1) {
                slots2[i][0] += posX - prevX;
                // Live beams follow the ship's motion and also jump 4200 upward each frame. They
                // are freed once their screen y leaves −21..341.
                slots2[i][1] += posY - this.prevY - 4200 - GameScene.scrollSpeed;
                if (GameScene.toScreenY(slots2[i][1]) < -21 || GameScene.toScreenY(slots2[i][1]) > 341) {
                    slots2[i][2] = 0;
                }
            } else if (slots2[i][2] == 2) {
                slots2[i][2] = 0;
            }
        }

        // scrollOffset moves 4 per frame toward the held direction, clamped at ±20, and returns by
        // 4 when no key is held: 20 reaches 0 in five frames.
        if (right) {
            scrollOffset += 4;
            if (scrollOffset > 20) {
                scrollOffset = 20;
            }
        } else if (left) {
            scrollOffset -= 4;
            if (scrollOffset < -20) {
                scrollOffset = -20;
            }
        } else if (scrollOffset > 0) {
            scrollOffset -= 4;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
        } else if (scrollOffset < 0) {
            scrollOffset += 4;
            if (scrollOffset > 0) {
                scrollOffset = 0;
            }
        }

        // The newest chain link is carried along with the ship and the scroll before the older
        // links are rebuilt from it.
        if (segments[(ringHead - 1 + segments.length) % segments.length][2] != 0) {
            segments[(ringHead - 1 + segments.length) % segments.length][0] += posX - prevX;
            segments[(ringHead - 1 + segments.length) % segments.length][1] += posY - this.prevY - GameScene.scrollSpeed;
        }

        // Each older link is repositioned from its newer neighbour plus its own (dx, −dy), so the
        // chain stretches out behind the head. The walk stops at an empty link or a gap. Links
        // above screen y −25 are dropped.
        for (int i = ringHead - 2; i > ringHead - segments.length; i--) {
            int idx = (i + segments.length) % segments.length;
            if (segments[idx][2] == 0) {
                break;
            }
            if (segments[(idx + 1) % segments.length][2] == 0) {
                break;
            }

            segments[idx][2] = 1;
            segments[idx][0] = segments[(idx + 1) % segments.length][0] + segments[idx][3];
            segments[idx][1] = segments[(idx + 1) % segments.length][1] - segments[idx][4];
            if (GameScene.toScreenY(segments[idx][1]) < -25) {
                segments[idx][2] = 0;
            }
        }

        // Leaving phase 3 wipes the whole chain at once.
        if (phase != 3) {
            for (int i = 0; i < segments.length; i++) {
                segments[i][2] = 0;
            }
        }

        for (int i = 0; i < laneSegments.length; i++) {
            if (right) {
                swayX += 4;
                if (swayX > 20) {
                    swayX = 20;
                }
            } else if (left) {
                swayX -= 4;
                if (swayX < -20) {
                    swayX = -20;
                }
            } else if (swayX > 0) {
                swayX -= 4;
                if (swayX < 0) {
                    swayX = 0;
                }
            } else if (swayX < 0) {
                swayX += 4;
                if (swayX > 0) {
                    swayX = 0;
                }
            }
            // The newest entry of each lane either follows the ship (fired this frame) or flies on
            // by its own velocity. The rest of the lane is rebuilt from it as in the chain.
            int idx = (laneHead[i] - 1 + laneSegments[i].length) % laneSegments[i].length;
            if (laneSeed[i] == GameScene.getFrameCount()) {
                if (laneSegments[i][idx][2] != 0) {
                    laneSegments[i][idx][0] += posX - prevX;
                    laneSegments[i][idx][1] += posY - this.prevY - GameScene.scrollSpeed;
                }
            } else {
                laneSegments[i][idx][0] += laneSegments[i][idx][3];
                laneSegments[i][idx][1] += -laneSegments[i][idx][4];
                if (GameScene.toScreenY(laneSegments[i][idx][1]) < -25) {
                    laneSegments[i][idx][2] = 0;
                }
            }

            for (int j = laneHead[i] - 2; j > laneHead[i] - laneSegments[i].length; j--) {
                int k = (j + laneSegments[i].length) % laneSegments[i].length;
                if (laneSegments[i][k][2] == 0) {
                    break;
                }
                if (laneSegments[i][(k + 1) % laneSegments[i].length][2] == 0) {
                    break;
                }

                laneSegments[i][k][2] = 1;
                laneSegments[i][k][0] = laneSegments[i][(k + 1) % laneSegments[i].length][0] + laneSegments[i][k][3];
                laneSegments[i][k][1] = laneSegments[i][(k + 1) % laneSegments[i].length][1] - laneSegments[i][k][4];
                if (GameScene.toScreenY(laneSegments[i][k][1]) < -25) {
                    laneSegments[i][k][2] = 0;
                }
            }
        }

        // Phase 4 rebuilds the path from scratch each frame. It clears hit marks, sorts the
        // pending hits by path index, lays an initial arc shaped by swayY, and then steers toward
        // each destination in turn.
        if (phase == 4) {
            for (int i = 0; i < pathLength; i++) {
                pathPoints[i][2] = 1;
            }
            frameCounter++;
            if (right) {
                swayY += 2;
                if (swayY > 20) {
                    swayY = 20;
                }
            } else if (left) {
                swayY -= 2;
                if (swayY < -20) {
                    swayY = -20;
                }
            } else if (swayY > 0) {
                swayY--;
                if (swayY < 0) {
                    swayY = 0;
                }
            } else if (swayY < 0) {
                swayY++;
                if (swayY > 0) {
                    swayY = 0;
                }
            }
            // Insertion sort on the four parallel pending arrays by path index, so destinations
            // nearer the ship along the path come first.
            for (int i = 1; i < pendingCount; i++) {
                for (int k = i; k > 0; k--) {
                    if (pendingIndex[k] < pendingIndex[k - 1]) {
                        int pos = pendingIndex[k], id = pendingIds[k], px = pendingX[k], py = pendingY[k];
                        pendingIndex[k] = pendingIndex[k - 1];
                        pendingIds[k] = pendingIds[k - 1];
                        pendingX[k] = pendingX[k - 1];
                        pendingY[k] = pendingY[k - 1];
                        pendingIndex[k - 1] = pos;
                        pendingIds[k - 1] = id;
                        pendingX[k - 1] = px;
                        pendingY[k - 1] = py;
                    }
                }
            }
            pathLength = 0;
            pathPoints[pathLength][0] = posX;
            pathPoints[pathLength][1] = posY - 500;
            pathLength++;
            // The heading starts at swayY − 90 in degrees; for swayY 0 this is 270.
            int angle = (this.swayY - 90 + 360) % 360;
            // The initial arc adds points 1500 apart, bending 7 degrees each. It runs until
            // pathLength reaches |swayY|/4: swayY 20 gives points 1..4, and swayY below 8 adds
            // none.
            while (pathLength < MathUtil.abs(this.swayY) / 4) {
                pathPoints[pathLength][0] = pathPoints[pathLength - 1][0] + 1500 * MathUtil.sin(angle) / 10000;
                pathPoints[pathLength][1] = pathPoints[pathLength - 1][1] + 1500 * MathUtil.cos(angle) / 10000;
                if (this.swayY > 0) {
                    angle += 7;
                } else if (this.swayY < 0) {
                    angle -= 7;
                }
                pathLength++;
            }
            // runs at least once; without a pending hit the path bends toward a point ahead of the camera
            for (int t = 0; t < pendingCount || t == 0; t++) {
                // A missing enemy, or the run with no hits, uses a default point 1500 above the
                // camera, shifted sideways by swayY·300.
                GameObject enemy = t < pendingCount ? GameScene.findEnemyById(pendingIds[t]) : null;
                int destX, destY;
                if (enemy == null) {
                    pendingIds[t] = 0;
                    destX = posX + this.swayY * 3 * 100;
                    destY = GameScene.getCameraY() - 1500;
                } else {
                    // The stored hit point is nudged 300 toward the enemy's current position on
                    // each axis that differs by more than 3, so the path trails a moving enemy.
                    destX = pendingX[t];
                    if (MathUtil.abs(enemy.posX - destX) > 3) {
                        destX += enemy.posX - destX > 0 ? 300 : -300;
                    }
                    destY = pendingY[t];
                    if (MathUtil.abs(enemy.posY - destY) > 3) {
                        destY += enemy.posY - destY > 0 ? 300 : -300;
                    }
                }

                int j = 0;
                boolean matched = false;
                int[] divisors = new int[]{60, 60, 40, 50};
                // Tries four turn rates from MathUtil.divCeil(15, value). For each rate it keeps
                // the turn direction chosen from the initial bearing difference: below 180 turns
                // up, otherwise down.
                for (int k = 0; k < divisors.length; k++) {
                    int attempts = divisors[k];
                    int targetTurn = MathUtil.divCeil(15, attempts);
                    int deltaAngle = (MathUtil.angleBetween(pathPoints[pathLength - 1][0], pathPoints[pathLength - 1][1], destX, destY) - angle + 360) % 360;
                    boolean approach = deltaAngle < 180;
                    while (pathLength < pathPoints.length && j < 8) {
                        int prevAngle = MathUtil.angleBetween(pathPoints[pathLength - 1][0], pathPoints[pathLength - 1][1], destX, destY);
                        if (approach) {
                            angle = (angle + targetTurn) % 360;
                        } else {
                            angle = (angle + 360 - targetTurn) % 360;
                        }
                        pathPoints[pathLength][0] = pathPoints[pathLength - 1][0] + 1500 * MathUtil.sin(angle) / 10000;
                        pathPoints[pathLength][1] = pathPoints[pathLength - 1][1] + 1500 * MathUtil.cos(angle) / 10000;
                        // A point within 750 of the destination on both axes snaps onto it and
                        // ends the search for this destination.
                        boolean match = MathUtil.abs(pathPoints[pathLength][0] - destX) < 750 && MathUtil.abs(pathPoints[pathLength][1] - destY) < 750;
                        if (match) {
                            pathPoints[pathLength][0] = destX;
                            pathPoints[pathLength][1] = destY;
                            pathLength++;
                            matched = true;
                            break;
                        }

                        // stop this turn rate once the heading drifts too far past the target
                        if (approach
                                && angle - prevAngle > 3 * targetTurn
                                && angle - prevAngle <= 4 * targetTurn
                                || !approach
                                && prevAngle - angle > 3 * targetTurn
                                && prevAngle - angle <= 4 * targetTurn) {
                            break;
                        }
                        pathLength++;
                    }
                    if (matched) {
                        break;
                    }

                }
            }
        } else {
            for (int i = 0; i < pendingIds.length; i++) {
                pendingIds[i] = 0;
            }
        }

        // The hits have been used, so attack can record up to 4 new ones before the next update.
        pendingCount = 0;
        for (int i = 0; i < units.length; i++) {
            if (units[i][2] == 1) {
                targets[i] = GameScene.findEnemyById(units[i][5]);
                units[i][11]++;
                if (GameScene.getFrameCount() % 4 == 0) {
                    units[i][9] = GameScene.getRandomSeed() % 3;
                    units[i][10] = GameScene.getRandomSeed() % 3;
                }
                // A target-less unit in phase 1 tries to retarget only while units[i][4] −
                // BASE_HEALTH leaves remainder 0 mod 15. Each try increments units[i][4].
                if (phase == 1 && targets[i] == null && (units[i][4] - BASE_HEALTH) % 15 < 1) {
                    targets[i] = GameScene.pickTarget();
                    units[i][4]++;
                    if (targets[i] != null) {
                        units[i][5] = targets[i].serialNumber;
                        units[i][11] = 0;
                    }
                }

                // Turns the heading toward the target by at most units[i][3] degrees. Once within
                // that limit it closes 3 degrees per frame and snaps when under 3. Example with
                // limit 16: heading 100, target 80 → 84 → 81 → 80.
                int oldAngle = units[i][7];
                if (!(targets[i] == null || units[i][3] == 0)) {
                    int targetAngle = MathUtil.angleBetween(units[i][0], units[i][1], targets[i].posX, targets[i].posY);
                    int delta = (units[i][7] + 360 - targetAngle) % 360;
                    if (delta < units[i][3]) {
                        if (delta < 3) {
                            units[i][7] = targetAngle;
                        } else {
                            units[i][7] = (units[i][7] + 360 - 3) % 360;
                        }
                    } else if (delta < 180) {
                        units[i][7] = (units[i][7] + 360 - units[i][3]) % 360;
                    } else if (delta > 360 - units[i][3]) {
                        if (delta > 357) {
                            units[i][7] = targetAngle;
                        } else {
                            units[i][7] = (units[i][7] + 3) % 360;
                        }
                    } else {
                        units[i][7] = (units[i][7] + units[i][3]) % 360;
                    }
                }
                int angleDelta = MathUtil.abs(oldAngle - units[i][7]);
                // The turn limit grows 16, 26, ... 86, 96 and stops there, since the test is made
                // before each increase.
                if (phase == 1 && units[i][3] < 90 && GameScene.getFrameCount() % 4 == 0) {
                    units[i][3] += 10;
                }
                // Trail points shift down one slot and are corrected for the scroll, so the trail
                // stays fixed in the world while the view moves.
                for (int j = trailX[i].length - 1; j > 0; j--) {
                    trailX[i][j] = trailX[i][j - 1];
                    trailY[i][j] = trailY[i][j - 1] - GameScene.scrollSpeed;
                }
                units[i][17]++;
                trailX[i][0] = units[i][0];
                trailY[i][0] = units[i][1];
                // After 16 frames of age, the squeeze angle shrinks toward 0 while the integer
                // product of the two sines stays below 70. From then on a unit only advances while
                // it turns, because the step is scaled by sin(angleDelta·4) and is zero when the
                // heading is unchanged.
                if (units[i][17] > 16) {
                    if (100 * MathUtil.sin(units[i][7]) / 10000 * MathUtil.sin(units[i][16]) / 10000 < 70) {
                        if (units[i][16] > 0) {
                            units[i][16]--;
                        }

                    }
                    units[i][14] += units[i][4] * MathUtil.sin(units[i][7]) / 10000 * MathUtil.sin(angleDelta * 4) / 10000;
                    units[i][15] += units[i][4] * MathUtil.cos(units[i][7]) / 10000 * MathUtil.sin(angleDelta * 4) / 10000;
                } else {
                    units[i][14] += units[i][4] * MathUtil.sin(units[i][7]) / 10000;
                    units[i][15] += units[i][4] * MathUtil.cos(units[i][7]) / 10000;
                }

                // x is squeezed toward the origin by sin of units[i][16], and the offset from the
                // origin is then rotated by the unit's PATH_ANGLE_STEPS angle to give the drawn
                // position.
                units[i][0] = (units[i][14] - units[i][12]) * MathUtil.sin(units[i][16]) / 10000 + units[i][12];
                units[i][1] = units[i][15];
                units[i][1] = (units[i][0] - units[i][12]) * -MathUtil.cos(PATH_ANGLE_STEPS[i]) / 10000 + (units[i][15] - units[i][13]) * MathUtil.sin(PATH_ANGLE_STEPS[i]) / 10000 + units[i][13];
                units[i][0] = (units[i][0] - units[i][12]) * MathUtil.sin(PATH_ANGLE_STEPS[i]) / 10000 + units[i][12] + (units[i][15] - units[i][13]) * MathUtil.cos(PATH_ANGLE_STEPS[i]) / 10000;
                // After 30 frames of age, the oldest trail point is checked against the camera
                // window widened by 5000 and against the world width; a unit outside is freed.
                if (units[i][17] > 30) {
                    int x = trailX[i][trailX[i].length - 1], y = trailY[i][trailY[i].length - 1];
                    if (y + 5000 < GameScene.getCameraY() || y - 5000 > GameScene.getCameraY() + 32000 || x - 5000 > GameScene.worldWidth * 100 || x + 5000 < 0) {
                        units[i][2] = 0;
                    }
                }
            } else if (units[i][2] == 2) {
                for (int j = trailX[i].length - 1; j > 0; j--) {
                    trailX[i][j] = trailX[i][j - 1];
                    trailY[i][j] = trailY[i][j - 1] - GameScene.scrollSpeed;
                }
                trailX[i][0] = units[i][0];
                trailY[i][0] = units[i][1];
                units[i][1] -= GameScene.scrollSpeed;
                if (GameScene.getFrameCount() % 2 == 0) {
                    units[i][8]++;
                    if (units[i][8] >= ENEMY_SPRITE.length()) {
                        units[i][2] = 0;
                    }
                }
            }
        }
    }

    /**
     * Draws five concentric one-pixel circles centred on (x, y) with radii base to base+4.
     */
    private void drawRings(Graphics g, int x, int y, int base, int count) {
        for (int i = 0; i < 5; i++) {
            g.drawArc(x - (base + i), y - (base + i), (base + i) * 2, (base + i) * 2, 0, 360);
        }
    }

    /**
     * Draws a thick segment as parallel lines from LINE_PATTERNS. Zero-length segments draw
     * nothing. The endpoints are swapped so the first has the larger y, making the pattern offsets
     * point the same way whatever the input order.
     */
    private void drawSegment(Graphics g, int x1, int y1, int x2, int y2, int colorIndex, int[][] color) {
        if (x1 == x2 && y1 == y2) {
            return;
        }
        int dir = direction(x1, y1, x2, y2);
        if (y1 < y2) {
            int tx = x1, ty = y1;
            x1 = x2;
            y1 = y2;
            x2 = tx;
            y2 = ty;
        }
        int[][] pattern = LINE_PATTERNS[dir];
        for (int i = 0; i < pattern.length; i++) {
            if (i == 0) {
                g.setColor(255, 255, 255);
            } else if (colorIndex != 0 && (i == 1 || i == 2)) {
                g.setColor(color[colorIndex - 1][0], color[colorIndex - 1][1], color[colorIndex - 1][2]);
            } else {
                g.setColor(color[colorIndex][0], color[colorIndex][1], color[colorIndex][2]);
            }
            g.drawLine(GameScene.toScreenX(x1) + pattern[i][0], GameScene.toScreenY(y1) + pattern[i][1], GameScene.toScreenX(x2) + pattern[i][2], GameScene.toScreenY(y2) + pattern[i][3]);
        }
    }

    /**
     * Draws the same crop four times with transform codes 0, 5, 3 and 6 into the top-left,
     * top-right, bottom-right and bottom-left quadrants around (px, py), forming one symmetric
     * picture from a quarter.
     */
    private void drawTile(Graphics g, Image image, int cw, int ch, int cropWidth, int cropHeight, int px, int py) {
        Painter.drawTransformed(g, image, cw, ch, cropWidth, cropHeight, 0, px - cropWidth, py - cropHeight);
        Painter.drawTransformed(g, image, cw, ch, cropWidth, cropHeight, 5, px, py - cropHeight);
        Painter.drawTransformed(g, image, cw, ch, cropWidth, cropHeight, 3, px, py);
        Painter.drawTransformed(g, image, cw, ch, cropWidth, cropHeight, 6, px - cropWidth, py);
    }

    /**
     * Sorts a segment's slope into four buckets: 0 flat, 1 and 3 the two diagonals, 2 steep. It
     * uses tan 22.5° ≈ 0.414 and tan 67.5° ≈ 2.414 after flipping so dy ≥ 0. Examples: (10,10)
     * gives 1, (−10,10) gives 3, (100,10) gives 0, (1,10) gives 2.
     */
    private int direction(int x1, int y1, int x2, int y2) {
        int dx = x1 - x2, dy = y1 - y2;
        if (dy < 0) {
            dy = -dy;
            dx = -dx;
        }
        if (dx == 0) {
            return 2;
        }
        if (dy == 0) {
            return 0;
        }
        if (414 * dx < 1000 * dy && 1000 * dy < 2414 * dx) {
            return 1;
        }
        if (1000 * dy <= -2414 * dx || 1000 * dy <= 2414 * dx) {
            if (-414 * dx < 1000 * dy && 1000 * dy < -2414 * dx) {
                return 3;
            }
            return 0;
        }
        return 2;
    }

    /**
     * Returns false if the slot is busy. Otherwise it places the unit 1000 from the ship along its
     * spawn angle and 700 lower, and resets its origin, heading, limits, age and 1030 remaining
     * damage. If pickTarget returns null, units[i][5] keeps its previous serial.
     */
    private boolean spawnUnit(int i) {
        if (units[i][2] != 0) {
            return false;
        }

        units[i][0] = posX + 1000 * MathUtil.sin(SPAWN_ANGLES[i]) / 10000;
        units[i][1] = posY + 700 + 1000 * MathUtil.cos(SPAWN_ANGLES[i]) / 10000;
        units[i][12] = units[i][0];
        units[i][13] = units[i][1];
        units[i][14] = units[i][0];
        units[i][15] = units[i][1];
        units[i][7] = SPAWN_ANGLES[i];
        units[i][3] = BASE_ARC;
        units[i][4] = BASE_HEALTH;
        units[i][6] = stage;
        units[i][2] = 1;
        units[i][16] = BASE_TURN;
        units[i][17] = 0;
        units[i][18] = 1030;
        GameObject target = GameScene.pickTarget();
        if (target != null) {
            units[i][5] = target.serialNumber;
        }

        // Filling the trail with the spawn point makes every trail segment zero-length at first,
        // so drawSegment draws nothing until the unit moves.
        for (int j = 0; j < trailX[i].length; j++) {
            trailX[i][j] = units[i][0];
            trailY[i][j] = units[i][1];
        }
        return true;
    }
}
