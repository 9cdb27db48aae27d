/*
 * Runs a boss encounter that pairs a timed, phase-driven screen effect with a pool of minions that
 * fly up from the boss position and split when shot. advanceFrame steps the phase counter,
 * re-anchors and lifts a center point, and pulls, pushes or drains on-screen collidable sprites
 * around it. drawBody paints the background and circle rings that match the current phase from
 * effectCircles. Minions live in enemyStates, a fixed set of slots per enemyDefs row that cycle
 * through free, spawning, active and dying states: spawnEnemy claims slots, updatePosition moves
 * and ages them and launches waves while phase is -1 or lower, attack tests them against a sprite
 * and splits them, and drawOverlay paints the active ones. Slots start at state 0, which
 * spawnEnemy ignores, so reset has to mark them free (1) before the first spawn can succeed.
 */
package com.calvora.a.monster;

import com.calvora.config.Game;
import com.calvora.config.Settings;
import com.calvora.sprite.AnimatedSprite;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Minion rows in enemyDefs use these columns, as the code below reads them: 0 and 1 spawn offset,
 * 2 the tick period onFinish spawns on, 3 the slot count, 4 and 5 the per-update move, 8 the full
 * health that skips the spawning delay, 9 and 10 the width and height used in the off-screen test,
 * 11 the knockback multiplier and 12 the shape index into hitPolygons and drawParts; positions are
 * kept scaled by 100 against screen units.
 */
public class BattleScene extends Monster {

