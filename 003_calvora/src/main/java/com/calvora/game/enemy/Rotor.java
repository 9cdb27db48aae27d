/*
 * Turret enemy for ids 448 to 459, which take one row of each table. Once its screen y passes 32
 * it moves at its starting velocity for 40 plus nextRandom() % 40 ticks, then stops on track 3.
 * There it turns its barrel 3 degrees per think toward the player and fires once on target for
 * more than 20 thinks or past tick 30. After another 40 plus nextRandom() % 30 ticks it returns to
 * track 2 and the cycle repeats. paint layers hub, fixed tile and rotated barrel.
 */
package com.calvora.game.enemy;

import com.calvora.a.GameScene;
import com.calvora.utility.MathUtil;
import com.calvora.utility.Painter;
import javax.microedition.lcdui.Graphics;

public class Rotor extends GameObject {
    public static int[][] frames;

    private static final int[][] bladeTable;
    private static final int[][] hubTable;
    private static final int[][] bladeOffsets;
    private static final int[] startAngles;

    /**
     * Set after a shot so track 3 fires at most once per visit; cleared when movement stops.
     */
    private boolean waiting;
    /**
     * Consecutive thinks on target; a miss or a think while waiting resets it.
     */
    private int hitCount;
    /**
     * Barrel heading in degrees, separate from the movement angle; it can leave 0..359 because
     * aimAtPlayer only adds or subtracts 3.
     */
    private int aimAngle;
    private int homeX;

    public Rotor(int id, int config, int offsetA, int offsetB) {
        super(id, 1, config, offsetA, offsetB, 0, 2000, 24, 24, 3000, false, false, 3);
        angle = startAngles[id - 448];
        aimAngle = angle;
        homeX = velocity;
        // Id 450 starts aiming straight down rather than along its 270-degree start heading.
        if (id == 450)
            aimAngle = 90;
        setTrack(981465);
    }

    public int[][] getHitBoxes() {
        return frames;
    }

    public void paint(Graphics g) {
        if (state == 5) {
            if (GameScene.getFrameCount() % (cooldown * 2) / cooldown == 0)
                Painter.drawTile(g, GameScene.warnSheet, GameScene.toScreenX(posX) - 2, GameScene.toScreenY(posY) + 1, 28, 27, 120, 0, 3);
            else
                Painter.drawTile(g, GameScene.warnSheet, GameScene.toScreenX(posX) - 2, GameScene.toScreenY(posY) + 1, 28, 27, 120, 27, 3);
            return;
        }
        int idx = typeId - 448;
        Painter.drawRegion(g, GameScene.bladeSheet, hubTable[idx][0], hubTable[idx][1], hubTable[idx][2], hubTable[idx][3], hubTable[idx][4], GameScene.toScreenX(posX) - width / 2, GameScene.toScreenY(posY) - height / 2);
        Painter.drawTile(g, GameScene.bladeSheet, GameScene.toScreenX(posX) + bladeOffsets[idx][0], GameScene.toScreenY(posY) + bladeOffsets[idx][1], 12, 12, 100, 19, 3);
        // Barrel tile in 10-degree steps offset by 5: aimAngle 95 gives (95 - 5) / 10 = 9. Adding
        // 36 before % 36 folds the negative results of a negative aimAngle into 0..35.
        int bladeTile = MathUtil.divide(aimAngle % 360 - 5, 10);
        int tile = (bladeTile + 36) % 36;
        Painter.drawRotatedFrame(g, GameScene.bladeSheet, GameScene.toScreenX(posX) - 15 + bladeOffsets[idx][0], GameScene.toScreenY(posY) - 15 + bladeOffsets[idx][1], tile, bladeTable, 30);
    }

    public void think() {
        switch (track) {
            case 981465 :
                if (GameScene.toScreenY(posY) > 32) {
                    setTrack(2);
                }
                return;
            case 2 :
                if (tick == 0) {
                    velocity = homeX;
                    pendingTrack = tick + GameScene.nextRandom() % 40 + 40;
                    return;
                }
                if (tick == pendingTrack) {
                    velocity = 0;
                    waiting = false;
                    setTrack(3);
                }
                return;
            case 3 :
                break;
            default :
                return;
        }
        if (!waiting && aimAtPlayer()) {
            hitCount++;
        } else {
            hitCount = 0;
        }
        // Past tick 30 it fires even if the barrel never settled on the player.
        if (!waiting && (hitCount > 20 || tick > 30)) {
            // Below screen row 192 it skips the shot but still starts the wait.
            if (GameScene.toScreenY(posY) < 192) {
                spawnEffect(posX, posY, aimAngle, 550, 2, 1);
            }
            pendingTrack = tick + GameScene.nextRandom() % 30 + 40;
            waiting = true;
            return;
        }
        if (tick == pendingTrack) {
            setTrack(2);
        }
    }

    protected short[][][] loadScript() {
        return null;
    }

    // Turns the barrel 3 degrees toward the player; true once within 5 degrees.
    private boolean aimAtPlayer() {
        int target = getAngleToPlayer();
        // Normalises the difference to 0..359 despite Java's signed %. For aimAngle 90 and target
        // 120, (-30 + 360) % 360 = 330, so the barrel adds 3. For 120 against 90 the result is 30
        // and it subtracts 3.
        int delta = ((aimAngle - target) % 360 + 360) % 360;
        if (delta < 5)
            return true;
        if (delta < 180) {
            aimAngle -= 3;
        } else {
            aimAngle += 3;
        }
        return false;
    }

    static {
        bladeTable = new int[][]{
                {86, 0, 4, 12, 0, 13, 18}, {85, 14, 6, 12, 0, 10, 18}, {92, 0, 8, 12, 0, 8, 17}, {92, 15, 8, 11, 0, 7, 17}, {100, 0, 10, 11, 0, 5, 16}, {100, 0, 10, 11, 7, 3, 15}, {92, 15, 8, 11, 7, 2, 15}, {92, 0, 8, 12, 7, 1, 14}, {85, 14, 6, 12, 7, 0, 14}
        };
        hubTable = new int[][]{
                {0, 1, 24, 26, 0}, {0, 1, 24, 26, 5}, {0, 1, 24, 26, 0}, {0, 1, 24, 26, 6}, {24, 0, 30, 28, 0}, {24, 0, 30, 28, 5}, {24, 0, 30, 28, 3}, {24, 0, 30, 28, 6}, {54, 0, 31, 31, 0}, {54, 0, 31, 31, 5}, {54, 0, 31, 31, 3}, {54, 0, 31, 31, 6}
        };
        bladeOffsets = new int[][]{
                {0, 0}, {2, 0}, {0, 0}, {0, 0}, {4, 2}, {2, 4}, {2, 2}, {2, 2}, {4, 3}, {4, 4}, {3, 4}, {3, 3}
        };
        startAngles = new int[]{
                90, 180, 270, 0, 157, 247, 337, 67, 135, 225, 
                315, 45
        };
    }
}
