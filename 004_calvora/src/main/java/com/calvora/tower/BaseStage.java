/*
 * Runs a player body whose position is kept in fixed point, with one screen unit equal to 100,
 * through a phase machine. Phase 5 rises in from below the view. Phases 1, 2 and 3 are active: the
 * gauge fills or drains and keys swing the body. Phase 4 plays a six-step burst, then goes back to
 * 5 if retries remain or to 6. The host calls update and paint each frame. Pooled objects are
 * spawned from spawnTable and bit patterns, moved by updateObjects and tested by checkObjectHits.
 * Subclasses supply images and hooks; restart empties the pools before calling initLevel.
 */
package com.calvora.tower;

import com.calvora.InputHandler;
import com.calvora.tables.Game;
import com.calvora.tables.Limits;
import com.calvora.game.core.Sprite;
import com.calvora.utility.Guard;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class for a body that tilts with input, fills a gauge, fires spawned
 * objects and goes through a death and respawn sequence; subclasses supply the art.
 */
public abstract class BaseStage {

    /**
     * Spent one at a time by launch, raised by a type 2 tapAt and set back to 3 by respawn.
     */
    public int bonusCount;
     
    /**
     * Raised by a type 3 tapAt and cleared by respawn.
     */
    public int itemCount;

    /**
     * When true, drawEffect draws the head, leg and arm tables in place of the wing, body and tail
     * tables, and ignores the direction variant.
     */
    public static boolean debugDraw = false;
    /**
     * Cleared by respawn; in phase 1 with stage 2 or higher, a true value makes the gauge fill and
     * skips spawning.
     */
    public boolean ready;
   
    /**
     * Only ever cleared in this class: by startCountdown and when phase 2 empties the gauge.
     */
    public boolean hit;
    
    /**
     * -1 means no action is running. Any value from 0 up makes update flash the screen and call
     * onRoundBegin, makes paint draw the overlay, and pauses both spawning and handleTouch.
     */
    public int actionIndex = -1;
    
    /**
     * Indexes spawnTable and picks the phase 2 drain rate. It is 0 until respawn sets it to 1, and
     * incLevel caps it at 4.
     */
    public int stage;
    
    /**
     * Each respawn uses one retry, including the first rise-in, because the body is built in phase
     * 5 with reset true. Starting from 6, five rise-ins follow before phase 4 ends in phase 6.
     */
    public int retries = 6;

    /**
     * Used as the row of directionIndex, so it must be 0, 1 or 2. Variant 0 also gets the faster
     * flash pattern in update.
     */
    public int variant;
 
    /**
     * Fixed-point centre, 100 per screen unit; every offset added to it is multiplied by 100
     * first.
     */
    public int centerX;
    
    public int centerY;
  
    /**
     * Moves in steps of 6 toward plus or minus 9000/speed while a key is held, and eases back to 0
     * otherwise. It starts at 0 and always changes by 6, so it stays a multiple of 6 and returns
     * exactly to 0.
     */
    protected int swing;
    
    /**
     * Set when the rise-in ends and cleared once invulnTimer runs out. While set, touches are
     * ignored and the body blinks.
     */
    protected boolean locked = false;


    /**
     * Counts ticks spent in phase 3.
     */
    private int timer;
   
    /**
     * Runs from 0 to 1000. Phase 1 clamps it at 1000 when filling, and every drain clamps it at 0.
     */
    private int gauge;
  
    /**
     * The phase 2 drain rates for stage 2, stage 3 and every other stage, in that order.
     */
    private int slowDrop;
   
    private int midDrop;
   
    private int fastDrop;
   
    /**
     * Drain per tick in phase 1 whenever the fill condition does not hold.
     */
    private int drainRate;
   
    private int gainRate;
   
    /**
     * Burst step in phase 4, from 0 to 6. It selects the case in drawResult and only advances
     * every third frame.
     */
    private int idleTicks;
   
    /**
     * Used as the vertical extent: the touch box spans centerY plus or minus width/2 units, and
     * respawn places the body relative to it. height is used for the horizontal extent.
     */
    private int width;
   
    /**
     * Number of phase 3 ticks allowed before the body returns to phase 1.
     */
    private int idleLimit;
   
    /**
     * The base speed scaled by 150/100. It also divides 9000 to give the swing limit, so it must
     * not be zero.
     */
    private int speed;
  
    /**
     * Always equal to minSpeed; adjustSpeed sets both together.
     */
    private int maxSpeed;
    
    private int minSpeed;
 
    private int height;

    /**
     * Makes respawn run once per rise-in. It is cleared after respawn runs and set again when the
     * body lands.
     */
    private boolean reset = true;

    /**
     * Counts down each tick while 0 or more. Landing sets it to 50, so locked clears 51 ticks
     * later.
     */
    private int invulnTimer = -1;
    
    /**
     * Position of each object type within its spawn cycle. It counts up from 0 and wraps at
     * objectDefs[type][6].
     */
    private int[] spawnCounts;
    
    /**
     * One row per stage, listing the objectDefs indices that may spawn in that stage. It needs a
     * row for every stage up to 4.
     */
    private int[][] spawnTable;
   
    /**
     * Columns read here: 0 and 1 give the spawn offset from the centre, 2 the spawn period in
     * frames (nonzero), 3 the pool size, 4 and 5 the velocity per tick (column 5 has 100 taken
     * off), 6 the cycle length, 7 the spawn bit pattern, 8 the damage, 10 the height for the
     * off-screen test and 12 the hitShapes index.
     */
    private int[][] objectDefs;
  
