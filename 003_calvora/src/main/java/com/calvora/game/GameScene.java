/*
 * Runs the playing field of a vertically scrolling shooter: the scene state kept in stage is
 * advanced by update, drawn by paint and steered by keyPressed. The flow is setup (9), play (2),
 * then either stage clear (5, 7, 6, then the 999 trial screen) or the continue countdown (3) and
 * game over (4), with 8 as the ending screen. load reads the shared graphics, attack tables and
 * sounds once and then calls loadStage, which frees the previous stage's assets and reads the
 * current stage's sheet, enemy layout and tile map. Enemies, enemy bullets, dropped items and
 * score popups live in fixed static pools that other classes fill through spawnEnemy, fireBullet,
 * dropItem and addScorePopup. World positions are hundredths of a pixel; toScreenX and toScreenY
 * turn them into screen pixels using the camera and the shake offsets.
 */
package com.calvora.game;

import com.calvora.Scene;
import com.calvora.SceneManager;
import com.calvora.UwanMIDlet;
import com.calvora.game.enemy.Crawler;
import com.calvora.game.enemy.Dualboss;
import com.calvora.game.enemy.GameObject;
import com.calvora.game.enemy.RingShooter;
import com.calvora.game.enemy.Rotor;
import com.calvora.game.enemy.Shooter;
import com.calvora.game.enemy.Shooter2;
import com.calvora.game.enemy.Sparkle;
import com.calvora.game.enemy.Spawner;
import com.calvora.game.enemy.Spinner;
import com.calvora.game.enemy.Spinner2;
import com.calvora.game.enemy.Swinger;
import com.calvora.game.enemy.Triplet;
import com.calvora.game.enemy.Turret2;
import com.calvora.game.enemy.Walker;
import com.calvora.game.play.BattleScreen;
import com.calvora.game.play.Tower;
import com.calvora.utility.FrameSequence;
import com.calvora.utility.GameData;
import com.calvora.utility.ImageUtil;
import com.calvora.utility.IntList;
import com.calvora.utility.MathUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most state is static so that enemy, player and weapon classes can reach the pools, camera and
 * images through static calls. Only the tile ring buffer, the spawn cursor and the bonus tally are
 * per instance, and the constructor points current at the newest instance.
 */
public class GameScene extends Scene {

    /**
     * Distance scrolled per frame in hundredths of a pixel. loadStage reads it from the last byte
     * of the enemy layout and multiplies it by 5 in hard mode. Each play frame subtracts it from
     * cameraY, scrollY and player.y, and from the y of every moving item.
     */
    public static int scrollSpeed;
    /**
     * Half of this (63 px) is the lead distance for layout spawns. An entry at map y 940 spawns
     * once the camera top is below 1003 px, so enemies appear just above the screen rather than on
     * it.
     */
    public static int viewOffset = 126;
    /**
     * Indexed by stageStarted and passed to drawTitle while the scene is in state 1.
     */
    public static final int[] stageTitleIds = {90, 82, 87, 66, 81, 4};
    public static final int[] stageCodes = {55, 56, 52, 50, 53, 55, 50, 55, 55};
    public static final int[] codesB = {55, 56, 50, 52, 51, 50};
    public static final int[] codesC = {55, 56, 50, 52, 51, 51};
    public static final int[] codesD = {55, 56, 50, 52, 51, 52};
    public static final int[] codesE = {55, 56, 50, 52, 51, 53};
    /**
     * Music data played on track 0 by playMusic. loadStage swaps slot 0 for the ending music when
     * stageStarted reaches 5.
     */
    private static byte[][] titleBytes = new byte[4][];
    /**
     * Sound effects played on track 1 by playSound. load fills slots 1 to 3, and playSound returns
     * without sound for any slot that is still null.
     */
    private static byte[][] overlayBytes = new byte[4][];
    /**
     * Counts per item kind. The bonus tally multiplies slots 5, 6 and 7, and drawHud copies the
     * bomb count into slot 4 before drawing the bonus panel. The stage setup and the continue path
     * both zero every slot.
     */
    public static int[] itemCounts = new int[9];
    /**
     * One flag per bonus line. The tally in state 6 sets them at frames 15, 30, 45, 60 and 75, and
     * drawHud only shows a line once its flag is set.
     */
    private boolean[] bonusClaimed;
    /**
     * Ring buffer of pre-drawn tiles, 300 px wide and viewRows*16 px high. Map row r is always
     * drawn at buffer row r mod viewRows, so scrolling only needs one new row at a time.
     */
    private Image backBuffer;
    /**
     * Tile sheet of the current stage, which drawTiles cuts 16x16 tiles from. At stageStarted 5 it
     * holds the ending picture instead.
     */
    private Image backgroundImage;

    // corner and centre offsets tested when an item touches the player
    private static final int[][] hitOffsets = new int[][]{{7, 7}, {-7, 7}, {7, -7}, {-7, -7}, {0, 0}};
    public static Image hudSheet;
    public static Image digitsImage;
    public static Image dimOverlay;
    public static Image bombImage;
    public static Image fortImage;
    public static Image tankImage;
    public static Image helicopterImage;
    public static Image[] mediumSizedImages = new Image[3];
    public static Image turnOverImage;
    public static Image suicideImage;
    public static Image bombBallImage;
    public static Image bombMissileImage;
    public static Image mediumTankImage;
    /**
     * Slots 0 to 4 hold one stage sheet each, at the index stageStarted. Slots 5 to 9 hold the
     * shared sheets read first in load. Slot 9 gets 60 alpha.
     */
    public static Image[] spriteSheets = new Image[10];
    /**
     * Indexed [column][row]. Each cell holds the tile's x and y in the sheet, then a 0 to 3
     * transform code decoded in loadStage.
     */
    private int[][][] tileMap;
    /**
     * Drawn once per player.bombs along the bottom-right edge of the HUD. bombIcon is drawn once
     * per player.lives along the top.
     */
    private short[][] shieldIcon;
    private short[][] bombIcon;
    private int viewHeightPx;
    private int viewRows;
    /**
     * Buffer row that the next map row above the view will be drawn into. It moves down by one
     * modulo viewRows each time a row is finished.
     */
    private int topRow;
    private int[] tileRowsA;
    private int[] tileRowsB;
    public static boolean silenced = false;
    /**
     * Rows of {x, y, type with flags} from the enemy layout. They are consumed in order from
     * spawnIndex, and the array is nulled once all have been used.
     */
    private short[][] spawnPoints;
    private int spawnIndex;
    /**
     * Map width in pixels. mapTileRows holds the matching number of 16 px columns and mapRows the
     * number of 16 px rows.
     */
    public static int mapWidth;
    private int mapPixelHeight;
    private int mapTileRows;
    private int mapRows;
    /**
     * Fixed pool of 200 enemies, where a null slot is free. Spawning stops silently when all slots
     * are taken.
     */
    public static GameObject[] enemies = new GameObject[200];
    public static int startStage;
    /**
     * Items of 9 ints each: x, y, speed, heading in degrees, turn per frame (0 until circling),
     * kind, top speed, age, and the heading limit past which speed keeps growing. Kind 0 marks a
     * free slot and kind 8 a pickup flash.
     */
    private static int[][] effectPool;
    private int bonusTotal;
    /**
     * Current stage, 0 to 4. The value 5 selects the ending in loadStage and update.
     */
    public static int stageStarted;
    private static int cameraX;
    private static int cameraY;
    /**
     * Reused by pickTarget on every call so that no list is allocated per frame.
     */
    private static IntList candidates = new IntList(200);
    private int bonusShare;
    private int tileSheetSize;
    /**
     * Columns of the pending row already drawn into the buffer while it scrolls in. rowCursor is
     * the map row being drawn.
     */
    private int colCursor;
    private int rowCursor;
    /**
     * Map y of the screen top in hundredths, decreasing as the stage scrolls up. paint reads it
     * modulo the buffer height to find the wrap point.
     */
    private int scrollY;
    private short[][] bonusHud;
    private short[][][] bonusSprites;
    /**
     * Counts frames on the ending and trial screens. It starts at -1, and keys are only honoured
     * once it passes 50.
     */
    private int endTimer;
    /**
     * Animations indexed by item kind. Slot 0 stays empty, and slots 1 to 7 take the next seven
     * .uif entries of the load list in order.
     */
    private FrameSequence[] frameSeqs;
    /**
     * 300 bullets of 10 ints each: x, y, dx, dy, sprite (-1 marks a free slot), drift x, drift y,
     * age, and the firing point x and y used for the muzzle flash.
     */
    private static int[][] bulletPool;
    /**
     * 20 popups of {x, y, value, age}. An age of -1 marks a free slot, and update frees a popup
     * after age 24.
     */
    private static int[][] scorePopups = new int[20][4];
    private static Tower player;
    /**
     * Screen shake in pixels, added by toScreenX and toScreenY and by the background draw. It is
     * zero whenever no bomb is running.
     */
    private static int offsetX;
    private static int offsetY;
    public static Graphics frameGraphics;
    public static GameScene current;
    /**
     * On each stage load it divides the score by 13 and multiplies the scroll speed by 5.
     */
    public static boolean hardMode;
    /**
     * Score that must be exceeded for the next extra life. init sets it to 1,000,000, and each
     * award raises it by 1,000,000.
     */
    private static int scoreThreshold;
    /**
     * Set by playMusic to 0 or 3 for the tracks that the continue path may replay, and to -1
     * otherwise.
     */
    private static int currentBgm;
    /**
     * Pairs with bonusScores by position. Bonus line i shows the animation
     * frameSeqs[bonusIconIndex[i]] and the text bonusScores[i] x itemCounts[bonusIconIndex[i]],
     * matching the 1000, 3000, 5000 and 500 rates used by the tally.
     */
    private final int[] bonusIconIndex;
    private final int[] bonusScores;
    /**
     * Raised by unload when GameObject.spriteCounter is non-zero at the end of a run.
     */
    public static int flowFlag;

