/*
 * Runs one hostile entity: a mode-driven state machine, an energy meter and per-type pools of
 * projectile parts that fire on bit patterns and damage an AnimatedSprite. Each game step calls
 * tick(), which moves live parts, lets the subclass move the body, steps any special phase started
 * by useCharge, then lets updateState() steer the tilt and advance the mode. paint() draws parts
 * and subclass layers, then either the sprite with its pickup rings or the six-step explosion.
 * Positions are fixed point, 100 units per pixel of width and height, with y growing downward. Hit
 * checks, taps and item touches come in from outside and change the death, stage, charge and flash
 * state, which the next tick and paint read; the notes below describe the path taken while the
 * static paused flag is clear.
 */
package com.calvora.a.monster;

import com.calvora.InputController;
import com.calvora.config.Game;
import com.calvora.config.Settings;
import com.calvora.sprite.AnimatedSprite;
import com.calvora.utility.GameResources;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses supply the image, body, overlay and part drawing, the per-step motion, the
 * special-phase frame step, the reset and onFinish hooks, and attack; this class owns modes,
 * energy and parts. update() must run before parts can fire, because the constructor leaves every
 * part state at 0 and launchParts only takes slots in state 1.
 */
public abstract class Monster {

    /**
     * Triangle of offsets around posX/posY, passed unscaled to MathUtil.polygonContains by
     * handleTouch and handleTap.
     */
    public static final int[][] hitShape = { { 0, -7 }, { -10, 9 }, { 10, 9 } };
    /**
     * Eight offsets in pixels that checkPlayerHit multiplies by 100, adds to the position and
     * tests in order against the target's hitboxes; the first one inside ends the check.
     */
    private static final int[][] probeOffsets = { { 0, -10 }, { -1, -3 }, { 2, 1 }, { -5, 3 }, { 7, 5 }, { -10, 8 }, { 10, 9 }, { 0, 9 } };
    /**
     * One row per kind, giving the drawFrames row for level, tilt at or below the negative limit,
     * at or above the positive limit, partly negative and partly positive, in the order drawStatus
     * tests them. Kind 0 uses rows up to 2, so row*2+1 stays within the six sets of flyFrames;
     * kinds 1 and 2 reach row 4, the last pair of the ten sets in hitFrames and idleFrames.
     */
    private static final int[][] effectIndices = { { 0, 2, 2, 1, 1 }, { 2, 0, 4, 1, 3 }, { 2, 0, 4, 1, 3 } };
    /**
     * Kind 0 frame sets, two per row (row*2 plus the tick phase); each entry holds the six
     * drawRegion arguments in the order they are passed.
     */
    private static final int[][][] flyFrames = { { { 45, 16, 3, 5, 4, 20 }, { 45, 16, 3, 5, 7, 21 }, { 45, 16, 3, 5, 11, 21 }, { 45, 16, 3, 5, 14, 20 } }, { { 45, 18, 3, 3, 4, 20 }, { 45, 18, 3, 3, 7, 21 }, { 45, 18, 3, 3, 11, 21 }, { 45, 18, 3, 3, 14, 20 } }, { { 45, 16, 3, 5, 5, 20 }, { 45, 16, 3, 5, 8, 21 }, { 45, 16, 3, 5, 10, 21 }, { 45, 16, 3, 5, 13, 20 } }, { { 45, 18, 3, 3, 5, 20 }, { 45, 18, 3, 3, 8, 21 }, { 45, 18, 3, 3, 10, 21 }, { 45, 18, 3, 3, 13, 20 } }, { { 45, 16, 3, 5, 6, 20 }, { 45, 16, 3, 5, 9, 21 }, { 45, 16, 3, 5, 12, 20 } }, { { 45, 18, 3, 3, 6, 20 }, { 45, 18, 3, 3, 9, 21 }, { 45, 18, 3, 3, 12, 20 } } };
    /**
     * Kind 1 frame sets, two per row; drawFrames passes columns 2 to 5 first and then columns 0
     * and 1, the same reordering used for every frame table except flyFrames.
     */
    private static final int[][][] hitFrames = { { { 6, 22, 48, 16, 3, 4 }, { 8, 21, 48, 16, 3, 4 }, { 11, 22, 48, 16, 3, 4 } }, { { 6, 22, 48, 18, 3, 2 }, { 8, 21, 48, 18, 3, 2 }, { 11, 22, 48, 18, 3, 2 } }, { { 6, 22, 48, 16, 3, 4 }, { 9, 21, 48, 16, 3, 4 }, { 12, 22, 48, 16, 3, 4 } }, { { 6, 22, 48, 18, 3, 2 }, { 9, 21, 48, 18, 3, 2 }, { 12, 22, 48, 18, 3, 2 } }, { { 5, 22, 48, 16, 3, 4 }, { 9, 21, 48, 16, 3, 4 }, { 13, 22, 48, 16, 3, 4 } }, { { 5, 22, 48, 18, 3, 2 }, { 9, 21, 48, 18, 3, 2 }, { 13, 22, 48, 18, 3, 2 } }, { { 6, 22, 48, 16, 3, 4 }, { 9, 21, 48, 16, 3, 4 }, { 12, 22, 48, 16, 3, 4 } }, { { 6, 22, 48, 18, 3, 2 }, { 9, 21, 48, 18, 3, 2 }, { 12, 22, 48, 18, 3, 2 } }, { { 7, 22, 48, 16, 3, 4 }, { 9, 21, 48, 16, 3, 4 }, { 12, 22, 48, 16, 3, 4 } }, { { 7, 22, 48, 18, 3, 2 }, { 9, 21, 48, 18, 3, 2 }, { 12, 22, 48, 18, 3, 2 } } };
    /**
     * Kind 2 frame sets, laid out and reordered the same way as hitFrames.
     */
    private static final int[][][] idleFrames = { { { 5, 21, 45, 16, 3, 5 }, { 8, 20, 45, 16, 3, 5 }, { 9, 20, 45, 16, 3, 5 }, { 13, 21, 45, 16, 3, 5 } }, { { 5, 19, 45, 16, 3, 5 }, { 8, 18, 45, 16, 3, 5 }, { 9, 18, 45, 16, 3, 5 }, { 13, 19, 45, 16, 3, 5 } }, { { 4, 19, 45, 16, 3, 5 }, { 7, 18, 45, 16, 3, 5 }, { 10, 18, 45, 16, 3, 5 }, { 14, 19, 45, 16, 3, 5 } }, { { 4, 19, 45, 16, 3, 5 }, { 7, 18, 45, 16, 3, 5 }, { 10, 18, 45, 16, 3, 5 }, { 14, 19, 45, 16, 3, 5 } }, { { 3, 21, 45, 16, 3, 5 }, { 7, 20, 45, 16, 3, 5 }, { 11, 20, 45, 16, 3, 5 }, { 15, 21, 45, 16, 3, 5 } }, { { 3, 19, 45, 16, 3, 5 }, { 7, 18, 45, 16, 3, 5 }, { 11, 19, 45, 16, 3, 5 }, { 15, 18, 45, 16, 3, 5 } }, { { 4, 21, 45, 16, 3, 5 }, { 8, 20, 45, 16, 3, 5 }, { 11, 20, 45, 16, 3, 5 }, { 14, 21, 45, 16, 3, 5 } }, { { 4, 19, 45, 16, 3, 5 }, { 8, 18, 45, 16, 3, 5 }, { 11, 18, 45, 16, 3, 5 }, { 14, 19, 45, 16, 3, 5 } }, { { 5, 21, 45, 16, 3, 5 }, { 9, 20, 45, 16, 3, 5 }, { 10, 20, 45, 16, 3, 5 }, { 13, 21, 45, 16, 3, 5 } }, { { 5, 19, 45, 16, 3, 5 }, { 9, 18, 45, 16, 3, 5 }, { 10, 18, 45, 16, 3, 5 }, { 13, 19, 45, 16, 3, 5 } } };
    /**
     * Two alternating sets that replace flyFrames for kind 0 while altSprites is set; the row
     * argument is then ignored.
     */
    private static final int[][][] dieFrames = { { { 4, 20, 45, 21, 3, 8 }, { 7, 21, 45, 21, 3, 8 }, { 11, 21, 45, 21, 3, 8 }, { 14, 20, 45, 21, 3, 8 } }, { { 4, 20, 45, 23, 3, 6 }, { 7, 21, 45, 23, 3, 6 }, { 11, 21, 45, 23, 3, 6 }, { 14, 20, 45, 23, 3, 6 } } };
    /**
     * Two alternating sets that replace hitFrames for kind 1 while altSprites is set.
     */
    private static final int[][][] glowFrames = { { { 5, 22, 48, 21, 3, 7 }, { 9, 21, 48, 21, 3, 7 }, { 13, 22, 48, 21, 3, 7 } }, { { 5, 22, 48, 23, 3, 5 }, { 9, 21, 48, 23, 3, 5 }, { 13, 22, 48, 23, 3, 5 } } };
    /**
     * Two alternating sets that replace idleFrames for kind 2 while altSprites is set.
     */
    private static final int[][][] spinFrames = { { { 3, 21, 45, 22, 3, 7 }, { 7, 20, 45, 22, 3, 7 }, { 11, 20, 45, 22, 3, 7 }, { 15, 21, 45, 22, 3, 7 } }, { { 3, 19, 45, 22, 3, 7 }, { 7, 18, 45, 22, 3, 7 }, { 11, 19, 45, 22, 3, 7 }, { 15, 18, 45, 22, 3, 7 } } };
    private static final int[][] digitRects = { { 0, 107, 23, 26 }, { 23, 107, 23, 26 }, { 46, 107, 23, 26 }, { 69, 107, 21, 26 }, { 90, 107, 21, 26 }, { 111, 107, 21, 26 }, { 132, 107, 19, 26 }, { 151, 107, 19, 26 }, { 170, 107, 19, 26 } };
    /**
     * Ring colours for the pickup flash, indexed by effectType minus one and then by flash step 0
     * to 5, so only types 1 to 3 have rows. At steps 1 to 3, types 1 and 2 overwrite the colour
     * from this table with fixed values, so those entries only show for type 3.
     */
    private static final int[][][] stateColors = { { { 252, 255, 212 }, { 255, 251, 145 }, { 255, 247, 94 }, { 255, 237, 43 }, { 255, 223, 13 }, { 255, 204, 0 } }, { { 217, 255, 252 }, { 179, 255, 250 }, { 122, 255, 246 }, { 10, 255, 241 }, { 0, 229, 255 }, { 0, 200, 255 } }, { { 255, 255, 255 }, { 255, 242, 255 }, { 255, 224, 255 }, { 255, 204, 255 }, { 250, 180, 250 }, { 252, 159, 231 } } };