    /**
     * One pool per type. Each slot holds six ints: state at 0, x and y at 1 and 2, and a hit timer
     * at 5. State 1 is free, 2 is flying and 3 is hit. Slots start at state 0, so nothing spawns
     * until clearObjects has run.
     */
    private int[][][] objectStates;
   
    /**
     * Point lists in screen units for each hit shape. checkObjectHits reads point 0 as the top,
     * point 1 as the bottom, point 2 as the left and point 3 as the right, so every shape needs at
     * least four points.
     */
    private int[][][] hitShapes;
  
    /**
     * Eight probe points around the centre, in screen units. handleTouch tests them one by one
     * against the enemy's frame outline.
     */
    private static final int[][] touchOffsets = new int[][]{{0, -10}, {-1, -3}, {2, 1}, {-5, 3}, {7, 5}, {-10, 8}, {10, 9}, {0, 9}};
   
    /**
     * Three points around the centre, in screen units, forming the polygon that tapAt and touch
     * test against.
     */
    public static final int[][] hitOffsets = {{0, -7}, {-10, 9}, {10, 9}};
    
    private int effectTimer = -1;
  
    private int effectType = 0;
    
    /**
     * One row per pose, with five columns in drawIcon's branch order: centred, far negative, far
     * positive, negative, positive. Row 0 never exceeds 2, so rows up to 2*2+1=5 of wingFrames are
     * enough; rows 1 and 2 reach 4, which needs the ten rows of body and tail.
     */
    private static final int[][] directionIndex = {{0, 2, 2, 1, 1}, {2, 0, 4, 1, 3}, {2, 0, 4, 1, 3}};
  
    /**
     * Each inner array holds six ints passed to Game.drawRegion. Rows come in pairs per variant,
     * and drawEffect alternates the two every two frames.
     */
    private static final int[][][] wingFrames = {
            {{45, 16, 3, 5, 4, 20}, {45, 16, 3, 5, 7, 21}, {45, 16, 3, 5, 11, 21}, {45, 16, 3, 5, 14, 20}},
            {{45, 18, 3, 3, 4, 20}, {45, 18, 3, 3, 7, 21}, {45, 18, 3, 3, 11, 21}, {45, 18, 3, 3, 14, 20}},
            {{45, 16, 3, 5, 5, 20}, {45, 16, 3, 5, 8, 21}, {45, 16, 3, 5, 10, 21}, {45, 16, 3, 5, 13, 20}},
            {{45, 18, 3, 3, 5, 20}, {45, 18, 3, 3, 8, 21}, {45, 18, 3, 3, 10, 21}, {45, 18, 3, 3, 13, 20}},
            {{45, 16, 3, 5, 6, 20}, {45, 16, 3, 5, 9, 21}, {45, 16, 3, 5, 12, 20}},
            {{45, 18, 3, 3, 6, 20}, {45, 18, 3, 3, 9, 21}, {45, 18, 3, 3, 12, 20}}
    };
  
    private static final int[][][] bodyFrames = {
            {{6, 22, 48, 16, 3, 4}, {8, 21, 48, 16, 3, 4}, {11, 22, 48, 16, 3, 4}},
            {{6, 22, 48, 18, 3, 2}, {8, 21, 48, 18, 3, 2}, {11, 22, 48, 18, 3, 2}},
            {{6, 22, 48, 16, 3, 4}, {9, 21, 48, 16, 3, 4}, {12, 22, 48, 16, 3, 4}},
            {{6, 22, 48, 18, 3, 2}, {9, 21, 48, 18, 3, 2}, {12, 22, 48, 18, 3, 2}},
            {{5, 22, 48, 16, 3, 4}, {9, 21, 48, 16, 3, 4}, {13, 22, 48, 16, 3, 4}},
            {{5, 22, 48, 18, 3, 2}, {9, 21, 48, 18, 3, 2}, {13, 22, 48, 18, 3, 2}},
            {{6, 22, 48, 16, 3, 4}, {9, 21, 48, 16, 3, 4}, {12, 22, 48, 16, 3, 4}},
            {{6, 22, 48, 18, 3, 2}, {9, 21, 48, 18, 3, 2}, {12, 22, 48, 18, 3, 2}},
            {{7, 22, 48, 16, 3, 4}, {9, 21, 48, 16, 3, 4}, {12, 22, 48, 16, 3, 4}},
            {{7, 22, 48, 18, 3, 2}, {9, 21, 48, 18, 3, 2}, {12, 22, 48, 18, 3, 2}}
    };
   