    public GameScene(SceneManager manager) {
        super(manager);
        this.bonusClaimed = new boolean[5];
        this.tileRowsA = new int[4];
        this.tileRowsB = new int[4];
        this.bonusIconIndex = new int[]{5, 6, 7, 4};
        this.bonusScores = new int[]{1000, 3000, 5000, 500};
        this.bonusSprites = new short[2][][];
        this.frameSeqs = new FrameSequence[8];
        current = this;
    }

    /**
     * Takes pixel coordinates and stores them as hundredths, putting the enemy in the first free
     * slot. With all 200 slots in use the request is dropped.
     */
    public static void spawnEnemy(int i, int j, int k, int l) {
        for (int slot = 0; slot < enemies.length; slot++) {
            if (enemies[slot] == null) {
                enemies[slot] = GameObject.create(i * 100, j * 100, k, l);
                break;
            }
        }

    }

    /**
     * No bullet is fired while the player's bomb timer is running. The start point is pushed steps
     * frames along the velocity: origin x 1000 with dx 50 and steps 4 gives x 1200. The unshifted
     * origin is kept in slots 8 and 9 for the muzzle flash.
     */
    public static void fireBullet(int i, int j, int k, int l, int steps, int sprite, int driftX, int driftY) {
        if (player.bombTimer > -1) {
            return;
        }

        for (int slot = 0; slot < bulletPool.length; slot++) {
            if (bulletPool[slot][4] == -1) {
                bulletPool[slot][0] = i + steps * k;
                bulletPool[slot][1] = j + steps * l;
                bulletPool[slot][2] = k;
                bulletPool[slot][3] = l;
                bulletPool[slot][4] = sprite;
                bulletPool[slot][5] = driftX;
                bulletPool[slot][6] = driftY;
                bulletPool[slot][7] = 0;
                bulletPool[slot][8] = i;
                bulletPool[slot][9] = j;
                break;
            }
        }

    }

    public static void addScorePopup(int i, int j, int k) {
        // The amount is rounded to tens (1234 becomes 1230) and scored even when all 20 popup
        // slots are busy. A value of 0 would take a slot but draw no digits.
        k = MathUtil.floorDiv(k, 10) * 10;
        addScore(k);

        for (int l = 0; l < scorePopups.length; l++) {
            if (scorePopups[l][3] == -1) {
                scorePopups[l][0] = i;
                scorePopups[l][1] = j;
                scorePopups[l][2] = k;
                scorePopups[l][3] = 0;
                break;
            }
        }

    }

    /**
     * Only the first free slot is used; kinds 5 to 7 leave through the return and other kinds
     * through the break after the switch. Each item heads from its drop point toward the map's
     * centre column, 200 px below the camera top, where updateItems starts it circling.
     */
    public static void dropItem(int i, int j, int k) {
        for (int l = 0; l < effectPool.length; l++) {
            if (effectPool[l][5] == 0) {
                effectPool[l][0] = i;
                effectPool[l][1] = j;
                effectPool[l][5] = k;
                // Top speed is (80 + r % 70) * 320 / 220. For r % 70 equal to 0 that is 25600 /
                // 220 = 116, and for 69 it is 47680 / 220 = 216. The starting speed of 50 to 79
                // then grows by 2 a frame toward it.
                effectPool[l][6] = (80 + (renderer.random() % 70)) * 320 / 220;
                effectPool[l][2] = 50 + renderer.random() % 30;
                effectPool[l][3] = MathUtil.angle(i, j, mapWidth / 2 * 100, cameraY + 20000);
                effectPool[l][4] = 0;
                switch (k) {
                    case 5:
                    case 6:
                    case 7:
                        // Kinds 5 to 7 keep circling up to 2520 degrees, seven turns. Other kinds
                        // get a random limit of 1080 to 2879 degrees before they speed away.
                        effectPool[l][8] = 2520;
                        return;

                    default:
                        effectPool[l][4] = 0;
                        effectPool[l][8] = 1080 + renderer.random() % 1800;
                        break;
                }
                break;
            }
        }

    }

    // every million points grants an extra life
    private static void addScore(int i) {
        // One call grants at most one life, however many thresholds it crosses. The test is
        // strict, so a score of exactly 1,000,000 does not yet grant one.
        scores[0] += i;
        if (scores[0] > scoreThreshold) {
            player.lives++;
            scoreThreshold += 1000000;
        }
    }

    /**
     * Stops the music and enters state 5. That state keeps the play loop running and switches to
     * the fly-out state 7 after 90 frames.
     */
    public static void stageClear() {
        utils.stopTrack(0);
        setState(5);
    }

    public boolean isContinueScreen() {
        return stage == 3;
    }

    public void keyPressed(int i) {
        int keyCode = renderer.getKeyCode(i);
        int action = renderer.getGameAction(i);
        // Keys are handled only in states 999, 2, 3 and 8 and are ignored in every other state.
        switch (stage) {
            case 999:
                // Fire returns to the menu once the trial screen has been up for more than 50
                // frames and the renderer reports ready.
                if (action == 8 && endTimer > 50 && renderer.isReady()) {
                    UwanMIDlet.screen.showMenu();
                }
                break;

            case 2:
                if (keyCode == -7) {
                    player.useBomb();
                }
                break;

            case 3:
                // Continuing zeroes the item counts, replaces the player with a fresh
                // BattleScreen, restarts the music recorded in currentBgm and returns to play.
                if (keyCode == -6 || action == 8) {
                    scores[i] -= 50000;
                    if (scores[i] < 0) {
                        scores[i] = 0;
                    }
                    for (int j = 0; j < itemCounts.length; j++) {
                        itemCounts[j] = 0;
                    }

                    player = new BattleScreen();
                    playMusic(currentBgm);
                    setState(2);
                } else if (action == 1 || action == 6 || action == 2 || action == 5) {
                    frameIndex = ceilDiv(frameIndex, 30) * 30;
                    if (frameIndex > 299) {
                        frameIndex = 298;
                    }
                }
                break;

            case 8:
                if (action == 8 && endTimer > 50) {
                    UwanMIDlet.paused = false;
                    UwanMIDlet.quitting = true;
                }
                break;
        }
    }

