/*
 * Builds one of fifteen enemy variants, ids 128 to 142. The constructor maps the id to a phase
 * (size, health, hit boxes and art), a shotKind and a heading, then derives an entry velocity and
 * braking acceleration. think can hold phase 1 and 2 bodies on track 9846165 until they reach a
 * screen row, and brakes on track 981465. Once stopped it runs the shotKind track, swaying about
 * its stopping column while the script runs. When the script ends it sets an exit acceleration and
 * heading and switches to track 324234, which only scrolls.
 */
package com.calvora.game.enemy;

import com.calvora.a.GameScene;
import com.calvora.utility.MathUtil;
import com.calvora.utility.Painter;
import javax.microedition.lcdui.Graphics;

public class RingShooter extends GameObject {
    public static short[][][] hitShapes;
    public static short[][][][] pieceSprites;
    public static int[][][] frames;

    /**
     * Resting column in posX / 100 units, recorded when braking ends; bobVertically sways around
     * it.
     */
    private int anchorZ;
    /**
     * Offset from randomValue() % 22, added to the release row of held bodies so a group does not
     * release at once.
     */
    private int jitter;
    /**
     * First the stored entry acceleration of held bodies, then the braking accel once stopped; its
     * magnitude sets the exit acceleration.
     */
    private int savedSpeed;
    /**
     * Entry velocity for held phase 1 and 2 bodies, applied only on release.
     */
    private int savedX;
    /**
     * Track entered after stopping; values 0 to 7 match none of think's named cases, so on it the
     * body sways and runs the script.
     */
    private int shotKind;
    /**
     * Body group 0 to 5, indexing frames, frameSets and pieceSprites; ids outside 128 to 142 keep
     * the default 0 and take the phase 0 setup.
     */
    private int phase;