    private static final int[][][] tailFrames = {
            {{5, 21, 45, 16, 3, 5}, {8, 20, 45, 16, 3, 5}, {9, 20, 45, 16, 3, 5}, {13, 21, 45, 16, 3, 5}},
            {{5, 19, 45, 16, 3, 5}, {8, 18, 45, 16, 3, 5}, {9, 18, 45, 16, 3, 5}, {13, 19, 45, 16, 3, 5}},
            {{4, 19, 45, 16, 3, 5}, {7, 18, 45, 16, 3, 5}, {10, 18, 45, 16, 3, 5}, {14, 19, 45, 16, 3, 5}},
            {{4, 19, 45, 16, 3, 5}, {7, 18, 45, 16, 3, 5}, {10, 18, 45, 16, 3, 5}, {14, 19, 45, 16, 3, 5}},
            {{3, 21, 45, 16, 3, 5}, {7, 20, 45, 16, 3, 5}, {11, 20, 45, 16, 3, 5}, {15, 21, 45, 16, 3, 5}},
            {{3, 19, 45, 16, 3, 5}, {7, 18, 45, 16, 3, 5}, {11, 19, 45, 16, 3, 5}, {15, 18, 45, 16, 3, 5}},
            {{4, 21, 45, 16, 3, 5}, {8, 20, 45, 16, 3, 5}, {11, 20, 45, 16, 3, 5}, {14, 21, 45, 16, 3, 5}},
            {{4, 19, 45, 16, 3, 5}, {8, 18, 45, 16, 3, 5}, {11, 18, 45, 16, 3, 5}, {14, 19, 45, 16, 3, 5}},
            {{5, 21, 45, 16, 3, 5}, {9, 20, 45, 16, 3, 5}, {10, 20, 45, 16, 3, 5}, {13, 21, 45, 16, 3, 5}},
            {{5, 19, 45, 16, 3, 5}, {9, 18, 45, 16, 3, 5}, {10, 18, 45, 16, 3, 5}, {13, 19, 45, 16, 3, 5}}
    };
   
    /**
     * Used only when debugDraw is set, as are legFrames and armFrames. drawEffect passes their
     * columns to drawRegion in the order 2, 3, 4, 5, 0, 1.
     */
    private static final int[][][] headFrames = {
            {{4, 20, 45, 21, 3, 8}, {7, 21, 45, 21, 3, 8}, {11, 21, 45, 21, 3, 8}, {14, 20, 45, 21, 3, 8}},
            {{4, 20, 45, 23, 3, 6}, {7, 21, 45, 23, 3, 6}, {11, 21, 45, 23, 3, 6}, {14, 20, 45, 23, 3, 6}}
    };
    
    private static final int[][][] legFrames = {
            {{5, 22, 48, 21, 3, 7}, {9, 21, 48, 21, 3, 7}, {13, 22, 48, 21, 3, 7}},
            {{5, 22, 48, 23, 3, 5}, {9, 21, 48, 23, 3, 5}, {13, 22, 48, 23, 3, 5}}
    };
  
    private static final int[][][] armFrames = {
            {{3, 21, 45, 22, 3, 7}, {7, 20, 45, 22, 3, 7}, {11, 20, 45, 22, 3, 7}, {15, 21, 45, 22, 3, 7}},
            {{3, 19, 45, 22, 3, 7}, {7, 18, 45, 22, 3, 7}, {11, 19, 45, 22, 3, 7}, {15, 18, 45, 22, 3, 7}}
    };
   
    private static final int[][] spriteRects = {{0, 107, 23, 26}, {23, 107, 23, 26}, {46, 107, 23, 26}, {69, 107, 21, 26}, {90, 107, 21, 26}, {111, 107, 21, 26}, {132, 107, 19, 26}, {151, 107, 19, 26}, {170, 107, 19, 26}};
    /**
     * Six RGB steps for each pickup type, indexed by effectType minus 1.
     */
    private static final int[][][] colorTable = new int[][][]{{{252, 255, 212}, {255, 251, 145}, {255, 247, 94}, {255, 237, 43}, {255, 223, 13}, {255, 204, 0}}, {{217, 255, 252}, {179, 255, 250}, {122, 255, 246}, {10, 255, 241}, {0, 229, 255}, {0, 200, 255}}, {{255, 255, 255}, {255, 242, 255}, {255, 224, 255}, {255, 204, 255}, {250, 180, 250}, {252, 159, 231}}};
    /**
     * 1, 2 and 3 are active, 4 is the burst, 5 is the rise-in and 6 is reached once retries run
     * out.
     */
    public int phase;


    /**
     * Creates the body from its size, speed, gauge rates and object tables.
     */
    protected BaseStage(int index, int h, int w, int baseSpeed, int riseRate, int fallRate, int hoverTime,
                        int slowRate, int midRate, int fastRate,
                        int[][] spawnDefs, int[][][] collisionBoxes, int[][] stagePlans) {
        variant = index;
        height = h;
        width = w;
        speed = baseSpeed;
        minSpeed = baseSpeed;
        maxSpeed = baseSpeed;
        gainRate = riseRate;
        drainRate = fallRate;
        idleLimit = hoverTime;
        slowDrop = slowRate;
        midDrop = midRate;
        fastDrop = fastRate;
        objectDefs = spawnDefs;
        hitShapes = collisionBoxes;
        spawnTable = stagePlans;
        // Starting in phase 5 with reset true makes the first advance call respawn and raise the
        // body into view.
        phase = 5;
        // For example, a baseSpeed of 10 becomes 15. minSpeed and maxSpeed are then set to this
        // scaled value.
        speed = (speed * 150) / 100;
        minSpeed = speed;
        maxSpeed = speed;
        objectStates = new int[objectDefs.length][][];
        spawnCounts = new int[objectDefs.length];
        // The slots are allocated but left at state 0; clearObjects marks them free.
        for (int i = 0; i < objectStates.length; i++) {
            objectStates[i] = new int[objectDefs[i][3]][6];
        }
    }

    /**
     * Each call paints over the ones before it. The body shows in phases 1, 2, 3 and 5, the burst
     * in phase 4, and nothing in phase 6.
     */
    public final void paint(Graphics g) {
        drawObjects(g);
        drawBackground(g);
        if (actionIndex > -1) {
            drawOverlay(g);
        }
        if (phase == 1 || phase == 2 || phase == 5 || phase == 3) {
            drawSelf(g);
        } else if (phase == 4) {
            drawResult(g);
        }
    }