    public void load() {
        int i = 0;
        int j = 0;

        startStage = 1;
        stageStarted = startStage;

        if (backBuffer == null) {
            // 240 * 5 / 4 = 300 px wide and 16 * (20 + 2) = 352 px high, which is two rows more
            // than the 320 px screen. It is created once and kept across stages until unload.
            backBuffer = Image.createImage(240 * 5 / 4, 16 * (ceilDiv(320, 16) + 2));
            frameGraphics = backBuffer.getGraphics();
        }
        // Every later assignment reads data[i++] in this exact order, and each loop takes as many
        // entries as its target array holds. Inserting or removing a file shifts every read after
        // it.
        String files[] = {
                "/5.png", "/6.png", "/7.png", "/8.png", "/translucent60.png", "/available_bomb.ung",
                "/available_life.ung", "/score.ung", "/laser_spark.uif", "/laser_hit.uif",
                "/laser_hit_spark.uif", "/lock_hit.uif", "/bullet.uif", "/current_spark.uif",
                "/powerL.uif", "/powerS.uif", "/powerP.uif", "/bomb.uif", "/blue_jewel.uif",
                "/green_jewel.uif", "/red_jewel.uif", "/fighter0.uif", "/fighter1.uif", "/fighter2.uif",
                "/fighter3.uif", "/fighter4.uif", "/charge0.uif", "/charge1.uif", "/charge2.uif",
                "/charge3.uif", "/charge4.uif", "/charge5.uif", "/charge6.uif", "/charge7.uif",
                "/charge8.uif", "/charge9.uif", "/enemy_small_bullet.ung", "/enemy_big_bullet.ung",
                "/hit0.ung", "/hit1.ung", "/hit2.ung", "/hit3.ung", "/explode0.uif",
                "/explode1.uif", "/explode2.uif", "/explode3.uif", "/explode4.uif", "/explode5.uif",
                "/explode6.uif", "/explode7.uif", "/explode8.uif", "/troop_a00.ung", "/troop_a01.ung",
                "/troop_a02.ung", "/troop_a03.ung", "/troop_a04.ung", "/troop_a05.ung", "/troop_a06.ung",
                "/troop_a07.ung", "/troop_a08.ung", "/troop_a09.ung", "/troop_a10.ung", "/troop_a11.ung",
                "/troop_a12.ung", "/troop_a13.ung", "/troop_a14.ung", "/troop_a15.ung", "/troop_a16.ung",
                "/troop_a17.ung", "/troop_a18.ung", "/troop_a19.ung", "/troop_a20.ung", "/troop_a21.ung",
                "/troop_a22.ung", "/troop_a23.ung", "/troop_a24.ung", "/troop_a25.ung", "/troop_a26.ung",
                "/troop_a27.ung", "/troop_a28.ung", "/troop_a29.ung", "/troop_a30.ung", "/troop_a31.ung",
                "/troop_a32.ung", "/troop_a33.ung", "/troop_a34.ung", "/troop_a35.ung", "/troop_b00.ung",
                "/troop_b01.ung", "/troop_b02.ung", "/troop_b03.ung", "/troop_b04.ung", "/troop_b05.ung",
                "/troop_b06.ung", "/troop_b07.ung", "/troop_b08.ung", "/troop_b09.ung", "/troop_b10.ung",
                "/troop_b11.ung", "/troop_b12.ung", "/troop_b13.ung", "/troop_b14.ung", "/troop_b15.ung",
                "/troop_b16.ung", "/troop_b17.ung", "/troop_b18.ung", "/troop_b19.ung", "/troop_b20.ung",
                "/troop_b21.ung", "/troop_b22.ung", "/troop_b23.ung", "/troop_b24.ung", "/troop_b25.ung",
                "/troop_b26.ung", "/troop_b27.ung", "/troop_b28.ung", "/troop_b29.ung", "/troop_b30.ung",
                "/troop_b31.ung", "/troop_b32.ung", "/troop_b33.ung", "/troop_b34.ung", "/troop_b35.ung",
                "/m_enemy00.ung", "/m_enemy01.ung", "/m_enemy10.ung", "/m_enemy11.ung", "/m_enemy20.ung",
                "/m_enemy21.ung", "/m0.atk", "/m1.atk", "/m2.atk", "/m3.atk", "/m40.atk", "/m41.atk",
                "/m50.atk", "/m51.atk", "/m_tank10.ung", "/m_tank11.ung", "/m_tank.atk", "/missile0.uif",
                "/missile1.uif", "/bomb_ball.rang", "/bomb_missile.rang", "/boss0.rang", "/boss1.rang",
                "/boss2.rang", "/boss3.rang", "/boss4.rang", "/fort.rang", "/helicopter.rang", "/m_tank.rang",
                "/m0.rang", "/m1.rang", "/m2.rang", "/m3.rang", "/m4.rang", "/m5.rang", "/suicide.rang",
                "/tank.rang", "/troop.rang", "/turnover.rang", "/gameover.png", "/number.png", "/laser.png",
                "/bomb.png", "/fort.png", "/tank.png", "/helicopter.png", "/medium_sized0.png",
                "/medium_sized1.png", "/medium_sized2.png", "/bomb_ball.png", "/bomb_missile.png",
                "/medium_tank.png", "/turn_over.png", "/suicide.png", "/main.mid", "/money.mid", "/win.mid",
                "/boss.mid", "/explode0.wav", "/explode1.wav", "/explode2.wav"};
        byte data[][] = utils.loadResources(files, true, 2, false);

        // The first five entries become spriteSheets 5 to 9.
        j = 5;
        while (j < spriteSheets.length) {
            spriteSheets[j++] = utils.createImage(data[i++]);
        }

        spriteSheets[9] = ImageUtil.applyAlpha(spriteSheets[9], 60, false, false);
        shieldIcon = utils.parseSprite(data[i++]);
        bombIcon = utils.parseSprite(data[i++]);
        bonusHud = utils.parseSprite(data[i++]);
        BattleScreen.laserSpark = utils.parseAnimation(data[i++], 4660);
        BattleScreen.laserHit = utils.parseAnimation(data[i++], 4660);
        BattleScreen.laserHitSpark = utils.parseAnimation(data[i++], 4660);
        BattleScreen.lockHit = utils.parseAnimation(data[i++], 4660);
        BattleScreen.bulletAnim = utils.parseAnimation(data[i++], 4660);
        BattleScreen.currentSpark = utils.parseAnimation(data[i++], 4660);
        // Starts at 1 because item kind 0 means a free slot and never needs an animation.
        for (j = 1; j < frameSeqs.length; j++) {
            frameSeqs[j] = utils.parseAnimation(data[i++], 4660);
        }

        for (j = 0; j < Tower.fighterFrames.length; j++) {
            Tower.fighterFrames[j] = utils.parseAnimation(data[i++], 4660);
        }

        for (j = 0; j < Tower.chargeFrames.length; j++) {
            Tower.chargeFrames[j] = utils.parseAnimation(data[i++], 4660);
        }

        // These two entries (the small and the big enemy bullet) become the sprites that
        // bulletPool slot 4 selects.
        for (j = 0; j < bonusSprites.length; j++) {
            bonusSprites[j] = utils.parseSprite(data[i++]);
        }

        for (j = 0; j < BattleScreen.hitSprites.length; j++) {
            BattleScreen.hitSprites[j] = utils.parseSprite(data[i++]);
        }

        for (j = 0; j < GameObject.sprites.length; j++) {
            GameObject.sprites[j] = utils.parseAnimation(data[i++], 1);
        }

        for (j = 0; j < Spinner2.frames.length; j++) {
            for (int k = 0; k < Spinner2.frames[j].length; k++) {
                Spinner2.frames[j][k] = utils.parseSprite(data[i++]);
            }

        }

        for (j = 0; j < RingShooter.frames.length; j++) {
            for (int k = 0; k < RingShooter.frames[j].length; k++) {
                RingShooter.frames[j][k] = utils.parseSprite(data[i++]);
            }

        }

        RingShooter.patterns = new short[8][][];
        for (j = 0; j < RingShooter.patterns.length; j++) {
            RingShooter.patterns[j] = parseSpriteRows(data[i++]);
        }

        for (j = 0; j < Crawler.frames.length; j++) {
            Crawler.frames[j] = utils.parseSprite(data[i++]);
        }

        Crawler.patterns = new short[1][][];
        Crawler.patterns[0] = parseSpriteRows(data[i++]);
        for (j = 0; j < Swinger.missileFrames.length; j++) {
            Swinger.missileFrames[j] = utils.parseAnimation(data[i++], 4660);
        }

        Swinger.attacks = utils.parseAttack(data[i++]);
        Swinger.missileAttacks = utils.parseAttack(data[i++]);
        Walker.attacks = utils.parseAttack(data[i++]);
        Dualboss.attacks = utils.parseAttack(data[i++]);
        Shooter.attacks = utils.parseAttack(data[i++]);
        Triplet.attacks = utils.parseAttack(data[i++]);
        Spawner.attacks = utils.parseAttack(data[i++]);
        Spinner.attacks = utils.parseAttack(data[i++]);
        Turret2.attacks = utils.parseAttack(data[i++]);
        Crawler.attacks = utils.parseAttack(data[i++]);
        for (j = 0; j < RingShooter.attacks.length; j++) {
            RingShooter.attacks[j] = utils.parseAttack(data[i++]);
        }

        Shooter2.attacks = utils.parseAttack(data[i++]);
        Rotor.attacks = utils.parseAttack(data[i++]);
        Spinner2.attacks = utils.parseAttack(data[i++]);
        Sparkle.attacks = utils.parseAttack(data[i++]);
        hudSheet = utils.createImage(data[i++]);
        digitsImage = utils.createImage(data[i++]);
        dimOverlay = utils.createImage(data[i++]);
        dimOverlay = ImageUtil.applyAlpha(dimOverlay, 80, false, false);
        bombImage = utils.createImage(data[i++]);
        fortImage = utils.createImage(data[i++]);
        tankImage = utils.createImage(data[i++]);
        helicopterImage = utils.createImage(data[i++]);
        mediumSizedImages[0] = utils.createImage(data[i++]);
        mediumSizedImages[1] = utils.createImage(data[i++]);
        mediumSizedImages[2] = utils.createImage(data[i++]);
        bombBallImage = utils.createImage(data[i++]);
        bombMissileImage = utils.createImage(data[i++]);
        mediumTankImage = utils.createImage(data[i++]);
        turnOverImage = utils.createImage(data[i++]);
        suicideImage = utils.createImage(data[i++]);
        utils.initPlayers(4);
        // Four music tracks, then three sound effects kept as raw bytes in slots 1 to 3.
        titleBytes[0] = utils.prepareSound(data[i++]);
        titleBytes[1] = utils.prepareSound(data[i++]);
        titleBytes[2] = utils.prepareSound(data[i++]);
        titleBytes[3] = utils.prepareSound(data[i++]);
        overlayBytes[1] = data[i++];
        overlayBytes[2] = data[i++];
        overlayBytes[3] = data[i++];
        // Drops the only reference to the raw resource bytes before the stage data is read.
        data = null;
        loadStage();
    }