    public RingShooter(int id, int config, int offsetA, int offsetB) {
        super(id, 3, config, offsetA, offsetB, 0, 0, 0, 0, 6000, true, false, 4);

        // Entry time in frames, 7200 / 60 = 120, used as T in the motion formulas below.
        int speed = 7200 / 60;
        int distance = GameScene.randomValue() % 24 * 100;
        jitter = GameScene.randomValue() % 22;

        switch (id) {
            case 128 :
                phase = 0;
                angle = 90;
                shotKind = 0;
                // Straight-down ids travel a further viewOffset / 2 + 80, scaled by 100 like every
                // distance here.
                distance += 100 * (GameScene.viewOffset / 2 + 80);
                break;
            case 129 :
                phase = 0;
                angle = 45;
                shotKind = 0;
                // Diagonal ids scale that travel by 141/100, about the square root of 2, so a
                // 45-degree path covers the same vertical distance as a straight one.
                distance += 100 * (GameScene.viewOffset / 2 + 80) * 141 / 100;
                break;
            case 130 :
                phase = 0;
                angle = 135;
                shotKind = 0;
                distance += 100 * (GameScene.viewOffset / 2 + 80) * 141 / 100;
                break;
            case 131 :
                phase = 1;
                shotKind = 1;
                angle = 0;
                break;
            case 132 :
                phase = 1;
                shotKind = 1;
                angle = 180;
                break;
            case 133 :
                phase = 2;
                shotKind = 2;
                angle = 315;
                // spriteIndex is set before frameLimit is read below, so these ids get
                // frameSizes[5].
                spriteIndex = 5;
                break;
            case 134 :
                phase = 2;
                shotKind = 2;
                angle = 225;
                spriteIndex = 5;
                break;
            case 135 :
                phase = 2;
                shotKind = 2;
                angle = 90;
                spriteIndex = 5;
                break;
            case 136 :
                phase = 3;
                shotKind = 3;
                angle = 90;
                spriteIndex = 5;
                distance += 100 * (GameScene.viewOffset / 2 + 80);
                break;
            case 137 :
                phase = 4;
                shotKind = 4;
                angle = 90;
                distance += 100 * (GameScene.viewOffset / 2 + 80);
                break;
            case 138 :
                phase = 4;
                shotKind = 5;
                angle = 45;
                distance += 100 * (GameScene.viewOffset / 2 + 80) * 141 / 100;
                break;
            case 139 :
                phase = 4;
                shotKind = 5;
                angle = 135;
                distance += 100 * (GameScene.viewOffset / 2 + 80) * 141 / 100;
                break;
            case 140 :
                phase = 5;
                shotKind = 6;
                angle = 90;
                distance += 100 * (GameScene.viewOffset / 2 + 80);
                break;
            case 141 :
                phase = 5;
                shotKind = 7;
                angle = 45;
                distance += 100 * (GameScene.viewOffset / 2 + 80) * 141 / 100;
                break;
            case 142 :
                phase = 5;
                shotKind = 7;
                angle = 135;
                distance += 100 * (GameScene.viewOffset / 2 + 80) * 141 / 100;
                break;
            default :
                break;
        }

        // Must follow the id switch, which may change spriteIndex.
        frameLimit = frameSizes[spriteIndex];
        switch (phase) {
            default :
                break;
            case 0 :
                width = 76;
                height = 35;
                maxHealth = 6000;
                // v0 = 2d / T and a = 2(d - v0 T) / T² give steady braking that reaches 0 after
                // about T frames. For distance 8000, velocity = 2 * 8000 * 100 / 120 = 13333 and
                // accel = 2 * (800000 - 1599960) / 14400 = -111, and 13333 / 111 is about 120.
                velocity = 2 * distance * 100 / speed;
                accel = 2 * (100 * distance - velocity * speed) / (speed * speed);
                setTrack(981465);
                break;
            case 1 :
                width = 53;
                height = 40;
                maxHealth = 4000;
                // Horizontal ids add half a scaleUnit and keep the computed motion in savedX and
                // savedSpeed; think applies it only on release from track 9846165.
                distance += GameScene.scaleUnit / 2 * 100;
                savedX = 2 * distance * 100 / speed;
                savedSpeed = 2 * (100 * distance - savedX * speed) / (speed * speed);
                setTrack(9846165);
                break;
            case 2 :
                width = 80;
                height = 41;
                maxHealth = 15000;
                // Id 135 heads straight down and starts braking at once. Ids 133 and 134 are held
                // and released like phase 1, over a diagonal distance widened by their own width.
                if (id == 135) {
                    distance += (GameScene.viewOffset / 2 + 80) * 100;
                    velocity = 2 * distance * 100 / speed;
                    accel = 2 * (100 * distance - velocity * speed) / (speed * speed);
                    savedSpeed = accel;
                    setTrack(981465);
                } else {
                    distance += (GameScene.scaleUnit + width) / 2 * 100 * 141 / 100;
                    savedX = 2 * distance * 100 / speed;
                    savedSpeed = 2 * (100 * distance - savedX * speed) / (speed * speed);
                    setTrack(9846165);
                }
                break;
            case 3 :
                width = 78;
                height = 46;
                maxHealth = 10000;
                velocity = 2 * distance * 100 / speed;
                accel = 2 * (100 * distance - velocity * speed) / (speed * speed);
                setTrack(981465);
                break;
            case 4 :
                width = 59;
                height = 43;
                maxHealth = 4000;
                velocity = 2 * distance * 100 / speed;
                accel = 2 * (100 * distance - velocity * speed) / (speed * speed);
                setTrack(981465);
                break;
            case 5 :
                width = 59;
                height = 43;
                maxHealth = 4000;
                velocity = 2 * distance * 100 / speed;
                accel = 2 * (100 * distance - velocity * speed) / (speed * speed);
                setTrack(981465);
                break;
        }
        // Set after the phase switch so health starts at that phase's maxHealth.
        health = maxHealth;
    }

    public int[][] getHitBoxes() {
        return frames[phase];
    }

