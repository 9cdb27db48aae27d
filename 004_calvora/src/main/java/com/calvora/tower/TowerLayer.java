/*
 * Adds a tower stage's extra effects on top of BaseStage. These are four lanes of pooled objects
 * that spawn near the center point, drift with it and scroll away, plus a timed sequence of screen
 * flashes, overlay tiles and expanding ring bursts. onCycle moves and spawns the pooled objects,
 * drawBackground draws them and onTarget tests sprites against them; all three share the buildings
 * array and the head index. onRoundBegin steps the actionIndex counter, which drawOverlay reads to
 * choose a flash or tile overlay and which onCycle checks before spawning. lastX and lastY hold
 * the previous cycle's center, so motion is applied as a per-cycle delta.
 */
package com.calvora.tower;

import com.calvora.game.core.Sprite;
import com.calvora.tables.Game;
import com.calvora.tables.Limits;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TowerLayer extends BaseStage {
    private static final int[][] MAP_SEGMENT = new int[][] {  };
    private static final int[][] LEVEL_ENEMIES = new int[][] {  };
    private static final int[][][] LEVEL_WALLS = new int[][][] {  };
    private static final int[][] LEVEL_POWERUPS = new int[][] {  };

    /**
     * Passed to the superclass constructor along with the power-up and boss tables, which decide
     * its meaning.
     */
    private static final int[][] BUILD_SETTINGS = { { 3 }, { 3 }, { 0, 1, 2 }, { 1, 2, 3 }, { 3, 4, 5 } };
    private static final int[][][] BOSS_SETTINGS = new int[][][] {  };

    /**
     * Indexed by a ring's phase, 1 to 10. Each row is {kind, red, green, blue, size}: kind 0 draws
     * a filled circle and any other kind an outline. Sizes are set for a 176-pixel-wide screen and
     * scaled with integer math, so on a 240-pixel screen 122 becomes 122*240/176 = 166. Row 0 is
     * empty.
     */
    private static final int[][][] LEVEL_STARS = new int[][][] { new int[0][],
            { { 0, 255, 255, 255, 122 * Limits.screenWidth / 176 } },
            { { 0, 255, 255, 255, 32 * Limits.screenWidth / 176 }, { 1, 0, 156, 255, 34 * Limits.screenWidth / 176 },
              { 1, 0, 156, 255, 36 * Limits.screenWidth / 176 }, { 1, 110, 229, 255, 44 * Limits.screenWidth / 176 },
              { 1, 110, 229, 255, 46 * Limits.screenWidth / 176 } },
            { { 0, 255, 255, 255, 36 * Limits.screenWidth / 176 }, { 1, 0, 156, 255, 38 * Limits.screenWidth / 176 },
              { 1, 0, 156, 255, 40 * Limits.screenWidth / 176 }, { 1, 110, 229, 255, 52 * Limits.screenWidth / 176 },
              { 1, 110, 229, 255, 54 * Limits.screenWidth / 176 }, { 1, 110, 229, 255, 60 * Limits.screenWidth / 176 },
              { 1, 110, 229, 255, 62 * Limits.screenWidth / 176 } },
            { { 0, 255, 255, 255, 28 * Limits.screenWidth / 176 }, { 1, 0, 156, 255, 30 * Limits.screenWidth / 176 },
              { 1, 0, 156, 255, 32 * Limits.screenWidth / 176 }, { 1, 110, 229, 255, 60 * Limits.screenWidth / 176 },
              { 1, 110, 229, 255, 62 * Limits.screenWidth / 176 }, { 1, 110, 229, 255, 68 * Limits.screenWidth / 176 },
              { 1, 110, 229, 255, 70 * Limits.screenWidth / 176 } },
            { { 0, 255, 255, 255, 20 * Limits.screenWidth / 176 }, { 1, 0, 156, 255, 22 * Limits.screenWidth / 176 },
              { 1, 0, 156, 255, 24 * Limits.screenWidth / 176 }, { 1, 110, 229, 255, 68 * Limits.screenWidth / 176 },
              { 1, 110, 229, 255, 70 * Limits.screenWidth / 176 }, { 1, 110, 229, 255, 76 * Limits.screenWidth / 176 },
              { 1, 110, 229, 255, 78 * Limits.screenWidth / 176 } },
            { { 1, 110, 229, 255, 76 * Limits.screenWidth / 176 }, { 1, 110, 229, 255, 78 * Limits.screenWidth / 176 },
              { 1, 110, 229, 255, 84 * Limits.screenWidth / 176 }, { 1, 110, 229, 255, 86 * Limits.screenWidth / 176 } },
            { { 1, 110, 229, 255, 84 * Limits.screenWidth / 176 }, { 1, 110, 229, 255, 86 * Limits.screenWidth / 176 },
              { 1, 110, 229, 255, 92 * Limits.screenWidth / 176 }, { 1, 110, 229, 255, 94 * Limits.screenWidth / 176 } },
            { { 1, 110, 229, 255, 92 * Limits.screenWidth / 176 }, { 1, 110, 229, 255, 94 * Limits.screenWidth / 176 },
              { 1, 110, 229, 255, 100 * Limits.screenWidth / 176 }, { 1, 110, 229, 255, 102 * Limits.screenWidth / 176 } },
            { { 1, 110, 229, 255, 100 * Limits.screenWidth / 176 }, { 1, 110, 229, 255, 102 * Limits.screenWidth / 176 },
              { 1, 110, 229, 255, 110 * Limits.screenWidth / 176 }, { 1, 110, 229, 255, 112 * Limits.screenWidth / 176 } },
            { { 1, 110, 229, 255, 110 * Limits.screenWidth / 176 }, { 1, 110, 229, 255, 112 * Limits.screenWidth / 176 } } };

    private static final int[][] BUILD_HITBOX = new int[][] {  };
    private static final int[] BUILD_ANGLES = new int[] {  };
    private static final int[][] BUILD_OBJECTS = new int[][] {  };

    /**
     * Four lanes of 24 slots, each lane used as a ring buffer. Field 0 is the slot state (1 free,
     * 2 active and moving, 3 struck and shown for one cycle). Fields 1 and 2 are the position,
     * field 5 the struck frame and field 6 the stage value captured at spawn.
     */
    private int[][][] buildings = new int[4][24][7];
    /**
     * Per-lane counter cycling 0 to 3 that gives each struck slot its frame, so hits in a row
     * alternate between the two struck images.
     */
    private int[] animPos = new int[4];
    /**
     * Per-lane index of the most recently spawned active slot, found in onCycle and drawn with the
     * taller image.
     */
    private int[] lastIdx = new int[4];
    /**
     * Center from the previous cycle; onCycle subtracts it from the current center to get the
     * motion to apply to active slots.
     */
    private int lastX;
    private int lastY;
    /**
     * Ring position where searches start. Spawning and the lastIdx search scan backwards from head
     * - 1, while drawing and collision scan forwards from head. Only lane 3 moves it.
     */
    private int head = 0;
    /**
     * Ring bursts stored as {x, y, phase}: phase -1 is idle, 0 has just started and 1 to 10 select
     * a LEVEL_STARS row.
     */
    private int[][] levels = new int[][] {  };

    public TowerLayer() {
        super(2, 21, 22, 380, 17, 25, 0, 9, 9, 9, LEVEL_POWERUPS, BOSS_SETTINGS, BUILD_SETTINGS);
        reset();
    }

    /**
     * Marks every slot of every lane free; the other fields keep stale values until a spawn
     * overwrites them.
     */
    protected void initLevel() {
        for(int i = 0; i < 4; i++) {
            for(int j = 0; j < buildings[i].length; j++) {
                buildings[i][j][0] = 1;
            }
        }
    }

    protected Image getSprite() {
        return Game.stageImage;
    }

    protected void onCycle() {
        // Scans length - 1 slots backwards from head - 1, wrapping with modulo: with head 0, j =
        // -1 maps to (-1 + 24) % 24 = 23. The slot at head itself is not checked. If no slot is
        // active, lastIdx keeps its old value.
        for(int i = 0; i < 4; i++) {
            for(int j = head - 1; j > head - buildings[i].length; j--) {
                int ii = (j + buildings[i].length) % buildings[i].length;
                if(buildings[i][ii][0] == 2) {
                    lastIdx[i] = ii;
                    break;
                }
            }
        }

        for(int i = 0; i < 4; i++) {
            for(int j = 0; j < buildings[i].length; j++) {
                int v = buildings[i][j][0];
                switch(v) {
                case 2:
                    // Active slots move by the lane's step plus the full vertical center motion,
                    // but by only (max - 200) / max of the horizontal motion, so they lag
                    // sideways. With a max speed of 400, a center shift of 100 moves them 50.
                    buildings[i][j][2] += BUILD_OBJECTS[i][5] + (centerY - lastY);
                    buildings[i][j][1] += (centerX - lastX) * (getMaxSpeed() - 200) / getMaxSpeed();
                    // A slot is freed once its position plus half the lane's height (halved by
                    // integer division, then times 100) lies above the camera top.
                    if(buildings[i][j][2] + BUILD_OBJECTS[i][10] / 2 * 100 < Game.cameraTop()) {
                        buildings[i][j][0] = 1;
                    }
                    break;
                // Struck slots stay in state 3 for one draw and are freed on the next cycle.
                case 3:
                    buildings[i][j][0] = 1;
                    break;
                default:
                    break;
                }
            }
        }

        // Spawning needs hit set, actionIndex at -1 or lower and playState 2. The early return
        // still updates lastX and lastY, so the next delta covers only one cycle.
        if(hit) {
            if(actionIndex > -1 || Game.playState != 2) {
                lastX = centerX;
                lastY = centerY;
                return;
            }

            // From stage 2 up, lanes 0 and 1 each take the nearest free slot behind head. The slot
            // is placed at the center plus the lane offset and tagged with the stage.
            if(stage >= 2) {
                for(int i = 0; i < 2; i++) {
                    for(int j = head - 1; j > head - buildings[i].length; j--) {
                        int ii = (j + buildings[i].length) % buildings[i].length;
                        if(buildings[i][ii][0] == 1) {
                            buildings[i][ii][1] = centerX + BUILD_OBJECTS[i][0];
                            buildings[i][ii][2] = centerY + BUILD_OBJECTS[i][1];
                            buildings[i][ii][0] = 2;
                            buildings[i][ii][6] = stage;
                            if(i == 3) {
                                head = (j + buildings[i].length) % buildings[i].length;
                            }
                            break;
                        }
                    }
                }
            }

            // Stage 4 also spawns lanes 2 and 3. Lane 3 then moves head to the slot it used, so
            // later searches start beside it.
            if(stage == 4) {
                for(int i = 2; i < 4; i++) {
                    for(int j = head - 1; j > head - buildings[i].length; j--) {
                        int ii = (j + buildings[i].length) % buildings[i].length;
                        if(buildings[i][ii][0] == 1) {
                            buildings[i][ii][1] = centerX + BUILD_OBJECTS[i][0];
                            buildings[i][ii][2] = centerY + BUILD_OBJECTS[i][1];
                            buildings[i][ii][0] = 2;
                            buildings[i][ii][6] = stage;
                            if(i == 3) {
                                head = (j + buildings[i].length) % buildings[i].length;
                            }
                            break;
                        }
                    }
                }
            }
        }

        // Stored after all movement, so the next cycle's delta measures exactly one cycle of
        // center motion.
        lastX = centerX;
        lastY = centerY;
    }

    protected void drawSegment(Graphics g, int x, int y, int cellPos) {
        Game.drawAnchored(g, Game.MAP[cellPos], x, y, 3);
    }

    /**
     * Draw the textured objects.
     */
    public void drawBackground(Graphics g) {
        for(int i = 0; i < 4; i++) {
            // Three animation frames, each held for two ticks and offset by two ticks per lane so
            // the lanes are out of phase. At tick 5, lane 0 shows frame (5 % 6) / 2 = 2 and lane 1
            // shows frame (7 % 6) / 2 = 0.
            int ani = (Game.animationTick() + i * 2) % 6 / 2;
            // Walks the whole ring once, starting at head; j % length wraps j back into the slot
            // range.
            for(int j = head; j < head + buildings[i].length; j++) {
                int v = buildings[i][j % buildings[i].length][0];
                switch(v) {
                case 3:
                    // Struck frames 0 and 1 use the smaller image and frames 2 and 3 the larger
                    // one. Both are drawn 300 units below the slot position.
                    if(buildings[i][j % buildings[i].length][5] / 2 == 0) {
                        Game.drawRegion(g, Game.objectSheet, buildings[i][j % buildings[i].length][1], buildings[i][j % buildings[i].length][2] + 300, 0, 36, 16, 17);
                    } else {
                        Game.drawRegion(g, Game.objectSheet, buildings[i][j % buildings[i].length][1], buildings[i][j % buildings[i].length][2] + 300, 16, 36, 23, 20);
                    }
                    break;
                case 2:
                    if(Game.isOnScreen(buildings[i][j % buildings[i].length][1], buildings[i][j % buildings[i].length][2], 16, 30)) {
                        // Slot 0 and the newest active slot use the tall 16x30 image, and the rest
                        // cycle through the 14x18 frames. A slot is drawn only if it is on screen.
                        if(j % buildings[i].length == 0 || j % buildings[i].length == lastIdx[i]) {
                            Game.drawRegion(g, Game.objectSheet, buildings[i][j % buildings[i].length][1], buildings[i][j % buildings[i].length][2], 42, 18, 16, 30);
                        } else {
                            Game.drawRegion(g, Game.objectSheet, buildings[i][j % buildings[i].length][1], buildings[i][j % buildings[i].length][2], 14 * ani, 18, 14, 18);
                        }
                    }
                    break;
                }
            }
        }

        // While spawning is possible, previews for the lanes that would spawn are drawn at their
        // spawn positions, 900 units lower. The stage rules match those in onCycle.
        if(hit && actionIndex <= -1) {
            if(stage >= 2) {
                for(int i = 0; i < 2; i++) {
                    int ani = (Game.animationTick() + i * 2) % 6 / 2;
                    Game.drawRegion(g, Game.objectSheet, centerX + BUILD_OBJECTS[i][0], centerY + BUILD_OBJECTS[i][1] + 900, 18 * ani, 0, 18, 18);
                }
            }
            if(stage == 4) {
                for(int i = 2; i < 4; i++) {
                    int ani = (Game.animationTick() + i * 2) % 6 / 2;
                    Game.drawRegion(g, Game.objectSheet, centerX + BUILD_OBJECTS[i][0], centerY + BUILD_OBJECTS[i][1] + 900, 18 * ani, 0, 18, 18);
                }
            }
        }
    }

    /**
     * Check if the entity collides with the textured buildings.
     */
    public void onTarget(Sprite t, int ttop, int tbot, int tleft, int tright) {
        for(int i = 0; i < 4; i++) {
            for(int j = head; j < head + buildings[i].length; j++) {
                if(buildings[i][j % buildings[i].length][0] == 2) {
                    int bleft = buildings[i][j % buildings[i].length][1];
                    int bbot = buildings[i][j % buildings[i].length][2];
                    // A box test on hitbox rows 0 to 3 (times 100) rejects targets outside the
                    // slot's extent before the per-point hitTarget checks run.
                    if(bbot + BUILD_HITBOX[0][1] * 100 <= tbot && bleft + BUILD_HITBOX[2][0] * 100 <= tright && bleft + BUILD_HITBOX[3][0] * 100 >= tleft && bbot + BUILD_HITBOX[1][1] * 100 >= ttop) {
                        for(int k = 0; k < BUILD_HITBOX.length; k++) {
                            // The angle comes from BUILD_ANGLES at the stored stage minus 2, so
                            // stages 2 to 4 map to entries 0 to 2.
                            if(hitTarget(buildings[i][j % buildings[i].length][1] + BUILD_HITBOX[k][0], buildings[i][j % buildings[i].length][2] + BUILD_HITBOX[k][1], t, BUILD_ANGLES[buildings[i][j % buildings[i].length][6] - 2])) {
                                // A hit marks the slot struck, assigns the lane's next frame and
                                // pushes the target by the lane's factor times its step. Only the
                                // first hitting point counts for each slot, and all checking stops
                                // once the target's life reaches zero.
                                buildings[i][j % buildings[i].length][0] = 3;
                                buildings[i][j % buildings[i].length][5] = animPos[i];
                                animPos[i] = (animPos[i] + 1) % 4;
                                t.addVelocity(0, BUILD_OBJECTS[i][11] * BUILD_OBJECTS[i][5]);
                                if(t.life <= 0) return;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public void drawOverlay(Graphics g) {
        // Without an overlay tile nothing is drawn, not even the bursts.
        if(Game.overlayTile == null) return;

        // Flashes on actionIndex 2, 7, 12, 17 and 22. Java's remainder of -1 by 5 is -1, so the
        // idle value -1 never flashes.
        if(actionIndex % 5 == 2 && actionIndex < 23) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, Limits.screenWidth, Limits.screenHeight);
        } else
        if(actionIndex > 2) {
            for(int i = 0; i <= Limits.screenWidth / 30; i++) {
                for(int j = 0; j <= Limits.screenHeight / 30; j++) {
                    g.drawImage(Game.overlayTile, i * Game.overlayTile.getWidth(), j * Game.overlayTile.getHeight() + (actionIndex % 4 / 2 - 1), Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        for(int i = 0; i < levels.length; i++) {
            // Idle bursts and bursts that have just started are skipped; phase 0 would select an
            // empty row anyway.
            if(levels[i][2] < 1 || levels[i][2] > 10) continue;
            for(int j = 0; j < LEVEL_STARS[levels[i][2]].length; j++) {
                g.setColor(LEVEL_STARS[levels[i][2]][j][1], LEVEL_STARS[levels[i][2]][j][2], LEVEL_STARS[levels[i][2]][j][3]);
                if(LEVEL_STARS[levels[i][2]][j][0] == 0) {
                    Game.fillArc(g, levels[i][0], levels[i][1], LEVEL_STARS[levels[i][2]][j][4], LEVEL_STARS[levels[i][2]][j][4], 0, 360);
                } else {
                    Game.drawArc(g, levels[i][0], levels[i][1], LEVEL_STARS[levels[i][2]][j][4], LEVEL_STARS[levels[i][2]][j][4], 0, 360);
                }
            }
        }

    }

    public void onFinish() {
    }

    public void onRoundBegin() {
        for(int i = 0; i < Game.sprites.length; i++) {
            if(Game.sprites[i] == null) continue;
            if(!Game.sprites[i].isActive()) continue;
            // Active on-screen sprites lose 800 life on actionIndex 4, 9, 14, 19 and 24, two steps
            // after each flash. This runs before the even-frame check, so it applies on every call
            // while actionIndex holds that value. isOnScreen receives the sprite's dampingY and
            // dampingX as its extents.
            if(Game.isOnScreen(Game.sprites[i].posX, Game.sprites[i].posY, Game.sprites[i].dampingY, Game.sprites[i].dampingX)) {
                if(actionIndex % 5 == 4 && actionIndex <= 24) {
                    Game.sprites[i].life -= 800;
                }
            }
        }

        // The rest runs on even frames only, so each burst phase and each actionIndex step lasts
        // two frames.
        if(Game.frameCount() % 2 != 0) return;

        for(int i = 0; i < levels.length; i++) {
            if(levels[i][2] > -1) {
                // A burst moves one phase per step and turns idle after phase 10, showing ten
                // rings over 20 frames.
                levels[i][2]++;
                if(levels[i][2] > 10) {
                    levels[i][2] = -1;
                }
            }
        }

        // actionIndex runs from 0 to 32 and then returns to -1, the only value at which onCycle
        // may spawn.
        actionIndex++;
        if(actionIndex > 32) {
            actionIndex = -1;
        }

        // Each flash index starts one burst: 2 starts levels[0], 7 starts levels[1], and so on up
        // to 22 starting levels[4]. levels therefore needs at least five entries.
        if(actionIndex % 5 == 2 && actionIndex < 23) {
            levels[actionIndex / 5][2] = 0;
        }
    }

}