    public void loadStage() {

        int i = 0;
        // Applied on every stage load, so 130000 points become 10000 when the next stage starts.
        if (hardMode) {
            scores[0] = scores[0] / 13;
        }

        // The previous stage's sheets, frames and pattern tables are cleared and collected before
        // the next stage is read, so both sets never have to fit in memory at once.
        spawnPoints = null;
        backgroundImage = null;
        for (int j = 0; j < 5; j++) {
            spriteSheets[j] = null;
        }

        for (int j = 0; j < Walker.frames.length; j++) {
            Walker.frames[j] = null;
        }

        if (Walker.patterns != null) {
            for (int k = 0; k < Walker.patterns.length; k++) {
                Walker.patterns[k] = null;
            }

            Walker.patterns = null;
        }

        for (int k = 0; k < Dualboss.frames.length; k++) {
            Dualboss.frames[k] = null;
        }

        if (Dualboss.patterns != null) {
            for (int l = 0; l < Dualboss.patterns.length; l++) {
                Dualboss.patterns[l] = null;
            }

            Dualboss.patterns = null;
        }

        for (int l = 0; l < Shooter.frames.length; l++) {
            Shooter.frames[l][0] = null;
            Shooter.frames[l][1] = null;
        }

        if (Shooter.patterns != null) {
            for (int m = 0; m < Shooter.patterns.length; m++) {
                Shooter.patterns[m] = null;
            }

            Shooter.patterns = null;
        }

        for (int m = 0; m < Triplet.frames.length; m++) {
            Triplet.frames[m][0] = null;
            Triplet.frames[m][1] = null;
            Triplet.frames[m][2] = null;
        }

        if (Triplet.patterns != null) {
            for (int n = 0; n < Triplet.patterns.length; n++) {
                Triplet.patterns[n] = null;
            }

            Triplet.patterns = null;
        }

        for (int n = 0; n < Spawner.frames.length; n++) {
            Spawner.frames[n] = null;
        }

        if (Spawner.patterns != null) {
            for (int p = 0; p < Spawner.patterns.length; p++) {
                Spawner.patterns[p] = null;
            }

            Spawner.patterns = null;
        }
        System.gc();

        // The ending reuses backgroundImage for its picture and titleBytes[0] for its music. It
        // returns before any layout or map is read.
        if (stageStarted == 5) {
            hudSheet = null;
            System.gc();
            String files[] = {"/the_end.png", "/the_end.mid"};
            byte data[][] = utils.loadResources(files, true, 2, false);
            backgroundImage = utils.createImage(data[i++]);
            titleBytes[0] = utils.prepareSound(data[i++]);
            return;
        }
        // The first entry of each list is the stage sheet and the middle ones feed the stage's
        // boss class. The last three are always the enemy layout, the tile sheet and the map of
        // the current stage.
        String stageFiles[][] = {
                {"/0.png", "/boss00.ung", "/boss01.ung", "/boss00.atk", "/boss01.atk", "/boss02.atk", "/boss03.atk", (new StringBuffer()).append("/enemy_layout").append(stageStarted).append(".dat").toString(), (new StringBuffer()).append("/pattern").append(stageStarted).append(".png").toString(), (new StringBuffer()).append("/stage").append(stageStarted).append(".map").toString()},
                {"/1.png", "/boss10.uif", "/boss11.uif", "/boss10.atk", "/boss11.atk", "/boss12.atk", "/boss13.atk", (new StringBuffer()).append("/enemy_layout").append(stageStarted).append(".dat").toString(), (new StringBuffer()).append("/pattern").append(stageStarted).append(".png").toString(), (new StringBuffer()).append("/stage").append(stageStarted).append(".map").toString()},
                {"/2.png", "/boss20_open.uif", "/boss20_close.uif", "/boss21_open.uif", "/boss21_close.uif", "/boss20.atk", "/boss21.atk", "/boss22.atk", "/boss23.atk", (new StringBuffer()).append("/enemy_layout").append(stageStarted).append(".dat").toString(), (new StringBuffer()).append("/pattern").append(stageStarted).append(".png").toString(), (new StringBuffer()).append("/stage").append(stageStarted).append(".map").toString()},
                {"/3.png", "/boss30_open.uif", "/boss30_close.uif", "/boss30_center.uif", "/boss31_open.uif", "/boss31_close.uif", "/boss31_center.uif", "/boss30.atk", "/boss31.atk", "/boss32.atk", "/boss33.atk", (new StringBuffer()).append("/enemy_layout").append(stageStarted).append(".dat").toString(), (new StringBuffer()).append("/pattern").append(stageStarted).append(".png").toString(), (new StringBuffer()).append("/stage").append(stageStarted).append(".map").toString()},
                {"/4.png", "/boss40.ung", "/boss41.ung", "/boss40.atk", "/boss41.atk", "/boss42.atk", "/boss43.atk", "/boss44.atk", "/boss45.atk", (new StringBuffer()).append("/enemy_layout").append(stageStarted).append(".dat").toString(), (new StringBuffer()).append("/pattern").append(stageStarted).append(".png").toString(), (new StringBuffer()).append("/stage").append(stageStarted).append(".map").toString()}
        };

        byte stageData[][] = utils.loadResources(stageFiles[stageStarted], true, 2, true);
        int index = 0;
        spriteSheets[stageStarted] = utils.createImage(stageData[index++]);
        // Each case must consume exactly the number of middle entries its list row holds.
        // Otherwise the layout, tile sheet and map reads below pick up the wrong entries.
        switch (stageStarted) {
            case 0:
                for (int k = 0; k < Walker.frames.length; k++) {
                    Walker.frames[k] = utils.parseSprite(stageData[index++]);
                }

                Walker.patterns = new short[4][][];
                for (int k = 0; k < Walker.patterns.length; k++) {
                    Walker.patterns[k] = parseSpriteRows(stageData[index++]);
                }

                break;

            case 1:
                for (int k = 0; k < Dualboss.frames.length; k++) {
                    Dualboss.frames[k] = utils.parseAnimation(stageData[index++], 1);
                }

                Dualboss.patterns = new short[4][][];
                for (int k = 0; k < Dualboss.patterns.length; k++) {
                    Dualboss.patterns[k] = parseSpriteRows(stageData[index++]);
                }

                break;

            case 2:
                for (int k = 0; k < Shooter.frames.length; k++) {
                    Shooter.frames[k][0] = utils.parseAnimation(stageData[index++], 1);
                    Shooter.frames[k][1] = utils.parseAnimation(stageData[index++], 1);
                }

                Shooter.patterns = new short[4][][];
                for (int k = 0; k < Shooter.patterns.length; k++) {
                    Shooter.patterns[k] = parseSpriteRows(stageData[index++]);
                }

                break;

            case 3:
                for (int k = 0; k < Triplet.frames.length; k++) {
                    Triplet.frames[k][0] = utils.parseAnimation(stageData[index++], 1);
                    Triplet.frames[k][1] = utils.parseAnimation(stageData[index++], 1);
                    Triplet.frames[k][2] = utils.parseAnimation(stageData[index++], 1);
                }

                Triplet.patterns = new short[4][][];
                for (int k = 0; k < Triplet.patterns.length; k++) {
                    Triplet.patterns[k] = parseSpriteRows(stageData[index++]);
                }

                break;

            case 4:
                for (int k = 0; k < Spawner.frames.length; k++) {
                    Spawner.frames[k] = utils.parseSprite(stageData[index++]);
                }

                Spawner.patterns = new short[6][][];
                for (int k = 0; k < Spawner.patterns.length; k++) {
                    Spawner.patterns[k] = parseSpriteRows(stageData[index++]);
                }

                break;
        }
        spawnIndex = 0;
        // enemy layout: six bytes per entry (x, y, type and flags), the last byte is the scroll speed
        spawnPoints = new short[stageData[index].length / 6][3];
        for (int k = 0; k < spawnPoints.length; k++) {
            spawnPoints[k][0] = (short) (((stageData[index][k * 6 + 0] & 0xff) << 8) | (stageData[index][k * 6 + 1] & 0xff));
            spawnPoints[k][1] = (short) (((stageData[index][k * 6 + 2] & 0xff) << 8) | (stageData[index][k * 6 + 3] & 0xff));
            spawnPoints[k][2] = (short) (((stageData[index][k * 6 + 4] & 0xff) << 8) | (stageData[index][k * 6 + 5] & 0xff));
        }

        scrollSpeed = stageData[index][stageData[index].length - 1];
        // Hard mode scrolls five times as fast as the layout says.
        if (hardMode) {
            scrollSpeed *= 5;
        }
        index++;
        backgroundImage = utils.createImage(stageData[index++]);
        // Map header: byte 5 plus one is the tile sheet size, and bytes 10-11 and 12-13 hold width
        // and height in pixels, low byte first. A 240 px wide map gives 15 columns. The tile pairs
        // start at byte 14 and run row by row.
        tileSheetSize = stageData[index][5] + 1;
        tileRowsA[1] = tileSheetSize;
        tileRowsA[2] = tileSheetSize;
        tileRowsB[2] = tileSheetSize;
        tileRowsB[3] = tileSheetSize;
        mapWidth = ((stageData[index][11] & 0xff) << 8) | (stageData[index][10] & 0xff);
        mapPixelHeight = ((stageData[index][13] & 0xff) << 8) | (stageData[index][12] & 0xff);
        mapTileRows = ceilDiv(mapWidth, 16);
        mapRows = mapPixelHeight / 16;
        tileMap = new int[mapTileRows][mapRows][3];
        int l = 14;
        for (int j = 0; j < mapRows; j++) {
            for (int k = 0; k < mapTileRows; k++) {
                byte first = stageData[index][l++];
                byte second = stageData[index][l++];
                tileMap[k][j][0] = first & 0x7f;
                tileMap[k][j][1] = second & 0x7f;
                // high bits of both bytes select the tile transform
                tileMap[k][j][2] = ((first & 0x80) >> 7 | (second & 0x80) >> 6) & 3;
            }

        }

        // 22 rows, 352 px. The view starts at the bottom of the map, with the camera centred on
        // the map width: mapWidth 300 gives cameraX 3000.
        viewRows = ceilDiv(320, 16) + 2;
        viewHeightPx = viewRows * 16;
        scrollY = (mapPixelHeight - viewHeightPx) * 100;
        cameraX = (mapWidth - 240) / 2 * 100;
        cameraY = 978000;
        // Checks whether the scroll offset leaves part of an extra row on screen. Either way the
        // buffer is prefilled in two calls so that map row r lands at buffer row r mod viewRows:
        // first rows first..21, then the wrapped rows from 0. rowCursor and topRow then point at
        // the row just above what was drawn.
        int visibleRows = ceilDiv(320 + (scrollY / 100) % 16, 16);
        if (visibleRows > ceilDiv(320, 16)) {
            int first = MathUtil.floorDiv(scrollY / 100, 16) % viewRows;
            int rest = viewRows - first;
            topRow = ((first - 1) + viewRows) % viewRows;
            colCursor = 0;
            rowCursor = MathUtil.floorDiv(scrollY / 100, 16) - 1;
            drawTiles(0, MathUtil.floorDiv(scrollY / 100, 16), 0, first, mapTileRows, rest);
            if (first != 0) {
                drawTiles(0, MathUtil.floorDiv(scrollY / 100, 16) + rest, 0, 0, mapTileRows, topRow);
            }
        } else {
            int first = MathUtil.floorDiv(scrollY / 100, 16) % viewRows;
            int rest = viewRows - first;
            topRow = ((first - 2) + viewRows) % viewRows;
            colCursor = 0;
            rowCursor = MathUtil.floorDiv(scrollY / 100, 16) - 2;
            drawTiles(0, MathUtil.floorDiv(scrollY / 100, 16) - 1, 0, first - 1, mapTileRows, rest + 1);
            if (first > 1) {
                drawTiles(0, MathUtil.floorDiv(scrollY / 100, 16) + rest, 0, 0, mapTileRows, topRow);
            }
        }
    }