    /**
     * Shared by every instance: when set, drawFrames draws from the two-set alternate tables
     * instead of the row-indexed ones.
     */
    public static boolean altSprites = false;

    /**
     * Read in mode 1: while set and stage is 2 or more, energy rises by gainRate instead of
     * draining, and no parts launch that tick. Respawn clears it.
     */
    public boolean charging;

    /**
     * This class only ever clears it, when energy runs out in mode 2 and in die().
     */
    public boolean active;

    /**
     * -1 when idle; useCharge sets 0 to start a special phase, during which tick shakes the screen
     * and calls advanceFrame, paint calls drawBody, and launchParts and checkPlayerHit do nothing.
     */
    public int phase;

    /**
     * Spent one at a time by useCharge, set to 3 on respawn and raised by item type 2 with no
     * upper bound.
     */
    public int charges;

    /**
     * Raised by item type 3 and reset to 0 on respawn.
     */
    public int hitCount;

    /**
     * 0 until the first respawn, then 1, raised by advanceStage up to 4. It selects the routes row
     * that launchParts fires and the mode-2 decay rate, and it must be at least 2 for charging to
     * gain energy.
     */
    public int stage;

    /**
     * Respawns left. Each respawn uses one, so starting from 6 the entity enters six times, and a
     * death with 0 left ends in mode 6.
     */
    public int retries;

    /**
     * 1 in play and firing parts, 2 energy decay, 3 cooldown, 4 exploding, 5 rising onto screen, 6
     * finished. It starts at 5, so the first tick respawns the entity.
     */
    public int mode;

    /**
     * 0, 1 or 2; picks the effectIndices row and the frame tables in drawFrames, and the shake
     * pattern in tick.
     */
    public int kind;

    /**
     * Centre position in fixed point, 100 units per pixel; posY is read the same way.
     */
    public int posX;

    public int posY;

    /**
     * Set for 50 ticks after each entry and cleared through invulnTimer. While it is set,
     * checkPlayerHit and handleTap do nothing and drawMain blinks the body.
     */
    protected boolean dying;

    /**
     * Moved in steps of 6 within about ±9000/baseScale; drawStatus picks the sprite cell and
     * effect row from it.
     */
    protected int tilt;

    /**
     * True when the next mode-5 tick must call respawn. It is set again when an entry finishes, so
     * the rise after the following death respawns too.
     */
    private boolean fresh;

    /**
     * Ticks spent in mode 3, compared against recoverTime.
     */
    private int stateTimer;
    /**
     * In mode 1 it is capped at 1000 when gaining and floored at 0 when draining; in mode 2 it
     * decays each tick by the rate for the current stage.
     */
    private int energy;
    /**
     * Per-tick mode-2 decay at stage 2, then at stage 3, then at any other stage.
     */
    private int stageDecay2;
    private int stageDecay3;
    private int baseDecay;
    /**
     * Per-tick drain in mode 1 when not charging; gainRate is the per-tick rise while charging.
     */
    private int drainRate;
    private int gainRate;