    private final static int[][] startObjects = new int[][]{
                {0, -539, 3, 8, 0, -1000, 3, 0x6f807f80, 120, 5, 12, 1, 0},
                {-506, -494, 3, 8, 0, -1000, 3, 0x6f807f80, 60, 4, 11, 1, 1},
                {708, -494, 3, 8, 0, -1000, 3, 0x6f807f80, 60, 4, 11, 1, 1},
                {-404, -135, 3, 8, -45, -1000, 3, 0x6f807f80, 60, 4, 11, 1, 1},
                {607, -135, 3, 8, 45, -1000, 3, 0x6f807f80, 60, 4, 11, 1, 1},};
    private final static int[][] tierIndices = new int[][]{{0},
        {1, 2}, {0, 1, 2}, {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4}};
    private final static int[][][] pathPoints = new int[][][]{
        {{0, -5}, {2, 3}, {-2, -2}, {2, -2}, {-2, 3}, {0, 0}, {-1, -1}, {1, 2}},
        {{0, -5}, {2, 3}, {-2, -2}, {2, -2}, {-2, 2}, {0, 0}, {-1, -1}, {1, 0}},};
    /**
     * Passed to the Monster constructor together with bossHitBoxes and levelMap; the three rows
     * differ only in columns 5, 8 and 12.
     */
    private final static int[][] bossDefs = new int[][]{
                {0, -494, 3, 8, 0, -1202, 3, 0x6f807f80, 120, 5, 12, 1, 0},
                {0, -494, 3, 8, 0, -1202, 3, 0x6f807f80, 180, 5, 12, 1, 1},
                {0, -494, 3, 8, 0, -888, 3, 0x6f807f80, 120, 5, 12, 1, 2},};
    /**
     * Values run from 0 to 2, matching the three rows of bossDefs and the three lists in
     * bossHitBoxes.
     */
    private final static int[][] levelMap = new int[][]{{0},
        {0}, {1}, {1, 2}, {1, 2}};
    private final static int[][][] bossHitBoxes = new int[][][]{
                {{0, -5}, {0, 5}, {-8, -3}, {8, -3}, {-4, 2}, {5, 2}},
                {{0, -6}, {0, 6}, {-8, -2}, {8, -2}, {-5, -4}, {4, -4}, {-7, 5}, {6, 5}},
                {{0, -5}, {0, 5}, {-13, -3}, {13, -3}, {-6, 0}, {6, 0}},};
    /**
     * Circles drawn per phase: {kind, red, green, blue, radius}.
     */
    private static final int[][][] effectCircles = new int[][][]{
        new int[][]{}, new int[][]{}, new int[][]{}, new int[][]{},
        new int[][]{
                    {0, 0, 0, 0, 62 * Settings.width / 176},
                    {1, 0, 0, 0, 200 * Settings.width / 176},
                    {1, 0, 0, 0, 202 * Settings.width / 176},
                    {1, 0, 0, 0, 204 * Settings.width / 176},
                    {1, 0, 0, 0, 206 * Settings.width / 176},
                    {1, 0, 0, 0, 208 * Settings.width / 176},
                    {1, 0, 0, 0, 210 * Settings.width / 176},
                    {1, 0, 0, 0, 212 * Settings.width / 176},
                    {1, 0, 0, 0, 214 * Settings.width / 176},
                },
        new int[][]{
                    {0, 0, 0, 0, 64 * Settings.width / 176},
                    {1, 0, 0, 0, 152 * Settings.width / 176},
                    {1, 0, 0, 0, 154 * Settings.width / 176},
                    {1, 0, 0, 0, 156 * Settings.width / 176},
                    {1, 0, 0, 0, 158 * Settings.width / 176},
                    {1, 0, 0, 0, 160 * Settings.width / 176},
                    {1, 0, 0, 0, 162 * Settings.width / 176},
                    {1, 0, 0, 0, 164 * Settings.width / 176},
                    {1, 0, 0, 0, 166 * Settings.width / 176},
                },
        new int[][]{
                    {0, 0, 0, 0, 68 * Settings.width / 176},
                    {1, 0, 0, 0, 118 * Settings.width / 176},
                    {1, 0, 0, 0, 120 * Settings.width / 176},
                    {1, 0, 0, 0, 124 * Settings.width / 176},
                    {1, 0, 0, 0, 126 * Settings.width / 176},
                    {1, 0, 0, 0, 128 * Settings.width / 176},
                    {1, 0, 0, 0, 130 * Settings.width / 176},
                    {1, 0, 0, 0, 132 * Settings.width / 176},},
        new int[][]{
                    {0, 0, 0, 0, 72 * Settings.width / 176},
                    {1, 0, 0, 0, 92 * Settings.width / 176},
                    {1, 0, 0, 0, 94 * Settings.width / 176},
                    {1, 0, 0, 0, 96 * Settings.width / 176},
                    {1, 0, 0, 0, 98 * Settings.width / 176},
                    {1, 0, 0, 0, 100 * Settings.width / 176},},
        new int[][]{
                    {0, 0, 0, 0, 76 * Settings.width / 176},},
        new int[][]{
                    {0, 0, 0, 0, 80 * Settings.width / 176},},
        new int[][]{
                    {0, 0, 0, 0, 84 * Settings.width / 176},},
        new int[][]{
                    {0, 0, 0, 0, 88 * Settings.width / 176},
                    {1, 0, 0, 0, 200 * Settings.width / 176},
                    {1, 0, 0, 0, 202 * Settings.width / 176},
                    {1, 0, 0, 0, 204 * Settings.width / 176},
                    {1, 0, 0, 0, 206 * Settings.width / 176},
                    {1, 0, 0, 0, 208 * Settings.width / 176},
                    {1, 0, 0, 0, 210 * Settings.width / 176},
                    {1, 0, 0, 0, 212 * Settings.width / 176},
                    {1, 0, 0, 0, 214 * Settings.width / 176},
                },
        new int[][]{
                    {0, 0, 0, 0, 92 * Settings.width / 176},
                    {1, 0, 0, 0, 152 * Settings.width / 176},
                    {1, 0, 0, 0, 154 * Settings.width / 176},
                    {1, 0, 0, 0, 156 * Settings.width / 176},
                    {1, 0, 0, 0, 158 * Settings.width / 176},
                    {1, 0, 0, 0, 160 * Settings.width / 176},
                    {1, 0, 0, 0, 162 * Settings.width / 176},
                    {1, 0, 0, 0, 164 * Settings.width / 176},
                    {1, 0, 0, 0, 166 * Settings.width / 176},
                },
        new int[][]{
                    {0, 0, 0, 0, 96 * Settings.width / 176},
                    {1, 0, 0, 0, 118 * Settings.width / 176},
                    {1, 0, 0, 0, 120 * Settings.width / 176},
                    {1, 0, 0, 0, 122 * Settings.width / 176},
                    {1, 0, 0, 0, 124 * Settings.width / 176},
                    {1, 0, 0, 0, 126 * Settings.width / 176},
                    {1, 0, 0, 0, 128 * Settings.width / 176},
                    {1, 0, 0, 0, 130 * Settings.width / 176},
                    {1, 0, 0, 0, 132 * Settings.width / 176}},
        new int[][]{{0, 0, 0, 0, 100 * Settings.width / 176}},
        new int[][]{{0, 0, 0, 0, 104 * Settings.width / 176}},
        new int[][]{{0, 0, 0, 0, 100 * Settings.width / 176}},
        new int[][]{{0, 0, 0, 0, 104 * Settings.width / 176}},
        new int[][]{{0, 0, 0, 0, 96 * Settings.width / 176}},
        new int[][]{{0, 0, 0, 0, 100 * Settings.width / 176}},
        new int[][]{{0, 0, 0, 0, 92 * Settings.width / 176}},
        new int[][]{{0, 0, 0, 0, 96 * Settings.width / 176}},
        new int[][]{{0, 0, 0, 0, 68 * Settings.width / 176}},
        new int[][]{
                    {0, 0, 0, 0, 52 * Settings.width / 176},
                    {1, 0, 0, 0, 68 * Settings.width / 176},
                    {1, 0, 0, 0, 70 * Settings.width / 176},
                    {1, 0, 0, 0, 72 * Settings.width / 176},
                    {1, 0, 0, 0, 74 * Settings.width / 176},
                    {1, 0, 0, 0, 76 * Settings.width / 176},},
        new int[][]{
                    {0, 0, 0, 0, 32 * Settings.width / 176},
                    {1, 0, 0, 0, 118 * Settings.width / 176},
                    {1, 0, 0, 0, 120 * Settings.width / 176},
                    {1, 0, 0, 0, 124 * Settings.width / 176},
                    {1, 0, 0, 0, 126 * Settings.width / 176},
                    {1, 0, 0, 0, 128 * Settings.width / 176},
                    {1, 0, 0, 0, 130 * Settings.width / 176},
                    {1, 0, 0, 0, 132 * Settings.width / 176}},
        new int[][]{},
        new int[][]{
                    {0, 255, 255, 255, 166 * Settings.width / 176},
                    {0, 0, 0, 0, 14 * Settings.width / 176},
                    {1, 0, 0, 0, 200 * Settings.width / 176},
                    {1, 0, 0, 0, 202 * Settings.width / 176},
                    {1, 0, 0, 0, 204 * Settings.width / 176},
                    {1, 0, 0, 0, 206 * Settings.width / 176},
                    {1, 0, 0, 0, 208 * Settings.width / 176},
                    {1, 0, 0, 0, 210 * Settings.width / 176},
                    {1, 0, 0, 0, 212 * Settings.width / 176},
                    {1, 0, 0, 0, 214 * Settings.width / 176},
                },
        new int[][]{{0, 255, 255, 255, 68 * Settings.width / 176,}},
        new int[][]{{0, 255, 255, 255, 24 * Settings.width / 176,}},
    };
    /**
     * Center of the circle effects and the point sprites are pulled to or pushed from, scaled by
     * 100; the division runs first, so an odd width loses its half, e.g. a width of 177 gives 88 *
     * 100 = 8800.
     */
    private int centerX = Settings.width / 2 * 100;
    /**
     * Height * 2 is taken before / 5, so a height of 208 gives 416 / 5 = 83, then 8300.
     */
    private int centerY = Settings.height * 2 / 5 * 100;
    /**
     * Health given to minions spawned at each stage.
     */
    private final static int[] spawnDelays =
            new int[]{0, 0, 1500, 2000, 1800};
    /**
     * Minion definitions.
     */
    private final static int[][] enemyDefs =
            new int[][]{
                {0 * 100, 0 * 100, 40, 10, 0 * 100, -1319, 1, 0x5f807f80, 3000, 31, 15,
                    6000, 0},
                {0 * 100, 0 * 100, 40, 8, -659, -1142, 1, 0x5f807f80, 3000, 30, 29,
                    6000, 1},
                {0 * 100, 0 * 100, 40, 8, 659, -1142, 1, 0x5f807f80, 3000, 30, 29,
                    6000, 2},
                {0 * 100, 0 * 100, 40, 8, -1142, -659, 1, 0x5f807f80, 3000, 23, 29,
                    6000, 3},
                {0 * 100, 0 * 100, 40, 8, 1142, -659, 1, 0x5f807f80, 3000, 23, 29,
                    6000, 4},
                {0 * 100, 0 * 100, 40, 10, 341, -1274, 1, 0x5f807f80, 3000, 31, 15,
                    6000, 0},
                {0 * 100, 0 * 100, 40, 10, -341, -1274, 1, 0x5f807f80, 3000, 31, 15,
                    6000, 0},
            };
    /**
     * Hit test points of each minion shape.
     */
    private final static int[][][] hitPolygons =
            new int[][][]{
                {
                    {0, -7}, {15, 7}, {-15, 6}, {15, 3}, {-10, -3}, {-11, 2},
                    {-5, 0}, {5, 0}, {11, 2}, {10, -3}},
                {
                    {0, -11}, {-11, 11}, {-15, 6}, {15, -4}, {-9, -7},
                    {-13, -1}, {-9, 5}, {-7, 0}, {-2, -3}, {7, -5}, {8, -10}},
                {
                    {0, -11}, {12, 11}, {-15, -4}, {15, 6}, {9, -7}, {13, -1},
                    {10, 5}, {7, 0}, {2, -4}, {-7, -6}, {-7, -10}},
                {
                    {0, -14}, {-4, 14}, {-11, -3}, {10, -13}, {-6, -10},
                    {-11, 6}, {-6, 9}, {-6, 3}, {-4, -4}, {1, -8}},
                {
                    {0, -14}, {4, 14}, {-11, -12}, {11, -3}, {7, -9}, {11, 6},
                    {6, 10}, {6, 2}, {4, -4}, {-1, -8}},
            };
    private final static int[][][] frameRects =
            new int[][][]{
                {{0, 0, 8, 92, 31, 15, 31, 15}},
                {{0, 0, 0, 0, 30, 23, 30, 23}},
                {{0, 0, 18, 74, 30, 18, 30, 23}, {25, 18, 43, 92, 4, 5, 30, 23}},
                {{2, 0, 2, 68, 21, 9, 23, 29}, {0, 9, 0, 77, 10, 20, 23, 29}},
                {{0, 0, 52, 31, 23, 29, 23, 29}},};
    /**
     * Sprite parts of each minion shape.
     */
    private final static int[][][] drawParts =
            new int[][][]{
                {{0, 0, 28, 14, 31, 15, 31, 15}},
                {{3, 0, 17, 6, 27, 8, 30, 23}, {0, 8, 14, 14, 14, 15, 30, 23}},
                {{0, 0, 44, 6, 27, 8, 30, 23}, {16, 8, 60, 14, 14, 15, 30, 23}},
                {{0, 0, 0, 0, 23, 9, 23, 29}, {0, 9, 0, 9, 10, 20, 23, 29}},
                {{0, 0, 65, 0, 21, 9, 23, 29}, {13, 9, 78, 9, 10, 20, 23, 29}},};
    private final static int[][] iconRects =
            new int[][]{{34, 112, 21, 11},
                {14, 110, 19, 14},
                {57, 110, 19, 14},
                {0, 107, 12, 19},
                {80, 107, 12, 19},};
    private static final int[] stageIndex =
            new int[]{0, 0, 0, 0, 0, 0, 0, 0, 3, 1, 5, 0,
                0, 0, 1, 2, 0, 0, 4, 5, 0, 0, 0, 2,
                1, 0, 0, 0, 0, 0};
    private static final int[][][] waypoints =
            new int[][][]{
                {{-2, -18, 45, 22, 0, 27}, {40, -45, 33, 27, 42, 0},
                    {-70, -56, 48, 19, 3, 49}, {-25, -37, 25, 39, 48, 68},
                    {-4, 4, 9, 42, 90, 0}, {-19, 46, 18, 50, 75, 42}},
                {{-72, 27, 45, 22, 0, 27}, {-30, 0, 33, 27, 42, 0},
                    {0, 0, 48, 19, 3, 49}, {45, 19, 25, 39, 48, 68},
                    {0, -91, 9, 42, 90, 0}, {-15, -49, 18, 50, 75, 42}},
                {{-20, 44, 45, 22, 0, 27}, {-1, -24, 33, 27, 42, 0},
                    {-45, -14, 48, 19, 3, 49}, {0, 5, 25, 39, 48, 68},
                    {29, -66, 9, 42, 90, 0}, {-61, -62, 18, 50, 75, 42}},
                {{-1, -69, 45, 22, 0, 27}, {-31, 2, 33, 27, 42, 0},
                    {1, 1, 48, 19, 3, 49}, {46, 20, 25, 39, 48, 68},
                    {-33, 29, 9, 42, 90, 0}, {-16, -47, 18, 50, 75, 42}},
                {{-1, -18, 45, 22, 0, 27}, {-78, -14, 33, 27, 42, 0},
                    {-46, -13, 48, 19, 3, 49}, {-2, 5, 25, 39, 48, 68},
                    {18, 44, 9, 42, 90, 0}, {26, -67, 18, 50, 75, 42}},};
    /**
     * Enemy instances and their state.
     */
    private int[][][] enemyStates;