    /**
     * Emptying the pools first means initLevel starts with every slot free and every spawn cycle
     * at step 0.
     */
    public final void restart() {
        clearObjects();
        initLevel();
    }

    /**
     * Objects move before advance, so anything spawned during advance moves for the first time on
     * the next tick.
     */
    public final void update() {
        updateObjects();
        onCycle();
        if (actionIndex > -1) {
            Game.startFlash();
            onRoundBegin();
            // For variant 0, actionIndex 0, 1, 2 gives levels 1, 0, 1. Otherwise 0, 1, 2, 3 gives
            // 1, 1, 0, 0, so the flash changes every two steps.
            if (variant == 0) {
                Game.flashLevel = 1 - actionIndex % 2;
            } else {
                Game.flashLevel = 1 - actionIndex % 4 / 2;
            }
        }
        advance();
    }

    /**
     * Caps the stage at 4, the highest row spawnTable is read with.
     */
    public final void incLevel() {
        if (stage == 4) {
            return;
        }
        stage = stage + 1;
    }

    public abstract void onTarget(Sprite enemy, int hitX, int hitY, int areaW, int areaH);

    /**
     * Chooses one of five looks by comparing clockRate with plus or minus 9000/facing; facing must
     * not be zero. drawSelf passes swing, speed and gauge in those slots. With speed 15 the limit
     * is 600: swing 0 is centred, -600 or below is far negative, and -6 is negative.
     */
    public static void drawIcon(Graphics g, Image sheet, int pose, int x, int y, int w, int h, int facing, int speed, int clockRate) {
        int frameIndex = Game.frameCount() % 9 / 3;
        if (clockRate == 0) {
            drawEffect(g, x, y, w, h, directionIndex[pose][0], pose);
            Game.drawFrame(g, sheet, x, y, 3, 2, 0, w, h);
        } else if (clockRate <= (-9000 / facing)) {
            drawEffect(g, x, y, w, h, directionIndex[pose][1], pose);
            frameIndex += 6;
            Game.drawFrame(g, sheet, x, y, 3, 0, 0, w, h);
        } else if (clockRate >= (9000 / facing)) {
            drawEffect(g, x, y, w, h, directionIndex[pose][2], pose);
            frameIndex += 6;
            Game.drawFrame(g, sheet, x, y, 3, 4, 0, w, h);
        } else if (clockRate < 0) {
            drawEffect(g, x, y, w, h, directionIndex[pose][3], pose);
            frameIndex += 3;
            Game.drawFrame(g, sheet, x, y, 3, 1, 0, w, h);
        } else if (clockRate > 0) {
            drawEffect(g, x, y, w, h, directionIndex[pose][4], pose);
            frameIndex += 3;
            Game.drawFrame(g, sheet, x, y, 3, 3, 0, w, h);
        }
    }

    /**
     * Its arguments are the enemy's fixed-point bounds. A cheap box test rejects far enemies
     * first. Then the first of the eight probes that lands inside the enemy deals 10000 damage to
     * it and starts the burst.
     */
    public void handleTouch(Sprite enemy, int top, int bottom, int left, int right) {
        if (locked || actionIndex > -1) {
            return;
        }
        if (bottom < centerY - (width / 2) * 100) {
            return;
        }
        if (left > centerX + (height / 2) * 100) {
            return;
        }
        if (right < centerX - (height / 2) * 100) {
            return;
        }
        if (top > centerY + (width / 2) * 100) {
            return;
        }
        for (int i = 0; i < touchOffsets.length; i++) {
            if (hitTarget(centerX + touchOffsets[i][0] * 100, centerY + touchOffsets[i][1] * 100, enemy, 10000)) {
                startCountdown();
                return;
            }
        }
    }