    /**
     * Explosion step 0 to 5, advanced every third game tick in mode 4.
     */
    private int animStep;

    /**
     * In pixels; half of it times 100 bounds the body in checkPlayerHit and places it in respawn.
     * The halving truncates before the multiply.
     */
    private int height;

    /**
     * Mode 3 lasts recoverTime + 1 ticks, because the return happens only once stateTimer exceeds
     * it.
     */
    private int recoverTime;

    /**
     * -1 when idle; otherwise counted down once per tick, and dying clears when it drops below 0.
     */
    private int invulnTimer;

    /**
     * -1 when idle; otherwise the pickup flash step 0 to 6, advanced each tick. effectType is the
     * item type that started the flash.
     */
    private int effectStep;
    private int effectType;

    /**
     * Device-adjusted scale. It also acts as the speed that sets the tilt limit 9000 / baseScale;
     * for example 300 gives ±30. updateScale derives scaleX and scaleY from it.
     */
    private int baseScale;
    private int scaleX;
    private int scaleY;

    private int width;

    /**
     * For each type, the current bit position in its launch pattern, wrapped at typeData[type][6]
     * and cleared by resetParts.
     */
    private int[] typeCounters;

    /**
     * For each stage, the list of type indexes launchParts tries; stage reaches 4, so rows 0 to 4
     * are indexed.
     */
    private int[][] routes;

    /**
     * One row per part type: [0] and [1] launch offset from the body, [2] launch period in ticks,
     * [3] slot count, [4] and [5] per-tick motion, [6] pattern length, [7] launch bit pattern, [8]
     * damage, [10] size used for the off-view test, [12] hitBoxes index and drawEffect type.
     */
    private int[][] typeData;

    /**
     * parts[type][slot] holds [0] the state (0 before resetParts, 1 free, 2 flying, 3 just hit),
     * [1] and [2] the position, and [5] the ticks since a hit.
     */
    private int[][][] parts;

    /**
     * Point lists per box. Points 0 to 3 also act as the top, bottom, left and right extremes in
     * the quick box test in checkPartCollision.
     */
    private int[][][] hitBoxes;

    /**
     * Shared flag read at the start of most methods; it changes their loops and early returns.
     */
    public static boolean paused;

    /**
     * Stores the tuning values, starts in mode 5 with phase -1, six retries and no flash, adjusts
     * the scale, and allocates one six-int record for each slot of each part type.
     */
    protected Monster(int kind, int width, int height, int baseScale, int gainRate, int drainRate, int recoverTime, int stageDecay2, int stageDecay3, int baseDecay, int[][] typeData, int[][][] hitBoxes, int[][] routes) {
        boolean halted = paused;
        this.phase = -1;
        this.retries = 6;
        this.dying = false;
        this.fresh = true;
        this.invulnTimer = -1;
        this.effectStep = -1;
        this.effectType = 0;
        this.kind = kind;
        this.width = width;
        this.height = height;
        this.baseScale = baseScale;
        this.scaleX = baseScale;
        this.scaleY = baseScale;
        this.gainRate = gainRate;
        this.drainRate = drainRate;
        this.recoverTime = recoverTime;
        this.stageDecay2 = stageDecay2;
        this.stageDecay3 = stageDecay3;
        this.baseDecay = baseDecay;
        this.typeData = typeData;
        this.hitBoxes = hitBoxes;
        this.routes = routes;
        this.mode = 5;
        // Scale the base value for the device and for small screens
        scaling: {
            // For this value the scale grows by half, for example 200 becomes 300, and with paused
            // clear the small-screen cut below is skipped.
            if (Settings.frameCounter == 40501) {
                baseScale = baseScale * 150 / 100;
                this.baseScale = baseScale;
                this.scaleX = baseScale;
                this.scaleY = baseScale;
                if (!halted) {
                    break scaling;
                }
            }

            // Screens narrower than 176 pixels get 80 percent, for example 200 becomes 160, and
            // both working scales follow.
            if (Settings.width < 176) {
                int reduced = baseScale * 80 / 100;
                this.baseScale = reduced;
                this.scaleX = reduced;
                this.scaleY = reduced;
            }
        }

        // Records start zeroed, so every slot is in state 0 until resetParts marks it free.
        this.parts = new int[this.typeData.length][][];
        this.typeCounters = new int[this.typeData.length];
        int index = 0;

        while (index < this.parts.length) {
            this.parts[index] = new int[this.typeData[index][3]][6];
            ++index;
            if (halted) {
                break;
            }
        }
    }

    /**
     * Draws parts, then the subclass overlay, then the subclass body during a special phase, then
     * the main sprite for modes 1, 2, 3 and 5 or the explosion for mode 4. In mode 6 only parts
     * and the overlay are drawn.
     */
    public final void paint(Graphics g) {
        this.drawParts(g);
        this.drawOverlay(g);
        if (this.phase > -1) {
            this.drawBody(g);
        }

        if (this.mode == 1 || this.mode == 2 || this.mode == 5 || this.mode == 3) {
            this.drawMain(g);
            if (!paused) {
                return;
            }
        }

        if (this.mode == 4) {
            this.drawExplosion(g);
        }
    }

    /**
     * Frees every part slot and clears the pattern counters, then lets the subclass reset.
     */
    public final void update() {
        this.resetParts();
        this.reset();
    }

    /**
     * One game step: moves parts, lets the subclass move the body, runs the special phase, then
     * runs the state machine.
     */
    public final void tick() {
        this.updateParts();
        this.updatePosition();
        if (this.phase > -1) {
            Game.shakeScreen();
            this.advanceFrame();
            if (this.kind == 0) {
                // Kind 0 alternates the shake offset 1, 0 on each phase step; other kinds hold
                // each value for two steps, giving 1, 1, 0, 0.
                Game.shakeOffset = 1 - this.phase % 2;
                if (paused) {
                    Game.shakeOffset = 1 - this.phase % 4 / 2;
                }
            } else {
                Game.shakeOffset = 1 - this.phase % 4 / 2;
            }
        }

        this.updateState();
    }

    /**
     * Caps stage at 4 so routes[stage] stays in range.
     */
    public final void advanceStage() {
        if (this.stage == 4) {
            return;
        }

        ++this.stage;
    }

    public abstract void attack(AnimatedSprite target, int top, int bottom, int left, int right);