    {
        // Each enemyDefs row gets column 3 slots (10 for rows 0, 5 and 6, 8 for the rest), each of
        // seven ints: 0 the state (1 free, 2 active, 3 dying, 4 spawning), 1 and 2 the position, 5
        // the spawn or death timer, and 6 the health that splits halve; this block runs only after
        // the Monster constructor returns, so enemyStates is still null during that constructor.
        enemyStates = new int[enemyDefs.length][][];
        for (int enemyIndex = 0; enemyIndex < enemyStates.length; enemyIndex++) {
            enemyStates[enemyIndex] = new int[enemyDefs[enemyIndex][3]][7];
        }
        update();
    }

    public BattleScene() {
        super(1, 21, 22, 480, 20, 30, 0,
                12, 12, 12, bossDefs,
                bossHitBoxes, levelMap);
    }

    /**
     * Each active minion whose hit points touch the sprite, as judged by damagePlayer, is killed
     * and knocks the sprite along its own flight; the scan stops as soon as a hit leaves the
     * sprite with no health, after splitting that minion. The box arrives in y1, y2, x1, x2 order.
     */
    public void attack(final AnimatedSprite player,
            final int y1, final int y2, final int x1, final int x2) {
        for (int enemyIndex = 0; enemyIndex < enemyStates.length; enemyIndex++) {
            for (int slot = 0; slot < enemyDefs[enemyIndex][3]; slot++) {
                if (enemyStates[enemyIndex][slot][0] == 2) {
                    // Read before this minion's damagePlayer call, so the split below subtracts
                    // the sprite's health as it stood before the hit: a minion with 3000 hit by a
                    // sprite holding 1000 keeps 2000, and each child gets 1000.
                    int damage = player.health;
                    int enemyX = enemyStates[enemyIndex][slot][1];
                    int enemyY = enemyStates[enemyIndex][slot][2];

                    // bounding box pre-check before polygon
                    if (enemyY + (hitPolygons[
                            enemyDefs[enemyIndex][12]][0][1]) * 100
                            > y2
                            || enemyX + hitPolygons[
                            enemyDefs[enemyIndex][12]][2][0] * 100
                            > x2
                            || enemyX + hitPolygons[
                            enemyDefs[enemyIndex][12]][3][0] * 100
                            < x1
                            || enemyY + hitPolygons[
                            enemyDefs[enemyIndex][12]][1][1] * 100
                            < y1) {
                        // Vertices 0 and 1 of every shape carry its top and bottom y and vertices
                        // 2 and 3 its left and right x, so a minion whose outline box lies wholly
                        // outside the given box is skipped before the per-vertex test.
                        continue;
                    }

                    // Each vertex is tried as a point offset from the minion's position by its
                    // value times 100; damagePlayer also gets the minion's health, and the first
                    // vertex it accepts ends this loop.
                    for (int vertex = 0;
                            vertex
                            < hitPolygons[
                            enemyDefs[enemyIndex][12]].length; vertex++) {
                        if (damagePlayer(
                                enemyX
                                + hitPolygons[
                                enemyDefs[enemyIndex][12]][vertex][0] * 100,
                                enemyY
                                + hitPolygons[
                                enemyDefs[enemyIndex][12]][vertex][1] * 100,
                                player, enemyStates[enemyIndex][slot][6])) {
                            // kill enemy
                            enemyStates[enemyIndex][slot][5] = 0;
                            // State 3 with a timer of 0 lets updatePosition free the slot two
                            // calls later.
                            enemyStates[enemyIndex][slot][0] = 3;
                            // Knockback is the minion's per-update move times column 11, e.g. 6000
                            // * -1319 on y for row 0, throwing the sprite the way the minion was
                            // flying.
                            player.addImpulse(
                                    enemyDefs[enemyIndex][11]
                                    * enemyDefs[enemyIndex][4],
                                    enemyDefs[enemyIndex][11]
                                    * enemyDefs[enemyIndex][5]);
                            // Only a hit that leaves the sprite with no health wounds the minion;
                            // on any other hit the minion still dies without children and the scan
                            // moves on to the next slot.
                            if (player.health <= 0) {
                                // If the result is 0 or less, or halves to 0 (a health of 1 gives
                                // 0), spawnEnemy rejects the children and the minion leaves
                                // nothing behind.
                                enemyStates[enemyIndex][slot][6] -= damage;

                                // Rows 0, 5 and 6 split into rows 1 and 2, row 1 into rows 0 and
                                // 3, row 2 into rows 0 and 4, while rows 3 and 4 leave no
                                // children; both children start where the dead minion was, each
                                // with half its remaining health, rounded down.
                                switch (enemyIndex) {
                                    case 0:
                                    case 5:
                                    case 6:
                                        spawnEnemy(
                                                enemyX,
                                                enemyY,
                                                1,
                                                enemyStates[
                                                enemyIndex][slot][6]
                                                / 2);
                                        spawnEnemy(
                                                enemyX,
                                                enemyY,
                                                2,
                                                enemyStates[
                                                enemyIndex][slot][6]
                                                / 2);
                                        break;
                                    case 1:
                                        spawnEnemy(
                                                enemyX,
                                                enemyY,
                                                0,
                                                enemyStates[
                                                enemyIndex][slot][6]
                                                / 2);
                                        spawnEnemy(
                                                enemyX,
                                                enemyY,
                                                3,
                                                enemyStates[
                                                enemyIndex][slot][6]
                                                / 2);
                                        break;
                                    case 2:
                                        spawnEnemy(
                                                enemyX,
                                                enemyY,
                                                0,
                                                enemyStates[
                                                enemyIndex][slot][6]
                                                / 2);
                                        spawnEnemy(
                                                enemyX,
                                                enemyY,
                                                4,
                                                enemyStates[
                                                enemyIndex][slot][6]
                                                / 2);
                                        break;
                                }
                                // Returning here means at most one minion is split per call.
                                return;
                            }
                            // Leaves the vertex loop only, so one minion is hit at most once per
                            // call and the remaining slots are still tested.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Nothing is drawn until Game.tileImage is loaded, since the tiled background depends on it.
     */
    public void drawBody(final Graphics g) {
        if (Game.tileImage == null) {
            return;
        }

        // Phase 3 blanks the screen black and phase 25 white; phases 2 and 4 to 24 tile the
        // background instead, and phases below 2 or above 25 paint no background here.
        if (phase == 3) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, Settings.width, Settings.height);
        } else if (phase == 25) {
            g.setColor(0xff, 0xff, 0xff);
            g.fillRect(0, 0, Settings.width, Settings.height);
        } else if (phase > 1 && phase < 25) {
            // The bounds allow one tile per 30 units of screen size plus one, while tiles are
            // placed at multiples of the image's own size; the y shift phase % 4 / 2 - 1 is -1
            // when phase % 4 is 0 or 1 and 0 when it is 2 or 3, so the tiles jump by one unit
            // every two phases.
            for (int x = 0; x <= Settings.width / 30; x++) {
                for (int y = 0; y <= Settings.height / 30; y++) {
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                    g.drawImage(Game.tileImage, x * Game.tileImage.getWidth(),
                            y * Game.tileImage.getHeight() + (phase % 4 / 2 - 1),
                            20);
                }
            }
        }

        // effectCircles has 29 entries, so every phase from 4 to 28 is in range; phases 0 to 3 and
        // 25 hold empty lists.
        if (phase >= 4 && phase <= 28) {
            for (int effect = 0; effect < effectCircles[phase].length; effect++) {
                g.setColor(effectCircles[phase][effect][1],
                        effectCircles[phase][effect][2],
                        effectCircles[phase][effect][3]);
                // Kind 0 draws a filled disc and kind 1 an outline; radii are computed once at
                // class load as value * Settings.width / 176, e.g. 62 becomes 62 * 240 / 176 = 84
                // on a 240-wide screen.
                if (effectCircles[phase][effect][0] == 0) {
                    // The radius is passed as both width and height of the arc, giving a full
                    // circle around the center.
                    Game.fillArc(g,
                            centerX, centerY,
                            effectCircles[phase][effect][4],
                            effectCircles[phase][effect][4],
                            0, 360);
                } else {
                    Game.drawArc(g,
                            centerX, centerY,
                            effectCircles[phase][effect][4],
                            effectCircles[phase][effect][4],
                            0, 360);
                }
            }
        }
    }

    /**
     * Paints every active minion that passes a 32 by 32 on-screen test, part by part from
     * Game.minionImage using the drawParts entry of its shape.
     */
    public void drawOverlay(final Graphics g) {
        for (int enemyIndex = 0; enemyIndex < enemyStates.length; enemyIndex++) {
            int icon = enemyDefs[enemyIndex][12];

            for (int slot = 0; slot < enemyDefs[enemyIndex][3]; slot++) {
                switch (enemyStates[enemyIndex][slot][0]) {
                    case 2:
                        if (Game.isOnScreen(
                                enemyStates[enemyIndex][slot][1],
                                enemyStates[enemyIndex][slot][2], 32, 32)) {
                            for (int part = 0;
                                    part < drawParts[icon].length; part++) {
                                // Each part is placed from the whole sprite's top-left, found by
                                // stepping back half of columns 6 and 7 (halved before the * 100,
                                // so 31 / 2 = 15 gives 1500 for shape 0); the remaining columns
                                // pass straight to Game.drawRegion.
                                Game.drawRegion(g,
                                        Game.minionImage,
                                        enemyStates[enemyIndex][slot][1]
                                        - drawParts[icon][part][6] / 2
                                        * 100,
                                        enemyStates[enemyIndex][slot][2]
                                        - drawParts[icon][part][7] / 2
                                        * 100,
                                        drawParts[icon][part][2],
                                        drawParts[icon][part][3],
                                        drawParts[icon][part][4],
                                        drawParts[icon][part][5],
                                        drawParts[icon][part][0],
                                        drawParts[icon][part][1]);
                            }
                        }
                    // State 2 falls through to here; other states draw nothing.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * On stage 4, every 40th tick (column 2 of row 0) adds a row 0 minion at the boss position
     * with health 3000, equal to column 8, so it is active at once with no spawning delay.
     */
    public void onFinish() {
        if (stage == 4 && Game.getTick() % enemyDefs[0][2] == 0) {
            spawnEnemy(posX, posY,
                    0, enemyDefs[0][8]);
        }
    }

    public void advanceFrame() {
        // At phase 0 the center is re-anchored to the current view; after that it rises by 100,
        // one screen unit, on every call whatever the phase.
        if (phase == 0) {
            centerX = Game.getViewX()
                    + Settings.width / 2 * 100;
            centerY = Game.getViewY()
                    + Settings.height * 2 / 5 * 100;
        }
        centerY -= 100;

        // Only non-null, collidable sprites on screen are affected: phases 4 to 22 pull each one
        // toward the center, 23 to 26 push it away and take 900 health per call, and other phases
        // leave sprites alone.
        for (int bullet = 0; bullet < Game.sprites.length; bullet++) {
            if (Game.sprites[bullet] != null && Game.sprites[bullet].isCollidable()
                    && Game.isOnScreen(Game.sprites[bullet].posX,
                    Game.sprites[bullet].posY, Game.sprites[bullet].drawWidth,
                    Game.sprites[bullet].drawHeight)) {
                if (phase >= 23 && phase <= 26) {
                    Game.sprites[bullet].health -= 900;
                }
                if (phase >= 4 && phase <= 22) {
                    // MathUtil.angleTo gives the direction from the sprite to the center; its sin
                    // scales the x impulse and its cos the y impulse, each times 300.
                    int dir = MathUtil.angleTo(
                            Game.sprites[bullet].posX,
                            Game.sprites[bullet].posY,
                            centerX,
                            centerY);
                    Game.sprites[bullet].addImpulse(
                            300 * MathUtil.sin(dir),
                            300 * MathUtil.cos(dir));
                }
                if (phase >= 23 && phase <= 26) {
                    // The arguments are swapped against the pull above, so the direction runs from
                    // the center out to the sprite.
                    int dir = MathUtil.angleTo(
                            centerX,
                            centerY,
                            Game.sprites[bullet].posX,
                            Game.sprites[bullet].posY);
                    Game.sprites[bullet].addImpulse(
                            300 * MathUtil.sin(dir),
                            300 * MathUtil.cos(dir));
                }
            }
        }

        // Phases below 21 advance only on ticks divisible by 4 and later ones on even ticks, so
        // phases 0 to 20 last about 4 ticks each and 21 to 28 about 2; the sprite forces above
        // still act on every call.
        if ((phase < 21 && Game.getTick() % 4 != 0)
                || (phase >= 21 && Game.getTick() % 2 != 0)) {
            return;
        }

        phase++;
        // After phase 28 the sequence rests at -1, the value updatePosition waits for before it
        // launches waves.
        if (phase > 28) {
            phase = -1;
        }
    }

    /**
     * Supplies Game.bossImage as the image the Monster base class asks for.
     */
    protected Image getImage() {
        return Game.bossImage;
    }

    /**
     * Draws effect image number type at x, y with anchor value 3, which in MIDP Graphics is
     * HCENTER | VCENTER.
     */
    protected void drawEffect(final Graphics g,
            final int x, final int y, final int type) {
        Game.drawImage(g, Game.effectImages[type], x, y, 3);
    }

    /**
     * Marks every slot of every row free (state 1), dropping active, dying and spawning minions
     * alike; only slots in this state can be claimed by spawnEnemy.
     */
    protected void reset() {
        for (int enemyIndex = 0; enemyIndex < enemyStates.length; enemyIndex++) {
            for (int slot = 0; slot < enemyDefs[enemyIndex][3]; slot++) {
                enemyStates[enemyIndex][slot][0] = 1;
            }
        }
    }

    /**
     * Steps every slot once, then, while the boss is active, the phase sequence is idle (phase -1
     * or lower) and Game.state is 2, launches timed waves.
     */
    protected void updatePosition() {
        for (int enemyIndex = 0; enemyIndex < enemyStates.length; enemyIndex++) {
            for (int slot = 0; slot
                    < enemyDefs[enemyIndex][3]; slot++) {
                switch (enemyStates[enemyIndex][slot][0]) {
                    case 2:
                        // Active minions move by their row's columns 4 and 5 on each call; every
                        // row has a negative y step, so all of them rise.
                        enemyStates[enemyIndex][slot][1]
                                += enemyDefs[enemyIndex][4];
                        enemyStates[enemyIndex][slot][2]
                                += enemyDefs[enemyIndex][5];

                        // check out of screen
                        if (enemyStates[enemyIndex][slot][2]
                                + enemyDefs[enemyIndex][10]
                                / 2 * 100 < Game.getViewY()
                                || enemyStates[enemyIndex][slot][1]
                                - enemyDefs[enemyIndex][9]
                                / 2 * 100 > Settings.scaledWidth * 100
                                || enemyStates[enemyIndex][slot][1]
                                + enemyDefs[enemyIndex][9]
                                / 2 * 100 < 0) {
                            // Freed once the bottom edge is above the view's top, or the sprite
                            // lies wholly right of scaledWidth * 100 or wholly left of 0; halves
                            // of columns 9 and 10 are taken before the * 100.
                            enemyStates[enemyIndex][slot][0] = 1;
                        }
                        break;

                    case 3:
                        // Dying minions count up from 0 and are freed on the second call, when the
                        // timer reaches 2.
                        enemyStates[enemyIndex][slot][5]++;

                        if (enemyStates[enemyIndex][slot][5] >= 2) {
                            enemyStates[enemyIndex][slot][0] = 1;
                        }
                        break;

                    case 4:
                        // Spawning minions count up from the -4 that spawnEnemy sets, so the timer
                        // runs -3, -2, -1, 0, 1 and the minion turns active on the fifth call.
                        enemyStates[enemyIndex][slot][5]++;

                        if (enemyStates[enemyIndex][slot][5] > 0) {
                            enemyStates[enemyIndex][slot][0] = 2;
                        }
                        break;
                }
            }
        }

        if (active) {
            if (phase > -1 || Game.state != 2) {
                return;
            }

            // On ticks divisible by 10, rows 1 and 2 spawn and the method returns, so the branch
            // below only fires on ticks with a remainder of 5 when divided by 10, such as 5, 15
            // and 25.
            if (Game.getTick() % 10 == 0) {
                // At stages 0 and 1 spawnDelays holds 0, which spawnEnemy rejects, so no waves
                // appear there; the other amounts differ from 3000, so these minions pass through
                // the spawning state.
                spawnEnemy(posX, posY,
                        1, spawnDelays[stage]);
                spawnEnemy(posX, posY,
                        2, spawnDelays[stage]);
                return;
            }
            if (Game.getTick() % 5 == 0) {
                spawnEnemy(posX, posY,
                        0, spawnDelays[stage]);

                // stage > 3 can only mean stage 4, the last index of spawnDelays; rows 5 and 6 add
                // two minions drifting left and right of row 0's straight climb.
                if (stage > 3) {
                    spawnEnemy(posX, posY,
                            5, spawnDelays[stage]);
                    spawnEnemy(posX, posY,
                            6, spawnDelays[stage]);
                }
            }
        }
    }

    /**
     * Claims the first free slot of the row, placing it at x, y plus the row's offset with the
     * given health; when no slot is free the spawn is dropped.
     */
    private void spawnEnemy(
            final int x, final int y, final int enemyIndex,
            final int damage) {
        // Zero or negative health spawns nothing, which is what ends a chain of splits once the
        // remaining health is used up.
        if (damage <= 0) {
            return;
        }

        for (int slot = 0; slot < enemyDefs[enemyIndex][3]; slot++) {
            if (enemyStates[enemyIndex][slot][0] == 1) {
                enemyStates[enemyIndex][slot][1] = x
                        + enemyDefs[enemyIndex][0];
                enemyStates[enemyIndex][slot][2] = y
                        + enemyDefs[enemyIndex][1];
                enemyStates[enemyIndex][slot][6] = damage;

                // entity without spawning effect
                if (damage == enemyDefs[enemyIndex][8]) {
                    // Health equal to column 8 (3000 in every row) makes the minion active at
                    // once, as onFinish spawns are; split halves and spawnDelays amounts go
                    // through the spawning state instead.
                    enemyStates[enemyIndex][slot][0] = 2;
                    return;
                }

                enemyStates[enemyIndex][slot][0] = 4;
                // A timer of -4 holds the minion in state 4 for five updatePosition calls before
                // it turns active.
                enemyStates[enemyIndex][slot][5] = -4;
                return;
            }
        }
    }
}