    /**
     * Moves posX by scaleUnit / 10 per call and turns when posX / 100 passes anchorZ plus or minus
     * scaleUnit / 20. With scaleUnit 40, each call moves 4 within a 400-unit band, about 100 calls
     * per full swing.
     */
    private void bobVertically() {
        if (!reversing) {
            posX -= GameScene.scaleUnit / 10;
            if (posX / 100 < anchorZ - GameScene.scaleUnit / 20) {
                reversing = true;
            }
        } else {
            posX += GameScene.scaleUnit / 10;
            if (posX / 100 > anchorZ + GameScene.scaleUnit / 20) {
                reversing = false;
            }
        }
    }

    public void paint(Graphics g) {
        // Phases 3 to 5 draw from pieceSprites[0] to [2] by the current frame; phases 0 to 2 draw
        // GameScene's frame set for their phase.
        if (phase >= 3) {
            Painter.drawSprite(g, GameScene.spriteSheets, pieceSprites[phase - 3][frameIndexes[frameState]], GameScene.toScreenX(posX), GameScene.toScreenY(posY));
        } else {
            drawImage(g, GameScene.frameSets[phase]);
        }
    }

    public void think() {
        if (track != 9846165) posY -= GameScene.scrollSpeed;
        switch (track) {
            default :
                break;
            case 9846165 :
                if (phase == 1) {
                    // Phase 1 releases below screen row 80 + jitter and phase 2 below 274 +
                    // jitter; both then take the stored motion and start braking.
                    if (GameScene.toScreenY(posY) > 80 + jitter) {
                        velocity = savedX;
                        accel = savedSpeed;
                        setTrack(981465);
                    }
                    return;
                }
                if (phase == 2 && GameScene.toScreenY(posY) > 274 + jitter) {
                    velocity = savedX;
                    accel = savedSpeed;
                    setTrack(981465);
                }
                return;
            case 981465 :
                // Once stopped, remember the resting column and switch to the firing track.
                if (velocity < 0) {
                    velocity = 0;
                    // Keeping the braking accel lets the exit acceleration below be scaled from
                    // it.
                    savedSpeed = accel;
                    accel = 0;
                    anchorZ = posX / 100;
                    setTrack(shotKind);
                }
                return;
            case 324234 :
                return;
        }
        // Reached only on the shotKind tracks, since every named case returns.
        bobVertically();
        // When the script finishes, the body leaves at a multiple of its braking magnitude
        // (savedSpeed -111 gives 444 with the factor 4). Its heading depends on which side of posX
        // the player's prevTrack lies.
        if (runScriptEvents()) {
            switch (typeId) {
                default :
                    break;
                case 128 :
                case 129 :
                case 130 :
                    accel = MathUtil.abs(savedSpeed) * 4;
                    if (GameScene.getPlayer().prevTrack > posX)
                        angle = 45;
                    else {
                        angle = 135;
                    }
                    break;
                case 131 :
                case 132 :
                    accel = MathUtil.abs(savedSpeed) * 4;
                    if (GameScene.getPlayer().prevTrack > posX)
                        angle = 60;
                    else {
                        angle = 120;
                    }
                    break;
                // These ids and 136 leave straight down at three times the braking magnitude.
                case 133 :
                case 134 :
                case 135 :
                    accel = MathUtil.abs(savedSpeed) * 3;
                    angle = 90;
                    break;
                case 136 :
                    accel = MathUtil.abs(savedSpeed) * 3;
                    angle = 90;
                    break;
                case 137 :
                case 138 :
                case 139 :
                    accel = MathUtil.abs(savedSpeed) * 4;
                    if (GameScene.getPlayer().prevTrack > posX)
                        angle = 60;
                    else {
                        angle = 120;
                    }
                    break;
                case 140 :
                case 141 :
                case 142 :
                    accel = MathUtil.abs(savedSpeed) * 4;
                    if (GameScene.getPlayer().prevTrack > posX)
                        angle = 45;
                    else {
                        angle = 135;
                    }
                    break;
            }
            // The exit track only scrolls, so the accel and angle just set carry the body away.
            setTrack(324234);
        }
    }

    protected short[][][] loadScript() {
        return hitShapes;
    }

    static {
        // Six hit-box slots, one per phase; pieceSprites holds two frame slots for each of phases
        // 3 to 5.
        frames = new int[6][][];
        pieceSprites = new short[3][2][][];
    }
}