    /**
     * Picks the effect row and the body cell from tilt against the limit 9000 / speed. For speed
     * 300 the limit is 30: tilt 0 is level (cell 2), -30 or less uses cell 0, 30 or more cell 4,
     * and -24 to -6 or 6 to 24 use cells 1 and 3. The effect is drawn before the body cell, so the
     * body sits on top.
     */
    public static void drawStatus(Graphics g, Image image, int kind, int x, int y, int w, int h, int speed, int energy, int tilt) {
        boolean halted = paused;
        int frame = Game.getTick() % 9 / 3;
        if (tilt == 0) {
            drawFrames(g, x, y, w, h, effectIndices[kind][0], kind);
            Game.drawFrame(g, image, x, y, 3, 2, 0, w, h);
            if (!halted) {
                return;
            }
        }

        if (tilt <= -(9000 / speed)) {
            drawFrames(g, x, y, w, h, effectIndices[kind][1], kind);
            frame += 6;
            Game.drawFrame(g, image, x, y, 3, 0, 0, w, h);
            if (!halted) {
                return;
            }
        }

        if (tilt >= 9000 / speed) {
            drawFrames(g, x, y, w, h, effectIndices[kind][2], kind);
            frame += 6;
            Game.drawFrame(g, image, x, y, 3, 4, 0, w, h);
            if (!halted) {
                return;
            }
        }

        if (tilt < 0) {
            drawFrames(g, x, y, w, h, effectIndices[kind][3], kind);
            frame += 3;
            Game.drawFrame(g, image, x, y, 3, 1, 0, w, h);
            if (!halted) {
                return;
            }
        }

        if (tilt > 0) {
            drawFrames(g, x, y, w, h, effectIndices[kind][4], kind);
            frame += 3;
            Game.drawFrame(g, image, x, y, 3, 3, 0, w, h);
        }
    }

    /**
     * Skipped during the entry guard and during a special phase. Rejects early when the target's
     * edges lie outside the body's half-size box; for example width 21 gives 21/2*100 = 1000 units
     * on each side, because the halving truncates.
     */
    public void checkPlayerHit(AnimatedSprite target, int top, int bottom, int left, int right) {
        boolean halted = paused;
        if (!this.dying && this.phase <= -1) {
            if (bottom < this.posY - this.height / 2 * 100) {
                return;
            }

            if (left > this.posX + this.width / 2 * 100) {
                return;
            }

            if (right < this.posX - this.width / 2 * 100) {
                return;
            }

            if (top > this.posY + this.height / 2 * 100) {
                return;
            }

            // The first probe that falls inside the target deals 10000 damage, destroys this
            // entity and ends the check.
            int index = 0;
            while (index < probeOffsets.length) {
                if (this.damagePlayer(this.posX + probeOffsets[index][0] * 100, this.posY + probeOffsets[index][1] * 100, target, 10000)) {
                    this.die();
                    if (!halted) {
                        return;
                    }
                }

                ++index;
                if (halted) {
                    break;
                }
            }
            return;
        }
    }

    /**
     * Scans every slot of every type, type by type, and tests flying parts against the target. The
     * caller's top, bottom, left and right bound the target.
     */
    public void checkPartCollision(AnimatedSprite target, int top, int bottom, int left, int right) {
        boolean halted = paused;
        int type = 0;
        types: while (true) {
            int cursor = type;
            int limit = this.typeData.length;
            scan: while (cursor < limit) {
                int slot = 0;
                while (true) {
                    int probe = slot;
                    slots: while (true) {
                        // Here probe holds the slot index; below it is reused for the hit result.
                        if (probe < this.typeData[type][3]) {
                            cursor = this.parts[type][slot][0];
                            limit = 2;
                            if (halted) {
                                continue scan;
                            }

                            // Only flying parts, state 2, can collide.
                            if (cursor == limit) {
                                int box = this.typeData[type][12];
                                int partX = this.parts[type][slot][1];
                                int partY = this.parts[type][slot][2];
                                // Quick box test using the extreme points of the part's hitbox,
                                // before the exact point-in-polygon tests.
                                if (partY + this.hitBoxes[box][0][1] * 100 <= bottom && partX + this.hitBoxes[box][2][0] * 100 <= right
                                        && partX + this.hitBoxes[box][3][0] * 100 >= left && partY + this.hitBoxes[box][1][1] * 100 >= top) {
                                    int point = 0;
                                    do {
                                        if (point >= this.hitBoxes[this.typeData[type][12]].length) {
                                            break;
                                        }

                                        // Each point of the box is tried against the target, with
                                        // the damage taken from typeData[type][8].
                                        probe = this.damagePlayer(partX + this.hitBoxes[box][point][0] * 100, partY + this.hitBoxes[box][point][1] * 100, target, this.typeData[type][8]) ? 1 : 0;
                                        if (halted) {
                                            continue slots;
                                        }

                                        // A part that hits turns to state 3 with its counter
                                        // restarted, so updateParts frees it two ticks later. A
                                        // killed target ends the whole scan; otherwise the scan
                                        // moves on to the next slot.
                                        if (probe != 0) {
                                            this.parts[type][slot][0] = 3;
                                            this.parts[type][slot][5] = 0;
                                            if (target.health <= 0) {
                                                return;
                                            }
                                            break;
                                        }

                                        ++point;
                                    } while (!halted);
                                }
                            }

                            ++slot;
                            if (!halted) {
                                break;
                            }
                        }

                        ++type;
                        if (halted) {
                            return;
                        }
                        continue types;
                    }
                }
            }
            return;
        }
    }

    public int getEnergy() {
        return this.energy;
    }

    public int getHeight() {
        return this.height;
    }

    public int getScaleX() {
        return this.scaleX;
    }