    /**
     * A flying object is first checked against a box made from its shape's extreme points, then
     * point by point. Its first hitting point sets the object to state 3 and moves on to the next
     * object. Once the player's life reaches 0, scanning stops.
     */
    public void checkObjectHits(Sprite player, int top, int bottom, int left, int right) {
        for (int i = 0; i < objectDefs.length; i++) {
            for (int j = 0; j < objectDefs[i][3]; j++) {
                if (objectStates[i][j][0] == 2) {
                    int offsetIdx = objectDefs[i][12];
                    int objX = objectStates[i][j][1];
                    int objY = objectStates[i][j][2];
                    if (objY + hitShapes[offsetIdx][0][1] * 100 <= bottom && objX + hitShapes[offsetIdx][2][0] * 100 <= right && objX + hitShapes[offsetIdx][3][0] * 100 >= left && objY + hitShapes[offsetIdx][1][1] * 100 >= top) {
                        for (int k = 0; k < hitShapes[objectDefs[i][12]].length; k++) {
                            if (hitTarget(objX + hitShapes[offsetIdx][k][0] * 100, objY + hitShapes[offsetIdx][k][1] * 100, player, objectDefs[i][8])) {
                                objectStates[i][j][0] = 3;
                                objectStates[i][j][5] = 0;
                                if (player.life <= 0) {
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

    public int getGauge() {
        return gauge;
    }

    public int getWidth() {
        return width;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public int getMinSpeed() {
        return minSpeed;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Leaves out the rise-in and the burst, even though phase 5 still draws the body.
     */
    public boolean isActive() {
        return phase == 1 || phase == 2 || phase == 3;
    }

    /**
     * Any tap inside the polygon returns true. Type 1 raises the stage, type 2 adds a bonus and
     * type 3 adds an item. Each shows 2000 and restarts the pickup rings with that type.
     */
    public boolean tapAt(int x, int y, int type) {
        if (!MathUtil.inPolygon(x, y, centerX, centerY, hitOffsets)) {
            return false;
        }
        if (type == 1) {
            incLevel();
            Game.showScore(x, y, 2000);
            effectTimer = 0;
            effectType = type;
            return true;
        } else if (type == 2) {
            bonusCount++;
            Game.showScore(x, y, 2000);
            effectTimer = 0;
            effectType = type;
            return true;
        } else if (type == 3) {
            itemCount++;
            Game.showScore(x, y, 2000);
        }
        effectTimer = 0;
        effectType = type;
        return true;
    }

    /**
     * The polygon test runs before the locked check, so a locked body reports false even when the
     * tap lands on it.
     */
    public boolean touch(int x, int y) {
        if (!MathUtil.inPolygon(x, y, centerX, centerY, hitOffsets)) {
            return false;
        }
        if (locked) {
            return false;
        }
        startCountdown();
        return true;
    }

    /**
     * For the key pairs listed, and only while Game.state is 2, both speeds are divided by 1.41.
     * For example, speed 15 becomes 1500/141 = 10 by integer division.
     */
    public void adjustSpeed() {
        if ((InputHandler.upHeld && (InputHandler.rightHeld || InputHandler.downHeld)) || (InputHandler.leftHeld && (InputHandler.rightHeld || InputHandler.downHeld))) {
            if (Game.state == 2) {
                maxSpeed = (speed * 100) / 141;
                minSpeed = (speed * 100) / 141;
                return;
            }
            maxSpeed = speed;
            minSpeed = speed;
            return;
        }
        maxSpeed = speed;
        minSpeed = speed;
    }

    /**
     * Works only in phases 1 and 2, with a bonus in hand and no action running. It spends one
     * bonus and starts the action at index 0.
     */
    public void launch() {
        if (phase == 1 || phase == 2) {
            if (bonusCount > 0) {
                if (actionIndex == -1) {
                    bonusCount--;
                    actionIndex = 0;
                }
            }
        }
    }

    protected abstract Image getSprite();

    protected abstract void drawOverlay(Graphics g);

    protected abstract void drawSegment(Graphics g, int x, int y, int bossID);

    protected abstract void drawBackground(Graphics g);

    protected abstract void initLevel();

    protected abstract void onFinish();

    protected abstract void onRoundBegin();

    protected abstract void onCycle();

    /**
     * Tests the point against the enemy's frame outline at its position. On a hit it subtracts the
     * damage, sets state 3 once life reaches 0, calls onIdle and returns true.
     */
    protected boolean hitTarget(int x, int y, Sprite enemy, int damage) {
        if (!MathUtil.inPolygon(x, y, enemy.posX, enemy.posY, enemy.getFrameBounds())) {
            return false;
        }
        enemy.life -= damage;
        if (enemy.life <= 0) {
            enemy.state = 3;
        }
        enemy.onIdle();
        return true;
    }

    /**
     * style picks the table family (0 wing, 1 body, 2 tail). Rows variant*2 and variant*2+1
     * alternate every two frames. Drawing starts w/2 and h/2 units up and left of the centre, and
     * a style outside 0 to 2 draws nothing.
     */
    private static void drawEffect(Graphics g, int x, int y, int w, int h, int variant, int style) {
        switch (style) {
            case 0:
                if (debugDraw) {
                    int index = Game.frameCount() % 4 / 2;
                    for (int i = 0; i < headFrames[index].length; i++) {
                        Game.drawRegion(g, Game.flameImage, x - (w / 2) * 100, y - (h / 2) * 100, headFrames[index][i][2], headFrames[index][i][3], headFrames[index][i][4], headFrames[index][i][5], headFrames[index][i][0], headFrames[index][i][1]);
                    }
                    return;
                }
                int index2 = (variant * 2) + (Game.frameCount() % 4 / 2);
                for (int j = 0; j < wingFrames[index2].length; j++) {
                    Game.drawRegion(g, Game.flameImage, x - (w / 2) * 100, y - (h / 2) * 100, wingFrames[index2][j][0], wingFrames[index2][j][1], wingFrames[index2][j][2], wingFrames[index2][j][3], wingFrames[index2][j][4], wingFrames[index2][j][5]);
                }
                return;
            case 1:
                if (debugDraw) {
                    int index3 = Game.frameCount() % 4 / 2;
                    for (int i2 = 0; i2 < legFrames[index3].length; i2++) {
                        Game.drawRegion(g, Game.flameImage, x - (w / 2) * 100, y - (h / 2) * 100, legFrames[index3][i2][2], legFrames[index3][i2][3], legFrames[index3][i2][4], legFrames[index3][i2][5], legFrames[index3][i2][0], legFrames[index3][i2][1]);
                    }
                    return;
                }
                int index4 = (variant * 2) + (Game.frameCount() % 4 / 2);
                for (int k = 0; k < bodyFrames[index4].length; k++) {
                    Game.drawRegion(g, Game.flameImage, x - (w / 2) * 100, y - (h / 2) * 100, bodyFrames[index4][k][2], bodyFrames[index4][k][3], bodyFrames[index4][k][4], bodyFrames[index4][k][5], bodyFrames[index4][k][0], bodyFrames[index4][k][1]);
                }
                return;
            case 2:
                if (debugDraw) {
                    int index5 = Game.frameCount() % 4 / 2;
                    for (int i3 = 0; i3 < armFrames[index5].length; i3++) {
                        Game.drawRegion(g, Game.flameImage, x - (w / 2) * 100, y - (h / 2) * 100, armFrames[index5][i3][2], armFrames[index5][i3][3], armFrames[index5][i3][4], armFrames[index5][i3][5], armFrames[index5][i3][0], armFrames[index5][i3][1]);
                    }
                    return;
                }
                int index6 = (variant * 2) + (Game.frameCount() % 4 / 2);
                for (int l = 0; l < tailFrames[index6].length; l++) {
                    Game.drawRegion(g, Game.flameImage, x - (w / 2) * 100, y - (h / 2) * 100, tailFrames[index6][l][2], tailFrames[index6][l][3], tailFrames[index6][l][4], tailFrames[index6][l][5], tailFrames[index6][l][0], tailFrames[index6][l][1]);
                }
                return;
            default:
        }
    }

    /**
     * Resets gauge and idleTicks so that drawResult starts from its first step. It then sends
     * three particle bursts whose values come from Game.seed and random numbers scaled by
     * (i+1)*speed.
     */
    private void startCountdown() {
        phase = 4;
        gauge = 0;
        hit = false;
        idleTicks = 0;
        Guard.notifyDeath();
        for (int i = 0; i < 3; i++) {
            Game.spawnParticles(centerX, centerY, 1, MathUtil.toFixed(Game.seed * MathUtil.random((i + 1) * speed) % 5 + 10), MathUtil.random((i + 1) * speed));
        }
    }

    /**
     * Only objects in state 2 that pass the visibility test are drawn. Each one's hit shape index
     * goes to drawSegment as its last argument.
     */
    private void drawObjects(Graphics g) {
        for (int i = 0; i < objectDefs.length; i++) {
            for (int j = 0; j < objectDefs[i][3]; j++) {
                if (objectStates[i][j][0] == 2) {
                    if (Game.isVisible(objectStates[i][j][1], objectStates[i][j][2], 6, 18)) {
                        drawSegment(g, objectStates[i][j][1], objectStates[i][j][2], objectDefs[i][12]);
                    }
                } else if (objectStates[i][j][0] == 3) {
                }
            }
        }
    }

    /**
     * The pickup rings are drawn even on frames where the blink hides the body. frameCount%8/4 is
     * 0 on frames 0 to 3 of every 8, so the body is hidden half the time.
     */
    private void drawSelf(Graphics g) {
        drawPickupEffect(g);
        // blink while rising in or invulnerable
        if (phase == 5) {
            if (Game.frameCount() % 8 / 4 == 0) {
                return;
            }
        }
        if (locked && Game.frameCount() % 8 / 4 == 0) {
            return;
        }
        drawIcon(g, getSprite(), variant, centerX, centerY, height, width, speed, gauge, swing);
    }

    /**
     * Steps 0 to 5 each last three frames, because advance only moves idleTicks on every third
     * frame. The rings grow from radius 13 to 43, and only step 0 still draws the body.
     */
    private void drawResult(Graphics g) {
        switch (idleTicks) {
            case 0:
                Game.drawFrame(g, getSprite(), centerX, centerY, 3, 2, 0, height, width);
                g.setColor(249, 255, 251);
                Game.fillArc(g, centerX, centerY, 13, 13, 0, 360);
                g.setColor(255, 210, 0);
                Game.drawArc(g, centerX, centerY, 15, 15, 0, 360);
                return;
            case 1:
                g.setColor(249, 255, 251);
                Game.fillArc(g, centerX, centerY, 19, 19, 0, 360);
                g.setColor(255, 241, 173);
                Game.drawArc(g, centerX, centerY, 21, 21, 0, 360);
                g.setColor(255, 210, 0);
                Game.drawArc(g, centerX, centerY, 23, 23, 0, 360);
                Game.drawCentered(g, Game.burstImage, centerX, centerY, 22, 0, 41, 11);
                return;
            case 2:
                g.setColor(249, 255, 251);
                Game.fillArc(g, centerX, centerY, 25, 25, 0, 360);
                g.setColor(255, 241, 173);
                Game.drawArc(g, centerX, centerY, 27, 27, 0, 360);
                g.setColor(255, 210, 0);
                Game.drawArc(g, centerX, centerY, 29, 29, 0, 360);
                Game.drawArc(g, centerX, centerY, 31, 31, 0, 360);
                Game.drawArc(g, centerX, centerY, 33, 33, 0, 360);
                Game.drawCentered(g, Game.burstImage, centerX, centerY, 0, 10, 89, 15);
                return;
            case 3:
                g.setColor(255, 210, 0);
                Game.drawArc(g, centerX, centerY, 35, 35, 0, 360);
                Game.drawArc(g, centerX, centerY, 37, 37, 0, 360);
                Game.drawArc(g, centerX, centerY, 39, 39, 0, 360);
                Game.drawCentered(g, Game.burstImage, centerX, centerY, 0, 24, 89, 13);
                return;
            case 4:
                g.setColor(255, 210, 0);
                Game.drawArc(g, centerX, centerY, 35, 35, 0, 360);
                Game.drawArc(g, centerX, centerY, 37, 37, 0, 360);
                Game.drawArc(g, centerX, centerY, 39, 39, 0, 360);
                g.setColor(255, 136, 0);
                Game.drawArc(g, centerX, centerY, 41, 41, 0, 360);
                Game.drawArc(g, centerX, centerY, 43, 43, 0, 360);
                Game.drawCentered(g, Game.burstImage, centerX, centerY, 0, 37, 89, 3);
                return;
            case 5:
                g.setColor(255, 136, 0);
                Game.drawArc(g, centerX, centerY, 41, 41, 0, 360);
                Game.drawArc(g, centerX, centerY, 43, 43, 0, 360);
                g.setColor(206, 156, 0);
                Game.drawLine(g, centerX - 4400, centerY, centerX + 4400, centerY);
                return;
            default:
        }
    }

    /**
     * effectTimer runs from 0 to 6, one step per update, and advance clears it at 7. In steps 1 to
     * 3, types 1 and 2 replace the table colour with their own, so only type 3 uses those table
     * entries.
     */
    private void drawPickupEffect(Graphics g) {
        if (effectTimer == -1) {
            return;
        }
        switch (effectTimer) {
            case 0:
                g.setColor(colorTable[effectType - 1][0][0], colorTable[effectType - 1][0][1], colorTable[effectType - 1][0][2]);
                Game.drawArc(g, centerX, centerY, 17, 17, 0, 360);
                Game.drawArc(g, centerX, centerY, 19, 19, 0, 360);
                return;
            case 1:
                g.setColor(colorTable[effectType - 1][1][0], colorTable[effectType - 1][1][1], colorTable[effectType - 1][1][2]);
                if (effectType == 1) {
                    g.setColor(242, 252, 93);
                } else if (effectType == 2) {
                    g.setColor(176, 255, 250);
                }
                Game.drawArc(g, centerX, centerY, 21, 21, 0, 360);
                Game.drawArc(g, centerX, centerY, 23, 23, 0, 360);
                return;
            case 2:
                g.setColor(colorTable[effectType - 1][2][0], colorTable[effectType - 1][2][1], colorTable[effectType - 1][2][2]);
                if (effectType == 1) {
                    g.setColor(223, 247, 40);
                } else if (effectType == 2) {
                    g.setColor(122, 255, 246);
                }
                Game.drawArc(g, centerX, centerY, 27, 27, 0, 360);
                Game.drawArc(g, centerX, centerY, 29, 29, 0, 360);
                return;
            case 3:
                g.setColor(colorTable[effectType - 1][3][0], colorTable[effectType - 1][3][1], colorTable[effectType - 1][3][2]);
                if (effectType == 1) {
                    g.setColor(196, 240, 19);
                } else if (effectType == 2) {
                    g.setColor(10, 255, 241);
                }
                Game.drawArc(g, centerX, centerY, 31, 31, 0, 360);
                Game.drawArc(g, centerX, centerY, 33, 33, 0, 360);
                return;
            // Step 4 draws the three middle rings. Step 5 adds the outer pair in the last colour,
            // and step 6 keeps only that outer pair.
            case 4:
            case 5:
                g.setColor(colorTable[effectType - 1][4][0], colorTable[effectType - 1][4][1], colorTable[effectType - 1][4][2]);
                Game.drawArc(g, centerX, centerY, 35, 35, 0, 360);
                Game.drawArc(g, centerX, centerY, 37, 37, 0, 360);
                Game.drawArc(g, centerX, centerY, 39, 39, 0, 360);
                if (effectTimer == 4) {
                    return;
                }
                g.setColor(colorTable[effectType - 1][5][0], colorTable[effectType - 1][5][1], colorTable[effectType - 1][5][2]);
                Game.drawArc(g, centerX, centerY, 41, 41, 0, 360);
                Game.drawArc(g, centerX, centerY, 43, 43, 0, 360);
                return;
            case 6:
                g.setColor(colorTable[effectType - 1][5][0], colorTable[effectType - 1][5][1], colorTable[effectType - 1][5][2]);
                Game.drawArc(g, centerX, centerY, 41, 41, 0, 360);
                Game.drawArc(g, centerX, centerY, 43, 43, 0, 360);
                return;
            default:
        }
    }

    /**
     * Centres the body horizontally and places its centre width units below the bottom edge of the
     * view. It also restores stage 1 and three bonuses, and empties the gauge, items and timer.
     */
    private void respawn() {
        retries--;
        centerX = Game.viewLeft() + (Limits.viewWidth / 2) * 100;
        centerY = Game.viewTop() + (Limits.viewHeight + width) * 100;
        swing = 0;
        ready = false;
        stage = 1;
        gauge = 0;
        itemCount = 0;
        timer = 0;
        bonusCount = 3;
    }

    /**
     * Resetting spawnCounts makes every pattern start again at bit 30.
     */
    private void clearObjects() {
        for (int i = 0; i < objectDefs.length; i++) {
            spawnCounts[i] = 0;
            for (int j = 0; j < objectDefs[i][3]; j++) {
                objectStates[i][j][0] = 1;
            }
        }
    }

    /**
     * Paused while an action runs or Game.state is not 2. onFinish is still called after every
     * pass that is not paused, even when nothing spawns.
     */
    private void spawnObjects() {
        if (actionIndex > -1) {
            return;
        }
        if (Game.state != 2) {
            return;
        }
        for (int i = 0; i < spawnTable[stage].length; i++) {
            int rec = spawnTable[stage][i];
            // Each period, the first free slot reads the pattern bit for its step and fires only
            // if that bit is set. The step advances either way. For example, with cycle 4 and bits
            // 30 and 28 set, steps 0 and 2 fire and steps 1 and 3 stay idle. With no free slot the
            // step does not advance, and a cycle over 31 would shift past bit 0.
            if (Game.frameCount() % objectDefs[rec][2] == 0) {
                for (int j = 0; j < objectDefs[rec][3]; j++) {
                    if (objectStates[rec][j][0] == 1) {
                        // bit pattern in column 7 decides which steps of the cycle fire
                        if (((objectDefs[rec][7] >> (30 - spawnCounts[rec])) & 1) != 0) {
                            objectStates[rec][j][0] = 2;
                            objectStates[rec][j][1] = centerX + objectDefs[rec][0];
                            objectStates[rec][j][2] = centerY + objectDefs[rec][1];
                        }
                        spawnCounts[rec] = (spawnCounts[rec] + 1) % objectDefs[rec][6];
                        break;
                    }
                }
            }
        }
        onFinish();
    }

    /**
     * Each tick, a flying object moves by column 4 across and by column 5 minus 100 down, so a
     * column 5 of 0 rises one unit per tick. It is freed once its bottom (y plus half of column
     * 10) is above the view top. A hit object stays for two ticks: its timer goes 0, 1, 2 and it
     * is freed at 2.
     */
    private void updateObjects() {
        for (int i = 0; i < objectDefs.length; i++) {
            for (int j = 0; j < objectDefs[i][3]; j++) {
                if (objectStates[i][j][0] == 2) {
                    objectStates[i][j][1] += objectDefs[i][4];
                    objectStates[i][j][2] += objectDefs[i][5] - 100;
                    if (objectStates[i][j][2] + (objectDefs[i][10] / 2) * 100 < Game.viewTop()) {
                        objectStates[i][j][0] = 1;
                    }
                }
                if (objectStates[i][j][0] == 3) {
                    objectStates[i][j][5]++;
                    if (objectStates[i][j][5] >= 2) {
                        objectStates[i][j][0] = 1;
                    }
                }
            }
        }
    }

    private void advance() {
        if (effectTimer != -1) {
            effectTimer++;
            if (effectTimer == 7) {
                effectTimer = -1;
                effectType = 0;
            }
        }
        // A timer of 50 reaches -1 after 51 ticks, which unlocks the body.
        if (invulnTimer > -1) {
            invulnTimer--;
            if (invulnTimer < 0) {
                locked = false;
            }
        }
        // rightHeld steers swing negative and downHeld positive. Each steps by 6 only while
        // Game.state is 2 and swing has not passed the limit, so swing can finish one step beyond
        // it.
        if (phase == 1 || phase == 2 || phase == 3) {
            if (InputHandler.rightHeld && Game.state == 2) {
                if (swing > (-9000 / speed)) {
                    swing -= 6;
                }
            } else if (InputHandler.downHeld && Game.state == 2) {
                if (swing < (9000 / speed)) {
                    swing += 6;
                }
            } else if (swing > 0) {
                swing -= 6;
            } else if (swing < 0) {
                swing += 6;
            }
        }
        switch (phase) {
            case 1:
                // When ready and at stage 2 or higher, the gauge fills and returns early, so no
                // objects spawn that tick.
                if (ready) {
                    if (stage >= 2) {
                        gauge += gainRate;
                        if (gauge > 1000) {
                            gauge = 1000;
                        }
                        return;
                    }
                }
                gauge -= drainRate;
                if (gauge < 0) {
                    gauge = 0;
                }
                spawnObjects();
                return;
            case 2:
                // Stage 2 uses the slow rate and stage 3 the mid rate; every other stage, 1 and 4
                // included, uses the fast rate. An empty gauge switches to phase 3 with timer 0.
                if (stage == 2) {
                    gauge -= slowDrop;
                } else if (stage == 3) {
                    gauge -= midDrop;
                } else {
                    gauge -= fastDrop;
                }
                if (gauge < 0) {
                    gauge = 0;
                    hit = false;
                    phase = 3;
                    timer = 0;
                    return;
                }
                return;
            case 3:
                // The timer starts at 0, so phase 1 resumes after idleLimit+1 ticks.
                timer++;
                if (timer > idleLimit) {
                    phase = 1;
                    return;
                }
                return;
            case 4:
                // After step 5, idleTicks reaches 6: the body goes back below the view for another
                // rise-in, or ends in phase 6 when no retries are left.
                if (Game.frameCount() % 3 != 0) {
                    return;
                }
                idleTicks++;
                if (idleTicks > 5) {
                    if (retries > 0) {
                        phase = 5;
                        centerY = Game.viewTop() + (Limits.viewHeight + width) * 100;
                    } else {
                        phase = 6;
                    }
                }
                return;
            case 5:
                break;
            default:
                return;
        }
        // Phase 5 falls through to here. respawn runs once, then the body rises one unit per tick.
        if (reset) {
            respawn();
            reset = false;
        }
        centerY -= 100;
        // The body lands once its centre plus width units is above the view's bottom edge. It
        // starts 2*width units below that point, so with a fixed view and width 20 landing takes
        // 41 ticks. Landing locks the body for the invulnerability countdown and clears key
        // states.
        if (centerY + width * 100 < Game.viewTop() + Limits.viewHeight * 100) {
            phase = 1;
            reset = true;
            locked = true;
            invulnTimer = 50;
            InputHandler.clearKeyStates();
        }
    }
}
