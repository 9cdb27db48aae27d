/*
 * Runs a stage's timed screen-flash attack and the player's four lanes of shots. Each lane is a
 * ring of 24 shot slots, and all four lanes share one head index. updateLanes spawns and moves
 * shots, fireShots tests flying shots against one actor and marks hits, and paintSlots draws both
 * flying and hit shots. tick advances the inherited flashTimer, which drives white flashes, damage
 * pulses to on-screen actors and expanding ring effects that paintBackdrop draws. firing,
 * powerLevel, posX and posY are inherited and decide when and where shots appear.
 */
package com.calvora.battle.field;

import com.calvora.config.Game;
import com.calvora.config.GameConstants;
import com.calvora.enemy.Actor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StageView extends BaseStage {
    private static final int[][] spawnTable = {};

    private static final int[][] exitTable = {};

    private static final int[][][] pathTable = {};
    private static final int[][] guardTable = {};

    private static final int[][] laneOffsets = {{3}, {3}, {0, 1, 2}, {1, 2, 3}, {3, 4, 5}};

    @SuppressWarnings("unused")
    private static final int[][][] frameTable = {};
    /**
     * Row index is a blink's frame from 0 to 10, and each entry is {mode, red, green, blue,
     * diameter}. The diameter scales with screen width over 88, so on a 176-pixel screen frame 1's
     * 61 becomes a 122-pixel filled white circle.
     */
    private static final int[][][] effectColors = { {},
                                                    {{0, 255, 255, 255, 61 * GameConstants.screenWidth / 88}},
                                                    {{0, 255, 255, 255, 16 * GameConstants.screenWidth / 88}, {1, 0, 156, 255, 17 * GameConstants.screenWidth / 88}, {1, 0, 156, 255, 18 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 22 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 23 * GameConstants.screenWidth / 88}},
                                                    {{0, 255, 255, 255, 18 * GameConstants.screenWidth / 88}, {1, 0, 156, 255, 19 * GameConstants.screenWidth / 88}, {1, 0, 156, 255, 20 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 26 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 27 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 30 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 31 * GameConstants.screenWidth / 88}},
                                                    {{0, 255, 255, 255, 14 * GameConstants.screenWidth / 88}, {1, 0, 156, 255, 15 * GameConstants.screenWidth / 88}, {1, 0, 156, 255, 16 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 30 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 31 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 34 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 35 * GameConstants.screenWidth / 88}},
                                                    {{0, 255, 255, 255, 10 * GameConstants.screenWidth / 88}, {1, 0, 156, 255, 11 * GameConstants.screenWidth / 88}, {1, 0, 156, 255, 12 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 34 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 35 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 38 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 39 * GameConstants.screenWidth / 88}},
                                                    {{1, 110, 229, 255, 38 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 39 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 42 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 43 * GameConstants.screenWidth / 88}},
                                                    {{1, 110, 229, 255, 42 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 43 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 46 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 47 * GameConstants.screenWidth / 88}},
                                                    {{1, 110, 229, 255, 46 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 47 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 50 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 51 * GameConstants.screenWidth / 88}},
                                                    {{1, 110, 229, 255, 50 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 51 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 55 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 56 * GameConstants.screenWidth / 88}},
                                                    {{1, 110, 229, 255, 55 * GameConstants.screenWidth / 88}, {1, 110, 229, 255, 56 * GameConstants.screenWidth / 88}}};

    private static final int[] imageIndex = {};

    private static final int[][] slotOffsets = {};

    private static final int[][] hitBoxes = {};
    /**
     * Each entry is {x, y, frame}; a frame of -1 marks an idle entry and 0 restarts its ring
     * animation.
     */
    private int[][] blinks;
    // Per lane ring of shots: [0] state (1 free, 2 flying, 3 hit), [1] x, [2] y, [5] hit frame, [6] power level
    private int[][][] lanes;
    /**
     * Ring start shared by every lane; updateLanes moves it only when lane 3 spawns a shot.
     */
    private int head;
    /**
     * Owner position at the end of the previous updateLanes, used to carry owner movement into
     * flying shots.
     */
    private int lastX;
    private int lastY;
    /**
     * Per-lane counter from 0 to 3, stamped into each hit shot to pick its hit sprite.
     */
    private int[] nextSlot;
    /**
     * Per-lane slot of the first flying shot found walking back from head, drawn with the larger
     * sprite.
     */
    private int[] targetSlot;

    public StageView() {
        super(2, 21, 22, 380, 17, 25, 0, 9, 9, 9, spawnTable, pathTable, exitTable);
        head = 0;
        nextSlot = new int[4];
        targetSlot = new int[4];
        blinks = new int[][] {};
        lanes = new int[4][24][7];
        // The arrays are allocated before init() runs, so any of this class's overrides that it
        // reaches see them.
        init();
    }

    /**
     * Walks every lane from head around the ring and stops early as soon as the actor's hp drops
     * to zero or below.
     */
    public void fireShots(Actor actor, int x1, int y1, int x2, int y2) {
        for (int i = 0; i < 4; i++) {
            for (int j = head; j < head + lanes[i].length; j++) {
                if (lanes[i][j % lanes[i].length][0] == 2) {
                    int slotX = lanes[i][j % lanes[i].length][1];
                    int slotY = lanes[i][j % lanes[i].length][2];
                    // A coarse check built from the hit box rows, scaled by 100, skips shots that
                    // cannot touch the given bounds before the per-point tests.
                    if (slotY + hitBoxes[0][1] * 100 > y1 || slotX + hitBoxes[2][0] * 100 > y2 || slotX + hitBoxes[3][0] * 100 < x2 || slotY + hitBoxes[1][1] * 100 < x1)
                        continue;
                    for (int k = 0; k < hitBoxes.length; k++)
                        if (hitTest(lanes[i][j % lanes[i].length][1] + hitBoxes[k][0], lanes[i][j % lanes[i].length][2] + hitBoxes[k][1], actor, imageIndex[lanes[i][j % lanes[i].length][6] - 2])) {
                            lanes[i][j % lanes[i].length][0] = 3;
                            lanes[i][j % lanes[i].length][5] = nextSlot[i];
                            // Successive hits in a lane get 0, 1, 2, 3, 0 and so on; paintSlots
                            // divides by 2, so the hit sprite changes every two hits.
                            nextSlot[i] = (nextSlot[i] + 1) % 4;
                            actor.takeDamage(0, slotOffsets[i][11] * slotOffsets[i][5]);
                            // Once the actor is dead, no later shot in any lane is tested or spent
                            // on it.
                            if (!(actor.hp > 0))
                                return;
                            // One matching hit point is enough; the remaining points of this shot
                            // are skipped.
                            break;
                        }
                }
            }
        }
    }

    public void paintBackdrop(Graphics g) {
        if (Game.background == null)
            return;
        // Flash frames fall on timer values 2, 7, 12, 17 and 22. Outside them the background
        // appears only above 2, so values -1 to 1 draw no backdrop.
        if (flashTimer % 5 == 2 && flashTimer < 23) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
        } else if (flashTimer > 2) {
            // Tiles are stepped by the image's size with anchor 20 (TOP|LEFT). The vertical shift
            // of timer % 4 / 2 - 1 alternates between -1 and 0 every two timer steps, which shakes
            // the picture.
            for (int i = 0; i <= GameConstants.screenWidth / 30; i++) {
                for (int j = 0; j <= GameConstants.screenHeight / 30; j++)
                    g.drawImage(Game.background, i * Game.background.getWidth(), j * Game.background.getHeight() + (flashTimer % 4 / 2 - 1), 20);

            }
        }
        for (int k = 0; k < blinks.length; k++) {
            // Frames 0 and -1 draw nothing, so a restarted blink first shows at frame 1.
            if (blinks[k][2] < 1 || blinks[k][2] > 10)
                continue;
            for (int l = 0; l < effectColors[blinks[k][2]].length; l++) {
                g.setColor(effectColors[blinks[k][2]][l][1], effectColors[blinks[k][2]][l][2], effectColors[blinks[k][2]][l][3]);
                // Mode 0 fills the circle and any other mode outlines it; x and y are handed to
                // Game's arc helpers as given.
                if (effectColors[blinks[k][2]][l][0] == 0)
                    Game.fillArc(g, blinks[k][0], blinks[k][1], effectColors[blinks[k][2]][l][4], effectColors[blinks[k][2]][l][4], 0, 360);
                else
                    Game.drawArc(g, blinks[k][0], blinks[k][1], effectColors[blinks[k][2]][l][4], effectColors[blinks[k][2]][l][4], 0, 360);
            }
        }
    }

    public void paintSlots(Graphics g) {
        for (int i = 0; i < 4; i++) {
            // Gives a frame of 0, 1 or 2 offset per lane; at animFrame 0, lanes 0 to 3 get 0, 1, 2
            // and 0, so neighbouring lanes animate out of step.
            int j = (Game.animFrame() + i * 2) % 6 / 2;
            for (int k = head; k < head + lanes[i].length; k++)
                switch (lanes[i][k % lanes[i].length][0]) {
                    case 2:
                        if (Game.isOnScreen(lanes[i][k % lanes[i].length][1], lanes[i][k % lanes[i].length][2], 16, 30)) {
                            // Slot 0 and the lane's target slot use the 16x30 frame; other flying
                            // shots cycle through 14x18 frames.
                            if (k % lanes[i].length == 0 || k % lanes[i].length == targetSlot[i]) {
                                Game.drawSprite(g, Game.spriteSheet, lanes[i][k % lanes[i].length][1], lanes[i][k % lanes[i].length][2], 3 * 14, 18, 16, 30);
                            } else {
                                Game.drawSprite(g, Game.spriteSheet, lanes[i][k % lanes[i].length][1], lanes[i][k % lanes[i].length][2], 14 * j, 18, 14, 18);
                            }
                        }
                        break;
                    case 3:
                        // A [5] of 0 or 1 gives the small hit sprite, and 2 or 3 gives the larger
                        // one.
                        if (lanes[i][k % lanes[i].length][5] / 2 == 0) {
                            Game.drawSprite(g, Game.spriteSheet, lanes[i][k % lanes[i].length][1], lanes[i][k % lanes[i].length][2] + 300, 0, 36, 16, 17);
                        } else {
                            Game.drawSprite(g, Game.spriteSheet, lanes[i][k % lanes[i].length][1], lanes[i][k % lanes[i].length][2] + 300, 16, 36, 23, 20);
                        }
                        break;
                    default:
                        break;
                }

        }

        // Muzzle sprites show only while idle at timer -1. Power 2 and 3 show lanes 0 and 1; power
        // 4 adds lanes 2 and 3.
        if (firing && flashTimer <= -1 && powerLevel >= 2) {
            for (int j = 0; j < 2; j++) {
                int k = (Game.animFrame() + j * 2) % 6 / 2;
                Game.drawSprite(g, Game.spriteSheet, posX + slotOffsets[j][0], posY + slotOffsets[j][1] + 900, 18 * k, 0, 18, 18);
            }

            if (powerLevel == 4) {
                for (int k = 2; k < 4; k++) {
                    int l = (Game.animFrame() + k * 2) % 6 / 2;
                    Game.drawSprite(g, Game.spriteSheet, posX + slotOffsets[k][0], posY + slotOffsets[k][1] + 900, 18 * l, 0, 18, 18);
                }

            }
        }
    }

    public void reset() {
    }

    public void tick() {
        // This runs on every call, before the even-tick gate, on timer values 4, 9, 14, 19 and 24.
        // Each of those comes two steps after a white flash, and each hit removes 800 hp.
        for (int i = 0; i < Game.actors.length; i++)
            if (Game.actors[i] != null && Game.actors[i].isAlive() && Game.isOnScreen(Game.actors[i].x, Game.actors[i].y, Game.actors[i].width, Game.actors[i].height) && flashTimer % 5 == 4 && flashTimer <= 24)
                Game.actors[i].hp -= 8 * 100;

        // Blinks and flashTimer advance only on even ticks, which halves their speed.
        if (Game.tickCount() % 2 != 0)
            return;
        for (int j = 0; j < blinks.length; j++)
            if (blinks[j][2] > -1) {
                blinks[j][2]++;
                // A blink restarted at 0 shows frames 1 to 10 over ten even ticks, then goes idle.
                if (blinks[j][2] > 10)
                    blinks[j][2] = -1;
            }

        flashTimer++;
        // The timer counts up to 32, then falls back to -1 and keeps counting on later even ticks.
        if (flashTimer > 32)
            flashTimer = -1;
        // Flash values 2 to 22 divided by 5 give blink indexes 0 to 4, one ring per flash.
        if (flashTimer % 5 == 2 && flashTimer < 23)
            blinks[flashTimer / 5][2] = 0;
    }

    protected Image getPreviewImage() {
        return Game.previewImage;
    }

    protected void drawSlotIcon(Graphics g, int i, int j, int k) {
        Game.drawImage(g, Game.slotIcons[k], i, j, 3);
    }

    protected void paintMarker(Graphics g, int i, int j, int k) {
        // Kind 0 and kind 1 draw different sprites raised by 500 and 700; any other kind draws
        // nothing.
        if (k == 0) {
            Game.drawSprite(g, Game.spriteSheet, i, j - 500, 47, 52, 9, 10);
            return;
        }
        if (k == 1) {
            Game.drawSprite(g, Game.spriteSheet, i, j - 700, 40, 52, 7, 14);
        }
    }

    protected void clearLanes() {
        // Only the state is reset; coordinates, head, nextSlot and targetSlot are kept.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < lanes[i].length; j++)
                lanes[i][j][0] = 1;

        }

    }

    protected void updateLanes() {
        for (int i = 0; i < 4; i++) {
            // The index adds the length before the modulo because j goes negative; it scans length
            // minus 1 slots and leaves targetSlot unchanged if none is flying.
            for (int j = head - 1; j > head - lanes[i].length; j--)
                if (lanes[i][(j + lanes[i].length) % lanes[i].length][0] == 2) {
                    targetSlot[i] = (j + lanes[i].length) % lanes[i].length;
                    break;
                }

        }

        // Existing shots are moved before new ones spawn, so a fresh shot does not get this pass's
        // speed and owner motion.
        for (int k = 0; k < 4; k++) {
            for (int j = 0; j < lanes[k].length; j++) {
                switch (lanes[k][j][0]) {
                    case 3:
                        // A hit shot shows for one pass, then its slot is free again.
                        lanes[k][j][0] = 1;
                        break;
                    case 2:
                        // Vertical speed from slotOffsets plus the owner's vertical movement since
                        // the last pass.
                        lanes[k][j][2] += slotOffsets[k][5] + (posY - lastY);
                        // Shots take part of the owner's sideways movement; with viewDistance() of
                        // 1000, a move of 500 shifts them by 400, truncated by integer division.
                        lanes[k][j][1] += (posX - lastX) * (viewDistance() - 200) / viewDistance();
                        // Half of slotOffsets[k][10] is truncated before the ×100 scale; the shot
                        // is freed once that point passes above the view top.
                        if (lanes[k][j][2] + slotOffsets[k][10] / 2 * 100 < Game.viewTop()) {
                            lanes[k][j][0] = 1;
                        }
                        break;
                    case 1:
                    default:
                        break;
                }

            }

        }

        // No shots spawn unless the timer is at -1 and Game.phase is 2, but lastX and lastY are
        // still updated so the next pass's movement stays correct.
        if (firing)
            if (flashTimer > -1 || Game.phase != 2) {
                lastX = posX;
                lastY = posY;
                return;
            } else {
                // At power 2 or more, lanes 0 and 1 each take the nearest free slot behind head,
                // starting at the owner position plus that lane's offset.
                if (powerLevel >= 2) {
                    label0:
                    for (int l = 0; l < 2; l++) {
                        for (int j = head - 1; j > head - lanes[l].length; j--)
                            if (lanes[l][(j + lanes[l].length) % lanes[l].length][0] == 1) {
                                lanes[l][(j + lanes[l].length) % lanes[l].length][1] = posX + slotOffsets[l][0];
                                lanes[l][(j + lanes[l].length) % lanes[l].length][2] = posY + slotOffsets[l][1];
                                lanes[l][(j + lanes[l].length) % lanes[l].length][0] = 2;
                                lanes[l][(j + lanes[l].length) % lanes[l].length][6] = powerLevel;
                                if (l == 3) {
                                    head = (j + lanes[l].length) % lanes[l].length;
                                    break label0;
                                }
                                break;
                            }

                    }

                }
                // Only at power 4 do lanes 2 and 3 fire, and lane 3's new slot becomes head, so
                // the next search starts one slot further back.
                if (powerLevel == 4) {
                    for (int l = 2; l < 4; l++) {
                        for (int j = head - 1; j > head - lanes[l].length; j--)
                            if (lanes[l][(j + lanes[l].length) % lanes[l].length][0] == 1) {
                                lanes[l][(j + lanes[l].length) % lanes[l].length][1] = posX + slotOffsets[l][0];
                                lanes[l][(j + lanes[l].length) % lanes[l].length][2] = posY + slotOffsets[l][1];
                                lanes[l][(j + lanes[l].length) % lanes[l].length][0] = 2;
                                lanes[l][(j + lanes[l].length) % lanes[l].length][6] = powerLevel;
                                if (l == 3) {
                                    head = (j + lanes[l].length) % lanes[l].length;
                                    break;
                                }
                                break;
                            }

                    }

                }
            }
        // Records the position that the next pass measures movement from.
        lastX = posX;
        lastY = posY;
    }

}