    public int getScaleY() {
        return this.scaleY;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * True for modes 1 to 3, and false while rising, exploding or finished.
     */
    public boolean isInPlay() {
        return this.mode == 1 || this.mode == 2 || this.mode == 3;
    }

    /**
     * Any item type returns true once the point is inside the shape. Types 1 to 3 raise stage,
     * charges or hitCount and show the pickup, and every type starts the ring flash.
     */
    public boolean handleTouch(int x, int y, int itemType) {
        boolean halted = paused;
        if (!MathUtil.polygonContains(x, y, this.posX, this.posY, hitShape)) {
            return false;
        }

        if (itemType == 1) {
            this.advanceStage();
            Game.showPickup(x, y, 2000);
            if (!halted) {
                this.effectStep = 0;
                this.effectType = itemType;
                return true;
            }
        }

        if (itemType == 2) {
            ++this.charges;
            Game.showPickup(x, y, 2000);
            if (!halted) {
                this.effectStep = 0;
                this.effectType = itemType;
                return true;
            }
        }

        if (itemType == 3) {
            ++this.hitCount;
            Game.showPickup(x, y, 2000);
        }

        this.effectStep = 0;
        this.effectType = itemType;
        return true;
    }

    /**
     * A tap inside the shape destroys the entity unless the entry guard is still set.
     */
    public boolean handleTap(int x, int y) {
        if (!MathUtil.polygonContains(x, y, this.posX, this.posY, hitShape)) {
            return false;
        }

        if (this.dying) {
            return false;
        }

        this.die();
        return true;
    }

    /**
     * Applies to the diagonal key pairs: right with down or left, or up with down or left. In game
     * state 2 both scales shrink, for example baseScale 300 gives 300*100/141 = 212; any other
     * input restores the base scale.
     */
    public void updateScale() {
        boolean halted = paused;
        if (InputController.rightHeld && (InputController.downHeld || InputController.leftHeld) || InputController.upHeld && (InputController.downHeld || InputController.leftHeld)) {
            if (Game.state == 2) {
                // Diagonal input: scale down by roughly 1/sqrt(2)
                this.scaleX = this.baseScale * 100 / 141;
                this.scaleY = this.baseScale * 100 / 141;
                if (!halted) {
                    return;
                }
            }

            this.scaleX = this.baseScale;
            this.scaleY = this.baseScale;
            if (!halted) {
                return;
            }
        }

        this.scaleX = this.baseScale;
        this.scaleY = this.baseScale;
    }

    /**
     * Starts a special phase only in mode 1 or 2, with at least one charge left and no phase
     * running.
     */
    public void useCharge() {
        if ((this.mode == 1 || this.mode == 2) && this.charges > 0 && this.phase == -1) {
            --this.charges;
            this.phase = 0;
        }
    }

    protected abstract Image getImage();

    protected abstract void drawBody(Graphics g);

    protected abstract void drawEffect(Graphics g, int x, int y, int type);

    protected abstract void drawOverlay(Graphics g);

    protected abstract void reset();

    protected abstract void onFinish();

    protected abstract void advanceFrame();

    protected abstract void updatePosition();

    /**
     * Tests the point against the target's own hitboxes at its position. Any hit subtracts the
     * damage, sets state 3 once health is 0 or below, and calls target.reset().
     */
    protected boolean damagePlayer(int x, int y, AnimatedSprite target, int damage) {
        if (!MathUtil.polygonContains(x, y, target.posX, target.posY, target.getHitboxes())) {
            return false;
        }

        target.health -= damage;
        if (target.health <= 0) {
            target.state = 3;
        }

        target.reset();
        return true;
    }

    /**
     * Draws a kind's effect parts from the top-left corner of the box, x - w/2*100 and y -
     * h/2*100. Kind 0 uses flyFrames, kind 1 hitFrames and kind 2 idleFrames, each picking set
     * row*2 plus tick%4/2, so a row's two sets swap every two ticks. With altSprites set, the
     * kind's two-set table is used instead and row is ignored; any other kind draws nothing.
     */
    private static void drawFrames(Graphics g, int x, int y, int w, int h, int row, int kind) {
        boolean halted = paused;
        lowerKinds: {
            switch (kind) {
                case 0: {
                    if (altSprites) {
                        int frameSet = Game.getTick() % 4 / 2;
                        int part = 0;
                        while (part < dieFrames[frameSet].length) {
                            Game.drawRegion(g, Game.flameImage, x - w / 2 * 100, y - h / 2 * 100, dieFrames[frameSet][part][2], dieFrames[frameSet][part][3], dieFrames[frameSet][part][4], dieFrames[frameSet][part][5], dieFrames[frameSet][part][0], dieFrames[frameSet][part][1]);
                            ++part;
                            if (halted) {
                                return;
                            }

                            if (halted) {
                                break;
                            }
                        }

                        if (!halted) {
                            return;
                        }
                    }

                    // For example row 2 on tick 6 gives 2*2 + 6%4/2 = 5, the last flyFrames set.
                    int frameSet = row * 2 + Game.getTick() % 4 / 2;
                    int part = 0;
                    while (part < flyFrames[frameSet].length) {
                        Game.drawRegion(g, Game.flameImage, x - w / 2 * 100, y - h / 2 * 100, flyFrames[frameSet][part][0], flyFrames[frameSet][part][1], flyFrames[frameSet][part][2], flyFrames[frameSet][part][3], flyFrames[frameSet][part][4], flyFrames[frameSet][part][5]);
                        ++part;
                        if (halted) {
                            return;
                        }

                        if (halted) {
                            break;
                        }
                    }

                    if (halted) {
                        break;
                    }
                    return;
                }
                // Kind 1 leaves the switch into the glow/hit block below; kind 2 jumps past that
                // block to the spin/idle block.
                case 1:
                    break;
                case 2:
                    break lowerKinds;
                default:
                    return;
            }

            if (altSprites) {
                int frameSet = Game.getTick() % 4 / 2;
                int part = 0;
                while (part < glowFrames[frameSet].length) {
                    Game.drawRegion(g, Game.flameImage, x - w / 2 * 100, y - h / 2 * 100, glowFrames[frameSet][part][2], glowFrames[frameSet][part][3], glowFrames[frameSet][part][4], glowFrames[frameSet][part][5], glowFrames[frameSet][part][0], glowFrames[frameSet][part][1]);
                    ++part;
                    if (halted) {
                        return;
                    }

                    if (halted) {
                        break;
                    }
                }

                if (!halted) {
                    return;
                }
            }

            int frameSet = row * 2 + Game.getTick() % 4 / 2;
            int part = 0;
            while (part < hitFrames[frameSet].length) {
                Game.drawRegion(g, Game.flameImage, x - w / 2 * 100, y - h / 2 * 100, hitFrames[frameSet][part][2], hitFrames[frameSet][part][3], hitFrames[frameSet][part][4], hitFrames[frameSet][part][5], hitFrames[frameSet][part][0], hitFrames[frameSet][part][1]);
                ++part;
                if (halted) {
                    return;
                }

                if (halted) {
                    break;
                }
            }

            if (!halted) {
                return;
            }
        }

        if (altSprites) {
            int frameSet = Game.getTick() % 4 / 2;
            int part = 0;
            while (part < spinFrames[frameSet].length) {
                Game.drawRegion(g, Game.flameImage, x - w / 2 * 100, y - h / 2 * 100, spinFrames[frameSet][part][2], spinFrames[frameSet][part][3], spinFrames[frameSet][part][4], spinFrames[frameSet][part][5], spinFrames[frameSet][part][0], spinFrames[frameSet][part][1]);
                ++part;
                if (halted) {
                    return;
                }

                if (halted) {
                    break;
                }
            }

            if (!halted) {
                return;
            }
        }

        int frameSet = row * 2 + Game.getTick() % 4 / 2;
        int part = 0;
        while (part < idleFrames[frameSet].length) {
            Game.drawRegion(g, Game.flameImage, x - w / 2 * 100, y - h / 2 * 100, idleFrames[frameSet][part][2], idleFrames[frameSet][part][3], idleFrames[frameSet][part][4], idleFrames[frameSet][part][5], idleFrames[frameSet][part][0], idleFrames[frameSet][part][1]);
            ++part;
            if (halted) {
                break;
            }
        }
    }

    /**
     * Switches to mode 4 and clears energy, active and the explosion step, then vibrates and
     * spawns three effects at the body.
     */
    private void die() {
        boolean halted = paused;
        this.mode = 4;
        this.energy = 0;
        this.active = false;
        this.animStep = 0;
        GameResources.vibrate2();
        int index = 0;

        while (index < 3) {
            // In Java the product % 5 lies in -4..4, so the value passed is 6 to 14.
            Game.spawnEffect(this.posX, this.posY, 1, MathUtil.abs(Game.randomValue * MathUtil.lookupSecond((index + 1) * this.baseScale) % 5 + 10), MathUtil.lookupSecond((index + 1) * this.baseScale));
            ++index;
            if (halted) {
                break;
            }
        }
    }

    /**
     * Draws each flying part that Game.isOnScreen accepts, called with 6 and 18, and passes
     * typeData[type][12] as the drawEffect type.
     */
    private void drawParts(Graphics g) {
        boolean halted = paused;
        int type = 0;
        types: while (true) {
            int cursor = type;
            int limit = this.typeData.length;
            while (cursor < limit) {
                int slot = 0;
                while (true) {
                    if (slot < this.typeData[type][3]) {
                        cursor = this.parts[type][slot][0];
                        limit = 2;
                        if (halted) {
                            break;
                        }

                        drawn: {
                            if (cursor == limit) {
                                if (!Game.isOnScreen(this.parts[type][slot][1], this.parts[type][slot][2], 6, 18)) {
                                    break drawn;
                                }

                                this.drawEffect(g, this.parts[type][slot][1], this.parts[type][slot][2], this.typeData[type][12]);
                                if (!halted) {
                                    break drawn;
                                }
                            }

                            if (this.parts[type][slot][0] == 3) {}
                        }

                        ++slot;
                        if (!halted) {
                            continue;
                        }
                    }

                    ++type;
                    if (halted) {
                        return;
                    }
                    continue types;
                }
            }
            return;
        }
    }

    /**
     * The flash rings are drawn under the body. While rising in mode 5, or while the entry guard
     * is set, the body shows only when tick % 8 / 4 is 1, so it is visible four ticks and hidden
     * four.
     */
    private void drawMain(Graphics g) {
        this.drawHitFlash(g);
        if (this.mode != 5 && !this.dying || Game.getTick() % 8 / 4 != 0) {
            drawStatus(g, this.getImage(), this.kind, this.posX, this.posY, this.width, this.height, this.baseScale, this.energy, this.tilt);
            return;
        }
    }

    private void drawExplosion(Graphics g) {
        boolean halted = paused;
        toStep5: {
            toStep4: {
                toStep3: {
                    toStep2: {
                        // Each case jumps to the labelled block for its step, and each block
                        // returns after drawing, so a step draws only its own picture.
                        switch (this.animStep) {
                            case 0:
                                Game.drawFrame(g, this.getImage(), this.posX, this.posY, 3, 2, 0, this.width, this.height);
                                g.setColor(249, 255, 251);
                                Game.fillArc(g, this.posX, this.posY, 13, 13, 0, 360);
                                g.setColor(255, 210, 0);
                                Game.drawArc(g, this.posX, this.posY, 15, 15, 0, 360);
                                if (halted) {
                                    break;
                                }
                                return;
                            case 1:
                                break;
                            case 2:
                                break toStep2;
                            case 3:
                                break toStep3;
                            case 4:
                                break toStep4;
                            case 5:
                                break toStep5;
                            default:
                                return;
                        }

                        g.setColor(249, 255, 251);
                        Game.fillArc(g, this.posX, this.posY, 19, 19, 0, 360);
                        g.setColor(255, 241, 173);
                        Game.drawArc(g, this.posX, this.posY, 21, 21, 0, 360);
                        g.setColor(255, 210, 0);
                        Game.drawArc(g, this.posX, this.posY, 23, 23, 0, 360);
                        Game.drawRegion(g, Game.effectImage, this.posX, this.posY, 22, 0, 41, 11);
                        if (!halted) {
                            return;
                        }
                    }

                    g.setColor(249, 255, 251);
                    Game.fillArc(g, this.posX, this.posY, 25, 25, 0, 360);
                    g.setColor(255, 241, 173);
                    Game.drawArc(g, this.posX, this.posY, 27, 27, 0, 360);
                    g.setColor(255, 210, 0);
                    Game.drawArc(g, this.posX, this.posY, 29, 29, 0, 360);
                    Game.drawArc(g, this.posX, this.posY, 31, 31, 0, 360);
                    Game.drawArc(g, this.posX, this.posY, 33, 33, 0, 360);
                    Game.drawRegion(g, Game.effectImage, this.posX, this.posY, 0, 10, 89, 15);
                    if (!halted) {
                        return;
                    }
                }

                g.setColor(255, 210, 0);
                Game.drawArc(g, this.posX, this.posY, 35, 35, 0, 360);
                Game.drawArc(g, this.posX, this.posY, 37, 37, 0, 360);
                Game.drawArc(g, this.posX, this.posY, 39, 39, 0, 360);
                Game.drawRegion(g, Game.effectImage, this.posX, this.posY, 0, 24, 89, 13);
                if (!halted) {
                    return;
                }
            }

            g.setColor(255, 210, 0);
            Game.drawArc(g, this.posX, this.posY, 35, 35, 0, 360);
            Game.drawArc(g, this.posX, this.posY, 37, 37, 0, 360);
            Game.drawArc(g, this.posX, this.posY, 39, 39, 0, 360);
            g.setColor(255, 136, 0);
            Game.drawArc(g, this.posX, this.posY, 41, 41, 0, 360);
            Game.drawArc(g, this.posX, this.posY, 43, 43, 0, 360);
            Game.drawRegion(g, Game.effectImage, this.posX, this.posY, 0, 37, 89, 3);
            if (!halted) {
                return;
            }
        }

        g.setColor(255, 136, 0);
        Game.drawArc(g, this.posX, this.posY, 41, 41, 0, 360);
        Game.drawArc(g, this.posX, this.posY, 43, 43, 0, 360);
        g.setColor(206, 156, 0);
        Game.drawLine(g, this.posX - 4400, this.posY, this.posX + 4400, this.posY);
    }

    /**
     * Draws the pickup flash for effectStep 0 to 6: a pair or trio of rings whose size grows from
     * 17 to 43, coloured from stateColors for effectType. Step 5 draws both the step-4 trio and
     * the outer pair; step 6 draws only the outer pair.
     */
    private void drawHitFlash(Graphics g) {
        boolean halted = paused;
        if (this.effectStep != -1) {
            toStep6: {
                toStep4: {
                    toStep3: {
                        toStep2: {
                            switch (this.effectStep) {
                                case 0:
                                    g.setColor(stateColors[this.effectType - 1][0][0], stateColors[this.effectType - 1][0][1], stateColors[this.effectType - 1][0][2]);
                                    Game.drawArc(g, this.posX, this.posY, 17, 17, 0, 360);
                                    Game.drawArc(g, this.posX, this.posY, 19, 19, 0, 360);
                                    if (halted) {
                                        break;
                                    }
                                    return;
                                case 1:
                                    break;
                                case 2:
                                    break toStep2;
                                case 3:
                                    break toStep3;
                                case 4:
                                case 5:
                                    break toStep4;
                                case 6:
                                    break toStep6;
                                default:
                                    return;
                            }

                            g.setColor(stateColors[this.effectType - 1][1][0], stateColors[this.effectType - 1][1][1], stateColors[this.effectType - 1][1][2]);
                            tint1: {
                                if (this.effectType == 1) {
                                    g.setColor(242, 252, 93);
                                    if (!halted) {
                                        break tint1;
                                    }
                                }

                                if (this.effectType == 2) {
                                    g.setColor(176, 255, 250);
                                }
                            }

                            Game.drawArc(g, this.posX, this.posY, 21, 21, 0, 360);
                            Game.drawArc(g, this.posX, this.posY, 23, 23, 0, 360);
                            if (!halted) {
                                return;
                            }
                        }

                        g.setColor(stateColors[this.effectType - 1][2][0], stateColors[this.effectType - 1][2][1], stateColors[this.effectType - 1][2][2]);
                        tint2: {
                            if (this.effectType == 1) {
                                g.setColor(223, 247, 40);
                                if (!halted) {
                                    break tint2;
                                }
                            }

                            if (this.effectType == 2) {
                                g.setColor(122, 255, 246);
                            }
                        }

                        Game.drawArc(g, this.posX, this.posY, 27, 27, 0, 360);
                        Game.drawArc(g, this.posX, this.posY, 29, 29, 0, 360);
                        if (!halted) {
                            return;
                        }
                    }

                    g.setColor(stateColors[this.effectType - 1][3][0], stateColors[this.effectType - 1][3][1], stateColors[this.effectType - 1][3][2]);
                    tint3: {
                        if (this.effectType == 1) {
                            g.setColor(196, 240, 19);
                            if (!halted) {
                                break tint3;
                            }
                        }

                        if (this.effectType == 2) {
                            g.setColor(10, 255, 241);
                        }
                    }

                    Game.drawArc(g, this.posX, this.posY, 31, 31, 0, 360);
                    Game.drawArc(g, this.posX, this.posY, 33, 33, 0, 360);
                    if (!halted) {
                        return;
                    }
                }

                g.setColor(stateColors[this.effectType - 1][4][0], stateColors[this.effectType - 1][4][1], stateColors[this.effectType - 1][4][2]);
                Game.drawArc(g, this.posX, this.posY, 35, 35, 0, 360);
                Game.drawArc(g, this.posX, this.posY, 37, 37, 0, 360);
                Game.drawArc(g, this.posX, this.posY, 39, 39, 0, 360);
                // Step 4 stops here; step 5 falls through to the outer pair.
                if (this.effectStep == 4) {
                    return;
                }
            }

            g.setColor(stateColors[this.effectType - 1][5][0], stateColors[this.effectType - 1][5][1], stateColors[this.effectType - 1][5][2]);
            Game.drawArc(g, this.posX, this.posY, 41, 41, 0, 360);
            Game.drawArc(g, this.posX, this.posY, 43, 43, 0, 360);
        }
    }

    /**
     * Uses up a retry and places the centre horizontally mid-view and height pixels below the
     * view's bottom edge. It then resets tilt, charging, energy, hitCount and the cooldown timer,
     * sets stage to 1 and restores three charges.
     */
    private void respawn() {
        --this.retries;
        this.posX = Game.getViewX() + Settings.width / 2 * 100;
        this.posY = Game.getViewY() + (Settings.height + this.height) * 100;
        this.tilt = 0;
        this.charging = false;
        this.stage = 1;
        this.energy = 0;
        this.hitCount = 0;
        this.stateTimer = 0;
        this.charges = 3;
    }

    /**
     * Marks every slot of every type free (state 1) and restarts each pattern counter.
     */
    private void resetParts() {
        boolean halted = paused;
        int type = 0;

        while (type < this.typeData.length) {
            this.typeCounters[type] = 0;
            int slot = 0;
            while (true) {
                if (slot < this.typeData[type][3]) {
                    this.parts[type][slot][0] = 1;
                    ++slot;
                    if (halted) {
                        break;
                    }

                    if (!halted) {
                        continue;
                    }
                }

                ++type;
                break;
            }

            if (halted) {
                return;
            }
        }
    }

    /**
     * Runs only outside a special phase and in game state 2. For each type on the current stage's
     * route whose period divides the tick, the first free slot consumes one pattern bit; a set bit
     * launches it at the body plus the type's offset. For example, period 3 with bits 30 and 28
     * set fires on counters 0 and 2 and skips 1. onFinish runs once the route has been scanned.
     */
    private void launchParts() {
        boolean halted = paused;
        if (this.phase <= -1 && Game.state == 2) {
            int index = 0;

            while (true) {
                int cursor = index;
                int limit = this.routes[this.stage].length;
                routeLoop: while (true) {
                    if (cursor < limit) {
                        int type = this.routes[this.stage][index];
                        if (halted) {
                            return;
                        }

                        if (Game.getTick() % this.typeData[type][2] == 0) {
                            int slot = 0;
                            do {
                                if (slot >= this.typeData[type][3]) {
                                    break;
                                }

                                cursor = this.parts[type][slot][0];
                                limit = 1;
                                if (halted) {
                                    continue routeLoop;
                                }

                                if (cursor == limit) {
                                    // Bit pattern decides whether this slot fires on the current step
                                    if ((this.typeData[type][7] >> 30 - this.typeCounters[type] & 1) != 0) {
                                        this.parts[type][slot][0] = 2;
                                        this.parts[type][slot][1] = this.posX + this.typeData[type][0];
                                        this.parts[type][slot][2] = this.posY + this.typeData[type][1];
                                    }

                                    // The counter advances whether or not the bit fired, but only
                                    // when a free slot was found; with none free, the pattern
                                    // position waits.
                                    this.typeCounters[type] = (this.typeCounters[type] + 1) % this.typeData[type][6];
                                    if (!halted) {
                                        break;
                                    }
                                }

                                ++slot;
                            } while (!halted);
                        }

                        ++index;
                        if (!halted) {
                            break;
                        }
                    }

                    this.onFinish();
                    return;
                }
            }
        }
    }

    /**
     * Moves flying parts by their per-tick motion and frees a part once its y plus half its size
     * times 100 is above the view top. Hit parts count two ticks before they are freed.
     */
    private void updateParts() {
        boolean halted = paused;
        int type = 0;
        types: while (true) {
            int cursor = type;
            int limit = this.typeData.length;
            while (cursor < limit) {
                int slot = 0;
                while (true) {
                    if (slot < this.typeData[type][3]) {
                        cursor = this.parts[type][slot][0];
                        limit = 2;
                        if (halted) {
                            break;
                        }

                        moved: {
                            if (cursor == limit) {
                                this.parts[type][slot][1] += this.typeData[type][4];
                                // The extra -100 comes on top of the type's own y motion, so a y
                                // motion of -300 moves the part 400 units per tick.
                                this.parts[type][slot][2] += this.typeData[type][5] - 100;
                                if (this.parts[type][slot][2] + this.typeData[type][10] / 2 * 100 >= Game.getViewY()) {
                                    break moved;
                                }

                                this.parts[type][slot][0] = 1;
                                if (!halted) {
                                    break moved;
                                }
                            }

                            if (this.parts[type][slot][0] == 3) {
                                ++this.parts[type][slot][5];
                                if (this.parts[type][slot][5] >= 2) {
                                    this.parts[type][slot][0] = 1;
                                }
                            }
                        }

                        ++slot;
                        if (!halted) {
                            continue;
                        }
                    }

                    ++type;
                    if (halted) {
                        return;
                    }
                    continue types;
                }
            }
            return;
        }
    }

    /**
     * Each tick: steps the flash and guard timers, steers the tilt, then runs the mode machine.
     */
    private void updateState() {
        boolean halted = paused;
        if (this.effectStep != -1) {
            ++this.effectStep;
            // Steps 0 to 6 each last one tick, and reaching 7 ends the flash.
            if (this.effectStep == 7) {
                this.effectStep = -1;
                this.effectType = 0;
            }
        }

        if (this.invulnTimer > -1) {
            --this.invulnTimer;
            // The entry guard ends on the tick the timer drops below 0, 51 ticks after it is set
            // to 50.
            if (this.invulnTimer < 0) {
                this.dying = false;
            }
        }

        // In modes 1 to 3 during game state 2, down lowers tilt and left raises it by 6 per tick
        // until the limit 9000 / baseScale; with baseScale 200 the limit is 45, and tilt steps
        // from 42 past it to 48. With neither key held, tilt relaxes by 6 toward 0. Down is tested
        // first, so it wins when both are held.
        steering: {
            if (this.mode == 1 || this.mode == 2 || this.mode == 3) {
                if (InputController.downHeld && Game.state == 2) {
                    if (this.tilt <= -(9000 / this.baseScale)) {
                        break steering;
                    }

                    this.tilt -= 6;
                    if (!halted) {
                        break steering;
                    }
                }

                if (InputController.leftHeld && Game.state == 2) {
                    if (this.tilt >= 9000 / this.baseScale) {
                        break steering;
                    }

                    this.tilt += 6;
                    if (!halted) {
                        break steering;
                    }
                }

                if (this.tilt > 0) {
                    this.tilt -= 6;
                    if (!halted) {
                        break steering;
                    }
                }

                if (this.tilt < 0) {
                    this.tilt += 6;
                }
            }
        }

        exploding: {
            cooling: {
                draining: {
                    switch (this.mode) {
                        case 1:
                            // Charging from stage 2 gains energy up to 1000 and skips both the
                            // drain and the part launch for that tick.
                            if (this.charging && this.stage >= 2) {
                                this.energy += this.gainRate;
                                if (this.energy <= 1000) {
                                    return;
                                }

                                this.energy = 1000;
                                if (!halted) {
                                    return;
                                }
                            }

                            // Otherwise energy drains, is floored at 0, and the route's parts may
                            // fire.
                            this.energy -= this.drainRate;
                            if (this.energy < 0) {
                                this.energy = 0;
                            }

                            this.launchParts();
                            if (halted) {
                                break;
                            }
                            return;
                        case 2:
                            break;
                        case 3:
                            break draining;
                        case 4:
                            break cooling;
                        case 5:
                            break exploding;
                        default:
                            return;
                    }

                    // Mode 2 decay by stage: stage 2 uses stageDecay2, stage 3 stageDecay3 and any
                    // other stage baseDecay. For example energy 30 with decay 20 becomes 10, then
                    // -10, which clamps to 0 and starts the mode-3 cooldown.
                    decay: {
                        if (this.stage == 2) {
                            this.energy -= this.stageDecay2;
                            if (!halted) {
                                break decay;
                            }
                        }

                        if (this.stage == 3) {
                            this.energy -= this.stageDecay3;
                            if (halted) {
                                this.energy -= this.baseDecay;
                            }
                        } else {
                            this.energy -= this.baseDecay;
                        }
                    }

                    if (this.energy >= 0) {
                        return;
                    }

                    this.energy = 0;
                    this.active = false;
                    this.mode = 3;
                    this.stateTimer = 0;
                    if (!halted) {
                        return;
                    }
                }

                // Mode 3: with recoverTime 30 the entity returns to mode 1 on the 31st tick.
                ++this.stateTimer;
                if (this.stateTimer <= this.recoverTime) {
                    return;
                }

                this.mode = 1;
                if (!halted) {
                    return;
                }
            }

            // Mode 4 advances the explosion every third game tick. After step 5 the entity rises
            // again from below if retries remain, otherwise it stays done in mode 6.
            if (Game.getTick() % 3 != 0) {
                return;
            }

            ++this.animStep;
            if (this.animStep <= 5) {
                return;
            }

            if (this.retries > 0) {
                this.mode = 5;
                this.posY = Game.getViewY() + (Settings.height + this.height) * 100;
                if (!halted) {
                    return;
                }
            }

            this.mode = 6;
            if (!halted) {
                return;
            }
        }

        // Mode 5: the first rising tick respawns the entity, then the body climbs 100 units per
        // tick.
        if (this.fresh) {
            this.respawn();
            this.fresh = false;
        }

        this.posY -= 100;
        // Entry ends once the centre plus one height is above the view's bottom edge. For example
        // height 20 starts 2000 units below that edge and needs 41 ticks if the view stays still;
        // the entity then comes into play with a 50-tick guard and cleared keys.
        if (this.posY + this.height * 100 < Game.getViewY() + Settings.height * 100) {
            this.mode = 1;
            this.fresh = true;
            this.dying = true;
            this.invulnTimer = 50;
            InputController.resetKeyStates();
        }
    }
}