    public void paint(Graphics g) {
        switch (stage) {
            case 1:
                UwanMIDlet.screen.drawTitle(g, stageTitleIds[stageStarted], true);
                return;

            case 999:
                g.drawImage(spriteSheets[1], 120, 160 - (spriteSheets[1].getHeight() - 320) / 2, 3);
                if (endTimer > 50 && renderer.isReady() && !UwanMIDlet.paused && UwanMIDlet.tick % 30 / 15 == 0) {
                    imageUtil.drawText(g, 57, 120, 256, 3);
                }
                return;

            case 8:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 240, 320);
                ImageUtil.drawImage(g, backgroundImage, 120, 160, 3);
                if (endTimer > 50 && !UwanMIDlet.paused && UwanMIDlet.tick % 30 / 15 == 0) {
                    imageUtil.drawText(g, 60, 120, 256, 3);
                }
                return;
        }
        // Buffer y of the screen top, kept non-negative even when scrollY is negative.
        int i = (((scrollY / 100) % viewHeightPx) + viewHeightPx) % viewHeightPx;
        // Below 352 - 320 = 32 the whole screen fits in the buffer at once.
        if (i < viewHeightPx - 320) {
            g.setClip(0, 0, 240, 320);
            ImageUtil.drawImage(g, backBuffer, (-cameraX / 100) + offsetX, (-i) + offsetY, 20);
        } else {
            // the tile buffer wraps around, draw it in two parts
            g.setClip(0, 0, 240, viewHeightPx - i);
            ImageUtil.drawImage(g, backBuffer, (-cameraX / 100) + offsetX, (-i) + offsetY, 20);
            g.setClip(0, viewHeightPx - i, 240, 320 - (viewHeightPx - i));
            ImageUtil.drawImage(g, backBuffer, (-cameraX / 100) + offsetX, (viewHeightPx - i) + offsetY, 20);
        }
        g.setClip(0, 0, 240, 320);
        drawEnemies(g);
        if (player != null) {
            player.paint(g);
        }
        drawItems(g);
        // Popups rise 2 px per frame of age and are drawn right to left, one 6x9 digit per step.
        for (int j = 0; j < scorePopups.length; j++) {
            if (scorePopups[j][3] == -1) {
                continue;
            }

            int digits = 0;
            for (int value = scorePopups[j][2]; value != 0; value /= 10) {
                digits++;
            }

            int k = 0;
            for (int value = scorePopups[j][2]; value != 0; value /= 10) {
                g.setClip((scorePopups[j][0] - cameraX) / 100 - k * 6, ((scorePopups[j][1] - cameraY) / 100 - scorePopups[j][3] * 2), 6, 9);
                // The digit strip is shifted left by digit * 6 so that the wanted glyph falls
                // inside the 6 px clip. Every 5 frames the age term alternates the strip's row by
                // 9 px.
                ImageUtil.drawImage(g, digitsImage, ((scorePopups[j][0] - cameraX) / 100 - k * 6) - (value % 10) * 6, ((scorePopups[j][1] - cameraY) / 100 - scorePopups[j][3] * 2) - ((scorePopups[j][3] % 10) / 5) * 9, 20);
                k++;
            }

        }

