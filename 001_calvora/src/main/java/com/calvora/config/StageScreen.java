/*
 * Runs a scrolling stage: it loads the shared art and sound once, loads each stage's background,
 * spawn table and map, and then steps and draws play according to the scene number in sceneId.
 * World positions are in hundredths of a pixel. The camera moves up by scrollSpeed each tick, and
 * toScreenX and toScreenY turn positions into pixels on a 240 by 320 view, adding the shake
 * offsets. Bullets, enemies and score pop-ups live in fixed pools of int rows; a marker column of
 * -1 or 0 frees a row, and the add methods fill the first free row. loadResources must run before
 * loadStage, and init must build the pools and the player before update, which reads them
 * directly. Most loops also test debugFlag and stop after their first step when it is set.
 */
package com.calvora.config;

import com.calvora.GameCanvas;
import com.calvora.GameScene;
import com.calvora.UwanMIDlet;
import com.calvora.actor.Actor;
import com.calvora.actor.Tower;
import com.calvora.sprite.Arrow;
import com.calvora.sprite.Bomber;
import com.calvora.sprite.Boulder;
import com.calvora.sprite.Cannon;
import com.calvora.sprite.Drone;
import com.calvora.sprite.Mortar;
import com.calvora.sprite.Pendulum;
import com.calvora.sprite.Seeker;
import com.calvora.sprite.Sprite;
import com.calvora.sprite.Stage;
import com.calvora.sprite.Turret;
import com.calvora.sprite.Turret2;
import com.calvora.utility.Animation;
import com.calvora.utility.Device;
import com.calvora.utility.ImageHelper;
import com.calvora.utility.IntHistory;
import com.calvora.utility.TrigMath;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StageScreen extends GameScene
{
    /**
     * Hundredths of a pixel that the camera, the scroll position and the player move up each tick
     * of play. loadStage reads it from the last byte of the enemy layout file and multiplies it by
     * 5 in fastMode.
     */
    public static int scrollSpeed;
    /**
     * Only half of it is used: spawnStageEnemies adds viewHeight / 2 to a spawn row's y. With 240,
     * a row spawns once its y is greater than the view top minus 120 px.
     */
    public static int viewHeight = 240;
    /**
     * Indexed by stageIndex; render passes the entry to drawLoading while scene 1 is shown.
     */
    public static final int[] stageBossIds = { 90, 82, 87, 66, 81, 4 };
    /**
     * Indexed by stageIndex. true makes loadStage and render use the frame-based background in
     * mapFrames. false makes them use the tile map streamed into bgImage, which needs the pattern
     * image and map file that only names[4] lists.
     */
    public static final boolean[] stageHasBoss = { true, true, true, true, false };
    public static final int[] stageIdsA = { 55, 56, 52, 50, 53, 55, 50, 55, 55 };
    public static final int[] stageIdsB = { 55, 56, 50, 52, 51, 50 };
    public static final int[] stageIdsC = { 55, 56, 50, 52, 51, 51 };
    public static final int[] stageIdsD = { 55, 56, 50, 52, 51, 52 };
    public static final int[] stageIdsE = { 55, 56, 50, 52, 51, 53 };
    /**
     * Track data for sound channel 0; loadResources fills slots 0 to 3 and playTrack picks one.
     */
    private static byte[][] trackData = new byte[9][];
    private static byte[][] trackDataAlt = new byte[9][];
    /**
     * Per-type tallies indexed by enemy or item type, cleared at stage start and on a continue.
     * The bonus tally in update multiplies slots 5 to 7, and drawHud writes player.ammo into slot
     * 4 so the fourth tally line shows the ammo count.
     */
    public static int[] bonusCounts = new int[9];
    /**
     * Enemy types that moveEnemies swaps every 120 ticks of age: a type 1 becomes 3 and a type 3
     * becomes 1.
     */
    public static final int[] spinStates = { 1, 3 };
    /**
     * Five probe points, in pixels from an enemy's centre: the four corners 7 px out, plus the
     * centre. moveEnemies scales them by 100 and hands them to player.handlePress.
     */
    private static final int[][] shotOffsets = { { 7, 7 }, { -7, 7 }, { 7, -7 }, { -7, -7 }, { 0, 0 } };
    /**
     * Strip read with drawClipped, each part 26 px tall: countdown digits 23 px wide in the row at
     * y 0, a 160 px wide banner at y 26 and a 170 px wide banner at y 52.
     */
    public static Image hudImage;
    /**
     * Digit strip for score pop-ups. Each digit is a 6 by 9 px cell; its column comes from the
     * digit value times 6 and its row from the pop-up's age.
     */
    public static Image digitImage;
    public static Image[] extraImages = new Image[3];
    /**
     * Image slots passed to ImageHelper.drawFrame. loadResources fills slots 5 to 8 and the
     * translucent overlay in the last slot. loadStage fills the stage background at stageIndex,
     * slots 9 to 12 for frame-based stages, and slot 1 with the trial image.
     */
    public static Image[] frameImages = new Image[14];
    /**
     * Index 13, the slot that holds the translucent overlay image.
     */
    private static int lastIndex = frameImages.length - 1;
    /**
     * When true, moveBullets skips the player hit test, so bullets fly through the player.
     */
    public static boolean hitSuppressed = false;
    /**
     * Map width in pixels: 300 for frame-based stages, or read from the map header for the tile
     * stage. It bounds camera panning and the player, and sets where bullets and enemies are
     * culled off the map.
     */
    public static int mapWidth;
    /**
     * Pool of up to 200 stage objects, where a null entry is a free slot. addParticle fills it,
     * updateSprites steps and removes entries, and drawSprites draws them by group.
     */
    public static Sprite[] sprites = new Sprite[200];
    /**
     * Current stage, also the index into names, stageHasBoss and stageBossIds. loadResources
     * starts it at maxStage, and the tally in update raises it by one when a stage ends.
     */
    public static int stageIndex;
    /**
     * Stage to start from. When it is above 0, init also runs player.tick and player.setStage on
     * the new player.
     */
    public static int maxStage;
    /**
     * Camera corner in hundredths of a pixel. handlePlayerMove keeps cameraX roughly between 0 and
     * mapWidth - 240 px, and loadStage starts it centred. cameraY falls by scrollSpeed each tick
     * of play.
     */
    private static int cameraX;
    private static int cameraY;
    private static IntHistory historyLog = new IntHistory(200);
    // Per bullet: x, y, dx, dy, type, extra dx, extra dy, age, origin x, origin y
    private static int[][] bulletData;
    /**
     * Enemy pool of 20 rows. Columns: 0 x and 1 y in hundredths of a pixel, 2 speed, 3 heading in
     * degrees (it keeps growing past 360), 4 turn per tick, 5 type (0 free, 8 after the player
     * touched it), 6 target speed, 7 age in ticks, 8 heading past which the enemy speeds up.
     */
    private static int[][] enemyData;
    /**
     * The player object. init and a continue in handleKeys create a new one, and dispose sets it
     * to null.
     */
    private static Tower player;
    /**
     * Score pop-up pool with columns x, y, value and age, where age -1 marks a free row. Rows
     * start as zeros, so they count as used until update has aged them past 24; they draw nothing
     * meanwhile because their value is 0.
     */
    private static int[][] scorePopups = new int[20][4];
    /**
     * Random screen offsets added by toScreenX, toScreenY and the background draw while
     * player.jumpState is not -1.
     */
    private static int shakeX;
    private static int shakeY;
    /**
     * Graphics of bgImage; drawMapTiles paints map tiles through it.
     */
    public static Graphics screenGraphics;
    public static StageScreen instance;
    /**
     * Each loadStage divides the score in slot 0 by 13, and scrollSpeed is multiplied by 5.
     */
    public static boolean fastMode;
    /**
     * Score at which addScore grants the next reserve. init sets it to one million, and each grant
     * raises it by another million.
     */
    private static int scoreThreshold;
    /**
     * Track that handleKeys replays after a continue. It is 0 or 3 when playTrack last started one
     * of those, otherwise -1.
     */
    private static int lastTrack;
    /**
     * Offsets for the four rings drawn around the player after an enemy touch, largest ring first.
     */
    private static final int[] sparkOrder = { 3, 2, 1, 0 };
    /**
     * Which lines of the bonus tally are shown: entries 0 to 3 follow bonusIcons, and entry 4 is
     * the reserves line. update clears them when scene 6 begins and sets them in turn during it.
     */
    private boolean[] keyPressed = new boolean[5];
    /**
     * Ring buffer of map tile rows, 300 px wide and 352 px (22 rows) tall. render draws it wrapped
     * around for the tile stage.
     */
    private Image bgImage;
    /**
     * Pattern image whose 16 px cells drawMapTiles copies into bgImage; render also draws it
     * centred in scene 8.
     */
    private Image tileImage;
    /**
     * Bonus points still to move into the score during the tally in scene 6.
     */
    private int bonusScore;
    /**
     * Height of the tile ring buffer in pixels, viewTiles * 16.
     */
    private int viewPixels;
    /**
     * Rows in the tile ring buffer: 20 rows cover the 320 px view, and two more leave room to draw
     * ahead.
     */
    private int viewTiles;
    private int topRow;
    /**
     * Next row of spawnTable to spawn; all rows before it are done.
     */
    private int spawnIndex;
    /**
     * Map height in pixels, taken from the frame height or from the map header.
     */
    private int bgHeight;
    /**
     * Scroll position in hundredths of a pixel: the map pixel row at the top of the view, times
     * 100. For the tile stage it starts 352 px above the map bottom and falls by scrollSpeed each
     * tick.
     */
    private int scrollPos;
    /**
     * Map width in 16 px tiles. It rounds up, so a partial last column is kept.
     */
    private int tileCols;
    private int tileRows;
    /**
     * Points moved from bonusScore into the score per tick: a 25th of the tally total.
     */
    private int bonusStep;
    /**
     * Side of the pattern image, used to mirror source corners for rotated tiles: header byte 5
     * plus 1.
     */
    private int tileImgWidth;
    /**
     * How many columns of the row at rowCursor are already drawn into bgImage. This lets update
     * spread one row's drawing over 16 scroll pixels.
     */
    private int drawnCols;
    private int rowCursor;
    /**
     * Ticks counted in scenes 8 and 999. Key input and the blinking prompt wait until it passes
     * 50.
     */
    private int stateTicks;
    private int[] spanA = new int[4];
    private int[] spanB = new int[4];
    /**
     * Parallel to bonusValues. Each entry picks the animation in enemyAnims and the count in
     * bonusCounts for one tally line. The multipliers shown here must match the ones update
     * actually adds.
     */
    private final int[] bonusIcons = { 5, 6, 7, 4 };
    /**
     * Points per item for each tally line. update adds 1000, 3000, 5000 and 500 per count at timer
     * 15, 30, 45 and 60, and drawHud prints these as the line's multiplier.
     */
    private final int[] bonusValues = { 1000, 3000, 5000, 500 };
    /**
     * Per map cell, indexed [column][row]: the cell's source x and y in the pattern image, then a
     * rotation from 0 to 3.
     */
    private int[][][] tileData;
    /**
     * Frame parts of the icon drawn once per unit of player.ammo along the bottom right.
     */
    private short[][] bombIcons;
    /**
     * Frame parts of the icon drawn once per player reserve along the top right, and beside the
     * reserves tally line.
     */
    private short[][] lifeIcons;
    /**
     * Spawn rows for the current stage: x in pixels scaled to the 240 px view, y in map pixels,
     * and a code whose low 12 bits are the sprite type and bits 12 to 14 its flags. Set to null
     * once every row has spawned.
     */
    private short[][] spawnTable;
    /**
     * Frame for the bonus tally. Its parts with negative ids -1 to -12 give the positions of the
     * icons, labels, total and prompt.
     */
    private short[][] labelTable;
    /**
     * Background frames for frame-based stages, indexed by stageIndex; loadResources fills entry
     * 0.
     */
    private short[][][] mapFrames = new short[1][][];
    /**
     * Bullet animations indexed by bullet type; drawBullets draws only types below 6.
     */
    private Animation[] explosionAnims = new Animation[6];
    /**
     * Enemy animations indexed by enemy type. loadResources fills slots 1 to 7 and leaves slot 0,
     * the free type, null.
     */
    private Animation[] enemyAnims = new Animation[8];
    public static boolean debugFlag;
    public static boolean godMode;
    /**
     * The item kinds the player drops when it explodes, and those a sprite drops for effect
     * flags 24576: the power-ups 1 to 3.
     */
    public static int[] enemyTypes = { 1, 2, 3 };
    public static int[] particleTypes = { 1, 2, 3 };
    /**
     * Drawn over the continue countdown: the translucent overlay image.
     */
    public static javax.microedition.lcdui.game.Sprite overlay;

    /**
     * Puts a new Sprite into the first null slot of sprites, with the pixel coordinates scaled by
     * 100. When all 200 slots are taken, the object is dropped.
     */
    public static void addParticle(int x, int y, int type, int flags)
    {
        boolean debug = debugFlag;
        int i = 0;

        while (i < sprites.length)
        {
            if (sprites[i] == null)
            {
                sprites[i] = Sprite.create(x * 100, y * 100, type, flags);

                if (i != sprites.length - 1 || !debug)
                {
                    return;
                }
            }

            ++i;

            if (debug)
            {
                break;
            }
        }
    }

    /**
     * Starts a bullet in the first row whose type is -1. The start point is moved lead ticks ahead
     * along the base velocity: x 1000, dx 200 and lead 3 give x 1600. The unshifted x and y are
     * kept as the origin. A full pool drops the bullet.
     */
    public static void addBullet(int x, int y, int dx, int dy, int lead, int type, int extraX, int extraY)
    {
        boolean debug = debugFlag;

        // No bullets are created while player.jumpState is above -1.
        if (player.jumpState > -1)
        {
            return;
        }

        int i = 0;

        while (i < bulletData.length)
        {
            if (bulletData[i][4] == -1)
            {
                bulletData[i][0] = x + lead * dx;
                bulletData[i][1] = y + lead * dy;
                bulletData[i][2] = dx;
                bulletData[i][3] = dy;
                bulletData[i][4] = type;
                bulletData[i][5] = extraX;
                bulletData[i][6] = extraY;
                bulletData[i][7] = 0;
                bulletData[i][8] = x;
                bulletData[i][9] = y;

                if (!debug)
                {
                    return;
                }
            }

            ++i;

            if (debug)
            {
                break;
            }
        }
    }

    /**
     * Adds the score rounded down to a multiple of 10 (1234 becomes 1230), then shows it in the
     * first free pop-up row. The score counts even when no row is free.
     */
    public static void addScorePopup(int x, int y, int score)
    {
        boolean debug = debugFlag;
        int value = TrigMath.divideFloor(score, 10) * 10;
        addScore(value);
        int i = 0;

        while (i < scorePopups.length)
        {
            if (scorePopups[i][3] == -1)
            {
                scorePopups[i][0] = x;
                scorePopups[i][1] = y;
                scorePopups[i][2] = value;
                scorePopups[i][3] = 0;

                if (!debug)
                {
                    return;
                }
            }

            ++i;

            if (debug)
            {
                break;
            }
        }
    }

    /**
     * Starts an enemy in the first row of type 0, aimed from its start toward a point mid-map
     * horizontally and 200 px below the camera top. Its start speed is 50 + randomInt() % 30. Its
     * target speed is (80 + randomInt() % 70) * 320 / 220; for a remainder of 0 that is 116. A
     * full pool drops the enemy.
     */
    public static void addEnemy(int x, int y, int type)
    {
        boolean debug = debugFlag;
        int i = 0;

        while (i < enemyData.length)
        {
            if (enemyData[i][5] == 0)
            {
                enemyData[i][0] = x;
                enemyData[i][1] = y;
                enemyData[i][5] = type;
                enemyData[i][6] = (80 + resources.randomInt() % 70) * 320 / 220;
                enemyData[i][2] = 50 + resources.randomInt() % 30;
                enemyData[i][3] = TrigMath.angleBetween(x, y, mapWidth / 2 * 100, cameraY + 20000);
                enemyData[i][4] = 0;

                switch (type)
                {
                    // Types 5 to 7 speed up once the heading has wound past 2520 degrees, seven
                    // full turns. Other types get a random limit of 1080 plus randomInt() % 1800.
                    case 5:
                    case 6:
                    case 7:
                        enemyData[i][8] = 2520;

                        if (debug)
                        {
                            break;
                        }

                        return;

                    default:
                        break;
                }

                enemyData[i][4] = 0;
                enemyData[i][8] = 1080 + resources.randomInt() % 1800;

                if (!debug)
                {
                    return;
                }
            }

            ++i;

            if (debug)
            {
                break;
            }
        }
    }

    /**
     * Stops sound channel 0 and enters scene 5. In scene 5 play goes on until update moves to
     * scene 7 once timer passes 90.
     */
    public static void startStage()
    {
        utility.stopSound(0);
        enterScene(5);
    }

    /**
     * Rounds a quotient up: ceilDiv(320, 16) = 20 and ceilDiv(330, 16) = 21. A zero divisor gives
     * 0 instead of throwing.
     */
    public static final int ceilDiv(int value, int divisor)
    {
        if (divisor == 0)
        {
            return 0;
        }
        else if (value % divisor == 0)
        {
            return value / divisor;
        }
        else
        {
            return value / divisor + 1;
        }
    }

    /**
     * Marks every bullet row free by setting its type column to -1.
     */
    public static void clearBullets()
    {
        boolean debug = debugFlag;
        int i = 0;

        while (i < bulletData.length)
        {
            bulletData[i][4] = -1;
            ++i;

            if (debug)
            {
                break;
            }
        }
    }

    /**
     * Turns a world x in hundredths into a screen pixel: with cameraX 3000 and no shake, x 15000
     * maps to 120.
     */
    public static int toScreenX(int x)
    {
        return (x - cameraX) / 100 + shakeX;
    }

    /**
     * Same conversion for y, using cameraY and shakeY.
     */
    public static int toScreenY(int y)
    {
        return (y - cameraY) / 100 + shakeY;
    }

    public static Tower getPlayer()
    {
        return player;
    }

    public static int getCameraX()
    {
        return cameraX;
    }

    public static int getCameraY()
    {
        return cameraY;
    }

    public static int randomInt()
    {
        return resources.randomInt();
    }

    public static int random()
    {
        return resources.random();
    }

    /**
     * The frame counter is UwanMIDlet.loadCount; drawHud uses it to animate the tally icons.
     */
    public static int getTick()
    {
        return UwanMIDlet.loadCount;
    }

    /**
     * Tests a box centred on x and y (in hundredths), with width and height in pixels, against the
     * 240 by 320 view at the camera; shake is ignored. For cameraX 0, x 24500 and width 8, the
     * left edge is at 241 px, past the right edge at 240, so the box is off screen.
     */
    public static final boolean isOnScreen(int x, int y, int width, int height)
    {
        return y / 100 + height / 2 < cameraY / 100 ? false : (x / 100 + width / 2 < cameraX / 100 ? false : (x / 100 - width / 2 > cameraX / 100 + 240 ? false : y / 100 - height / 2 <= cameraY / 100 + 320));
    }

    /**
     * Loads a track into sound channel 0 and starts it. Tracks 0 and 3 are started with 108 and
     * remembered in lastTrack for a continue. Any other track is started with 1 and clears
     * lastTrack to -1.
     */
    public static void playTrack(int track)
    {
        switch (track)
        {
            case 0:
            case 3:
                lastTrack = track;
                utility.setTrack(0, trackData[track], 108, false);
                utility.startSound(0, 108, false);

                if (debugFlag)
                {
                    break;
                }

                return;

            default:
                break;
        }

        lastTrack = -1;
        utility.setTrack(0, trackData[track], 1, false);
        utility.startSound(0, 1, false);
    }

    public static void idle(int value) {}

    public StageScreen(GameCanvas controller)
    {
        super(controller);
        instance = this;
    }

    /**
     * Starts a new game: builds the enemy and bullet pools, a new player and zeroed scores, then
     * enters scene 9. update's handling of scene 9 places the player and clears the pools before
     * play.
     */
    public void init()
    {
        boolean debug = debugFlag;
        // Rows are created zeroed, so enemy type 0 means free straight away. Bullet type 0,
        // however, counts as live until scene 9 in update sets each type to -1.
        enemyData = new int[20][9];
        bulletData = new int[300][10];
        player = new Actor();
        int i = 0;

        while (true)
        {
            if (i < scoreBuffer.length)
            {
                scoreBuffer[i] = 0;
                ++i;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            scoreThreshold = 1000000;
            break;
        }

        if (maxStage > 0)
        {
            player.tick(false, false);
            player.setStage(0, 1);
            player.setStage(0, 1);
        }

        enterScene(9);
    }

    /**
     * Reports the scene as finished while it is in scene 3.
     */
    public boolean isDone()
    {
        return this.sceneId == 3;
    }

    /**
     * Handles keys for one player slot, by scene. In scene 2, key code -7 calls player.launch. In
     * scene 3, a key either buys a continue or skips ahead in the countdown. In scenes 8 and 999,
     * action 8 after 50 ticks acts on the MIDlet. Other scenes ignore keys.
     */
    public void handleKeys(int playerSlot)
    {
        boolean debug = debugFlag;
        int rawKey = resources.getAimX(playerSlot);
        int action = resources.getAimY(playerSlot);

        endScreen:
        {
            continueScreen:
            {
                switch (this.sceneId)
                {
                    case 2:
                        break;

                    case 3:
                        break continueScreen;

                    case 8:
                        break endScreen;

                    // The trial screen accepts action 8 only after 50 ticks, and only while
                    // resources.isPaused() holds.
                    case 999:
                        if (action == 8 && this.stateTicks > 50 && resources.isPaused())
                        {
                            UwanMIDlet.engine.select();

                            if (debug)
                            {
                                break;
                            }
                        }

                        return;

                    default:
                        return;
                }

                if (rawKey != -7)
                {
                    return;
                }

                player.launch();

                if (!debug)
                {
                    return;
                }
            }

            // In the countdown scene, key -6 or action 8 buys a continue. The score is charged,
            // the tallies are cleared and a new player is built. The track remembered in lastTrack
            // is then replayed before play resumes in scene 2.
            if (rawKey == -6 || action == 8)
            {
                // Continuing costs 50000 points from the player's score, never going below zero.
                scoreBuffer[playerSlot] -= 50000;

                if (scoreBuffer[playerSlot] < 0)
                {
                    scoreBuffer[playerSlot] = 0;
                }

                int i = 0;

                while (true)
                {
                    reset:
                    {
                        if (i < bonusCounts.length)
                        {
                            bonusCounts[i] = 0;
                            ++i;

                            if (debug)
                            {
                                break reset;
                            }

                            if (!debug)
                            {
                                continue;
                            }
                        }

                        player = new Actor();
                        playTrack(lastTrack);
                        enterScene(2);
                    }

                    if (debug)
                    {
                        break;
                    }

                    return;
                }
            }

            // Actions 1, 2, 5 and 6 skip the rest of the current countdown digit.
            if (action != 1 && action != 6 && action != 2 && action != 5)
            {
                return;
            }

            // Rounds timer up to the next multiple of 30, where drawHud's digit changes. Timer 47
            // becomes 60, so the display shows 7 instead of 8; a timer of 60 stays 60.
            this.timer = ceilDiv(this.timer, 30) * 30;

            // Values up to 299 keep counting; 300 can only come from a press during the last
            // digit.
            if (this.timer <= 299)
            {
                return;
            }

            // Past the last step, 298 lets the next tick of update reach 299 and switch to scene
            // 4.
            this.timer = 298;

            if (!debug)
            {
                return;
            }
        }

        // Reached only from scene 8. update clears the keys when stateTicks reaches 50, so only
        // presses after that take effect here.
        if (action == 8 && this.stateTicks > 50)
        {
            UwanMIDlet.canvasHidden = false;
            UwanMIDlet.destroyed = true;
        }
    }

    /**
     * Reads every shared asset in one readFiles call and hands each byte array, in list order, to
     * its owner class. A file's position in names is the only link to where it lands, so inserting
     * or removing a name shifts every later asset. It ends by calling loadStage for the first
     * stage.
     */
    public void loadResources()
    {
        boolean debug = debugFlag;
        stageIndex = maxStage;
        bgImage = Image.createImage(300, (ceilDiv(320, 16) + 2) * 16);
        screenGraphics = bgImage.getGraphics();
        String[] names = new String[]
        {
            "/5.png", "/6.png", "/7.png", "/8.png", "/translucent60.png", "/available_bomb.ung",
            "/available_life.ung", "/score.ung", "/lock_hit.uif", "/bullet.uif",
            "/current_spark.uif", "/star.uif", "/hit0.uif", "/hit1.uif",
            "/powerL.uif", "/powerS.uif", "/powerP.uif", "/bomb.uif",
            "/blue_jewel.uif", "/green_jewel.uif", "/red_jewel.uif", "/fighter0.uif",
            "/fighter1.uif", "/fighter2.uif", "/fighter3.uif", "/fighter4.uif",
            "/enemy_bullet0.uif", "/enemy_bullet1.uif", "/enemy_bullet2.uif", "/enemy_bullet3.uif",
            "/enemy_bullet4.uif", "/enemy_bullet5.uif", "/exp128.uif", "/exp136.uif",
            "/exp137.uif", "/exp192.uif", "/exp198.uif", "/exp256.uif",
            "/exp512.uif", "/exp640.uif", "/exp704.uif", "/exp705.uif",
            "/exp706.uif", "/exp768.uif", "/exp769.uif", "/exp3200.uif",
            "/exp3264.uif", "/exp3328.uif", "/exp3392.uif", "/exp3456.uif",
            "/fighter_explode.uif", "/bomb_expand.uif", "/bomb_line.uif", "/192.uif",
            "/192_light.uif", "/194.uif", "/194_light.uif", "/196.uif",
            "/196_light.uif", "/198.uif", "/198_light.uif", "/256.ung",
            "/512.ung", "/512.rang", "/256.rang", "/192.rang",
            "/helicopter0.uif", "/helicopter1.uif", "/832.rang", "/128.ung",
            "/128_light.ung", "/131.ung", "/132.ung", "/133.ung",
            "/133_light.ung", "/136.ung", "/136_light.ung", "/137.ung",
            "/137_light.ung", "/140.ung", "/140_light.ung", "/128.atk",
            "/133.atk", "/136.atk", "/137.atk", "/140.atk",
            "/128.rang", "/m1.rang", "/133.rang", "/136.rang",
            "/137.rang", "/140.rang", "/704.ung", "/704_light.ung",
            "/705.ung", "/705_light.ung", "/706.ung", "/706_light.ung",
            "/704.atk", "/705.atk", "/706.atk", "/704_ruin.uif",
            "/705_ruin.uif", "/706_ruin.uif", "/704.rang", "/705.rang",
            "/706.rang", "/boss00.uif", "/boss01.uif", "/3200_0.atk",
            "/3200_1.atk", "/3200_2.atk", "/3200_3.atk", "/3200.rang",
            "/boss10.uif", "/boss11.uif", "/3264_0.atk", "/3264_1.atk",
            "/3264_2.atk", "/3264_3.atk", "/3264.rang", "/boss20.uif",
            "/boss21.uif", "/3328_0.atk", "/3328_1.atk", "/3328_2.atk",
            "/3328_3.atk", "/3328_4.atk", "/3328.rang", "/boss30.uif",
            "/boss31.uif", "/3392_0.atk", "/3392_1.atk", "/3392_2.atk",
            "/3392_3.atk", "/3392_4.atk", "/3392.rang", "/boss40.uif",
            "/boss41.uif", "/3456_0.atk", "/3456_1.atk", "/3456_2.atk",
            "/3456_3.atk", "/3456_4.atk", "/3456_5.atk", "/3456_6.atk",
            "/3456_7.atk", "/3456.rang", "/stage0.ung", "/gameover.png",
            "/number.png", "/main.mid", "/money.mid", "/win.mid",
            "/boss.mid", "/bomb.wav", "/medium_explode.wav", "/ground_explode.wav",
            "/spider_explode.wav", "/boss_explode.wav", "/power_up.wav", "/bomb_up.wav",
            "/star.wav"
        };
        byte[][] data = utility.readFiles(names, true, 2, false);
        int index = 0;
        int slot = 5;

        while (true)
        {
            // The first four images, /5.png to /8.png, go to frame slots 5 to 8.
            if (slot <= 8)
            {
                frameImages[slot] = utility.createImage(data[index++]);
                ++slot;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }

                Sprite.debugMode = !Sprite.debugMode;
            }

            // The translucent60 image goes through applyAlpha with 60 and is then wrapped in the
            // MIDP Sprite overlay.
            frameImages[lastIndex] = utility.createImage(data[index++]);
            frameImages[lastIndex] = ImageHelper.applyAlpha(frameImages[lastIndex], 60, false, false);
            overlay = new javax.microedition.lcdui.game.Sprite(frameImages[lastIndex]);
            // The three .ung files become frame part tables for the bomb icon, the life icon and
            // the tally label frame.
            bombIcons = utility.readShorts(data[index++]);
            lifeIcons = utility.readShorts(data[index++]);
            labelTable = utility.readShorts(data[index++]);
            // The next four .uif files, lock_hit to star, become Actor animations.
            Actor.imagesA = utility.createAnimation(data[index++], 4660);
            Actor.sprites = utility.createAnimation(data[index++], 4660);
            Actor.imagesB = utility.createAnimation(data[index++], 4660);
            Actor.imagesC = utility.createAnimation(data[index++], 4660);
            break;
        }

        int i = 0;

        // Tower.badges, enemyAnims, Tower.effects, explosionAnims and Sprite.images each take as
        // many files as their arrays have slots, in this order.
        while (true)
        {
            if (i < Tower.badges.length)
            {
                Tower.badges[i] = utility.createAnimation(data[index++], 1);
                ++i;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            // enemyAnims starts at slot 1, leaving slot 0 for the free enemy type.
            i = 1;
            break;
        }

        while (true)
        {
            if (i < enemyAnims.length)
            {
                enemyAnims[i] = utility.createAnimation(data[index++], 4660);
                ++i;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            i = 0;
            break;
        }

        while (true)
        {
            if (i < Tower.effects.length)
            {
                Tower.effects[i] = utility.createAnimation(data[index++], 4660);
                ++i;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            i = 0;
            break;
        }

        while (true)
        {
            if (i < explosionAnims.length)
            {
                explosionAnims[i] = utility.createAnimation(data[index++], 4660);
                ++i;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            i = 0;
            break;
        }

        while (true)
        {
            if (i < Sprite.images.length)
            {
                Sprite.images[i] = utility.createAnimation(data[index++], 1);
                ++i;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            i = 0;
            break;
        }

        // Pendulum takes two files per entry. A fixed run of single files then fills the Stage,
        // Bomber, Pendulum and Seeker tables.
        while (true)
        {
            if (i < Pendulum.frames.length)
            {
                Pendulum.frames[i][0] = utility.createAnimation(data[index++], 1);
                Pendulum.frames[i][1] = utility.createAnimation(data[index++], 1);
                ++i;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            Stage.layout = utility.readShorts(data[index++]);
            Bomber.sprite = utility.readShorts(data[index++]);
            Bomber.frames = utility.readInts(data[index++]);
            Stage.tiles = utility.readInts(data[index++]);
            Pendulum.imageGrid = utility.readInts(data[index++]);
            Seeker.headFrames = utility.createAnimation(data[index++], 1);
            Seeker.bodyFrames = utility.createAnimation(data[index++], 1);
            Seeker.tileMap = utility.readInts(data[index++]);
            break;
        }

        int set = 0;
        int setStart;

        while (true)
        {
            // Each Mortar sprite set is filled frame by frame before the next set begins. Five
            // parseFrames tables and then the frame sets follow.
            if (set < Mortar.spriteSets.length)
            {
                setStart = 0;

                if (debug)
                {
                    break;
                }

                int frame = setStart;

                while (true)
                {
                    if (frame < Mortar.spriteSets[set].length)
                    {
                        Mortar.spriteSets[set][frame] = utility.readShorts(data[index++]);
                        ++frame;

                        if (debug)
                        {
                            break;
                        }

                        if (!debug)
                        {
                            continue;
                        }
                    }

                    ++set;
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            Mortar.maskSets = new short[5][][];
            setStart = 0;
            break;
        }

        int k = setStart;

        while (true)
        {
            if (k < Mortar.maskSets.length)
            {
                // A malformed file leaves a null entry, since parseFrames returns null rather than
                // throwing.
                Mortar.maskSets[k] = this.parseFrames(data[index++]);
                ++k;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            k = 0;
            break;
        }

        while (true)
        {
            if (k < Mortar.frameSets.length)
            {
                Mortar.frameSets[k] = utility.readInts(data[index++]);
                ++k;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            k = 0;
            break;
        }

        int groupStart;

        // Turret2 follows the same pattern as Mortar, with three mask tables. One animation per
        // image set and then the frame sets follow.
        while (true)
        {
            if (k < Turret2.spriteSets.length)
            {
                groupStart = 0;

                if (debug)
                {
                    break;
                }

                int frame = groupStart;

                while (true)
                {
                    if (frame < Turret2.spriteSets[k].length)
                    {
                        Turret2.spriteSets[k][frame] = utility.readShorts(data[index++]);
                        ++frame;

                        if (debug)
                        {
                            break;
                        }

                        if (!debug)
                        {
                            continue;
                        }
                    }

                    ++k;
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            Turret2.maskSets = new short[3][][];
            groupStart = 0;
            break;
        }

        int t = groupStart;

        while (true)
        {
            if (t < Turret2.maskSets.length)
            {
                Turret2.maskSets[t] = this.parseFrames(data[index++]);
                ++t;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            t = 0;
            break;
        }

        while (true)
        {
            if (t < Turret2.imageSets.length)
            {
                Turret2.imageSets[t] = utility.createAnimation(data[index++], 1);
                ++t;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            t = 0;
            break;
        }

        while (true)
        {
            if (t < Turret2.frameSets.length)
            {
                Turret2.frameSets[t] = utility.readInts(data[index++]);
                ++t;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            t = 0;
            break;
        }

        // Boulder, Arrow, Cannon, Drone and Turret each take their animations, then a fixed number
        // of parseFrames tables (4, 4, 5, 5 and 8), then one int table.
        while (true)
        {
            if (t < Boulder.images2.length)
            {
                Boulder.images2[t] = utility.createAnimation(data[index++], 1);
                ++t;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            Boulder.scripts = new short[4][][];
            break;
        }

        int boulderIndex = 0;

        while (true)
        {
            if (boulderIndex < Boulder.scripts.length)
            {
                Boulder.scripts[boulderIndex] = this.parseFrames(data[index++]);
                ++boulderIndex;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            Boulder.boxes = utility.readInts(data[index++]);
            break;
        }

        int arrowFrame = 0;

        while (true)
        {
            if (arrowFrame < Arrow.images3.length)
            {
                Arrow.images3[arrowFrame] = utility.createAnimation(data[index++], 1);
                ++arrowFrame;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            Arrow.scripts = new short[4][][];
            break;
        }

        int arrowIndex = 0;

        while (true)
        {
            if (arrowIndex < Arrow.scripts.length)
            {
                Arrow.scripts[arrowIndex] = this.parseFrames(data[index++]);
                ++arrowIndex;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            Arrow.boxes = utility.readInts(data[index++]);
            break;
        }

        int cannonFrame = 0;

        while (true)
        {
            if (cannonFrame < Cannon.frames.length)
            {
                Cannon.frames[cannonFrame] = utility.createAnimation(data[index++], 1);
                ++cannonFrame;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            Cannon.collisionMap = new short[5][][];
            break;
        }

        int cannonIndex = 0;

        while (true)
        {
            if (cannonIndex < Cannon.collisionMap.length)
            {
                Cannon.collisionMap[cannonIndex] = this.parseFrames(data[index++]);
                ++cannonIndex;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            Cannon.tileMap = utility.readInts(data[index++]);
            break;
        }

        int droneFrame = 0;

        while (true)
        {
            if (droneFrame < Drone.frames.length)
            {
                Drone.frames[droneFrame] = utility.createAnimation(data[index++], 1);
                ++droneFrame;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            Drone.collisionMap = new short[5][][];
            break;
        }

        int droneIndex = 0;

        while (true)
        {
            if (droneIndex < Drone.collisionMap.length)
            {
                Drone.collisionMap[droneIndex] = this.parseFrames(data[index++]);
                ++droneIndex;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            Drone.tileMap = utility.readInts(data[index++]);
            break;
        }

        int turretFrame = 0;

        while (true)
        {
            if (turretFrame < Turret.frames.length)
            {
                Turret.frames[turretFrame] = utility.createAnimation(data[index++], 1);
                ++turretFrame;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            Turret.collisionMap = new short[8][][];
            break;
        }

        int turretIndex = 0;

        while (true)
        {
            if (turretIndex < Turret.collisionMap.length)
            {
                Turret.collisionMap[turretIndex] = this.parseFrames(data[index++]);
                ++turretIndex;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            Turret.tileMap = utility.readInts(data[index++]);
            break;
        }

        int mapIndex = 0;

        // The single entry of mapFrames is the stage 0 background frame, read from /stage0.ung.
        while (mapIndex < 1)
        {
            mapFrames[mapIndex] = utility.readShorts(data[index++]);
            ++mapIndex;

            if (debug)
            {
                return;
            }

            if (debug)
            {
                break;
            }
        }

        // The two images become the countdown and banner strip (hudImage) and the pop-up digits
        // (digitImage).
        hudImage = utility.createImage(data[index++]);
        digitImage = utility.createImage(data[index++]);
        // Sound is set up before the four .mid files become track data 0 to 3 for playTrack.
        utility.initSound(9);
        trackData[0] = utility.loadSound(data[index++]);
        trackData[1] = utility.loadSound(data[index++]);
        trackData[2] = utility.loadSound(data[index++]);
        trackData[3] = utility.loadSound(data[index++]);
        data = null;
        // The first stage loads straight away; stageIndex was set from maxStage above.
        this.loadStage();
    }

    /**
     * Frees the previous stage's images and loads the files for stageIndex: the background image,
     * then the spawn table and scroll speed. It then loads either the frame-based extras or the
     * tile map, whose first screen is drawn into bgImage. Stage 1 instead frees the play images
     * and shows the trial image in scene 999.
     */
    public void loadStage()
    {
        boolean debug = debugFlag;

        // Applied on every load, so in fastMode the score in slot 0 is divided by 13 again at each
        // stage.
        if (fastMode)
        {
            scoreBuffer[0] = scoreBuffer[0] / 13;
        }

        this.spawnTable = null;
        this.tileImage = null;
        int i = 0;

        while (true)
        {
            if (i < 5)
            {
                frameImages[i] = null;
                ++i;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            // Slots 9 and 10 hold stage extras; slots 5 to 8 and the overlay stay loaded across
            // stages.
            frameImages[9] = null;
            frameImages[10] = null;
            System.gc();
            break;
        }

        // Stage 1 releases every frame slot and the tile buffer before reading the single trial
        // image. Setting stateTicks to -1 restarts the count that scene 999 waits on.
        if (stageIndex == 1)
        {
            int slot = 0;

            while (true)
            {
                if (slot < frameImages.length)
                {
                    frameImages[slot] = null;
                    ++slot;

                    if (debug)
                    {
                        break;
                    }

                    if (!debug)
                    {
                        continue;
                    }
                }

                screenGraphics = null;
                this.bgImage = null;
                System.gc();
                this.stateTicks = -1;
                break;
            }

            String[] trialNames = new String[] { "/trial.png" };
            byte[][] trialData = utility.readFiles(trialNames, false, 4, false);
            frameImages[1] = utility.createImage(trialData[0]);
            enterScene(999);
            return;
        }

        // Stages 0 to 3 list the background, the spawn table and one extra image. Stage 4, the
        // tile stage, lists the pattern image and the map instead of the extra image.
        String[][] names = new String[][]
        {
            {
                "/" + stageIndex + ".png", "/enemy_layout" + stageIndex + ".dat", "/9.png"
            },
            {
                "/" + stageIndex + ".png", "/enemy_layout" + stageIndex + ".dat", "/90.png"
            },
            {
                "/" + stageIndex + ".png", "/enemy_layout" + stageIndex + ".dat", "/91.png"
            },
            {
                "/" + stageIndex + ".png", "/enemy_layout" + stageIndex + ".dat", "/92.png"
            },
            {
                "/" + stageIndex + ".png", "/enemy_layout" + stageIndex + ".dat", "/pattern" + stageIndex + ".png", "/stage" + stageIndex + ".map"
            }
        };
        byte[][] data = utility.readFiles(names[stageIndex], true, 2, true);
        int index = 0;
        frameImages[stageIndex] = utility.createImage(data[index++]);
        this.spawnIndex = 0;
        // Each spawn row takes 6 bytes, read as three big-endian shorts: x, y and code.
        this.spawnTable = new short[data[index].length / 6][3];
        int row = 0;

        while (true)
        {
            if (row < this.spawnTable.length)
            {
                this.spawnTable[row][0] = (short)((data[index][row * 6 + 0] & 255) << 8 | data[index][row * 6 + 1] & 255);
                // x is scaled by 240 / 176, so x 88 becomes 120.
                this.spawnTable[row][0] = (short)(this.spawnTable[row][0] * 240 / 176);
                this.spawnTable[row][1] = (short)((data[index][row * 6 + 2] & 255) << 8 | data[index][row * 6 + 3] & 255);
                this.spawnTable[row][2] = (short)((data[index][row * 6 + 4] & 255) << 8 | data[index][row * 6 + 5] & 255);
                ++row;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            // The last byte of the spawn file, read as a signed byte, is the scroll speed in
            // hundredths of a pixel per tick.
            scrollSpeed = data[index][data[index].length - 1];
            break;
        }

        if (fastMode)
        {
            scrollSpeed *= 5;
        }

        ++index;

        // Frame-based stages stop after loading their extras and centring the camera; only the
        // tile stage goes on below.
        if (stageHasBoss[stageIndex])
        {
            layers:
            {
                thirdLayer:
                {
                    secondLayer:
                    {
                        // The switch enters the nested blocks at a depth set by stageIndex. Each
                        // block below the entry point reads the next file into slots 10, 11 and 12
                        // in turn, while stage 0 loads only slot 9.
                        switch (stageIndex)
                        {
                            case 0:
                                frameImages[9] = utility.createImage(data[index++]);

                                if (debug)
                                {
                                    break;
                                }

                                break layers;

                            case 1:
                                break;

                            case 2:
                                break secondLayer;

                            case 3:
                                break thirdLayer;

                            default:
                                break layers;
                        }

                        frameImages[10] = utility.createImage(data[index++]);

                        if (!debug)
                        {
                            break layers;
                        }
                    }

                    frameImages[11] = utility.createImage(data[index++]);

                    if (!debug)
                    {
                        break layers;
                    }
                }

                frameImages[12] = utility.createImage(data[index++]);
            }

            // With mapWidth 300, the camera starts centred at (300 - 240) / 2 = 30 px, stored as
            // 3000 hundredths.
            mapWidth = 300;
            this.bgHeight = ImageHelper.getHeight(mapFrames[stageIndex]);
            cameraX = (mapWidth - 240) / 2 * 100;
            cameraY = 978000;

            if (!debug)
            {
                data = null;
                return;
            }
        }

        // The pattern image comes first, then the map file, whose header gives the tile image size
        // and the map width and height.
        this.tileImage = utility.createImage(data[index++]);
        this.tileImgWidth = data[index][5] + 1;
        this.spanA[1] = this.tileImgWidth;
        this.spanA[2] = this.tileImgWidth;
        this.spanB[2] = this.tileImgWidth;
        this.spanB[3] = this.tileImgWidth;
        // Map width and height are little-endian shorts at bytes 10 to 13, unlike the big-endian
        // spawn rows.
        mapWidth = (data[index][11] & 255) << 8 | data[index][10] & 255;
        this.bgHeight = (data[index][13] & 255) << 8 | data[index][12] & 255;
        // With mapWidth 300 this gives 19 columns, the last one only partly inside the map.
        this.tileCols = ceilDiv(mapWidth, 16);
        this.tileRows = this.bgHeight / 16;
        this.tileData = new int[this.tileCols][this.tileRows][3];
        // Cells start at byte 14, two bytes each, row by row from the top. For low 133 and high
        // 144, a cell reads source x 5, source y 16 and rotation 3.
        int offset = 14;
        int y = 0;

        while (true)
        {
            int visibleRows;

            parsed:
            {
                if (y < this.tileRows)
                {
                    visibleRows = 0;

                    if (debug)
                    {
                        break parsed;
                    }

                    int x = visibleRows;

                    while (true)
                    {
                        if (x < this.tileCols)
                        {
                            byte low = data[index][offset++];
                            byte high = data[index][offset++];
                            this.tileData[x][y][0] = low & 127;
                            this.tileData[x][y][1] = high & 127;
                            // High bits of both bytes hold the tile's rotation
                            this.tileData[x][y][2] = ((low & 128) >> 7 | (high & 128) >> 6) & 3;
                            ++x;

                            if (debug)
                            {
                                break;
                            }

                            if (!debug)
                            {
                                continue;
                            }
                        }

                        ++y;
                        break;
                    }

                    if (!debug)
                    {
                        continue;
                    }
                }

                // 22 buffer rows: 20 for the 320 px view, plus 2 for rows drawn ahead.
                this.viewTiles = ceilDiv(320, 16) + 2;
                this.viewPixels = this.viewTiles * 16;
                // The view's top starts 352 px above the map bottom: bgHeight 1600 gives 1248 px,
                // stored as 124800.
                this.scrollPos = (this.bgHeight - this.viewPixels) * 100;
                cameraX = (mapWidth - 240) / 2 * 100;
                cameraY = 978000;
                // How many tile rows the 320 px view touches at this fine offset: 20 when the top
                // is on a tile boundary, 21 otherwise.
                visibleRows = ceilDiv(320 + this.scrollPos / 100 % 16, 16);
            }

            // With an offset, the prefill starts at the view's top row. On a boundary it starts
            // one row higher, leaving an extra row above.
            if (visibleRows > ceilDiv(320, 16))
            {
                // Example: top pixel 1256 is map row 78, in buffer slot 78 % 22 = 12. Rows 78 to
                // 87 go to slots 12 to 21 and rows 88 to 98 to slots 0 to 10, leaving slot 11 for
                // rowCursor 77.
                int firstSlot = TrigMath.divideFloor(this.scrollPos / 100, 16) % this.viewTiles;
                int count = this.viewTiles - firstSlot;
                // rowCursor is the next map row above the drawn ones, and topRow is its buffer
                // slot. The tick loop in update fills that row as the view scrolls up.
                this.topRow = (firstSlot - 1 + this.viewTiles) % this.viewTiles;
                this.drawnCols = 0;
                this.rowCursor = TrigMath.divideFloor(this.scrollPos / 100, 16) - 1;
                this.drawMapTiles(0, TrigMath.divideFloor(this.scrollPos / 100, 16), 0, firstSlot, this.tileCols, count);

                // When firstSlot is 0, the first call already fills all 22 slots, so no wrapped
                // part is drawn.
                if (firstSlot != 0)
                {
                    this.drawMapTiles(0, TrigMath.divideFloor(this.scrollPos / 100, 16) + count, 0, 0, this.tileCols, this.topRow);
                }

                if (!debug)
                {
                    break;
                }
            }

            // Same prefill, one row higher. The row above the view goes into the slot before
            // firstSlot, and rowCursor and topRow move up by one more.
            int firstSlot = TrigMath.divideFloor(this.scrollPos / 100, 16) % this.viewTiles;
            int count = this.viewTiles - firstSlot;
            this.topRow = (firstSlot - 2 + this.viewTiles) % this.viewTiles;
            this.drawnCols = 0;
            this.rowCursor = TrigMath.divideFloor(this.scrollPos / 100, 16) - 2;
            this.drawMapTiles(0, TrigMath.divideFloor(this.scrollPos / 100, 16) - 1, 0, firstSlot - 1, this.tileCols, count + 1);

            if (firstSlot > 1)
            {
                this.drawMapTiles(0, TrigMath.divideFloor(this.scrollPos / 100, 16) + count, 0, 0, this.tileCols, this.topRow);
            }

            break;
        }

        data = null;
    }

    /**
     * Draws by scene. Scene 999 shows the trial image with a blinking prompt, scene 1 the loading
     * screen for the stage, and scene 8 tileImage with a blinking prompt. Any other scene draws
     * play, only while stageIndex is below 1, back to front: background, sprites, player, enemies,
     * pop-ups, bullets, HUD.
     */
    public void render(Graphics g)
    {
        boolean debug = debugFlag;

        gameplay:
        {
            endScreen:
            {
                switch (this.sceneId)
                {
                    case 1:
                        break;

                    case 8:
                        break endScreen;

                    case 999:
                        g.drawImage(frameImages[1], 120, 160 - (frameImages[1].getHeight() - 320) / 2, 3);

                        // The prompt blinks: loadCount % 30 / 15 is 0 for the first 15 ticks of
                        // every 30. It shows only after 50 ticks, while paused and while the
                        // canvas is not hidden.
                        if (this.stateTicks > 50 && resources.isPaused() && !UwanMIDlet.canvasHidden && UwanMIDlet.loadCount % 30 / 15 == 0)
                        {
                            imageHelper.drawText(g, 57, 120, 256, 3);

                            if (debug)
                            {
                                break;
                            }
                        }

                        return;

                    default:
                        break gameplay;
                }

                UwanMIDlet.engine.drawLoading(g, stageBossIds[stageIndex], true);

                if (!debug)
                {
                    return;
                }
            }

            // Scene 8 blanks the screen and centres tileImage. Its prompt uses the same 50-tick
            // wait and 15-tick blink as the trial screen.
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            ImageHelper.drawImage(g, this.tileImage, 120, 160, 3);

            if (this.stateTicks <= 50 || UwanMIDlet.canvasHidden || UwanMIDlet.loadCount % 30 / 15 != 0)
            {
                return;
            }

            imageHelper.drawText(g, 60, 120, 268, 3);

            if (!debug)
            {
                return;
            }
        }

        // Play is drawn only for stage 0; later stages draw nothing here.
        if (stageIndex >= 1)
        {
            return;
        }

        background:
        {
            // A frame-based background is drawn twice, one frame height apart, and shifted by
            // scrollPos modulo the frame height, so the frame repeats as the view scrolls.
            if (stageHasBoss[stageIndex])
            {
                int offset = 0;
                ImageHelper.drawFrame(g, frameImages, mapFrames[stageIndex], -cameraX / 100 + shakeX + ImageHelper.getWidth(mapFrames[stageIndex]) / 2 - offset, -this.scrollPos / 100 % ImageHelper.getHeight(mapFrames[stageIndex]) + ImageHelper.getHeight(mapFrames[stageIndex]) / 2 + shakeY);
                ImageHelper.drawFrame(g, frameImages, mapFrames[stageIndex], -cameraX / 100 + shakeX + ImageHelper.getWidth(mapFrames[stageIndex]) / 2 - offset, -this.scrollPos / 100 % ImageHelper.getHeight(mapFrames[stageIndex]) - ImageHelper.getHeight(mapFrames[stageIndex]) / 2 + shakeY);

                if (!debug)
                {
                    break background;
                }
            }

            // Buffer row at the view's top, folded into 0 to 351 even for a negative scrollPos:
            // 125600 gives 1256 % 352 = 200.
            int top = (this.scrollPos / 100 % this.viewPixels + this.viewPixels) % this.viewPixels;

            wrapped:
            {
                // Below 32 px the whole 320 px view fits before the buffer's end, and one draw
                // covers it. Otherwise the buffer from top to 352 is drawn first, with its start
                // below: for top 200, buffer rows 200 to 351 fill screen rows 0 to 151, and rows 0
                // to 167 fill 152 to 319.
                if (top < this.viewPixels - 320)
                {
                    g.setClip(0, 0, 240, 320);
                    ImageHelper.drawImage(g, this.bgImage, -cameraX / 100 + shakeX, -top + shakeY, 20);

                    if (!debug)
                    {
                        break wrapped;
                    }
                }

                // The tile buffer wraps around, so draw it in two parts
                g.setClip(0, 0, 240, this.viewPixels - top);
                ImageHelper.drawImage(g, this.bgImage, -cameraX / 100 + shakeX, -top + shakeY, 20);
                g.setClip(0, this.viewPixels - top, 240, 320 - (this.viewPixels - top));
                ImageHelper.drawImage(g, this.bgImage, -cameraX / 100 + shakeX, this.viewPixels - top + shakeY, 20);
            }

            g.setClip(0, 0, 240, 320);
        }

        this.drawSprites(g);

        if (player != null)
        {
            player.paint(g);
        }

        this.drawEnemies(g);
        int p = 0;

        while (true)
        {
            if (p < scorePopups.length)
            {
                if (debug)
                {
                    break;
                }

                popup:
                {
                    if (scorePopups[p][3] != -1)
                    {
                        int digit = 0;
                        int digitCount = 0;
                        int value = scorePopups[p][2];

                        while (true)
                        {
                            if (value != 0)
                            {
                                ++digitCount;
                                value /= 10;

                                if (debug)
                                {
                                    break;
                                }

                                if (!debug)
                                {
                                    continue;
                                }
                            }

                            value = scorePopups[p][2];
                            break;
                        }

                        // Draws digits right to left from the pop-up's x, one 6 px cell each: 1230
                        // draws 0, 3, 2 and 1 at offsets 0, -6, -12 and -18. A value of 0 draws
                        // nothing.
                        do
                        {
                            if (value == 0)
                            {
                                break;
                            }

                            // The clip limits drawing to one digit cell; the pop-up rises 2 px per
                            // tick of age.
                            g.setClip((scorePopups[p][0] - cameraX) / 100 - digit * 6, (scorePopups[p][1] - cameraY) / 100 - scorePopups[p][3] * 2, 6, 9);
                            // Shifting digitImage left by the digit times 6 puts that digit in the
                            // cell. age % 10 / 5 picks the upper row for 5 ticks and the lower row
                            // for the next 5.
                            ImageHelper.drawImage(g, digitImage, (scorePopups[p][0] - cameraX) / 100 - digit * 6 - value % 10 * 6, (scorePopups[p][1] - cameraY) / 100 - scorePopups[p][3] * 2 - scorePopups[p][3] % 10 / 5 * 9, 20);
                            ++digit;
                            value /= 10;

                            if (debug)
                            {
                                break popup;
                            }
                        }
                        while (!debug);
                    }

                    ++p;
                }

                if (!debug)
                {
                    continue;
                }
            }

            // Resets the clip left by the pop-up digits before bullets and the HUD are drawn.
            g.setClip(0, 0, 240, 320);
            this.drawBullets(g);
            break;
        }

        this.drawHud(g);
    }

    /**
     * Releases what loadResources and loadStage created: each class's static tables, the images,
     * the pools and the player. It then runs the garbage collector. init and loadResources must
     * run again before update or handleKeys is called.
     */
    public void dispose()
    {
        boolean debug = debugFlag;
        int slot = 0;

        while (true)
        {
            if (slot < frameImages.length)
            {
                frameImages[slot] = null;
                ++slot;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            this.bombIcons = null;
            this.lifeIcons = null;
            this.labelTable = null;
            Actor.imagesA = null;
            Actor.sprites = null;
            Actor.imagesB = null;
            Actor.imagesC = null;
            break;
        }

        int i = 0;

        while (true)
        {
            if (i < Tower.badges.length)
            {
                Tower.badges[i] = null;
                ++i;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            i = 1;
            break;
        }

        while (true)
        {
            if (i < enemyAnims.length)
            {
                enemyAnims[i] = null;
                ++i;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            i = 0;
            break;
        }

        while (true)
        {
            if (i < Tower.effects.length)
            {
                Tower.effects[i] = null;
                ++i;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            i = 0;
            break;
        }

        while (true)
        {
            if (i < explosionAnims.length)
            {
                explosionAnims[i] = null;
                ++i;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            i = 0;
            break;
        }

        while (true)
        {
            if (i < Sprite.images.length)
            {
                Sprite.images[i] = null;
                ++i;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            i = 0;
            break;
        }

        while (true)
        {
            if (i < Pendulum.frames.length)
            {
                Pendulum.frames[i][0] = null;
                Pendulum.frames[i][1] = null;
                ++i;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            Stage.layout = null;
            Bomber.sprite = null;
            Bomber.frames = null;
            Stage.tiles = null;
            Pendulum.imageGrid = null;
            Seeker.headFrames = null;
            Seeker.bodyFrames = null;
            Seeker.tileMap = null;
            break;
        }

        int set = 0;
        int setStart;

        while (true)
        {
            if (set < Mortar.spriteSets.length)
            {
                setStart = 0;

                if (debug)
                {
                    break;
                }

                int frame = setStart;

                while (true)
                {
                    if (frame < Mortar.spriteSets[set].length)
                    {
                        Mortar.spriteSets[set][frame] = null;
                        ++frame;

                        if (debug)
                        {
                            break;
                        }

                        if (!debug)
                        {
                            continue;
                        }
                    }

                    ++set;
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            Mortar.maskSets = null;
            setStart = 0;
            break;
        }

        int k = setStart;

        while (true)
        {
            if (k < Mortar.frameSets.length)
            {
                Mortar.frameSets[k] = null;
                ++k;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            k = 0;
            break;
        }

        int groupStart;

        while (true)
        {
            if (k < Turret2.spriteSets.length)
            {
                groupStart = 0;

                if (debug)
                {
                    break;
                }

                int frame = groupStart;

                while (true)
                {
                    if (frame < Turret2.spriteSets[k].length)
                    {
                        Turret2.spriteSets[k][frame] = null;
                        ++frame;

                        if (debug)
                        {
                            break;
                        }

                        if (!debug)
                        {
                            continue;
                        }
                    }

                    ++k;
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            Turret2.maskSets = null;
            groupStart = 0;
            break;
        }

        int t = groupStart;

        while (true)
        {
            if (t < Turret2.imageSets.length)
            {
                Turret2.imageSets[t] = null;
                ++t;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            t = 0;
            break;
        }

        while (true)
        {
            if (t < Turret2.frameSets.length)
            {
                Turret2.frameSets[t] = null;
                ++t;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            t = 0;
            break;
        }

        while (true)
        {
            if (t < Boulder.images2.length)
            {
                Boulder.images2[t] = null;
                ++t;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            Boulder.scripts = null;
            Boulder.boxes = null;
            break;
        }

        int arrowFrame = 0;

        while (true)
        {
            if (arrowFrame < Arrow.images3.length)
            {
                Arrow.images3[arrowFrame] = null;
                ++arrowFrame;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            Arrow.scripts = null;
            Arrow.boxes = null;
            break;
        }

        int cannonFrame = 0;

        while (true)
        {
            if (cannonFrame < Cannon.frames.length)
            {
                Cannon.frames[cannonFrame] = null;
                ++cannonFrame;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            Cannon.collisionMap = null;
            Cannon.tileMap = null;
            break;
        }

        int droneFrame = 0;

        while (true)
        {
            if (droneFrame < Drone.frames.length)
            {
                Drone.frames[droneFrame] = null;
                ++droneFrame;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            Drone.collisionMap = null;
            Drone.tileMap = null;
            break;
        }

        int turretFrame = 0;

        while (true)
        {
            if (turretFrame < Turret.frames.length)
            {
                Turret.frames[turretFrame] = null;
                ++turretFrame;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            Turret.collisionMap = null;
            Turret.tileMap = null;
            hudImage = null;
            digitImage = null;
            this.spawnTable = null;
            this.tileImage = null;
            this.tileData = null;
            utility.releaseAll();
            screenGraphics = null;
            this.bgImage = null;
            enemyData = null;
            bulletData = null;
            player = null;
            System.gc();
            break;
        }

        if (Sprite.debugMode)
        {
            debugFlag = !debug;
        }
    }

    public boolean handleInput(boolean isPressed, boolean wasPressed)
    {
        return false;
    }

    /**
     * Advances one tick, by scene. Scenes 999 and 8 count stateTicks and clear keys at 50; scene 1
     * loads the stage; scene 9 places the player and clears the pools; scenes 2, 5, 6 and 7 run
     * play; scene 3 waits for timer 299 to enter scene 4; scene 4 acts on the MIDlet flags at
     * timer 90. timer grows by one at the end of every call, in every scene.
     */
    public void update()
    {
        boolean debug = debugFlag;

        done:
        {
            gameOver:
            {
                continueScreen:
                {
                    playing:
                    {
                        starting:
                        {
                            loading:
                            {
                                switch (this.sceneId)
                                {
                                    case 1:
                                        break loading;

                                    case 2:
                                    case 5:
                                    case 6:
                                    case 7:
                                        break playing;

                                    case 3:
                                        break continueScreen;

                                    case 4:
                                        break gameOver;

                                    case 8:
                                        break;

                                    case 9:
                                        break starting;

                                    // stateTicks grows only while timer is above 0.
                                    case 999:
                                        if (this.timer == 0)
                                        {
                                            break done;
                                        }

                                        ++this.stateTicks;

                                        if (this.stateTicks == 50)
                                        {
                                            // Keys pressed before tick 50 are cleared, and
                                            // handleKeys acts only after that.
                                            resources.clearKeys();

                                            if (debug)
                                            {
                                                break;
                                            }
                                        }

                                        break done;

                                    default:
                                        break done;
                                }

                                if (this.timer == 0)
                                {
                                    break done;
                                }

                                ++this.stateTicks;

                                if (this.stateTicks != 50)
                                {
                                    break done;
                                }

                                resources.clearKeys();

                                if (!debug)
                                {
                                    break done;
                                }
                            }

                            // loadStage enters scene 999 itself for stage 1, so scene 9 is skipped
                            // then.
                            this.loadStage();

                            if (this.sceneId == 999)
                            {
                                break done;
                            }

                            enterScene(9);

                            if (!debug)
                            {
                                break done;
                            }
                        }

                        // The player starts 120 px right of the camera's left edge and 342 px
                        // below its top, 22 px under the bottom of the 320 px view.
                        player.posX = cameraX + 12000;
                        player.posY = cameraY + 34200;

                        if (stageIndex > 0)
                        {
                            player.phase = 6;

                            if (debug)
                            {
                                player.phase = 5;
                            }
                        }
                        else
                        {
                            player.phase = 5;
                        }

                        // A stage start clears the tallies, all sprites, every bullet (type -1)
                        // and every enemy (type 0), then starts track 0.
                        int i = 0;

                        while (true)
                        {
                            if (i < bonusCounts.length)
                            {
                                bonusCounts[i] = 0;
                                ++i;

                                if (!debug)
                                {
                                    if (!debug)
                                    {
                                        continue;
                                    }

                                    i = 0;
                                }
                            }
                            else
                            {
                                i = 0;
                            }

                            while (true)
                            {
                                if (i < sprites.length)
                                {
                                    sprites[i] = null;
                                    ++i;

                                    if (debug)
                                    {
                                        break;
                                    }

                                    if (!debug)
                                    {
                                        continue;
                                    }
                                }

                                i = 0;
                                break;
                            }

                            while (true)
                            {
                                if (i < bulletData.length)
                                {
                                    bulletData[i][4] = -1;
                                    ++i;

                                    if (debug)
                                    {
                                        break;
                                    }

                                    if (!debug)
                                    {
                                        continue;
                                    }
                                }

                                i = 0;
                                break;
                            }

                            while (true)
                            {
                                if (i < enemyData.length)
                                {
                                    enemyData[i][5] = 0;
                                    ++i;

                                    if (debug)
                                    {
                                        break;
                                    }

                                    if (!debug)
                                    {
                                        continue;
                                    }
                                }

                                playTrack(0);
                                break;
                            }

                            // Stage 1 goes to scene 8 with stateTicks reset; every other stage
                            // begins play in scene 2.
                            if (stageIndex == 1)
                            {
                                this.stateTicks = -1;
                                enterScene(8);

                                if (!debug)
                                {
                                    break done;
                                }
                            }

                            enterScene(2);

                            if (debug)
                            {
                                break;
                            }

                            break done;
                        }
                    }

                    // The camera, the scroll position and the player all move up by scrollSpeed,
                    // so the player keeps its screen position unless the keys move it.
                    cameraY -= scrollSpeed;
                    this.scrollPos -= scrollSpeed;
                    player.posY -= scrollSpeed;

                    if (player.jumpState != -1)
                    {
                        // Shake grows as jumpState falls: jumpState 21 gives a range of 2, and
                        // jumpState 1 gives 20 / 5 + 2 = 6.
                        int range = (21 - player.jumpState) / 5 + 2;
                        shakeX = resources.random() % range;
                        shakeY = resources.random() % range;

                        if (debug)
                        {
                            shakeX = 0;
                            shakeY = 0;
                        }
                    }
                    else
                    {
                        shakeX = 0;
                        shakeY = 0;
                    }

                    tiles:
                    {
                        // Only the tile stage streams rows; frame-based stages scroll by shifting
                        // the frame in render.
                        if (!stageHasBoss[stageIndex])
                        {
                            // If the view has reached rowCursor's row before it was finished, the
                            // whole row is drawn at once and the cursor moves up.
                            if (TrigMath.divideFloor(this.scrollPos / 100, 16) <= this.rowCursor)
                            {
                                this.drawMapTiles(0, this.rowCursor, 0, this.topRow, this.tileCols, 1);
                                this.drawnCols = 0;
                                --this.rowCursor;
                                this.topRow = (this.topRow - 1 + this.viewTiles) % this.viewTiles;

                                if (!debug)
                                {
                                    break tiles;
                                }
                            }

                            // fine is the view top's pixel offset within its tile row, 0 to 15; it
                            // falls as the view scrolls up.
                            int fine = (this.scrollPos / 100 % 16 + 16) % 16;
                            // The row above is drawn in step with fine. With 19 columns and fine
                            // 12, (16 - 12) * 19 / 16 = 4 columns should be done; if 2 are, 2 more
                            // are drawn. At fine 0 the whole row is done.
                            int pending = (16 - fine) * this.tileCols / 16 - this.drawnCols;

                            if (pending != 0)
                            {
                                this.drawMapTiles(this.drawnCols, this.rowCursor, this.drawnCols, this.topRow, pending, 1);
                                this.drawnCols += pending;
                            }

                            // On a tile boundary, once the drawn row is next to the view top, the
                            // cursor and its buffer slot move up one row and drawing restarts at
                            // column 0.
                            if (fine == 0 && this.rowCursor + 1 >= TrigMath.divideFloor(this.scrollPos / 100, 16))
                            {
                                this.drawnCols = 0;
                                --this.rowCursor;
                                this.topRow = (this.topRow - 1 + this.viewTiles) % this.viewTiles;
                            }
                        }
                    }

                    // Movement runs before player.tick, and only scenes 2 and 5 pass the left and
                    // right keys to tick.
                    this.handlePlayerMove();

                    moved:
                    {
                        if (this.sceneId != 2 && this.sceneId != 5)
                        {
                            player.tick(false, false);

                            if (!debug)
                            {
                                break moved;
                            }
                        }

                        player.tick(resources.isLeft(0), resources.isRight(0));
                    }

                    // Order of a tick after the player: sprites, the player's animation in scenes
                    // 2 and 5, bullets, enemies, new spawns, then pop-up ageing.
                    this.updateSprites();

                    if ((this.sceneId == 2 || this.sceneId == 5) && player.isActive())
                    {
                        player.updateAnimation();
                    }

                    this.moveBullets();
                    this.moveEnemies();
                    this.spawnStageEnemies();
                    int i = 0;

                    while (true)
                    {
                        int value;
                        int marker;

                        if (i < scorePopups.length)
                        {
                            value = scorePopups[i][3];
                            marker = -1;

                            if (!debug)
                            {
                                if (value != marker)
                                {
                                    ++scorePopups[i][3];

                                    // A pop-up lives for ages 0 to 24, 25 ticks, and then its row
                                    // is freed.
                                    if (scorePopups[i][3] > 24)
                                    {
                                        scorePopups[i][3] = -1;
                                    }
                                }

                                ++i;

                                if (!debug)
                                {
                                    continue;
                                }

                                value = player.phase;
                                marker = 7;
                            }
                        }
                        else
                        {
                            value = player.phase;
                            marker = 7;
                        }

                        // Player phase 7 switches to scene 3 and stops the music.
                        if (value == marker)
                        {
                            enterScene(3);
                            utility.stopSound(0);

                            if (!debug)
                            {
                                break done;
                            }
                        }

                        // Scene 5 lasts until timer passes 90; scene 7 then takes over with track
                        // 2.
                        if (this.sceneId == 5 && this.timer > 90)
                        {
                            enterScene(7);
                            playTrack(2);

                            if (!debug)
                            {
                                break done;
                            }
                        }

                        if (this.sceneId == 7)
                        {
                            // In scene 7 the player climbs 5 px per tick on top of the scroll.
                            // Once it is 160 px above the view top, the tally starts with all its
                            // lines hidden and the total at 0.
                            player.posY -= 500;

                            if (toScreenY(player.posY) >= -160)
                            {
                                break done;
                            }

                            this.bonusScore = 0;
                            int flag = 0;

                            while (true)
                            {
                                if (flag < this.keyPressed.length)
                                {
                                    this.keyPressed[flag] = false;
                                    ++flag;

                                    if (debug)
                                    {
                                        break;
                                    }

                                    if (!debug)
                                    {
                                        continue;
                                    }
                                }

                                enterScene(6);
                                break;
                            }

                            if (!debug)
                            {
                                break done;
                            }
                        }

                        if (this.sceneId == 6)
                        {
                            // The tally reveals a line every 15 ticks of timer and adds its
                            // amount: 1000 per type 5, 3000 per type 6, 5000 per type 7, 500 per
                            // unit of player.ammo and 10000 per reserve.
                            if (this.timer == 15)
                            {
                                this.keyPressed[0] = true;
                                this.bonusScore += 1000 * bonusCounts[5];

                                if (!debug)
                                {
                                    break done;
                                }
                            }

                            if (this.timer == 30)
                            {
                                this.keyPressed[1] = true;
                                this.bonusScore += 3000 * bonusCounts[6];

                                if (!debug)
                                {
                                    break done;
                                }
                            }

                            if (this.timer == 45)
                            {
                                this.keyPressed[2] = true;
                                this.bonusScore += 5000 * bonusCounts[7];

                                if (!debug)
                                {
                                    break done;
                                }
                            }

                            if (this.timer == 60)
                            {
                                this.keyPressed[3] = true;
                                this.bonusScore += 500 * player.ammo;

                                if (!debug)
                                {
                                    break done;
                                }
                            }

                            if (this.timer == 75)
                            {
                                this.keyPressed[4] = true;
                                this.bonusScore += 10000 * player.reserves;

                                if (!debug)
                                {
                                    break done;
                                }
                            }

                            // At timer 100, a 25th of the total becomes the step and track 1
                            // starts. A 52000 total moves 2080 points per tick for 25 ticks.
                            if (this.timer == 100)
                            {
                                this.bonusStep = this.bonusScore / 25;
                                playTrack(1);

                                if (!debug)
                                {
                                    break done;
                                }
                            }

                            // Each tick after 100 moves one step into the score through addScore,
                            // so the tally can also earn reserves.
                            if (this.timer > 100 && this.bonusScore > 0)
                            {
                                this.bonusScore -= this.bonusStep;
                                addScore(this.bonusStep);

                                if (!debug)
                                {
                                    break done;
                                }
                            }

                            // Reached only once bonusScore is no longer positive, because the
                            // branch above ends the tick until then. The next stage is recorded in
                            // Device.level if it is higher, and scene 1 loads it.
                            if (this.timer == 185)
                            {
                                utility.loadedCount = 0;
                                ++stageIndex;

                                if (Device.level < stageIndex)
                                {
                                    Device.level = stageIndex;
                                }

                                enterScene(1);

                                if (debug)
                                {
                                    break;
                                }
                            }
                        }

                        break done;
                    }
                }

                // Scene 3 passes to scene 4 only at exactly 299, the end of the last digit.
                if (this.timer != 299)
                {
                    break done;
                }

                enterScene(4);

                if (!debug)
                {
                    break done;
                }
            }

            // Scene 4 lasts until timer 90 before the MIDlet flags change.
            if (this.timer == 90)
            {
                UwanMIDlet.canvasHidden = false;
                UwanMIDlet.destroyed = true;
            }
        }

        // Incremented after each scene's work, so the checks above see the value from before this
        // tick.
        ++this.timer;
    }

    /**
     * Moves each live bullet by its velocity plus its extra velocity, scaled by Device.difficulty,
     * and frees it when it leaves the area or hits the player.
     */
    public void moveBullets()
    {
        boolean debug = debugFlag;

        if (bulletData == null)
        {
            return;
        }

        int i = 0;

        while (i < bulletData.length)
        {
            bullet:
            {
                if (bulletData[i][4] != -1)
                {
                    moved:
                    {
                        fullSpeed:
                        {
                            // Difficulty 0 moves at 70 percent of base plus extra velocity, 1 at
                            // full base plus 85 percent of the extra, and 2 at full speed. Any
                            // other value leaves the bullet in place while it still ages. For dx
                            // 300 and extra 100, difficulty 0 moves 280, 1 moves 385 and 2 moves
                            // 400.
                            switch (Device.difficulty)
                            {
                                case 0:
                                    bulletData[i][0] += (bulletData[i][2] + bulletData[i][5]) * 70 / 100;
                                    bulletData[i][1] += (bulletData[i][3] + bulletData[i][6]) * 70 / 100;

                                    if (debug)
                                    {
                                        break;
                                    }

                                    break moved;

                                case 1:
                                    break;

                                case 2:
                                    break fullSpeed;

                                default:
                                    break moved;
                            }

                            bulletData[i][0] += bulletData[i][2] + bulletData[i][5] * 85 / 100;
                            bulletData[i][1] += bulletData[i][3] + bulletData[i][6] * 85 / 100;

                            if (!debug)
                            {
                                break moved;
                            }
                        }

                        bulletData[i][0] += (bulletData[i][2] + bulletData[i][5]) * 100 / 100;
                        bulletData[i][1] += (bulletData[i][3] + bulletData[i][6]) * 100 / 100;
                    }

                    // Age drives the frame choice and the firing-point ring in drawBullets.
                    ++bulletData[i][7];

                    // Bullets are freed 4 px beyond either side of the map, 4 px below the view's
                    // bottom or 14 px above its top.
                    if (bulletData[i][0] > (mapWidth + 4) * 100 || bulletData[i][0] < -400 || bulletData[i][1] > cameraY + 32400 || bulletData[i][1] < cameraY - 1400)
                    {
                        bulletData[i][4] = -1;

                        if (!debug)
                        {
                            break bullet;
                        }
                    }

                    // A cheap box test runs before handleHover. The bullet margin of 4 is in
                    // hundredths of a pixel, while the player half-sizes are 10 and 11 px (21 / 2
                    // and 22 / 2 in integer division). hitSuppressed turns bullet hits off.
                    if ((!hitSuppressed || debug) && (player.isActive() || debug) && (bulletData[i][1] + 4 >= player.posY - 22 / 2 * 100 || debug) && (bulletData[i][0] + 4 >= player.posX - 21 / 2 * 100 || debug) && (bulletData[i][0] - 4 <= player.posX + 21 / 2 * 100 || debug) && (bulletData[i][1] - 4 <= player.posY + 22 / 2 * 100 || debug) && player.handleHover(bulletData[i][0], bulletData[i][1]))
                    {
                        bulletData[i][4] = -1;
                    }
                }
            }

            ++i;

            if (debug)
            {
                break;
            }
        }
    }

    public void onEvent(int keyCode)
    {
    }

    /**
     * Steps each enemy. It moves along its heading and spinning types swap. A turn starts once the
     * enemy reaches the centre area, and speed builds up. Types 5 to 7 advance as the heading
     * winds. Enemies are freed off screen, and touches are tested against the player.
     */
    public void moveEnemies()
    {
        boolean debug = debugFlag;
        int i = 0;

        // After each row, the outer loop re-enters the scan at the next index; it returns once the
        // index passes the last row.
        while (true)
        {
            int check = i;

            scan:
            while (true)
            {
                if (check < enemyData.length)
                {
                    item:
                    {
                        // A type 8 row only ages; at age 15 its ring effect ends and the row is
                        // freed.
                        if (enemyData[i][5] == 8)
                        {
                            ++enemyData[i][7];

                            if (enemyData[i][7] != 15 || enemyData[i][5] != 8)
                            {
                                break item;
                            }

                            enemyData[i][5] = 0;

                            if (!debug)
                            {
                                break item;
                            }
                        }

                        if (enemyData[i][5] != 0)
                        {
                            // Speed times the cosine and sine of the heading, divided by 10000, in
                            // hundredths of a pixel. Subtracting scrollSpeed moves the enemy with
                            // the camera, so its path is relative to the screen.
                            enemyData[i][0] += enemyData[i][2] * TrigMath.cos(enemyData[i][3] % 360) / 10000;
                            enemyData[i][1] += enemyData[i][2] * TrigMath.sin(enemyData[i][3] % 360) / 10000 - scrollSpeed;
                            ++enemyData[i][7];

                            steered:
                            {
                                int current;
                                int target;

                                turning:
                                {
                                    // At ages 119, 239 and so on, types 1 and 3 trade places
                                    // through spinStates.
                                    if (enemyData[i][7] % 120 == 119)
                                    {
                                        int s = 0;

                                        do
                                        {
                                            if (s >= spinStates.length)
                                            {
                                                break;
                                            }

                                            current = enemyData[i][5];
                                            target = spinStates[s];

                                            if (debug)
                                            {
                                                break turning;
                                            }

                                            if (current == target)
                                            {
                                                enemyData[i][5] = spinStates[(s + 1) % spinStates.length];

                                                if (!debug)
                                                {
                                                    break;
                                                }
                                            }

                                            ++s;
                                        }
                                        while (!debug);
                                    }

                                    // An enemy with no turn yet flies straight and does not
                                    // accelerate. It waits until it is within 20 px of the map's
                                    // centre column and of screen row 200.
                                    if (enemyData[i][4] == 0)
                                    {
                                        if (TrigMath.abs(enemyData[i][0] / 100 - mapWidth / 2) >= 20 || TrigMath.abs(toScreenY(enemyData[i][1]) - 200) >= 20)
                                        {
                                            break steered;
                                        }

                                        // randomInt() % 2 is 0 for even values, so an even value
                                        // picks a turn of 2 degrees per tick and any other value
                                        // -2.
                                        if (resources.randomInt() % 2 == 0)
                                        {
                                            enemyData[i][4] = 2;

                                            if (debug)
                                            {
                                                enemyData[i][4] = -2;
                                            }
                                        }
                                        else
                                        {
                                            enemyData[i][4] = -2;
                                        }

                                        // Types 7 and 6 start winding from 2160 or 1440 degrees, 6
                                        // or 4 turns, in the chosen direction.
                                        if (enemyData[i][5] == 7)
                                        {
                                            enemyData[i][3] = enemyData[i][4] / 2 * 360 * 6;

                                            if (!debug)
                                            {
                                                break steered;
                                            }
                                        }

                                        if (enemyData[i][5] != 6)
                                        {
                                            break steered;
                                        }

                                        enemyData[i][3] = enemyData[i][4] / 2 * 360 * 4;

                                        if (!debug)
                                        {
                                            break steered;
                                        }
                                    }

                                    // Once turning, the heading winds by the turn every tick, and
                                    // speed climbs by 2 per tick while it is below the target
                                    // speed.
                                    enemyData[i][3] += enemyData[i][4];
                                    current = enemyData[i][2];
                                    target = enemyData[i][6];
                                }

                                if (current < target)
                                {
                                    enemyData[i][2] += 2;
                                }

                                // Type 5 becomes 6 after more than 1440 degrees of winding, and
                                // type 6 becomes 7 after more than 2160.
                                if (enemyData[i][5] == 5 && TrigMath.abs(enemyData[i][3]) > 1440)
                                {
                                    enemyData[i][5] = 6;

                                    if (!debug)
                                    {
                                        break steered;
                                    }
                                }

                                if (enemyData[i][5] == 6 && TrigMath.abs(enemyData[i][3]) > 2160)
                                {
                                    enemyData[i][5] = 7;
                                }
                            }

                            // Past the limit in column 8 the enemy gains 3 speed every tick, with
                            // no upper bound.
                            if (TrigMath.abs(enemyData[i][3]) > enemyData[i][8])
                            {
                                enemyData[i][2] += 3;
                            }

                            // Enemies are freed 7 px beyond either side of the map, 7 px below the
                            // view's bottom or 7 px above its top.
                            if (enemyData[i][0] > (mapWidth + 7) * 100 || enemyData[i][0] < -700 || enemyData[i][1] > cameraY + 32700 || enemyData[i][1] < cameraY - 700)
                            {
                                enemyData[i][5] = 0;

                                if (!debug)
                                {
                                    break item;
                                }
                            }

                            // A box test on the enemy's centre gates the five handlePress probes.
                            // It uses a 7-hundredth margin and the player's 10 and 11 px
                            // half-sizes.
                            if ((player.isActive() || debug) && (enemyData[i][1] + 7 >= player.posY - 22 / 2 * 100 || debug) && (enemyData[i][0] + 7 >= player.posX - 21 / 2 * 100 || debug) && (enemyData[i][0] - 7 <= player.posX + 21 / 2 * 100 || debug) && (enemyData[i][1] - 7 <= player.posY + 22 / 2 * 100 || debug))
                            {
                                int k = 0;

                                do
                                {
                                    if (k >= shotOffsets.length)
                                    {
                                        break;
                                    }

                                    // The first of the five points that handlePress accepts turns
                                    // the enemy into type 8 and restarts its age for the ring
                                    // effect.
                                    check = player.handlePress(enemyData[i][0] + shotOffsets[k][0] * 100, enemyData[i][1] + shotOffsets[k][1] * 100, enemyData[i][5]) ? 1 : 0;

                                    if (debug)
                                    {
                                        continue scan;
                                    }

                                    if (check != 0)
                                    {
                                        enemyData[i][5] = 8;
                                        enemyData[i][7] = 0;

                                        if (!debug)
                                        {
                                            break;
                                        }
                                    }

                                    ++k;
                                }
                                while (!debug);
                            }
                        }
                    }

                    ++i;

                    if (!debug)
                    {
                        break;
                    }
                }

                return;
            }
        }
    }

    /**
     * Adds to score slot 0 only. Crossing scoreThreshold grants one reserve and raises the
     * threshold by a million. For example, adding 1000 at 999500 reaches 1000500, so reserves rise
     * by 1 and the next threshold is 2000000.
     */
    private static void addScore(int score)
    {
        scoreBuffer[0] += score;

        // One extra life for every million points
        if (scoreBuffer[0] > scoreThreshold)
        {
            player.reserves++;
            scoreThreshold += 1000000;
        }
    }

    /**
     * Parses a table of frame rows: a big-endian short count, then 14 big-endian shorts per row.
     * Each row is stored in a 16-wide array whose last two entries stay 0. Data that is too short,
     * or has a negative count, throws inside the try and gives null.
     */
    private short[][] parseFrames(byte[] data)
    {
        boolean debug = debugFlag;

        try
        {
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            short count = stream.readShort();
            short[][] frames = new short[count][16];
            int row = 0;

            while (true)
            {
                if (row < count)
                {
                    if (debug)
                    {
                        return frames;
                    }

                    for (int col = 0; col < 14; ++col)
                    {
                        frames[row][col] = stream.readShort();

                        // Column 4 is capped from above only: values of 6 or more become 0, while
                        // negative values are kept.
                        if (col == 4 && frames[row][col] >= 6)
                        {
                            frames[row][col] = 0;
                        }
                    }

                    ++row;

                    if (!debug)
                    {
                        continue;
                    }
                }

                stream.close();
                return frames;
            }
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Copies a block of cols by rows map cells, starting at map cell (srcCol, srcRow), into
     * bgImage at buffer cell (dx, dy), 16 px per cell. It returns without drawing when no tile map
     * is loaded.
     */
    private void drawMapTiles(int srcCol, int srcRow, int dx, int dy, int cols, int rows)
    {
        boolean debug = debugFlag;

        if (this.tileData == null)
        {
            return;
        }

        // Folds the start row into the map, so row -1 of a 100-row map reads row 99.
        int startRow = (srcRow % this.tileRows + this.tileRows) % this.tileRows;
        int y = startRow;

        while (y < startRow + rows)
        {
            int x = srcCol;

            while (x < srcCol + cols)
            {
                // Column and row indexes wrap again, so a block may run past the map's right or
                // bottom edge.
                int tileX = x % this.tileCols;
                int tileY = y % this.tileRows;
                int rotation = this.tileData[tileX][tileY][2];

                if (debug)
                {
                    break;
                }

                // Rotations 0 to 3 pass transforms 0, 5, 3 and 6, the MIDP Sprite values for no
                // turn, 90, 180 and 270 degrees. The source corner is remapped against
                // tileImgWidth for each turn.
                switch (rotation)
                {
                    case 0:
                        ImageHelper.drawRegion(screenGraphics, this.tileImage, this.tileData[tileX][tileY][0], this.tileData[tileX][tileY][1], 16, 16, 0, (x - srcCol + dx) * 16, (y - startRow + dy) * 16, true);
                        break;

                    case 1:
                        ImageHelper.drawRegion(screenGraphics, this.tileImage, this.tileData[tileX][tileY][1], this.tileImgWidth - 16 - this.tileData[tileX][tileY][0], 16, 16, 5, (x - srcCol + dx) * 16, (y - startRow + dy) * 16, true);
                        break;

                    case 2:
                        ImageHelper.drawRegion(screenGraphics, this.tileImage, this.tileImgWidth - 16 - this.tileData[tileX][tileY][0], this.tileImgWidth - 16 - this.tileData[tileX][tileY][1], 16, 16, 3, (x - srcCol + dx) * 16, (y - startRow + dy) * 16, true);
                        break;

                    case 3:
                        ImageHelper.drawRegion(screenGraphics, this.tileImage, this.tileImgWidth - 16 - this.tileData[tileX][tileY][1], this.tileData[tileX][tileY][0], 16, 16, 6, (x - srcCol + dx) * 16, (y - startRow + dy) * 16, true);
                        break;

                    default:
                        break;
                }

                ++x;
            }

            ++y;

            if (debug)
            {
                return;
            }
        }
    }

    /**
     * Draws live on-screen sprites in four passes over the pool, one for each group from 0 to 3,
     * so group 3 ends up on top. Within a group, lower slots are drawn first.
     */
    private void drawSprites(Graphics g)
    {
        boolean debug = debugFlag;

        if (sprites == null)
        {
            return;
        }

        int i = 0;
        Sprite sprite = null;
        int pending;

        // Sprites are drawn in four passes, one per group
        while (true)
        {
            if (i < sprites.length)
            {
                sprite = sprites[i];

                if (debug)
                {
                    pending = 1;
                    break;
                }

                if ((sprite != null || debug) && sprites[i].group == 0 && isOnScreen(sprites[i].posX, sprites[i].posY, sprites[i].width, sprites[i].height))
                {
                    sprites[i].render(g);
                }

                ++i;

                if (!debug)
                {
                    continue;
                }
            }

            i = 0;

            secondPass:
            while (true)
            {
                if (i < sprites.length)
                {
                    sprite = sprites[i];

                    if (debug)
                    {
                        pending = 1;
                        break;
                    }

                    if ((sprite != null || debug) && sprites[i].group == 1 && isOnScreen(sprites[i].posX, sprites[i].posY, sprites[i].width, sprites[i].height))
                    {
                        sprites[i].render(g);
                    }

                    ++i;

                    if (!debug)
                    {
                        continue;
                    }
                }

                i = 0;

                while (i < sprites.length)
                {
                    sprite = sprites[i];

                    if (debug)
                    {
                        pending = 1;
                        break secondPass;
                    }

                    if ((sprite != null || debug) && sprites[i].group == 2 && isOnScreen(sprites[i].posX, sprites[i].posY, sprites[i].width, sprites[i].height))
                    {
                        sprites[i].render(g);
                    }

                    ++i;

                    if (debug)
                    {
                        break;
                    }
                }

                i = 0;
                pending = 0;
                break;
            }

            break;
        }

        // The group 3 pass alternates between loading sprites[i] with pending set and drawing it,
        // until i reaches the end.
        while (true)
        {
            if (pending != 0)
            {
                if ((sprite != null || debug) && sprites[i].group == 3 && isOnScreen(sprites[i].posX, sprites[i].posY, sprites[i].width, sprites[i].height))
                {
                    sprites[i].render(g);
                }

                ++i;

                if (!debug)
                {
                    pending = 0;
                    continue;
                }
            }
            else if (i < sprites.length)
            {
                sprite = sprites[i];
                pending = 1;
                continue;
            }

            return;
        }
    }

    private void drawBullets(Graphics g)
    {
        boolean debug = debugFlag;

        if (bulletData == null)
        {
            return;
        }

        int i = 0;

        while (i < bulletData.length)
        {
            drawn:
            {
                if (bulletData[i][4] != -1)
                {
                    // The frame advances every 2 ticks of age and loops: age 7 with 3 frames shows
                    // frame 7 / 2 % 3 = 0.
                    if (isOnScreen(bulletData[i][0], bulletData[i][1], 8, 8) && bulletData[i][4] < this.explosionAnims.length)
                    {
                        ImageHelper.drawFrame(g, frameImages, this.explosionAnims[bulletData[i][4]], toScreenX(bulletData[i][0]), toScreenY(bulletData[i][1]), bulletData[i][7] / 2 % this.explosionAnims[bulletData[i][4]].getFrameCount());
                    }

                    // Muzzle flash at the firing point for the first two frames
                    if (bulletData[i][7] == 1)
                    {
                        g.setColor(255, 255, 255);
                        g.fillArc(toScreenX(bulletData[i][8]) - 4, toScreenY(bulletData[i][9]) - 5, 8, 8, 0, 360);

                        if (!debug)
                        {
                            break drawn;
                        }
                    }

                    if (bulletData[i][7] == 2)
                    {
                        g.setColor(255, 255, 255);
                        g.drawArc(toScreenX(bulletData[i][8]) - 4, toScreenY(bulletData[i][9]) - 5, 8, 8, 0, 360);
                    }
                }
            }

            ++i;

            if (debug)
            {
                break;
            }
        }
    }

    /**
     * Draws the bomb and reserve icons and the score, then the overlay for the current scene: the
     * tally in scene 6, the countdown in scene 3 and the 170 px banner in scene 4.
     */
    private void drawHud(Graphics g)
    {
        boolean debug = debugFlag;

        if (player == null)
        {
            return;
        }

        int i = 0;

        while (true)
        {
            if (i < player.ammo)
            {
                // Icons pack right to left from x 238, one icon width plus 1 px apart: width 10
                // puts icon 0 at 233 and icon 1 at 222.
                ImageHelper.drawFrame(g, frameImages, this.bombIcons, 238 - ImageHelper.getWidth(this.bombIcons) / 2 - i * (ImageHelper.getWidth(this.bombIcons) + 1), 318 - ImageHelper.getHeight(this.bombIcons) / 2);
                ++i;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            i = 0;
            break;
        }

        while (true)
        {
            if (i < player.reserves)
            {
                // Reserves use the same packing along the top edge.
                ImageHelper.drawFrame(g, frameImages, this.lifeIcons, 238 - ImageHelper.getWidth(this.lifeIcons) / 2 - i * (ImageHelper.getWidth(this.lifeIcons) + 1), 2 + ImageHelper.getHeight(this.lifeIcons) / 2);
                ++i;

                if (debug)
                {
                    break;
                }

                if (!debug)
                {
                    continue;
                }
            }

            imageHelper.drawNumber(g, scoreBuffer[0], 8, 0, 0);
            break;
        }

        if (this.sceneId == 6)
        {
            ImageHelper.drawFrame(g, frameImages, this.labelTable, 120, 160);
            // Tally row 3 draws bonusIcons entry 4. Copying ammo here makes its label read 500
            // times the ammo that update adds.
            bonusCounts[4] = player.ammo;
            int row = 0;
            boolean shown;

            while (true)
            {
                if (row < this.bonusIcons.length)
                {
                    shown = this.keyPressed[row];

                    if (debug)
                    {
                        break;
                    }

                    if (shown)
                    {
                        // Row r takes its icon position from part -(r + 1) and its label from part
                        // -(r + 6). The icon animates at 3 ticks per frame, offset by r so the
                        // rows are out of step.
                        short[] icon = ImageHelper.findPart(this.labelTable, -(row + 1));
                        ImageHelper.drawFrame(g, frameImages, this.enemyAnims[this.bonusIcons[row]], ImageHelper.getPartX(icon), ImageHelper.getPartY(icon), (getTick() + row) % (this.enemyAnims[this.bonusIcons[row]].getFrameCount() * 3) / 3);
                        short[] label = ImageHelper.findPart(this.labelTable, -(row + 6));
                        imageHelper.drawString(g, this.bonusValues[row] + "x" + bonusCounts[this.bonusIcons[row]], ImageHelper.getPartX(label) + label[3] / 2, ImageHelper.getPartY(label), 10);
                    }

                    ++row;

                    if (!debug)
                    {
                        continue;
                    }
                }

                shown = this.keyPressed[4];
                break;
            }

            // The reserves line uses parts -5 and -10 and draws the life icon instead of an
            // animation.
            if (shown)
            {
                short[] icon = ImageHelper.findPart(this.labelTable, -5);
                ImageHelper.drawFrame(g, frameImages, this.lifeIcons, ImageHelper.getPartX(icon), ImageHelper.getPartY(icon));
                short[] label = ImageHelper.findPart(this.labelTable, -10);
                imageHelper.drawString(g, "10000x" + player.reserves, ImageHelper.getPartX(label) + label[3] / 2, ImageHelper.getPartY(label), 10);
            }

            // Parts -11 and -12 place the running total and the prompt.
            short[] total = ImageHelper.findPart(this.labelTable, -11);
            imageHelper.drawString(g, this.bonusScore + "", ImageHelper.getPartX(total) + total[3] / 2, ImageHelper.getPartY(total), 10);
            short[] prompt = ImageHelper.findPart(this.labelTable, -12);
            imageHelper.drawText(g, 61, ImageHelper.getPartX(prompt), ImageHelper.getPartY(prompt), 3);
            return;
        }

        if (this.sceneId == 3)
        {
            // The digit shown is 9 - timer / 30, so timer 95 shows 6. Each digit is visible for
            // the first 20 ticks of its 30, and from timer 300 on nothing is drawn.
            int countdown = 9 - this.timer / 30;
            ImageHelper.drawClipped(g, hudImage, 40, 134, 160, 26, 0, 26, 20);

            if (countdown >= 0 && this.timer % 30 < 20)
            {
                ImageHelper.drawClipped(g, hudImage, 109, 166, 23, 26, 23 * countdown, 0, 20);
            }

            overlay.paint(g);

            if (!debug)
            {
                return;
            }
        }

        // Scene 4 shows the 170 px banner from hudImage, or text 24 when hudImage is null.
        if (this.sceneId == 4)
        {
            if (hudImage == null)
            {
                imageHelper.drawText(g, 24, 120, 160, 3);

                if (!debug)
                {
                    return;
                }
            }

            ImageHelper.drawClipped(g, hudImage, 120, 160, 170, 26, 0, 52, 3);
        }
    }

    /**
     * Draws each enemy row. Type 8 draws four rings centred on the player, not the enemy, growing
     * with age. Other types draw their animation at 3 ticks per frame.
     */
    private void drawEnemies(Graphics g)
    {
        boolean debug = debugFlag;

        if (enemyData == null)
        {
            return;
        }

        int i = 0;

        while (i < enemyData.length)
        {
            next:
            {
                drawn:
                {
                    if (enemyData[i][5] == 8)
                    {
                        int ring = 0;

                        while (ring < sparkOrder.length)
                        {
                            ImageHelper.setFadeColor(g, 0, enemyData[i][7] - 3 + sparkOrder[ring], 10);
                            // Rings grow 6 px across per tick of age: at age 5 they are 36, 34, 32
                            // and 30 px across.
                            int size = (enemyData[i][7] * 3 + sparkOrder[ring]) * 2;
                            g.drawArc(toScreenX(player.posX) - size / 2, toScreenY(player.posY) - size / 2, size, size, 0, 360);
                            ++ring;

                            if (debug)
                            {
                                break next;
                            }

                            if (debug)
                            {
                                break;
                            }
                        }

                        if (!debug)
                        {
                            break drawn;
                        }
                    }

                    if (enemyData[i][5] != 0 && this.enemyAnims[enemyData[i][5]] != null)
                    {
                        ImageHelper.drawFrame(g, frameImages, this.enemyAnims[enemyData[i][5]], toScreenX(enemyData[i][0]), toScreenY(enemyData[i][1]), enemyData[i][7] % (this.enemyAnims[enemyData[i][5]].getFrameCount() * 3) / 3);
                    }
                }

                ++i;
            }

            if (debug)
            {
                break;
            }
        }
    }

    /**
     * Spawns the next rows of spawnTable once the camera comes near them, in table order, so the
     * rows must be sorted by falling y. Rows reached while cameraY is negative are skipped without
     * spawning. The table is set to null after its last row.
     */
    private void spawnStageEnemies()
    {
        boolean debug = debugFlag;
        int top = cameraY / 100;

        if (this.spawnTable != null)
        {
            int result;

            while (true)
            {
                if (this.spawnIndex < this.spawnTable.length)
                {
                    // For cameraY 978000 the top is 9780 px. A row at y 9700 gives 9700 + 120 -
                    // 9780 = 40 and spawns, while one at 9600 gives -60 and waits.
                    result = this.spawnTable[this.spawnIndex][1] + viewHeight / 2 - top;

                    if (debug)
                    {
                        break;
                    }

                    if (result > 0)
                    {
                        if (cameraY >= 0)
                        {
                            // The code's low 12 bits give the sprite type and bits 12 to 14 its
                            // flags, passed on unshifted.
                            addParticle(this.spawnTable[this.spawnIndex][0], this.spawnTable[this.spawnIndex][1], this.spawnTable[this.spawnIndex][2] & 4095, this.spawnTable[this.spawnIndex][2] & 28672);
                        }

                        ++this.spawnIndex;

                        if (!debug)
                        {
                            continue;
                        }
                    }
                }

                result = this.spawnIndex;
                break;
            }

            if (result == this.spawnTable.length)
            {
                this.spawnTable = null;
            }

            return;
        }
    }

    /**
     * Steps and bounds-checks each sprite. It is freed at phase 4, or once its y is more than its
     * own height below the bottom of the view.
     */
    private void updateSprites()
    {
        boolean debug = debugFlag;
        int i = 0;

        while (i < sprites.length)
        {
            if (sprites[i] != null || debug)
            {
                sprites[i].step();
                sprites[i].checkBounds();

                // For a height of 20, a sprite at screen y 341 is freed and one at 340 is kept.
                if (sprites[i].phase == 4 || toScreenY(sprites[i].posY) > 320 + sprites[i].height)
                {
                    sprites[i] = null;
                }
            }

            ++i;

            if (debug)
            {
                break;
            }
        }
    }

    /**
     * Moves the player and pans the camera from the direction keys, only in scenes 2 and 5 and
     * only in player phases 1, 2 and 3. Each pressed direction moves the player by getHeight() or
     * getWidth() hundredths. The player stays 11 px inside the top and bottom of the view and 10
     * px inside the sides of the map.
     */
    private void handlePlayerMove()
    {
        int phase;

        allowed:
        {
            if (this.sceneId != 2 && this.sceneId != 5)
            {
                return;
            }
            else
            {
                phase = player.phase;

                if (phase != 1 && phase != 2)
                {
                    phase = player.phase;
                }
                else
                {
                    break allowed;
                }

                if (phase != 3)
                {
                    return;
                }
            }
        }

        player.updateSize(resources.isUp(0), resources.isDown(0), resources.isLeft(0), resources.isRight(0));

        int edge;

        if (resources.isUp(0))
        {
            // The move up happens only if the player's new top, 11 px above its centre, stays
            // below the camera's top.
            edge = (player.posY - player.getHeight()) / 100;

            if (edge - 22 / 2 > getCameraY() / 100)
            {
                player.posY -= player.getHeight();
            }
        }

        if (resources.isDown(0))
        {
            edge = (player.posY + player.getHeight()) / 100;

            if (edge + 22 / 2 < getCameraY() / 100 + 320)
            {
                player.posY += player.getHeight();
            }
        }

        if (resources.isLeft(0))
        {
            // Panning steps 2 px per tick and stops before cameraX reaches 0.
            if (getCameraX() - 200 > 0)
            {
                cameraX -= 200;
            }

            edge = (player.posX - player.getWidth()) / 100;

            // A left move happens only if the player's new left edge, 10 px from its centre, stays
            // right of x 0.
            if (edge - 21 / 2 > 0)
            {
                player.posX -= player.getWidth();
            }
        }

        if (resources.isRight(0))
        {
            // Right panning stops before the camera's left edge reaches mapWidth - 240 px; with
            // mapWidth 300 that is 60 px.
            if ((getCameraX() + 200) / 100 < mapWidth - 240)
            {
                cameraX += 200;
            }

            edge = (player.posX + player.getWidth()) / 100;

            if (edge + 21 / 2 < mapWidth)
            {
                player.posX += player.getWidth();
            }
        }
    }
}