        g.setClip(0, 0, 240, 320);
        drawBullets(g);
        drawHud(g);
    }

    /**
     * Releases everything load and loadStage created and nulls both pools, so updateBullets and
     * drawItems then return at once. init must run again before another stage is played.
     */
    public void unload() {
        for (int i = 0; i < spriteSheets.length; i++) {
            spriteSheets[i] = null;
        }

        shieldIcon = null;
        bombIcon = null;
        BattleScreen.laserSpark = null;
        BattleScreen.laserHit = null;
        BattleScreen.laserHitSpark = null;
        BattleScreen.lockHit = null;
        BattleScreen.bulletAnim = null;
        BattleScreen.currentSpark = null;
        for (int j = 0; j < frameSeqs.length; j++) {
            frameSeqs[j] = null;
        }

        for (int k = 0; k < Tower.fighterFrames.length; k++) {
            Tower.fighterFrames[k] = null;
        }

        for (int l = 0; l < Tower.chargeFrames.length; l++) {
            Tower.chargeFrames[l] = null;
        }

        for (int m = 0; m < bonusSprites.length; m++) {
            bonusSprites[m] = null;
        }

        for (int n = 0; n < BattleScreen.hitSprites.length; n++) {
            BattleScreen.hitSprites[n] = null;
        }

        for (int k = 0; k < GameObject.sprites.length; k++) {
            GameObject.sprites[k] = null;
        }

        for (int j = 0; j < Spinner2.frames.length; j++) {
            for (int k = 0; k < Spinner2.frames[j].length; k++) {
                Spinner2.frames[j][k] = null;
            }

        }

        for (int j = 0; j < RingShooter.frames.length; j++) {
            for (int k = 0; k < RingShooter.frames[j].length; k++) {
                RingShooter.frames[j][k] = null;
            }

        }

        for (int j = 0; j < RingShooter.patterns.length; j++) {
            RingShooter.patterns[j] = null;
        }

        RingShooter.patterns = null;
        for (int j = 0; j < Crawler.frames.length; j++) {
            Crawler.frames[j] = null;
        }

        Crawler.patterns[0] = null;
        Crawler.patterns = null;
        for (int j = 0; j < Swinger.missileFrames.length; j++) {
            Swinger.missileFrames[j] = null;
        }

        for (int j = 0; j < Walker.frames.length; j++) {
            Walker.frames[j] = null;
        }

        if (Walker.patterns != null) {
            for (int j = 0; j < Walker.patterns.length; j++) {
                Walker.patterns[j] = null;
            }

            Walker.patterns = null;
        }

        for (int j = 0; j < Dualboss.frames.length; j++) {
            Dualboss.frames[j] = null;
        }

        if (Dualboss.patterns != null) {
            for (int j = 0; j < Dualboss.patterns.length; j++) {
                Dualboss.patterns[j] = null;
            }

            Dualboss.patterns = null;
        }

        for (int j = 0; j < Shooter.frames.length; j++) {
            Shooter.frames[j][0] = null;
            Shooter.frames[j][1] = null;
        }

        if (Shooter.patterns != null) {
            for (int j = 0; j < Shooter.patterns.length; j++) {
                Shooter.patterns[j] = null;
            }

            Shooter.patterns = null;
        }

        for (int j = 0; j < Triplet.frames.length; j++) {
            Triplet.frames[j][0] = null;
            Triplet.frames[j][1] = null;
            Triplet.frames[j][2] = null;
        }

        if (Triplet.patterns != null) {
            for (int j = 0; j < Triplet.patterns.length; j++) {
                Triplet.patterns[j] = null;
            }

            Triplet.patterns = null;
        }

        for (int j = 0; j < Spawner.frames.length; j++) {
            Spawner.frames[j] = null;
        }

        if (Spawner.patterns != null) {
            for (int j = 0; j < Spawner.patterns.length; j++) {
                Spawner.patterns[j] = null;
            }

            Spawner.patterns = null;
        }

        Swinger.attacks = null;
        Swinger.missileAttacks = null;
        Walker.attacks = null;
        Dualboss.attacks = null;
        Shooter.attacks = null;
        Triplet.attacks = null;
        Spawner.attacks = null;
        Spinner.attacks = null;
        Turret2.attacks = null;
        Crawler.attacks = null;
        for (int j = 0; j < RingShooter.attacks.length; j++) {
            RingShooter.attacks[j] = null;
        }

        Shooter2.attacks = null;
        Rotor.attacks = null;
        Spinner2.attacks = null;
        Sparkle.attacks = null;
        frameGraphics = null;
        backBuffer = null;
        hudSheet = null;
        digitsImage = null;
        dimOverlay = null;
        bombImage = null;
        fortImage = null;
        tankImage = null;
        helicopterImage = null;
        mediumSizedImages[0] = null;
        mediumSizedImages[1] = null;
        mediumSizedImages[2] = null;
        bombBallImage = null;
        bombMissileImage = null;
        mediumTankImage = null;
        turnOverImage = null;
        suicideImage = null;
        backgroundImage = null;
        utils.release();
        spawnPoints = null;
        tileMap = null;
        effectPool = null;
        bulletPool = null;
        System.gc();
        if (GameObject.spriteCounter != 0) {
            flowFlag++;
        }
    }

    public boolean handleInput(boolean flag, boolean flag1) {
        return false;
    }

    /**
     * frameIndex is raised at the end of every call, and the stage-clear, bonus, continue and
     * game-over steps are all timed against it.
     */
    public void update() {

        switch (stage) {
            case 8:
            case 999:
                // The first frame is skipped. At 50 frames the pending keys are reset, the same
                // point after which keyPressed starts to accept fire.
                if (frameIndex != 0) {
                    endTimer++;
                    if (endTimer == 50) {
                        renderer.resetKeys();
                    }
                }
                break;

            case 1:
                loadStage();
                setState(9);
                break;

            case 9:
                // The player starts 120 px right of the camera's left edge and 342 px below its
                // top. Every pool is cleared so nothing from the last stage or the last life
                // carries over.
                player.x = cameraX + 12000;
                player.y = cameraY + 34200;
                if (stageStarted > 0) {
                    player.state = 6;
                } else {
                    player.state = 5;
                }
                for (int i = 0; i < itemCounts.length; i++) {
                    itemCounts[i] = 0;
                }

                for (int j = 0; j < enemies.length; j++) {
                    enemies[j] = null;
                }

                for (int k = 0; k < bulletPool.length; k++) {
                    bulletPool[k][4] = -1;
                }

                for (int l = 0; l < effectPool.length; l++) {
                    effectPool[l][5] = 0;
                }

                playMusic(0);
                if (stageStarted == 5) {
                    endTimer = -1;
                    setState(8);
                    break;
                }
                setState(2);
                break;

            case 2:
            case 5:
            case 6:
            case 7:
                // States 2, 5, 6 and 7 all keep scrolling, so the stage-clear fly-out and the
                // bonus tally run over a moving background.
                cameraY -= scrollSpeed;
                scrollY -= scrollSpeed;
                player.y -= scrollSpeed;
                if (player.bombTimer != -1) {
                    // screen shake while a bomb is active
                    int range = (21 - player.bombTimer) / 5 + 2;
                    offsetX = renderer.altRandom() % range;
                    offsetY = renderer.altRandom() % range;
                } else {
                    offsetX = 0;
                    offsetY = 0;
                }
                // When the view has already reached the pending row, the rest of it is drawn at
                // once so no undrawn row can scroll into sight.
                if (MathUtil.floorDiv(scrollY / 100, 16) <= rowCursor) {
                    drawTiles(0, rowCursor, 0, topRow, mapTileRows, 1);
                    colCursor = 0;
                    rowCursor--;
                    topRow = ((topRow - 1) + viewRows) % viewRows;
                } else {
                    // draw the next row gradually while it scrolls in
                    int sub = (((scrollY / 100) % 16) + 16) % 16;
                    // Spreads the 16 px row over the frames it takes to scroll in. With 15 columns
                    // and sub 12, (4 * 15) / 16 = 3 columns should be done, so 3 - colCursor more
                    // are drawn. At sub 0 all 15 are done.
                    int count = (16 - sub) * mapTileRows / 16 - colCursor;
                    if (count != 0) {
                        drawTiles(colCursor, rowCursor, colCursor, topRow, count, 1);
                        colCursor += count;
                    }
                    if (sub == 0 && rowCursor + 1 >= MathUtil.floorDiv(scrollY / 100, 16)) {
                        colCursor = 0;
                        rowCursor--;
                        topRow = ((topRow - 1) + viewRows) % viewRows;
                    }
                }
                // Order matters: the player moves before the enemies act, collisions use the new
                // positions, and layout spawns appear after the update so they are first drawn
                // before they move.
                handleMovement();
                if (stage != 2 && stage != 5) {
                    player.update(false, false);
                } else {
                    player.update(renderer.isLeft(0), renderer.isRight(0));
                }
                updateEnemies();
                // The player can only collide with enemies during normal play and stage clear, not
                // during the fly-out or the tally.
                if ((stage == 2 || stage == 5) && player.isVulnerable()) {
                    player.checkCollisions();
                }
                updateBullets();
                updateItems();
                spawnFromLayout();
                for (int j = 0; j < scorePopups.length; j++) {
                    if (scorePopups[j][3] != -1) {
                        scorePopups[j][3]++;
                        if (scorePopups[j][3] > 24) {
                            scorePopups[j][3] = -1;
                        }
                    }
                }

                // Losing the last life leads to the continue screen. A stage clear goes to the
                // fly-out after 90 frames, and the fly-out lifts the player 5 px a frame until it
                // is 160 px above the screen top.
                if (player.state == 7) {
                    setState(3);
                    utils.stopTrack(0);
                } else if (stage == 5 && frameIndex > 90) {
                    setState(7);
                    playMusic(2);
                } else if (stage == 7) {
                    player.y -= 500;
                    if (toScreenY(player.y) < -160) {
                        bonusTotal = 0;
                        for (int j = 0; j < bonusClaimed.length; j++) {
                            bonusClaimed[j] = false;
                        }

                        setState(6);
                    }
                } else if (stage == 6) {
                    // Bonus lines appear every 15 frames. From frame 100 the total drains into the
                    // score in 25 equal shares: 25,000 gives 1,000 a frame over frames 101 to 125.
                    if (frameIndex == 15) {
                        bonusClaimed[0] = true;
                        bonusTotal += 1000 * itemCounts[5];
                    } else if (frameIndex == 30) {
                        bonusClaimed[1] = true;
                        bonusTotal += 3000 * itemCounts[6];
                    } else if (frameIndex == 45) {
                        bonusClaimed[2] = true;
                        bonusTotal += 5000 * itemCounts[7];
                    } else if (frameIndex == 60) {
                        bonusClaimed[3] = true;
                        bonusTotal += 500 * player.bombs;
                    } else if (frameIndex == 75) {
                        bonusClaimed[4] = true;
                        bonusTotal += 10000 * player.lives;
                    } else if (frameIndex == 100) {
                        bonusShare = bonusTotal / 25;
                        playMusic(1);
                    } else if (frameIndex > 100 && bonusTotal > 0) {
                        bonusTotal -= bonusShare;
                        addScore(bonusShare);
                    } else if (frameIndex == 185) {
                        utils.loadedCount = 0;
                        stageStarted++;
                        if (GameData.maxStage < stageStarted) {
                            GameData.maxStage = stageStarted;
                        }
                        for (int k = 0; k < spriteSheets.length; k++) {
                            spriteSheets[k] = null;
                        }

                        endTimer = -1;
                        String files[] = {"/trial.png"};
                        byte data[][] = utils.loadResources(files, false, 4, false);
                        spriteSheets[1] = utils.createImage(data[0]);
                        setState(999);
                    }
                }
                break;

            case 3:
                // 299 is 9 * 30 + 29, the last frame of the digit 0 in the countdown drawn by
                // drawHud.
                if (frameIndex == 299) {
                    setState(4);
                }
                break;

            case 4:
                if (frameIndex == 90) {
                    UwanMIDlet.paused = false;
                    UwanMIDlet.quitting = true;
                }
                break;
        }
        frameIndex++;
    }

    public void updateBullets() {
        if (bulletPool == null) {
            return;
        }

        for (int i = 0; i < bulletPool.length; i++) {
            if (bulletPool[i][4] == -1) {
                continue;
            }

            // bullet speed depends on the difficulty setting
            switch (GameData.difficulty) {
                case 0:
                    bulletPool[i][0] += (bulletPool[i][2] + bulletPool[i][5]) * 50 / 100;
                    bulletPool[i][1] += (bulletPool[i][3] + bulletPool[i][6]) * 50 / 100;
                    break;

                case 1:
                    bulletPool[i][0] += (bulletPool[i][2] + bulletPool[i][5]) * 65 / 100;
                    bulletPool[i][1] += (bulletPool[i][3] + bulletPool[i][6]) * 65 / 100;
                    break;

                case 2:
                    bulletPool[i][0] += (bulletPool[i][2] + bulletPool[i][5]) * 80 / 100;
                    bulletPool[i][1] += (bulletPool[i][3] + bulletPool[i][6]) * 80 / 100;
                    break;
            }
            // Age 1 and age 2 are the frames on which drawBullets shows the muzzle flash.
            bulletPool[i][7]++;
            // Bullets are freed 4 px beyond either side of the map, 324 px below the camera top or
            // 14 px above it.
            if (bulletPool[i][0] > (mapWidth + 4) * 100 || bulletPool[i][0] < -400 || bulletPool[i][1] > cameraY + 32400 || bulletPool[i][1] < cameraY - 1400) {
                bulletPool[i][4] = -1;
                continue;
            }

            if (silenced || !player.isVulnerable()) {
                continue;
            }

            // A cheap box test around the player (21 / 2 and 22 / 2 give 10 and 11 px) skips hitBy
            // for distant bullets. A bullet is only used up when hitBy reports a hit.
            if (bulletPool[i][1] + 4 < (player.y - (22 / 2) * 100) || bulletPool[i][0] + 4 < (player.x - (21 / 2) * 100) || bulletPool[i][0] - 4 > (player.x + (21 / 2) * 100) || bulletPool[i][1] - 4 > (player.y + (22 / 2) * 100)) {
                continue;
            }

            if (player.hitBy(bulletPool[i][0], bulletPool[i][1])) {
                bulletPool[i][4] = -1;
            }
        }
    }

    public void keyReleased(int key) {
    }

    public void updateItems() {
        for (int i = 0; i < effectPool.length; i++) {
            // Kind 8 is the pickup flash. It lasts 15 frames before the slot is freed.
            if (effectPool[i][5] == 8) {
                effectPool[i][7]++;
                if (effectPool[i][7] == 15 && effectPool[i][5] == 8) {
                    effectPool[i][5] = 0;
                }
                continue;
            }
            if (effectPool[i][5] == 0) {
                continue;
            }

            effectPool[i][0] += (effectPool[i][2] * MathUtil.cos(effectPool[i][3] % 360)) / 10000;
            // Subtracting scrollSpeed cancels the camera's motion, so the heading and speed act in
            // screen terms.
            effectPool[i][1] += ((effectPool[i][2] * MathUtil.sin(effectPool[i][3] % 360)) / 10000) - scrollSpeed;
            effectPool[i][7]++;
            // Kinds 1, 2 and 3 rotate into each other every 120 frames, at ages 119, 239 and so
            // on.
            if (effectPool[i][7] % 120 == 119) {
                if (effectPool[i][5] == 1) {
                    effectPool[i][5] = 2;
                } else if (effectPool[i][5] == 2) {
                    effectPool[i][5] = 3;
                } else if (effectPool[i][5] == 3) {
                    effectPool[i][5] = 1;
                }
            }
            // Items fly straight until they come within 20 px of the map's centre column and of
            // screen y 200. From then on they turn 2 degrees a frame in a randomly chosen
            // direction.
            if (effectPool[i][4] == 0) {
                // start circling once the item reaches the middle of the screen
                if (MathUtil.abs((effectPool[i][0] / 100) - (mapWidth / 2)) < 20 && MathUtil.abs(toScreenY(effectPool[i][1]) - 200) < 20) {
                    if (renderer.random() % 2 == 0) {
                        effectPool[i][4] = 2;
                    } else {
                        effectPool[i][4] = -2;
                    }
                    if (effectPool[i][5] == 7) {
                        // Kind 7 restarts at 2160 degrees and kind 6 at 1440, sign matching the
                        // turn. Kind 6 turns into 7 after two more turns (360 frames), and kind 5
                        // turns into 6 past 1440 degrees.
                        effectPool[i][3] = (effectPool[i][4] / 2) * 360 * 6;
                    } else if (effectPool[i][5] == 6) {
                        effectPool[i][3] = (effectPool[i][4] / 2) * 360 * 4;
                    }
                }
            } else {
                effectPool[i][3] += effectPool[i][4];
                if (effectPool[i][2] < effectPool[i][6]) {
                    effectPool[i][2] += 2;
                }
                if (effectPool[i][5] == 5 && MathUtil.abs(effectPool[i][3]) > 1440) {
                    effectPool[i][5] = 6;
                } else if (effectPool[i][5] == 6 && MathUtil.abs(effectPool[i][3]) > 2160) {
                    effectPool[i][5] = 7;
                }
            }
            // Past its heading limit an item gains 3 speed per frame with no cap, so it spirals
            // out and is freed by the bounds test below.
            if (MathUtil.abs(effectPool[i][3]) > effectPool[i][8]) {
                effectPool[i][2] += 3;
            }
            if (effectPool[i][0] > (mapWidth + 7) * 100 || effectPool[i][0] < -700 || effectPool[i][1] > cameraY + 32700 || effectPool[i][1] < cameraY - 700) {
                effectPool[i][5] = 0;
                continue;
            }

            if (!player.isVulnerable()) {
                continue;
            }

            if (effectPool[i][1] + 7 < (player.y - (22 / 2) * 100) || effectPool[i][0] + 7 < (player.x - (21 / 2) * 100) || effectPool[i][0] - 7 > (player.x + (21 / 2) * 100) || effectPool[i][1] - 7 > (player.y + (22 / 2) * 100)) {
                continue;
            }

            // Probes the item's centre and its four corners 7 px out, in that order. The first
            // point that player.collect accepts turns the slot into a pickup flash at age 0.
            for (int j = 0; j < hitOffsets.length; j++) {
                if (!player.collect(effectPool[i][0] + hitOffsets[j][0] * 100, effectPool[i][1] + hitOffsets[j][1] * 100, effectPool[i][5])) {
                    continue;
                }

                effectPool[i][5] = 8;
                effectPool[i][7] = 0;
                break;
            }

        }

    }

    /**
     * Reads a big-endian count, then 14 shorts per row. Each row is allocated with 16 entries, so
     * its last two stay zero. Any read failure returns null instead of a partial table.
     */
    private short[][] parseSpriteRows(byte bytes[]) {
        try {
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes));
            short count = stream.readShort();
            short rows[][] = new short[count][14 + 2];
            for (int j = 0; j < count; j++) {
                for (int k = 0; k < 14; k++) {
                    rows[j][k] = stream.readShort();
                }

            }

            stream.close();
            return rows;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Copies a block of map cells starting at column i and row j into the buffer at column k and
     * row l. Map rows and columns wrap, so scrolling past the top of the map repeats it.
     */
    private void drawTiles(int i, int j, int k, int l, int cols, int rows) {
        if (tileMap == null) {
            return;
        }

        j = ((j % mapRows) + mapRows) % mapRows;
        for (int row = j; row < j + rows; row++) {
            for (int col = i; col < i + cols; col++) {
                switch (tileMap[col % mapTileRows][row % mapRows][2]) {
                    case 0:
                        ImageUtil.drawRegion(frameGraphics, backgroundImage, tileMap[col % mapTileRows][row % mapRows][0], tileMap[col % mapTileRows][row % mapRows][1], 16, 16, 0, (col - i + k) * 16, (row - j + l) * 16, true);
                        break;

                    // Transform codes other than 0 read the tile from a mirrored position in the
                    // square sheet, size - 16 - coordinate. A tile at x 32 in a 256 px sheet is
                    // read at 208 for code 2.
                    case 2:
                        ImageUtil.drawRegion(frameGraphics, backgroundImage, tileSheetSize - 16 - tileMap[col % mapTileRows][row % mapRows][0], tileSheetSize - 16 - tileMap[col % mapTileRows][row % mapRows][1], 16, 16, 3, (col - i + k) * 16, (row - j + l) * 16, true);
                        break;

                    case 1:
                        ImageUtil.drawRegion(frameGraphics, backgroundImage, tileMap[col % mapTileRows][row % mapRows][1], (tileSheetSize - 16) - tileMap[col % mapTileRows][row % mapRows][0], 16, 16, 5, (col - i + k) * 16, (row - j + l) * 16, true);
                        break;

                    case 3:
                        ImageUtil.drawRegion(frameGraphics, backgroundImage, (tileSheetSize - 16) - tileMap[col % mapTileRows][row % mapRows][1], tileMap[col % mapTileRows][row % mapRows][0], 16, 16, 6, (col - i + k) * 16, (row - j + l) * 16, true);
                        break;
                }
            }

        }

    }

    // enemies are drawn in four passes, one per layer
    private void drawEnemies(Graphics g) {

        int k;
        if (enemies == null) {
            return;
        }

        for (k = 0; k < enemies.length; k++) {
            if (enemies[k] == null) {
                continue;
            }

            if (enemies[k].layer == 0 && isOnScreen(enemies[k].x, enemies[k].y, enemies[k].width, enemies[k].height)) {
                enemies[k].paint(g);
            }

        }

        for (k = 0; k < enemies.length; k++) {
            if (enemies[k] == null) {
                continue;
            }

            if (enemies[k].layer == 1 && isOnScreen(enemies[k].x, enemies[k].y, enemies[k].width, enemies[k].height)) {
                enemies[k].paint(g);
            }

        }

        for (k = 0; k < enemies.length; k++) {
            if (enemies[k] == null) {
                continue;
            }

            if (enemies[k].layer == 2 && isOnScreen(enemies[k].x, enemies[k].y, enemies[k].width, enemies[k].height)) {
                enemies[k].paint(g);
            }

        }

        for (k = 0; k < enemies.length; k++) {
            if (enemies[k] == null) {
                continue;
            }

            if (enemies[k].layer == 3 && isOnScreen(enemies[k].x, enemies[k].y, enemies[k].width, enemies[k].height)) {
                enemies[k].paint(g);
            }

        }
    }

    private void drawBullets(Graphics g) {

        if (bulletPool == null) {
            return;
        }

        for (int i = 0; i < bulletPool.length; i++) {
            if (bulletPool[i][4] == -1) {
                continue;
            }

            if (isOnScreen(bulletPool[i][0], bulletPool[i][1], 8, 8)) {
                // Slot 4 selects one of the two enemy bullet sprites held in bonusSprites.
                ImageUtil.drawSprite(g, spriteSheets, bonusSprites[bulletPool[i][4]], toScreenX(bulletPool[i][0]), toScreenY(bulletPool[i][1]));
            }
            // muzzle flash during the first two frames
            if (bulletPool[i][7] == 1) {
                g.setColor(255, 255, 255);
                g.fillArc(toScreenX(bulletPool[i][8]) - 4, toScreenY(bulletPool[i][9]) - 5, 8, 8, 0, 360);
                continue;
            }

            if (bulletPool[i][7] == 2) {
                g.setColor(255, 255, 255);
                g.drawArc(toScreenX(bulletPool[i][8]) - 4, toScreenY(bulletPool[i][9]) - 5, 8, 8, 0, 360);
            }
        }

    }

    private void drawHud(Graphics g) {

        int i = 0;
        if (player == null) {
            return;
        }

        // The charge gauge is only drawn in player state 1 and only while charge is a valid index
        // into chargeFrames.
        if (player.charge > -1 && player.state == 1 && player.charge < Tower.chargeFrames.length) {
            ImageUtil.drawAnimation(g, spriteSheets, Tower.chargeFrames[player.charge], 15, 304);
        }
        for (i = 0; i < player.bombs; i++) {
            ImageUtil.drawSprite(g, spriteSheets, shieldIcon, 238 - imageUtil.spriteWidth(shieldIcon) / 2 - i * (imageUtil.spriteWidth(shieldIcon) + 1), 318 - imageUtil.spriteHeight(shieldIcon) / 2);
        }

        for (i = 0; i < player.lives; i++) {
            ImageUtil.drawSprite(g, spriteSheets, bombIcon, 238 - imageUtil.spriteWidth(bombIcon) / 2 - i * (imageUtil.spriteWidth(bombIcon) + 1), 2 + imageUtil.spriteHeight(bombIcon) / 2);
        }

        imageUtil.drawNumber(g, scores[0], 8, 0, 0);
        if (stage == 6) {
            ImageUtil.drawSprite(g, spriteSheets, bonusHud, 120, 160);
            itemCounts[4] = player.bombs;
            for (i = 0; i < bonusIconIndex.length; i++) {
                if (bonusClaimed[i]) {
                    short rect[] = ImageUtil.findRect(bonusHud, -(i + 1));
                    // Each animation frame is held for 3 ticks, and adding i offsets the icons so
                    // they do not move in step.
                    ImageUtil.drawAnimationFrame(g, spriteSheets, frameSeqs[bonusIconIndex[i]], ImageUtil.rectX(rect), ImageUtil.rectY(rect), (getTick() + i) % (frameSeqs[bonusIconIndex[i]].getFrameCount() * 3) / 3);
                    rect = ImageUtil.findRect(bonusHud, -(i + 6));
                    imageUtil.drawString(g, (new StringBuffer()).append(bonusScores[i]).append("x").append(itemCounts[bonusIconIndex[i]]).toString(), ImageUtil.rectX(rect) + rect[3] / 2, ImageUtil.rectY(rect), 10);
                }
            }

            if (bonusClaimed[4]) {
                short lifeRect[] = ImageUtil.findRect(bonusHud, -5);
                ImageUtil.drawSprite(g, spriteSheets, bombIcon, ImageUtil.rectX(lifeRect), ImageUtil.rectY(lifeRect));
                lifeRect = ImageUtil.findRect(bonusHud, -10);
                imageUtil.drawString(g, (new StringBuffer()).append("10000x").append(player.lives).toString(), ImageUtil.rectX(lifeRect) + lifeRect[3] / 2, ImageUtil.rectY(lifeRect), 10);
            }
            short totalRect[] = ImageUtil.findRect(bonusHud, -11);
            imageUtil.drawString(g, (new StringBuffer()).append(bonusTotal).append("").toString(), ImageUtil.rectX(totalRect) + totalRect[3] / 2, ImageUtil.rectY(totalRect), 10);
            totalRect = ImageUtil.findRect(bonusHud, -12);
            imageUtil.drawText(g, 61, ImageUtil.rectX(totalRect), ImageUtil.rectY(totalRect), 3);
            return;
        }
        if (stage == 3) {
            // continue countdown from 9 to 0
            int j = 9 - frameIndex / 30;
            ImageUtil.drawPart(g, hudSheet, 40, 134, 160, 26, 0, 26, 20);
            if (j >= 0 && frameIndex % 30 < 20) {
                ImageUtil.drawPart(g, hudSheet, 109, 166, 23, 26, 23 * j, 0, 20);
            }
            softKeys.paint(g);
            return;
        }
        if (stage == 4) {
            // hudSheet is null after the ending was loaded or the scene unloaded, so a text
            // message stands in for the game-over picture.
            if (hudSheet == null) {
                imageUtil.drawText(g, 24, 120, 160, 3);
                return;
            }

            ImageUtil.drawPart(g, hudSheet, 120, 160, 170, 26, 0, 52, 3);
        }
    }

    private void drawItems(Graphics g) {

        if (effectPool == null) {
            return;
        }

        for (int i = 0; i < effectPool.length; i++) {
            if (effectPool[i][5] == 8) {
                // expanding rings around the player after a pickup
                int rings[] = {3, 2, 1, 0};
                for (int j = 0; j < rings.length; j++) {
                    ImageUtil.setShade(g, 0, (effectPool[i][7] - 3) + rings[j], 10);
                    // Four rings of diameter (age * 3 + ring) * 2, centred on the player rather
                    // than the item. At age 5 the outer ring is (15 + 3) * 2 = 36 px across.
                    int k = (effectPool[i][7] * 3 + rings[j]) * 2;
                    g.drawArc(toScreenX(player.x) - k / 2, toScreenY(player.y) - k / 2, k, k, 0, 360);
                }

                continue;
            }

            // Kinds without an animation, and free slots, are skipped.
            if (effectPool[i][5] == 0 || frameSeqs[effectPool[i][5]] == null) {
                continue;
            }

            ImageUtil.drawAnimationFrame(g, spriteSheets, frameSeqs[effectPool[i][5]], toScreenX(effectPool[i][0]), toScreenY(effectPool[i][1]), effectPool[i][7] % (frameSeqs[effectPool[i][5]].getFrameCount() * 3) / 3);
        }

    }

    private void spawnFromLayout() {

        int i = cameraY / 100;
        if (spawnPoints != null) {
            // Consumes every entry whose y is no more than 63 px above the camera top. It stops at
            // the first entry that is still further up, so the layout must be ordered by
            // decreasing y.
            while (spawnIndex < spawnPoints.length && ((spawnPoints[spawnIndex][1] + viewOffset / 2) - i) > 0) {
                if (cameraY >= 0) {
                    // Layout x is scaled by 240 / 176, so 88 becomes 120. The low 12 bits of the
                    // third field give the type and bits 12 to 14 are passed on as flags. Entries
                    // reached while cameraY is negative are used up without spawning.
                    spawnEnemy(spawnPoints[spawnIndex][0] * 240 / 176, spawnPoints[spawnIndex][1], spawnPoints[spawnIndex][2] & 0xfff, spawnPoints[spawnIndex][2] & 0x7000);
                }
                spawnIndex++;
            }

            if (spawnIndex == spawnPoints.length) {
                spawnPoints = null;
            }
        }
    }

    private void updateEnemies() {

        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] == null) {
                continue;
            }

            enemies[i].update();
            enemies[i].animate();
            // Enemies are freed once their state is 4 or they are more than their own height below
            // the screen bottom. Enemies above the screen are kept.
            if (enemies[i].state == 4 || toScreenY(enemies[i].y) > 320 + enemies[i].height) {
                enemies[i] = null;
            }
        }

    }

    private void handleMovement() {
        if (stage != 2 && stage != 5) {
            return;
        }

        // Input only moves the player in player states 1 to 3. Vertically it keeps the player's 22
        // px box inside the screen, and horizontally its 21 px box inside the map.
        if (player.state == 1 || player.state == 2 || player.state == 3) {
            player.setDirection(renderer.isUp(0), renderer.isDown(0), renderer.isLeft(0), renderer.isRight(0));
            if (renderer.isUp(0) && (player.y - player.speedY()) / 100 - 22 / 2 > getCameraY() / 100) {
                player.y -= player.speedY();
            }
            if (renderer.isDown(0) && (player.y + player.speedY()) / 100 + 22 / 2 < getCameraY() / 100 + 320) {
                player.y += player.speedY();
            }
            if (renderer.isLeft(0)) {
                // Holding left or right also pans the camera 2 px a frame while it stays more than
                // 2 px inside the map edges.
                if (getCameraX() - 200 > 0) {
                    cameraX -= 200;
                }
                if ((player.x - player.speedX()) / 100 - 21 / 2 > 0) {
                    player.x -= player.speedX();
                }
            }
            if (renderer.isRight(0)) {
                if ((getCameraX() + 200) / 100 < mapWidth - 240) {
                    cameraX += 200;
                }
                if ((player.x + player.speedX()) / 100 + 21 / 2 < mapWidth) {
                    player.x += player.speedX();
                }
            }
        }
    }

    /**
     * Must run before the first update, since state 9 clears bulletPool and effectPool and
     * positions the player. The first extra life is set at 1,000,000 points (0xf4240).
     */
    public void init() {

        effectPool = new int[20][9];
        bulletPool = new int[300][10];
        player = new BattleScreen();
        for (int i = 0; i < scores.length; i++) {
            scores[i] = 0;
        }

        scoreThreshold = 0xf4240;
        // A run starting after the first stage gets one player update and weapon 1 at power 4.
        if (startStage > 0) {
            player.update(false, false);
            player.weapon = 1;
            player.power = 4;
        }
        setState(9);
    }

    /**
     * Rounds up for non-negative values: 320 / 16 gives 20 and 33 / 16 gives 3. A zero divisor
     * returns 0 instead of throwing.
     */
    public static int ceilDiv(int i, int j) {
        if (j == 0) {
            return 0;
        }

        if (i % j == 0) {
            return i / j;
        } else {
            return i / j + 1;
        }
    }

    public static void clearBullets() {

        for (int i = 0; i < bulletPool.length; i++) {
            bulletPool[i][4] = -1;
        }

    }

    /**
     * x 15000 with cameraX 3000 gives 120 px, plus any shake offset.
     */
    public static int toScreenX(int i) {
        return (i - cameraX) / 100 + offsetX;
    }

    public static int toScreenY(int i) {
        return (i - cameraY) / 100 + offsetY;
    }

    /**
     * Searches whole enemies and then their parts, and returns the first one in state 1 or 2 with
     * the id. Ids on dead or other-state objects are ignored.
     */
    public static GameObject findEnemyById(int i) {

        for (int j = 0; j < enemies.length; j++) {
            if (enemies[j] == null) {
                continue;
            }

            if (enemies[j].id == i && (enemies[j].state == 1 || enemies[j].state == 2)) {
                return enemies[j];
            }
            if (enemies[j].parts == null) {
                continue;
            }

            for (int k = 0; k < enemies[j].parts.length; k++) {
                if (enemies[j].parts[k].id == i && (enemies[j].parts[k].state == 1 || enemies[j].parts[k].state == 2)) {
                    return enemies[j].parts[k];
                }
            }

        }

        return null;
    }

    public static Tower getPlayer() {
        return player;
    }

    public static int getCameraX() {
        return cameraX;
    }

    public static int getCameraY() {
        return cameraY;
    }

    public static int random() {
        return renderer.random();
    }

    // picks a random live enemy or enemy part; candidates are encoded as index * 100 + part number
    public static GameObject pickTarget() {
        candidates.clear();
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] == null) {
                continue;
            }

            if (enemies[i].health > 0 && toScreenY(enemies[i].y) > -enemies[i].height / 2 && (enemies[i].state == 1 || enemies[i].state == 2) && enemies[i].type != 9846165) {
                candidates.add(i * 100);
            }
            if (enemies[i].parts != null) {
                for (int j = 0; j < enemies[i].parts.length; j++) {
                    if (enemies[i].parts[j] != null && enemies[i].parts[j].health > 0 && toScreenY(enemies[i].parts[j].y) > -enemies[i].parts[j].height / 2 && (enemies[i].parts[j].state == 1 || enemies[i].parts[j].state == 2)) {
                        if (enemies[i].parts[j].type != 9846165) {
                            candidates.add(i * 100 + (j + 1));
                        }
                    }
                }

            }
        }

        if (candidates.size() == 0) {
            return null;
        }
        int k = candidates.get(renderer.random() % candidates.size());
        if (k % 100 == 0) {
            return enemies[k / 100];
        } else {
            return enemies[k / 100].parts[(k % 100) - 1];
        }
    }

    public static int altRandom() {
        return renderer.altRandom();
    }

    public static int getTick() {
        return UwanMIDlet.tick;
    }

    /**
     * Treats (i, j) as the centre of a k by l pixel box, in hundredths. It returns true when any
     * part overlaps the 240x320 view, ignoring the shake offsets.
     */
    public static final boolean isOnScreen(int i, int j, int k, int l) {
        if (j / 100 + l / 2 < cameraY / 100) {
            return false;
        }

        if (i / 100 + k / 2 < cameraX / 100) {
            return false;
        }

        if (i / 100 - k / 2 > cameraX / 100 + 240) {
            return false;
        }
        if (j / 100 - l / 2 > cameraY / 100 + 320) {

            return false;
        }
        return true;
    }

    /**
     * Only tracks 0 and 3 are recorded in currentBgm, so they are the ones the continue path can
     * restart, and they are passed 108 where other tracks get 1. Tracks 1 and 2 leave currentBgm
     * at -1.
     */
    public static void playMusic(int i) {
        switch (i) {
            case 0:
            case 3:
                currentBgm = i;
                utils.setTrack(0, titleBytes[i], 108, false);
                utils.playTrack(0, 108, false);
                return;
        }
        currentBgm = -1;
        utils.setTrack(0, titleBytes[i], 1, false);
        utils.playTrack(0, 1, false);
    }

    /**
     * Effects use track 1, so they can sound over the music on track 0.
     */
    public static void playSound(int i) {
        if (overlayBytes[i] == null) {
            return;
        } else {
            utils.setTrack(1, overlayBytes[i], 1, true);
            utils.playTrack(1, 1, true);
            return;
        }
    }
}
